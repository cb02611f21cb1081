// Stand-in for the sink of the in-house analytics library (not served anywhere): it keeps the
// session params and the events it is given in memory; nothing is stored or uploaded.
package sink

import com.priravik.analytics.data.models.SessionParam

class AnalyticsSink {
    /** The last value of each kind of session param. */
    val sessionParams = LinkedHashMap<Class<out SessionParam>, SessionParam>()
    val events = mutableListOf<Pair<String, Map<String, String>>>()

    fun setSessionParam(param: SessionParam) {
        sessionParams[param.javaClass] = param
    }

    fun logEvent(name: String, params: Map<String, String>) {
        events.add(name to params)
    }
}
