/*
 * Facts about the current launch compared with the previous one.
 */
package app.data

interface SessionState {
    val isFirstRun: Boolean
    val secondsSinceLastStart: Long
    val isAppUpdated: Boolean
}
