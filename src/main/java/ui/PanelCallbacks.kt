package ui

/**
 * All three methods are abstract, so an implementer must handle sliding, collapse and expansion.
 */
interface PanelCallbacks {
    /**
     * Called when the panel slides.
     */
    fun onPanelSlide(top: Int, minFromTop: Int, maxFromTop: Int)

    /**
     * Called when the panel is fully collapsed.
     */
    fun onPanelCollapsed()

    /**
     * Called when the panel is fully expanded.
     */
    fun onPanelExpanded()
}
