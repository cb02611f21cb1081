package helpers

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.provider.ContactsContract
import android.view.Menu
import android.view.View
import app.model.getPaymentIconId
import com.priravik.base.R
import com.priravik.priravik.struct.PaymentMethod
import com.priravik.tools.remoteconfig.RemoteConfigManager
import utils.AppUtils
import utils.ThreadUtils

/** Small screen helpers: theme and colours, insets, text, menus, contacts and a few switches. */
object AppHelper {

    @JvmStatic
    fun setupTheme(activity: Activity) = activity.setTheme(R.style.AppTheme)

    @JvmStatic
    fun getColorFromAttr(context: Context, attr: Int, defaultColor: Int): Int =
        AppUtils.getColorFromAttr(context, attr, defaultColor)

    /** [block] gets the status bar height whenever the insets of [view] change. */
    @JvmStatic
    fun observeTopInset(context: Context, view: View, block: (Int) -> Unit) =
        ThreadUtils.onInsetsChanged(context, view, block)

    /** HTML as styled text (images in it are not loaded, whatever [imageSizeDp]); empty for no text. */
    @JvmStatic
    fun formatHtml(context: Context, html: String?, imageSizeDp: Int): CharSequence =
        ThreadUtils.formatHtml(context, html) ?: ""

    @JvmStatic
    fun tintMenuIcons(menu: Menu?, color: Int) = ThreadUtils.tintMenu(menu, color)

    @JvmStatic
    fun getIconRes(method: PaymentMethod): Int = method.getPaymentIconId()

    /** The decorations screen is not offered in this build. */
    @JvmStatic
    fun isDecorAvailable(): Boolean = false

    /** Remote config "callOnlyService": the order button calls the operator instead of ordering. */
    @JvmStatic
    fun isCallOnlyService(remoteConfig: RemoteConfigManager): Boolean =
        remoteConfig.getCachedString("callOnlyService") == "1"

    /** The number of the contact phone picked with ACTION_PICK; null when it cannot be read. */
    @JvmStatic
    fun getPhoneNumber(context: Context, intent: Intent): String? = runCatching {
        val uri = intent.data ?: return null
        context.contentResolver.query(uri, arrayOf(ContactsContract.CommonDataKinds.Phone.NUMBER), null, null, null)
            ?.use { cursor -> if (cursor.moveToFirst()) cursor.getString(0) else null }
    }.getOrNull()
}
