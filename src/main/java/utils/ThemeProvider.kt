package utils

import android.app.Application
import android.content.Context
import android.content.res.Configuration
import androidx.appcompat.app.AppCompatDelegate
import theme.ThemeMode

/** Light or dark: the mode kept in the "priravik" preferences ("theme_mode"), SYSTEM by default. */
class ThemeProvider private constructor() {

    private var context: Context? = null

    /** Remembers the application and hands the mode to AppCompat. */
    fun applyTo(application: Application) {
        context = application
        AppCompatDelegate.setDefaultNightMode(
            when (themeMode) {
                ThemeMode.LIGHT -> AppCompatDelegate.MODE_NIGHT_NO
                ThemeMode.DARK -> AppCompatDelegate.MODE_NIGHT_YES
                ThemeMode.SYSTEM -> AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM
            }
        )
    }

    val themeMode: ThemeMode
        get() = context?.getSharedPreferences("priravik", Context.MODE_PRIVATE)
            ?.getString("theme_mode", null)
            ?.let { name -> ThemeMode.values().firstOrNull { it.name == name } }
            ?: ThemeMode.SYSTEM

    /** The system is in night mode. */
    fun isNightMode(): Boolean {
        val uiMode = context?.resources?.configuration?.uiMode ?: return false
        return uiMode and Configuration.UI_MODE_NIGHT_MASK == Configuration.UI_MODE_NIGHT_YES
    }

    /** The app shows its dark theme: picked, or following a system in night mode. */
    fun isDarkTheme(): Boolean = when (themeMode) {
        ThemeMode.DARK -> true
        ThemeMode.LIGHT -> false
        ThemeMode.SYSTEM -> isNightMode()
    }

    @get:JvmName("isDarkThemeValue")
    val isDarkTheme: Boolean
        get() = isDarkTheme()

    val isDark: Boolean
        get() = isDarkTheme()

    /** A fixed theme turns off switching the theme by itself. */
    val isAutoSwitchDisabled: Boolean
        get() = themeMode != ThemeMode.SYSTEM

    /** Light screens use the accent colour where dark ones use the secondary colour. */
    fun useAccentColor(): Boolean = !isDarkTheme()

    companion object {
        private val INSTANCE = ThemeProvider()

        @JvmStatic fun get(): ThemeProvider = INSTANCE
        @JvmStatic fun getInstance(): ThemeProvider = INSTANCE
        @JvmStatic fun current(): ThemeProvider = INSTANCE
        @get:JvmName("instanceRef")
        @JvmStatic val instance: ThemeProvider
            get() = INSTANCE
    }
}
