/*
 * Shows a trip review screen: a list built from the view model's review data, where the user's
 * choices and comment are pushed back into the view model, and a done button that sends the
 * review. The activity only reacts to view model results, hiding the loader and either closing on
 * success or showing a message on error. The trip id and like flag arrive as intent extras and are
 * reloaded from saved state when the activity is recreated.
 */
package com.priravik.priravik.feature.trip.review

import android.content.Context
import android.os.Bundle
import android.view.MenuItem
import androidx.activity.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.android.material.snackbar.Snackbar
import com.priravik.base.R
import com.priravik.priravik.ui.widgets.TextAccentButton
import app.binding.ActivityReviewTripBinding
import extensions.IntentHelper
import app.extensions.ViewUtils
import utils.SnackbarFactory
import java.util.Locale

class ReviewTripActivity : ReviewTripBaseActivity() {

    private val viewModel by viewModels<ReviewTripViewModel>()
    private lateinit var binding: ActivityReviewTripBinding

    /**
     * Anchors the snackbar to the done button when the factory can build one there; a null from
     * the factory falls back to the base implementation.
     */
    override fun makeSnackbar(message: String?, duration: Int): Snackbar {
        return SnackbarFactory.createSnackbar(binding.doneButton, message, duration)
            ?: super.makeSnackbar(message, duration)
    }

    /**
     * Besides the base handling, this clears any loading indicator left by a pending save and
     * shows the generic error text, whatever the exception.
     */
    override fun showError(e: Exception?) {
        super.showError(e)
        hideLoading()
        showMessage(getString(R.string.ProgramErrorMsg))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = ActivityReviewTripBinding.inflate(layoutInflater)
        // If the content view could not be set, nothing below runs: no toolbar, no observers and
        // no data load.
        if (!setContentViewSafely(binding.root)) return

        toolbar = binding.toolbarLayout.toolbar
        setSupportActionBar(toolbar)

        supportActionBar?.apply {
            setDisplayHomeAsUpEnabled(true)
            setDisplayShowHomeEnabled(true)
            ViewUtils.applyHomeIcon(this, this@ReviewTripActivity)
            setHomeActionContentDescription(R.string.back)
            setTitle(R.string.review_ride_title)
        }

        progressBar = binding.progressLayout.progressBar

        binding.recyclerView.layoutManager = LinearLayoutManager(this)

        binding.doneButton.setLabel(
            0,
            getString(R.string.Done).uppercase(Locale.ROOT)
        )

        binding.doneButton.setCallbacks(object : TextAccentButton.ButtonCallbacks {
            override fun onClick(state: Int) {
                // The loader stays visible until either the success observer or the error observer
                // hides it.
                showLoading(getString(R.string.saving_review))
                viewModel.sendReview()
            }
        })

        viewModel.successLiveData.observe(this) {
            hideLoading()
            finish()
        }

        viewModel.errorLiveData.observe(this) {
            hideLoading()
            // A null or empty message from the server falls back to the generic error text.
            showMessage(if (it.isNullOrEmpty()) getString(R.string.ProgramErrorMsg) else it)
        }

        viewModel.reviewLiveData.observe(this) {
            // A fresh adapter is built for each dataset, and its callbacks write the comment and
            // selection back into the view model, so they are saved with instance state and sent
            // with the review.
            binding.recyclerView.adapter = ReviewAdapter(object : ReviewAdapter.Callback {
                override fun onCommentChanged(comment: String) {
                    viewModel.setComment(comment)
                }

                override fun onSelectionChanged(keys: HashSet<String>) {
                    viewModel.setSelectedKeys(keys)
                }
            }, it)
        }

        // Saved state takes priority over the intent extras, so restored selections and comment
        // are used after recreation; both bundles use the keys written by start and saveState.
        viewModel.loadReviewData(savedInstanceState ?: intent.extras)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> {
                finish()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        viewModel.saveState(outState)
    }

    companion object {

        /**
         * These extra keys are the ones read by ReviewTripViewModel.loadReviewData, where the like
         * flag decides whether positive or negative review keys are offered.
         */
        fun start(context: Context, tripId: Long?, like: Boolean) {
            context.startActivity(
                IntentHelper.createIntent(
                    context,
                    ReviewTripActivity::class.java,
                    "extraTripId" to tripId,
                    "extraLike" to like
                )
            )
        }
    }
}
