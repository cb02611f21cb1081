/*
 * Declares operations for push tokens, loading settings and profile config, and choosing among
 * language items.
 */
package app.interactor

import app.settings.AppConfig
import model.Language
import app.settings.Settings

interface SettingsRepository {

    fun getTokens(): List<String>
    suspend fun sendPushToken(
        token: String? = null,
        afterAuth: Boolean = false
    )

    /**
     * By default force is true. Pass false to let an implementation skip a reload.
     */
    suspend fun loadSettings(
        force: Boolean = true
    ): Settings?

    fun getSettingsItems(): List<Language>
    fun getSettings(): Settings?

    fun getProfile(): AppConfig?
    fun setSettingItem(
        item: Language
    )
}
