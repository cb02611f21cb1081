package com.priravik.priravik.feature.identity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.lifecycle.lifecycleScope
import com.priravik.base.R
import kotlinx.coroutines.launch
import navigation.IdentityFlow

/**
 * The identity documents screen: one row per configured item; a text row opens an input sheet, a
 * photo row the photo options, a taken photo is checked and uploaded, Complete submits. Returns
 * Confirmed once submitted, Skipped when there is no identity config, Cancelled on back.
 */
class IdentityActivity : IdentityBaseActivity() {

    enum class Result(val code: Int) {
        Confirmed(RESULT_OK),
        Cancelled(RESULT_CANCELED),
        Skipped(RESULT_FIRST_USER)
    }

    companion object {
        fun createIntent(context: Context, step: IdentityFlow.Step): Intent =
            Intent(context, IdentityActivity::class.java).putExtra("extraTrigger", step.key)
    }

    private val viewModel: IdentityViewModel by viewModels()

    // The camera writes into the temp file the view model made; only a taken photo is uploaded.
    private val cameraLauncher = registerForActivityResult(ActivityResultContracts.TakePicture()) { taken ->
        if (taken) lifecycleScope.launch { viewModel.uploadPendingPhoto(this@IdentityActivity) }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (!setContentViewSafely(R.layout.activity_identity)) return
        val list = findViewById<LinearLayout>(R.id.identityItems)
        val complete = findViewById<Button>(R.id.identityComplete)
        complete.setOnClickListener { lifecycleScope.launch { viewModel.complete(this@IdentityActivity) } }

        viewModel.isLoading.observe(this) { if (it) showLoading() else hideLoading() }
        viewModel.progress.observe(this) { (shown, message) -> if (shown) showLoading(message) else hideLoading() }
        viewModel.canComplete.observe(this) { complete.isEnabled = it }
        viewModel.items.observe(this) { items ->
            list.removeAllViews()
            items.forEachIndexed { position, item ->
                val row = layoutInflater.inflate(R.layout.item_identity, list, false)
                row.findViewById<TextView>(R.id.identityTitle).text = item.title
                row.findViewById<TextView>(R.id.identityValue).text = item.status.second
                    ?: getString(if (item.status.first) R.string.identity_filled else R.string.identity_missing)
                row.setOnClickListener { openItem(position, item) }
                list.addView(row)
            }
        }
        viewModel.photoUri.observe(this) { cameraLauncher.launch(it) }
        // A cleared photo has nothing to upload; the pending choice is dropped the same way.
        viewModel.completed.observe(this) { lifecycleScope.launch { viewModel.uploadPendingPhoto(this@IdentityActivity) } }
        viewModel.errorMessage.observe(this) { Toast.makeText(this, it ?: getString(R.string.ProgramErrorMsg), Toast.LENGTH_LONG).show() }
        viewModel.closeScreen.observe(this) { submitted ->
            setResult(if (submitted) Result.Confirmed.code else Result.Skipped.code)
            finish()
        }
        viewModel.init(this, intent)
    }

    /** Photo rows (they never carry a value to show) open the photo options, the rest an input sheet. */
    private fun openItem(position: Int, item: IdentityItem) {
        lifecycleScope.launch {
            if (item.layout == "photo") {
                viewModel.getImagePanel(this@IdentityActivity, position)?.show(supportFragmentManager, "image_panel")
            } else {
                viewModel.getInputPanel(this@IdentityActivity, position, item.status.second)
                    ?.present(supportFragmentManager, "input_panel")
            }
        }
    }

    override fun onBackPressed() {
        setResult(Result.Cancelled.code)
        super.onBackPressed()
    }
}
