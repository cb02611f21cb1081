/*
 * Click handler that opens the status's URL through AgreementTexts, with clicks going through a
 * throttling base class given 1000L.
 */
package com.priravik.priravik.feature.trip

import android.view.View
import com.priravik.priravik.struct.status.Status
import ui.ThrottledClickListener
import agreement.AgreementTexts

class CopyStatusTextClickListener internal constructor(private val status: Status, private val activity: TripActivity) : ThrottledClickListener(1000L) {
    override fun onViewClick(view: View?) {
        val url = status.getUrl()
        // A null URL becomes an empty string, so openUrl always receives a non-null value.
        AgreementTexts.openUrl(url ?: "", activity)
    }
}
