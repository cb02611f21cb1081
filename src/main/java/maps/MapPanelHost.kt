package maps

/**
 * What the order panel tells the map beneath it: the size of the map area left above the panel
 * (so the pin, the focus point and the map buttons sit in the middle of what is visible) and
 * whether the panel is shown (the map's controls are enabled only then).
 */
interface MapPanelHost {
    fun setPanelSize(width: Int, height: Int)

    fun setPanelVisible(visible: Boolean)
}
