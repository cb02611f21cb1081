package app.model

/** A one-time hint of one type, and whether the user has seen it. */
class Onboarding(
    val type: String? = null,
    private val isShown: Boolean? = null
) {
    fun getIsShown(): Boolean? = isShown
}
