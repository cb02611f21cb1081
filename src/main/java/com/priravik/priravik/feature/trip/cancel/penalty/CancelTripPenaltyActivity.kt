/*
 * Shows what a cancellation penalty means and lets the rider confirm or back out. onCreate
 * inflates the layout and lets the base class accept it. It then binds each LiveData of the view
 * model to a view and only then loads the penalty info from the intent. A non-null result sets the
 * activity result and finishes the screen.
 */
package com.priravik.priravik.feature.trip.cancel.penalty

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.activity.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.analytics.CancelForfeitAnalytics
import com.priravik.base.R
import com.priravik.priravik.struct.CancelTripPenaltyInfo

/**
 * The cancel-with-penalty screen: the title, three texts and the buttons of [CancelTripPenaltyInfo]
 * (extra "extraPenaltyInfo"). A button confirms the cancel through the view model; a confirmed
 * cancel ends the screen with [ResultCode.CANCEL_TRIP], anything else with RESULT_CANCELED.
 */
class CancelTripPenaltyActivity : CancelTripPenaltyBaseActivity() {

    enum class ResultCode(val code: Int) {
        /**
         * RESULT_FIRST_USER is 1, so this is 2, clear of RESULT_OK (-1) and RESULT_CANCELED (0).
         */
        CANCEL_TRIP(Activity.RESULT_FIRST_USER + 1)
    }

    companion object {
        fun newIntent(context: Context, info: CancelTripPenaltyInfo?): Intent =
            Intent(context, CancelTripPenaltyActivity::class.java).putExtra("extraPenaltyInfo", info)
    }

    lateinit var tripRepository: CancelForfeitAnalytics

    private val viewModel by viewModels<CancelTripPenaltyViewModel>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val root = LayoutInflater.from(this).inflate(R.layout.activity_cancel_trip_penalty, null, false)
        // On false, no observer is registered and nothing is loaded.
        if (!initContentView(root)) return
        val progress = root.findViewById<View>(R.id.progress)
        val buttons = root.findViewById<RecyclerView>(R.id.buttonsList)
        buttons.layoutManager = LinearLayoutManager(this)

        viewModel.title.observe(this) { root.findViewById<TextView>(R.id.titleText).text = it }
        viewModel.firstText.observe(this) { root.findViewById<TextView>(R.id.firstText).text = it }
        viewModel.secondText.observe(this) { root.findViewById<TextView>(R.id.secondText).text = it }
        viewModel.thirdText.observe(this) { root.findViewById<TextView>(R.id.thirdText).text = it }
        viewModel.buttons.observe(this) {
            // A new adapter replaces the old one on each buttons update. Only the button goes to
            // the view model; the position is not used.
            buttons.adapter = PenaltyButtonsAdapter(it, object : PenaltyButtonsAdapter.ButtonClickListener {
                override fun onItemClick(position: Int, button: CancelTripPenaltyInfo.Button) {
                    viewModel.actionButtonClick(button)
                }
            })
        }
        viewModel.buttonsEnabled.observe(this) { buttons.isEnabled = it }
        // Both progressVisible and loading set the same view, so the last value emitted wins:
        // progressVisible true followed by loading false hides it.
        viewModel.progressVisible.observe(this) { progress.visibility = if (it) View.VISIBLE else View.GONE }
        viewModel.loading.observe(this) { progress.visibility = if (it) View.VISIBLE else View.GONE }
        viewModel.result.observe(this) {
            // A null result means nothing has been decided yet.
            it ?: return@observe
            // Success gives 2; Failure gives RESULT_CANCELED.
            setResult(if (it == CancelTripResult.Success) ResultCode.CANCEL_TRIP.code else Activity.RESULT_CANCELED)
            finish()
        }
        // Runs after every observer is in place.
        viewModel.loadFromIntent(intent)
    }
}
