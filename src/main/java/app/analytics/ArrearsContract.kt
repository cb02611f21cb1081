package app.analytics

interface ArrearsContract {
    fun trackArrearsAction(type: String?)

    /**
     * true marks arrears, and the implementation then adds a card flag.
     */
    fun trackArrearsShown(b: Boolean)

    fun trackArrearsClick()

    fun trackArrearsMore(count: Int)
}
