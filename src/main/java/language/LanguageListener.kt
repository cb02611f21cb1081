package language

/** The main screen's toolbar and bottom bar, as the tabs set them. */
interface LanguageListener {
    fun setToolbarVisible(isTransparent: Boolean)
    fun getToolbarHeight(): Int
    fun setBottomNavigationVisible(navigationVisible: Boolean, animated: Boolean)
    fun setToolbarBackgroundAlpha(alpha: Float)
    fun setToolbarTitle(tripName: CharSequence?)
}
