package utils

import android.Manifest
import android.app.ActivityManager
import android.app.KeyguardManager
import android.content.Context
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.Typeface
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.location.LocationManager
import android.os.Build
import android.os.Looper
import android.provider.Settings
import android.telephony.TelephonyManager
import android.text.Spannable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ImageSpan
import android.text.style.StyleSpan
import android.util.TypedValue
import android.view.Menu
import android.view.View
import android.webkit.WebView
import androidx.core.content.ContextCompat
import androidx.core.text.HtmlCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ProcessLifecycleOwner
import com.priravik.tools.remoteconfig.RemoteConfigManager
import com.priravik.base.R
import config.AppComponent
import debug.DebugManagerWrapper
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.sin

/** Small app-wide helpers: threads, app state, device, locale, themes, insets and text. */
object ThreadUtils {

    // Threads.

    @JvmStatic fun isMainThread(): Boolean = Looper.myLooper() == Looper.getMainLooper()

    @JvmStatic fun isBackgroundThread(): Boolean = !isMainThread()

    /** A new id for one payment session (the top-up request carries it). */
    @JvmStatic fun getSessionToken(): String = java.util.UUID.randomUUID().toString()

    /** The route path in a price description: "lat,lon" pairs split by ";" (blank gives none). */
    fun parseCalculateText(text: String): List<android.location.Location> =
        text.split(';').filter { it.isNotBlank() }.map { pair ->
            val (lat, lon) = pair.split(',').map { it.trim().toDouble() }
            android.location.Location("").apply { latitude = lat; longitude = lon }
        }

    /** Remote config "calculateDisabled" = "1" turns off pricing on the options screen. */
    @JvmStatic fun isCalculateDisabled(remoteConfig: com.priravik.tools.remoteconfig.RemoteConfigManager): Boolean =
        remoteConfig.getCachedString("calculateDisabled") == "1"

    // The app and its activities.

    /** Some activity of the app is started (the process lifecycle is at least STARTED). */
    @JvmStatic
    fun isAppInForeground(context: Context): Boolean =
        runCatching { ProcessLifecycleOwner.get().lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED) }
            .getOrDefault(false)

    @JvmStatic fun isAppVisible(context: Context): Boolean = isAppInForeground(context)

    /** 0 when no activity of the app is started; otherwise at least 1. */
    @JvmStatic fun startedActivitiesCount(context: Context): Int = if (isAppInForeground(context)) 1 else 0

    /** Class name of the activity on top of the app's task; with [simple], without the package. */
    @JvmStatic
    fun getTopActivityName(context: Context, simple: Boolean = false): String {
        val manager = context.getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager
        val top = runCatching { manager?.appTasks?.firstOrNull()?.taskInfo?.topActivity }.getOrNull()
        return (if (simple) top?.shortClassName?.substringAfterLast('.') else top?.className).orEmpty()
    }

    @JvmStatic fun topActivityName(context: Context): String = getTopActivityName(context, false)

    @JvmStatic
    fun isActivityOnTop(context: Context, activityClass: Class<*>): Boolean =
        getTopActivityName(context) == activityClass.name

    /** An activity of [activityClass] is in one of the app's tasks. */
    @JvmStatic
    fun isActivityRunning(context: Context, activityClass: Class<*>): Boolean {
        val manager = context.getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager ?: return false
        return runCatching {
            manager.appTasks.any { task ->
                task.taskInfo.baseActivity?.className == activityClass.name ||
                    task.taskInfo.topActivity?.className == activityClass.name
            }
        }.getOrDefault(false)
    }

    /** Name of the screen on top, for analytics. */
    @JvmStatic fun screenName(context: Context): String = getTopActivityName(context, true)

    // Build and device.

    @JvmStatic val isDebugBuild: Boolean
        get() = AppComponent.isDebug

    @JvmStatic fun getVersionName(): String = AppComponent.versionName

    @JvmStatic fun getAppVersion(context: Context): String = AppComponent.versionName

    /**
     * Whether the order shows one flat list of tariffs (each with its carriers) instead of the
     * tariff categories strip; off in this build.
     */
    @JvmStatic fun useTariffsList(): Boolean = false

    /** Whether Metrix gets the push token; this build has no Metrix key (as the SDK keys in AppComponent). */
    @JvmStatic fun isMetrixEnabled(): Boolean = false

    /**
     * The trip's services after a tariff change: one per service the tariff offers (matched by
     * key), the trip's current one kept where [keepCurrent] and it has one.
     */
    @JvmStatic
    fun mergeServices(
        offered: List<com.priravik.priravik.struct.Option>?,
        current: List<com.priravik.priravik.struct.status.ServicesDialog>?,
        keepCurrent: Boolean
    ): List<com.priravik.priravik.struct.status.ServicesDialog> = offered.orEmpty().map { option ->
        current?.takeIf { keepCurrent }?.firstOrNull { it.code == option.key }
            ?: com.priravik.priravik.struct.status.ServicesDialog(
                code = option.key, title = option.title, description = option.description, options = arrayListOf(option)
            )
    }

    /** Whether a tariff's carriers can be chosen (off: the tariff's own options apply). */
    @JvmStatic fun isCarriersEnabled(): Boolean = false

    /** The developer settings' override of the new order design ("newDesign"). */
    @JvmStatic fun isDebugNewDesign(debugManagerWrapper: DebugManagerWrapper?): Boolean =
        debugManagerWrapper?.getDebugManager()?.overrides()?.get("newDesign") == true

    /** Remote config "setPriceEnabled": the order button offers setting one's own price. */
    @JvmStatic fun isSetPriceEnabled(remoteConfig: RemoteConfigManager): Boolean =
        remoteConfig.getCachedString("setPriceEnabled") == "1"

    @JvmStatic fun getAppBuild(context: Context): String = AppComponent.getVersionCode().toString()

    @JvmStatic
    fun userAgent(): String =
        "Priravik/${AppComponent.versionName} (Android ${Build.VERSION.RELEASE}; ${Build.MANUFACTURER} ${Build.MODEL})"

    /** Id of the signed-in account's phone, as stored at login; null when none is stored. */
    @JvmStatic
    fun getUserId(context: Context): String? =
        context.getSharedPreferences("priravik_account", Context.MODE_PRIVATE)
            .getLong("id_phone", -1L).takeIf { it > 0 }?.toString()

    /** The device's id (ANDROID_ID). */
    @JvmStatic
    fun getUdid(context: Context, debugManagerWrapper: DebugManagerWrapper? = null): String? =
        Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)

    @JvmStatic
    fun isTablet(context: Context): Boolean =
        context.resources.configuration.smallestScreenWidthDp >= 600

    @JvmStatic fun density(): Float = Resources.getSystem().displayMetrics.density

    /** The user's font scale. */
    @JvmStatic fun getScaleFactor(): Double = Resources.getSystem().configuration.fontScale.toDouble()

    @JvmStatic
    fun isDeviceLocked(context: Context): Boolean =
        (context.getSystemService(Context.KEYGUARD_SERVICE) as? KeyguardManager)?.isKeyguardLocked == true

    @JvmStatic
    fun hasReadPhoneStatePermission(context: Context): Boolean =
        ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED

    /** No call is ringing or going on; null when the phone state cannot be read. */
    @Suppress("DEPRECATION")
    @JvmStatic
    fun isPhoneIdle(context: Context): Boolean? = runCatching {
        (context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager).callState == TelephonyManager.CALL_STATE_IDLE
    }.getOrNull()

    @JvmStatic
    fun isLocationPermissionGranted(context: Context): Boolean =
        ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
            ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED

    @JvmStatic
    fun isLocationEnabled(context: Context): Boolean {
        val manager = context.getSystemService(Context.LOCATION_SERVICE) as? LocationManager ?: return false
        return manager.isProviderEnabled(LocationManager.GPS_PROVIDER) || manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
    }

    @JvmStatic
    fun isGpsEnabled(context: Context): Boolean =
        (context.getSystemService(Context.LOCATION_SERVICE) as? LocationManager)?.isProviderEnabled(LocationManager.GPS_PROVIDER) == true

    /** A WebView can be created (the system WebView is installed and works). */
    @JvmStatic
    fun canUseWebView(context: Context?): Boolean =
        context != null && runCatching { WebView(context).destroy() }.isSuccess

    @JvmStatic fun isLinksEnabled(context: Context): Boolean = canUseWebView(context)

    @JvmStatic fun linksClickable(context: Context): Boolean = canUseWebView(context)

    // Locale.

    /** [base] with its resources in [locale]; [base] itself when no locale is given. */
    @JvmStatic
    fun applyLocale(base: Context, locale: Locale?): Context {
        locale ?: return base
        Locale.setDefault(locale)
        val configuration = Configuration(base.resources.configuration)
        configuration.setLocale(locale)
        configuration.setLayoutDirection(locale)
        return base.createConfigurationContext(configuration)
    }

    @JvmStatic fun wrapWithLocale(base: Context, locale: Locale?): Context = applyLocale(base, locale)

    /** Text written in Latin letters only (digits and signs allowed). */
    @JvmStatic
    fun isTextEn(text: String): Boolean = text.none { it.isLetter() && it.code > 0x24F }

    // Theme colours.

    @JvmStatic
    fun getThemeColor(context: Context, attr: Int, default: Int): Int {
        val value = TypedValue()
        return if (context.theme.resolveAttribute(attr, value, true)) {
            if (value.resourceId != 0) ContextCompat.getColor(context, value.resourceId) else value.data
        } else default
    }

    @JvmStatic fun getColorAttr(context: Context, attr: Int, default: Int): Int = getThemeColor(context, attr, default)

    @JvmStatic fun resolveColor(context: Context, attr: Int, default: Int): Int = getThemeColor(context, attr, default)

    /** Colour of the line above the navigation bar: darker in the light theme. */
    @JvmStatic
    fun getNavBarShadowColor(context: Context): Int =
        if (ThemeProvider.getInstance().isDarkTheme()) 0x33FFFFFF else 0x1F000000

    @JvmStatic
    fun tintMenu(menu: Menu?, color: Int) {
        menu ?: return
        for (i in 0 until menu.size()) {
            menu.getItem(i).icon?.mutate()?.colorFilter = PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN)
        }
    }

    // Insets: [block] gets the status bar height whenever the insets change.

    @JvmStatic
    fun onInsetsChanged(context: Context, view: View, block: (Int) -> Unit) {
        ViewCompat.setOnApplyWindowInsetsListener(view) { _, insets ->
            block(insets.getInsets(WindowInsetsCompat.Type.statusBars()).top)
            insets
        }
        ViewCompat.requestApplyInsets(view)
    }

    @JvmStatic fun applyInsets(context: Context, view: View, block: (Int) -> Unit) = onInsetsChanged(context, view, block)

    @JvmStatic fun applyTopInset(context: Context, view: View, block: (Int) -> Unit) = onInsetsChanged(context, view, block)

    @JvmStatic fun observeStatusBarHeight(context: Context, view: View, block: (Int) -> Unit) = onInsetsChanged(context, view, block)

    @JvmStatic fun postOnLayout(context: Context, view: View, block: (Int) -> Unit) = onInsetsChanged(context, view, block)

    /** The view (a screen's header) keeps its padding below the status bar. */
    @JvmStatic
    fun prepare(view: View) {
        val top = view.paddingTop
        onInsetsChanged(view.context, view) { view.setPadding(view.paddingLeft, top + it, view.paddingRight, view.paddingBottom) }
    }

    // Text.

    /** HTML as styled text; null for no text. */
    @JvmStatic
    fun formatHtml(context: Context, html: String?): Spanned? =
        html?.takeIf { it.isNotBlank() }?.let { HtmlCompat.fromHtml(it, HtmlCompat.FROM_HTML_MODE_LEGACY) }

    /** The phone number (first) and display name (second) of a phone entry picked from the contacts; null when unreadable. */
    @JvmStatic
    fun parseContact(context: Context, intent: android.content.Intent): Pair<String?, String?>? = runCatching {
        val uri = intent.data ?: return null
        val columns = arrayOf(
            android.provider.ContactsContract.CommonDataKinds.Phone.NUMBER,
            android.provider.ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME
        )
        context.contentResolver.query(uri, columns, null, null, null)?.use { cursor ->
            if (cursor.moveToFirst()) Pair(cursor.getString(0), cursor.getString(1)) else null
        }
    }.getOrNull()

    /** HTML as styled text; an inline image names a drawable and is drawn [imageSizeDp] dp square. */
    @JvmStatic
    fun buildSpannable(context: Context, html: String, imageSizeDp: Int): Spanned {
        val size = (imageSizeDp * context.resources.displayMetrics.density).toInt()
        return HtmlCompat.fromHtml(html, HtmlCompat.FROM_HTML_MODE_LEGACY, { source ->
            val id = context.resources.getIdentifier(source, "drawable", context.packageName)
            (if (id != 0) ContextCompat.getDrawable(context, id) else null)?.apply { setBounds(0, 0, size, size) }
        }, null)
    }

    /**
     * HTML as styled text, with the bonus-currency token ("#maximpremrub#") drawn as its icon,
     * [imageSizeDp] square. Empty for no text.
     */
    @JvmStatic
    fun createSpannable(context: Context, html: String?, imageSizeDp: Int): CharSequence {
        val spanned = formatHtml(context, html) ?: return ""
        val text = SpannableStringBuilder(spanned)
        val token = "#maximpremrub#"
        val size = context.dpToPx(imageSizeDp)
        var index = text.indexOf(token)
        while (index >= 0) {
            val icon = ContextCompat.getDrawable(context, R.drawable.ic_bonus_currency)?.apply { setBounds(0, 0, size, size) }
            if (icon != null) text.setSpan(ImageSpan(icon, ImageSpan.ALIGN_BASELINE), index, index + token.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            index = text.indexOf(token, index + token.length)
        }
        return text
    }

    /** [text] with each occurrence of [query] in bold, ignoring case. */
    @JvmStatic
    fun highlight(text: String?, query: String?): CharSequence {
        val source = text.orEmpty()
        if (query.isNullOrBlank()) return source
        val spannable = SpannableString(source)
        var index = source.indexOf(query, ignoreCase = true)
        while (index >= 0) {
            spannable.setSpan(StyleSpan(Typeface.BOLD), index, index + query.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            index = source.indexOf(query, index + query.length, ignoreCase = true)
        }
        return spannable
    }

    /** Seconds as m:ss. */
    @JvmStatic
    fun formatTime(seconds: Long): String = String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60)

    /** A "yyyy-MM-dd HH:mm:ss" server date read in [timezone] (the device's when null). */
    @JvmStatic
    fun parseDate(date: String?, timezone: TimeZone?): java.util.Date? = date?.let {
        runCatching {
            SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).apply { timeZone = timezone ?: TimeZone.getDefault() }.parse(it)
        }.getOrNull()
    }

    // Maps.

    /** The points of a route encoded as a polyline (5 decimal digits); empty for a blank route. */
    @JvmStatic
    fun decodeRoute(encoded: String): List<android.location.Location> {
        val points = ArrayList<android.location.Location>()
        var index = 0
        var lat = 0
        var lng = 0
        while (index < encoded.length) {
            val deltas = IntArray(2)
            for (k in 0..1) {
                var shift = 0
                var result = 0
                var b: Int
                do {
                    b = encoded[index++].code - 63
                    result = result or ((b and 0x1f) shl shift)
                    shift += 5
                } while (b >= 0x20 && index < encoded.length)
                deltas[k] = if (result and 1 != 0) (result shr 1).inv() else result shr 1
            }
            lat += deltas[0]
            lng += deltas[1]
            points.add(oc.LocationUtils.createLocation(lat / 1e5, lng / 1e5))
        }
        return points
    }

    @JvmStatic
    fun getRoutePoints(encoded: String): List<android.location.Location> = decodeRoute(encoded)

    /** Initial bearing in degrees (0-360) from the first point to the second. */
    @JvmStatic
    fun bearing(lat1: Double, lon1: Double, lat2: Double, lon2: Double): Double {
        val phi1 = Math.toRadians(lat1)
        val phi2 = Math.toRadians(lat2)
        val dLon = Math.toRadians(lon2 - lon1)
        val y = sin(dLon) * cos(phi2)
        val x = cos(phi1) * sin(phi2) - sin(phi1) * cos(phi2) * cos(dLon)
        return (Math.toDegrees(atan2(y, x)) + 360.0) % 360.0
    }

    @JvmStatic
    fun drawableToBitmap(drawable: Drawable?): Bitmap? {
        drawable ?: return null
        if (drawable is BitmapDrawable && drawable.bitmap != null) return drawable.bitmap
        val width = drawable.intrinsicWidth.coerceAtLeast(1)
        val height = drawable.intrinsicHeight.coerceAtLeast(1)
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        drawable.setBounds(0, 0, canvas.width, canvas.height)
        drawable.draw(canvas)
        return bitmap
    }

    /**
     * The comment line of a route point: the delivery contact of its side (the sender at index 0,
     * the recipient after it) as "name, phone", else the point's own comment.
     */
    @JvmStatic
    fun getContactText(deliveryInfo: com.priravik.priravik.struct.DeliveryInfo?, point: com.priravik.priravik.struct.route_meta.RoutePoint?, index: Int): String? {
        val contact = if (index == 0) listOf(deliveryInfo?.senderName, deliveryInfo?.senderPhone)
        else listOf(deliveryInfo?.recipientName, deliveryInfo?.recipientPhone)
        return contact.filterNot { it.isNullOrBlank() }.joinToString(", ")
            .ifEmpty { point?.response?.getComment(index == 0) }
    }

    /** The title of the route's destinations: the last one's; none gives an empty text. */
    @JvmStatic
    fun getRouteText(cityId: Int?, responses: List<com.priravik.priravik.struct.RoutePointResponse>?): String =
        responses?.lastOrNull()?.getTitle(cityId) ?: ""

    /**
     * Puts a one-line badge (text on the [background] drawable) into [parentView], replacing any
     * earlier one. [params] turns the badge's wrap-content params into the ones used; null keeps them.
     */
    @JvmStatic
    fun setBadge(
        context: Context, background: Int, parentView: android.view.ViewGroup, text: String,
        params: (android.view.ViewGroup.LayoutParams?) -> android.view.ViewGroup.LayoutParams?
    ) {
        clearBadge(parentView)
        val badge = android.widget.TextView(context).apply {
            setBackgroundResource(background)
            gravity = android.view.Gravity.CENTER
            maxLines = 1
            this.text = text
        }
        val wrap = android.view.ViewGroup.LayoutParams(
            android.view.ViewGroup.LayoutParams.WRAP_CONTENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT
        )
        parentView.addView(badge, params(wrap) ?: wrap)
    }

    /** Removes the badge [setBadge] put into [parentView]. */
    @JvmStatic
    fun clearBadge(parentView: android.view.ViewGroup) = parentView.removeAllViews()

    /**
     * The wallet balance with digit grouping, at most two decimals; the decimals are drawn at 70%
     * of [textSize] (px). No balance gives an empty text. E.g. 12500.5 -> "12,500.5" (US locale).
     */
    @JvmStatic
    fun formatWalletBalance(context: Context, balance: Double?, textSize: Float): CharSequence {
        if (balance == null) return ""
        val format = java.text.NumberFormat.getNumberInstance(context.resources.configuration.locales[0])
        format.maximumFractionDigits = 2
        val text = format.format(balance)
        val separator = (format as? java.text.DecimalFormat)?.decimalFormatSymbols?.decimalSeparator
        val fraction = if (separator != null) text.lastIndexOf(separator) else -1
        if (fraction < 0) return text
        return SpannableString(text).apply {
            setSpan(android.text.style.AbsoluteSizeSpan((textSize * 0.7f).toInt()), fraction, text.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
    }

    /**
     * The marketplace page for [tariff]: its route has a point whose meta type or kind is
     * "marketplace" and whose value is the page address. The user id, the session [token] and the
     * [city] go along as query parameters. Null when the tariff has no such point, the point has
     * no address, or the [route] already holds a point at that place.
     */
    @JvmStatic
    fun getMarketplaceUrl(
        tariff: com.priravik.priravik.struct.Tariff?,
        userId: Long,
        token: String?,
        city: String?,
        route: List<com.priravik.priravik.struct.RoutePointResponse?>?
    ): String? {
        val points = tariff?.routeMeta?.points ?: return null
        val index = points.indexOfFirst { it.type == "marketplace" || it.kind == "marketplace" }
        if (index < 0 || route?.getOrNull(index) != null) return null
        val page = points[index].value?.takeIf { it.isNotBlank() } ?: return null
        return android.net.Uri.parse(page).buildUpon()
            .appendQueryParameter("user_id", userId.toString())
            .apply { if (!token.isNullOrEmpty()) appendQueryParameter("token", token) }
            .apply { if (!city.isNullOrEmpty()) appendQueryParameter("city", city) }
            .build()
            .toString()
    }
}
