/*
 * Walks the rider through one or two text steps chosen by an OnboardingConfig and returns an
 * OnboardingResult code to the caller. onCreate builds the list of (title, text) string pairs from
 * the config, restores the current index, and wires up Continue and Skip; each press calls the
 * tracker's onLinkIntent before acting. The index is saved in the instance state, while the step
 * list is rebuilt from the config on every creation.
 */
package com.priravik.priravik.feature.onboarding

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import app.analytics.IntentTracker
import com.priravik.base.R
import com.priravik.priravik.struct.OnboardingConfig
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject

/**
 * Introduces a feature (the key, e.g. "WALLET_NEED_CONNECT") before the rider turns it on: the
 * intro, and the top-up step when the config asks for it. Continue on the last step ends with
 * [OnboardingResult.Completed], Skip with [OnboardingResult.Skipped]; back cancels.
 */
@AndroidEntryPoint
class OnboardingActivity : OnboardingActivityBase() {

    @Inject
    lateinit var introEventSink: IntentTracker

    /**
     * Pairs of string resources (title, text), in display order.
     */
    private val steps = arrayListOf<Pair<Int, Int>>()
    private var step = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (!setContentViewSafely(R.layout.activity_onboarding)) return
        val config = intent.getParcelableExtra<OnboardingConfig>(EXTRA_CONFIG)
        // A null config or a null showIntro still shows the intro; the top-up step needs showTopUp
        // to be true. With a null config the list is just the intro.
        if (config?.showIntro != false) steps.add(R.string.onboarding_intro_title to R.string.onboarding_intro_text)
        if (config?.showTopUp == true) steps.add(R.string.onboarding_top_up_title to R.string.onboarding_top_up_text)
        // Reached only when showIntro is false and showTopUp is not true; the caller gets NoFt and
        // nothing is shown.
        if (steps.isEmpty()) {
            finishWith(OnboardingResult.NoFt)
            return
        }
        step = savedInstanceState?.getInt(EXTRA_STEP, 0) ?: 0
        // Opened once per screen, not again after a restore.
        if (savedInstanceState == null) introEventSink.onNotificationIntent(intent)
        findViewById<View>(R.id.onboarding_continue).setOnClickListener { onContinue() }
        findViewById<View>(R.id.onboarding_skip).setOnClickListener {
            introEventSink.onLinkIntent(intent)
            finishWith(OnboardingResult.Skipped)
        }
        showStep()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        outState.putInt(EXTRA_STEP, step)
        super.onSaveInstanceState(outState)
    }

    private fun onContinue() {
        introEventSink.onLinkIntent(intent)
        // With both steps, lastIndex is 1: Continue on step 0 shows step 1, and Continue on step 1
        // finishes as Completed.
        if (step < steps.lastIndex) {
            step++
            showStep()
        } else {
            finishWith(OnboardingResult.Completed)
        }
    }

    private fun showStep() {
        val (title, text) = steps[step]
        findViewById<TextView>(R.id.onboarding_title).setText(title)
        findViewById<TextView>(R.id.onboarding_text).setText(text)
    }

    private fun finishWith(result: OnboardingResult) {
        // Completed and Success carry the same code, so the caller cannot tell them apart.
        setResult(result.code)
        finish()
    }

    companion object {
        private const val EXTRA_TYPE = "extraType"
        private const val EXTRA_CONFIG = "extraConfig"
        private const val EXTRA_STEP = "extraStep"

        /** The onboarding of the feature key ("extraType", which the intro analytics report). */
        fun newIntent(context: Context, key: String?, config: OnboardingConfig): Intent =
            Intent(context, OnboardingActivity::class.java)
                .putExtra(EXTRA_TYPE, key)
                .putExtra(EXTRA_CONFIG, config)

        /**
         * Same intent as newIntent.
         */
        fun createIntent(context: Context, key: String?, config: OnboardingConfig): Intent = newIntent(context, key, config)
    }
}
