/*
 * Invoking forwards the stored menu section to the navigator's selection callback.
 */
package app.data

internal class NotifyObserversCoroutine(
    private val navigator: MenuNavigator,
    private val section: MenuSection
) {
    suspend operator fun invoke() {
        navigator.onMenuSectionSelected(section)
    }
}
