/*
 * Declares the callbacks for registration, menu, top-up and send-status tracking.
 */
package app.analytics

interface KasproAnalytics {
    fun trackRegister()
    fun trackMenuShown(currentStatus: String?, hasFreeLimit: Boolean)
    fun trackMenuAction0()
    fun trackMenuAction1()
    fun trackMenuAction2()
    fun trackMenuAction3()

    fun trackTopUpType(value: String?)
    fun trackSend()
    fun trackSendStatus(success: Boolean)
}
