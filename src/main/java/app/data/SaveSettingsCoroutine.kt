/*
 * Clears stored settings, then saves the given settings and marks the shared reference as
 * initialized.
 */
package app.data

import com.priravik.priravik.data.NewLocalDataSourceImpl
import app.settings.Settings
import app.storage.SettingsWrapper
import kotlin.jvm.internal.Ref

internal class SaveSettingsCoroutine(private val dataSource: NewLocalDataSourceImpl,
                            private val settings: Settings?,
                            private val initialized: Ref.BooleanRef) {
    suspend operator fun invoke(): Unit? {
        // Clear errors are only printed, so the save step still runs.
        try {
            dataSource.db.settingsDataSource().clear()
        } catch (e: Throwable) {
            e.printStackTrace()
        }
        // Null settings return null right after clearing and leave the flag unchanged; the shared
        // Ref lets the caller see the flag.
        settings?.apply {
            try {
                dataSource.db.settingsDataSource().saveSettings(SettingsWrapper.toWrapper(this))
            } catch (e: Throwable) {
                e.printStackTrace()
            }
        } ?: return null
        // set even when saving failed
        initialized.element = true
        return Unit
    }
}
