package model

/**
 * A language the app offers: token is what the server knows it by, languageCode and country form
 * its locale.
 */
data class Language(
    val token: String = "",
    val languageCode: String = "",
    val country: String? = null,
    val name: String? = null
) {
    companion object {
        /** Follow the system's language. */
        @JvmField val SYSTEM = Language("system", "", null)
        @JvmField val DEFAULT = SYSTEM
        private val UNKNOWN = Language()

        @JvmStatic fun unknown(): Language = UNKNOWN

        /** Offered when the settings list none. */
        @JvmStatic fun fallbackList(): List<Language> = listOf(SYSTEM, Language("en", "en", null, "English"))
    }
}
