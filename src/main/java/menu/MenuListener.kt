package menu

import android.content.Intent
import android.net.Uri

/** What the menu tab asks of the main screen. */
interface MenuListener {
    fun openLogin(screen: String)
    fun openProfile()
    fun menuItemClick(itemId: Int)
    fun openNotifications()
    fun showMenu()
    fun onScreenResult(requestCode: Int?, data: Intent?)
    fun openPremiumProgram(uri: Uri)
}
