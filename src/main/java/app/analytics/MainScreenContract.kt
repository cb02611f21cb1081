/*
 * Interface for the main-screen events implemented by MainScreenAnalytics. The city-dialog methods
 * take the user, the suggested city id and the dialog's listener id. setCurrentTab changes how the
 * next trackTabSelected call is logged.
 */
package app.analytics

import android.app.Activity
import android.content.Context
import com.priravik.priravik.struct.City
import com.priravik.priravik.struct.LinkItem
import com.priravik.priravik.struct.User

interface MainScreenContract {
    fun trackLinkClick(context: Context?, item: LinkItem)

    fun trackExit()

    /**
     * In MainScreenAnalytics, only listenerId -10 produces an event for these dialog calls.
     */
    fun trackDialogPositive(user: User?, suggestedCity: Int?, listenerId: Int)

    fun trackExitConfirmed()

    fun trackMenuItemClick(id: Int)

    fun trackExitDialogShown()

    fun trackCitySelectionOpened()

    fun trackCityDetected(user: User?, city: City, z: Boolean)

    fun trackDialogNeutral(user: User?, suggestedCity: Int?, listenerId: Int)

    fun trackDialogNegative(user: User?, suggestedCity: Int?, listenerId: Int)

    fun setCurrentTab(id: Int)

    fun trackProfileClick()

    fun trackTabSelected(id: Int)

    fun trackUserInfo(context: Activity, user: User?, idPhone: Long?, isTestGroup: Boolean?)

    fun trackDialogCancel(user: User?, suggestedCity: Int?, listenerId: Int)

    fun trackScreenOpened()
    fun trackLoginClick(screen: String)

}
