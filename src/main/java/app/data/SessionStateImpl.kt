/*
 * On construction it reads the previous launch's first-run flag, version code and start time from
 * AppPreferences and overwrites them with this launch's values. The properties answer from those
 * saved previous values, so a second instance made in the same launch would see this launch's
 * values instead.
 */
package app.data

import preferences.AppPreferences
import config.AppComponent

class SessionStateImpl(private val prefs: AppPreferences) : SessionState {

    private var firstRun: Boolean = true
    private var lastVersion: Int? = null
    private var lastStartTime: Long? = null

    init {
        restoreSession()
    }

    // Reads the values of the previous session and stores those of the current one
    private fun restoreSession() {
        firstRun = prefs.isFirstRun().also {
            // also runs after the read, so the old value is kept and only then replaced.
            prefs.setFirstRun(false)
        }
        lastVersion = prefs.getLastVersionCode().also {
            prefs.setLastVersionCode(AppComponent.getInstance().getVersionCode())
        }
        lastStartTime = prefs.getLastStartTime().also {
            prefs.setLastStartTime(System.currentTimeMillis())
        }
    }

    override val isFirstRun: Boolean get() = firstRun

    override val secondsSinceLastStart: Long
        get() {
            val currentTimeMillis = System.currentTimeMillis()
            // With no earlier start time the difference is zero; 1,500 ms ago gives 1, and a clock
            // set back gives a negative that becomes 0.
            return ((currentTimeMillis - (lastStartTime ?: currentTimeMillis)) / 1000)
                    .takeIf { it > 0 } ?: 0L
        }

    override val isAppUpdated: Boolean
        get() {
            val last = lastVersion
            val current = AppComponent.getInstance().getVersionCode()
            return last == null || last != current
        }
}
