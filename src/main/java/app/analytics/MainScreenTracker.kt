/*
 * Declares the callbacks a main screen reports for analytics: lifecycle steps, permission results,
 * taps, field edits, item selections, dialogs, back and closing.
 */
package app.analytics

import android.content.Context

interface MainScreenTracker {
    fun onScreenOpened(screen: String)

    fun onPermissionsResult(permissions: Array<String>, grantResults: IntArray, screen: String)

    fun onResume(context: Context)

    fun onButtonTap(button: String)

    fun onFieldEdit(field: String)

    fun onScreenClose(screen: String)

    fun onBack()

    fun onItemSelected(item: String)

    fun onDialogShown(dialog: String)

    fun onCreate(context: Context)
}
