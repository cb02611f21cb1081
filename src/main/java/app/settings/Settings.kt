package app.settings

import model.Language

/**
 * The app settings from the server's getAppConfig, stored locally as JSON (SettingsWrapper).
 */
data class Settings(
    val languages: List<Language>? = null,
    val currentLanguage: Language? = null,
    val appConfig: AppConfig? = null,
    val zoom: Double? = null,
    val flag: Boolean? = null,
    val optionalFlag: Boolean? = null,
    val value: Double? = null,
    val timeFormat: String? = null
)

/**
 * When to suggest the address under the user: location accuracy and movement in metres, search
 * radius in kilometres.
 */
data class AppConfig(
    val accuracy: Float = 0f,
    val distance: Float = 0f,
    val radius: Double = 0.0
)
