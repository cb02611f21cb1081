/*
 * Receives the MenuSection chosen when a menu section is selected.
 */
package app.data

interface MenuNavigator {
    fun onMenuSectionSelected(section: MenuSection)
}
