/*
 * Menu sections with integer codes; Unknown uses -1, apart from the codes 1 to 3.
 */
package app.data

enum class MenuSection(val value: Int) {
    Trips(1),
    Favorites(2),
    PushMessages(3),
    Unknown(-1);
}
