package app.analytics

/**
 * A region where ordering is blocked: its notice shown and the call button.
 */
interface RegionListener {

    fun regionBigCall()

    fun regionBlock()
}
