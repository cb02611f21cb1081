/*
 * Declares suspending calls to read, save and clear one SettingsWrapper.
 */
package app.storage

interface SettingsDataSource {
    suspend fun getSettings(): SettingsWrapper?

    suspend fun saveSettings(data: SettingsWrapper)

    suspend fun clear()
}
