package app.analytics

import android.app.Activity
import android.content.Context
import com.priravik.priravik.struct.City
import com.priravik.priravik.struct.LinkItem
import com.priravik.priravik.struct.User

interface MainScreenContract {
    fun trackBeDriver(context: Context?, item: LinkItem)

    fun trackMainBack()

    /**
     * listenerId names the answering dialog. MainScreenAnalytics tracks only -10.
     */
    fun onCityOk(user: User?, suggestedCity: Int?, listenerId: Int)

    fun trackCloseOk()

    fun onMenuItemClick(id: Int)

    fun trackClose()

    fun trackNoCity()

    fun trackCityChange(user: User?, city: City, z: Boolean)

    fun onCityOther(user: User?, suggestedCity: Int?, listenerId: Int)

    fun onCityNo(user: User?, suggestedCity: Int?, listenerId: Int)

    /**
     * Suppresses the button event of the next new tab selection only.
     */
    fun setTabChangeIgnored(id: Int)

    fun trackPhone()

    fun onTabSelected(id: Int)

    /**
     * USER_INFO goes out only when the phone or city differs from the previous call.
     */
    fun trackUserInfo(context: Activity, user: User?, idPhone: Long?, isTestGroup: Boolean?)

    fun onCityCancel(user: User?, suggestedCity: Int?, listenerId: Int)

    fun trackMainScreenOpen()
    fun trackLogin(screen: String)

}
