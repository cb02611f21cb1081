package analytics

import androidx.core.util.Pair

/**
 * The tracker every screen tracker logs to. Each event goes to each sink in turn: first through
 * the processors, in order, each given that sink, then to the sink. A processor that returns null
 * drops the event for that sink only.
 */
class CompositeAnalyticsTracker(
    private val sinks: List<AnalyticsTracker>,
    private val processors: List<EventParamProcessor>,
) : AnalyticsTracker {

    override fun logEvent(name: String) {
        logEventWithParams(name, null)
    }

    override fun logEventWithParam(name: String, paramName: String, value: String?) {
        logEventWithParams(name, mapOf(paramName to value.orEmpty()))
    }

    override fun logEventWithParams(trigger: String, params: Map<String, String>?) {
        sinks.forEach { sink ->
            var event: Pair<String?, Map<String, String>?> = Pair.create(trigger, params)
            for (processor in processors) {
                event = processor.process(sink, event.first, event.second) ?: return@forEach
            }
            event.first?.let { sink.logEventWithParams(it, event.second) }
        }
    }
}
