// Stand-in for the Metrix analytics SDK (ir.metrix, not served): keeps the push token it is given, and sends nothing.
package ir.metrix

object Metrix {
    @Volatile
    var pushToken: String? = null
        private set

    @JvmStatic
    fun setPushToken(token: String) {
        pushToken = token
    }
}
