package com.priravik.priravik.feature.analytics.ui

import android.app.Activity
import android.os.Bundle
import android.widget.ScrollView
import android.widget.TextView
import com.priravik.priravik.feature.core.DebugLog

/** Debug screen: the analytics events logged so far, as the debug log holds them. */
class AnalyticsActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(ScrollView(this).apply { addView(TextView(context).apply { text = DebugLog.text }) })
    }
}
