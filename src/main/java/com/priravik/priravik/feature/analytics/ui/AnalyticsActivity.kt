package com.priravik.priravik.feature.analytics.ui

import android.app.Activity
import android.os.Bundle
import android.view.View
import app.binding.AnalyticsBinding
import com.priravik.priravik.feature.core.DebugLog

/** Debug screen: the analytics events logged so far, as the debug log holds them, the newest shown. */
class AnalyticsActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val binding = AnalyticsBinding.inflate(layoutInflater)
        setContentView(binding.root)
        binding.content.text = DebugLog.text
        // the log lists the events oldest first
        binding.scrollView.post { binding.scrollView.fullScroll(View.FOCUS_DOWN) }
    }
}
