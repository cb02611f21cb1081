/*
 * Declares the callbacks for the cancellation forfeit dialog: when it is shown, the back action
 * and its buttons.
 */
package app.analytics

import com.priravik.priravik.struct.CancelTripPenaltyInfo

interface CancelForfeitAnalytics {
    fun onForfeitShown()
    fun onForfeitBack()
    fun onForfeitButton(button: CancelTripPenaltyInfo.Button)
}
