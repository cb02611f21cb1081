package utils

import android.content.Context
import android.content.res.Resources
import android.text.TextUtils
import android.view.View
import androidx.core.content.edit
import model.Language
import java.util.Locale

/**
 * The app's language: the one the user (or the settings) chose, else the system's. The chosen
 * language's code is kept in the "priravik" preferences, so its locale applies from the next start.
 */
class LocaleSettings private constructor() {

    private var context: Context? = null
    private var chosen: Language? = null

    fun init(context: Context) {
        this.context = context.applicationContext
    }

    /** The chosen language, or null while the app follows the system. */
    val settings: Language?
        get() = chosen

    @get:JvmName("languageValue")
    val language: Language?
        get() = chosen
    fun getLanguage(): Language? = chosen
    fun currentLanguage(): Language? = chosen

    fun setLanguage(language: Language) {
        chosen = language
        prefs()?.edit { putString(KEY_LANGUAGE, language.languageCode) }
    }

    /** Locale of the chosen language, else the system's. */
    @get:JvmName("localeValue")
    val locale: Locale?
        get() = prefs()?.getString(KEY_LANGUAGE, null)?.takeIf { it.isNotBlank() }
            ?.let { Locale.forLanguageTag(it) } ?: Locale.getDefault()
    fun locale(): Locale? = locale
    fun getLocale(): Locale? = locale
    fun getCurrentLocale(): Locale? = locale

    /** Puts the app's locale into [resources]' configuration. */
    @Suppress("DEPRECATION")
    fun updateResources(resources: Resources) {
        val configuration = resources.configuration
        configuration.setLocale(locale)
        resources.updateConfiguration(configuration, resources.displayMetrics)
    }

    private fun prefs() = context?.getSharedPreferences("priravik", Context.MODE_PRIVATE)

    /** Access under the older name. */
    object LocaleSettingsHolder {
        @JvmStatic fun get(): LocaleSettings = INSTANCE
        @JvmStatic fun getInstance(): LocaleSettings = INSTANCE
    }

    companion object {
        private const val KEY_LANGUAGE = "app_language"
        private val INSTANCE = LocaleSettings()

        @JvmStatic fun get(): LocaleSettings = INSTANCE
        @JvmStatic fun getInstance(): LocaleSettings = INSTANCE
        @JvmStatic fun instance(): LocaleSettings = INSTANCE
        @get:JvmName("instanceRef")
        @JvmStatic val instance: LocaleSettings
            get() = INSTANCE

        /** The app's language is written right to left. */
        @JvmStatic fun isRtl(): Boolean =
            TextUtils.getLayoutDirectionFromLocale(INSTANCE.locale) == View.LAYOUT_DIRECTION_RTL

        @JvmStatic fun isPersian(): Boolean = INSTANCE.locale?.language == "fa"

        /** [context] with its resources in [language]; [context] itself for no language. */
        @JvmStatic fun getLocalizedContext(context: Context, language: Language?): Context =
            language?.languageCode?.let { ThreadUtils.applyLocale(context, Locale.forLanguageTag(it)) } ?: context

        /** A language was chosen in the app, rather than following the system. */
        @JvmStatic fun isActive(): Boolean = INSTANCE.chosen != null
    }
}
