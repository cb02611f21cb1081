/*
 * Declares navigation keyed by screen name, with optional Bundle arguments and a data lookup for
 * each screen.
 */
package app.interactor

interface ScreenNavigator {
    fun openScreen(screen: String, args: android.os.Bundle?)

    fun getScreenData(screen: String): android.os.Bundle?

    fun replaceScreen(screen: String, args: android.os.Bundle?)

    fun closeScreen(screen: String)
}
