package model

import action.ActionType

/** The header above the cancel reasons: icon, two lines, a button and what it does (extra: its argument). */
class CalculateRepository(
    private val iconUrl: String?,
    val title: String,
    val subtitle: String,
    val buttonText: String?,
    val action: ActionType?,
    val extra: Any?
) {
    fun iconUrl() = iconUrl
}
