/*
 * Compares each new batch of order statuses with the batch kept from the previous trackOrders
 * call, and logs one ride event for each known order whose status code changed. An order must
 * appear in one call before a change to it can be logged in the next, because orders absent from
 * the stored list are skipped. The stored list is then replaced by the new batch, so an order
 * dropped from a batch is forgotten. An exception during the pass is swallowed by runCatching and
 * leaves the stored list unchanged. The remaining hooks log fixed events or do nothing.
 */
package app.analytics

import android.content.Context
import analytics.AnalyticsParams
import analytics.AnalyticsTracker
import com.priravik.priravik.struct.status.Status
import java.util.ArrayList
import java.util.LinkedHashMap
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Logs ride events when the status code of an already known order changes.
 */
class NotificationTracker(private val analytics: AnalyticsTracker) : StatusScreenListener {

  /**
   * This holds the previous batch. Because it is copy-on-write, a read always sees a stable
   * snapshot of it.
   */
  private val statuses = CopyOnWriteArrayList<Status>()

  override fun trackOrders(result: List<Status>?) {
    kotlin.runCatching {
      // A null result logs nothing, but it still empties the stored list below.
      result?.let { statusesResponse ->
        statusesResponse.forEach { st ->
          val curStatus = statuses.firstOrNull { it.orderId == st.orderId }
          // New orders and unchanged codes log nothing. If two stored entries share an orderId,
          // only the first is compared.
          if (curStatus != null && curStatus.statusCode != st.statusCode) {
            // The branches are tried in order and only the first match logs, so a driver-set code
            // wins over the arrived, on-way and new-order flags.
            when {
              st.statusCode == "DRIVER_SET" || st.statusCode == "DRIVER_SET_PRE" -> {
                val requestTime: Long = st.externalOptions?.requestTime ?: 0L
                // arrivalTime is scaled by 1000 before requestTime is subtracted. For example,
                // arrivalTime 1000 and requestTime 850000 give a delta of 150000. A missing or
                // zero request time gives 0.
                val delta: Long =
                  if (requestTime == 0L) 0L else (st.arrivalTime * 1000) - requestTime
                val compareValue: Int = st.externalOptions?.driverTimeThreshold ?: 0

                // Time in minutes, rounded to the nearest one and at least one for a non-zero time
                var minutes = delta / 1000 / 60
                // The rounding works in whole seconds. 150 s gives 2 min, because a 30 s remainder
                // is not rounded up. 151 s gives 3 min, and 20 s gives 1 min through the
                // zero-minute rule.
                if (delta / 1000 % 60 > 30 || minutes == 0L && delta / 1000 % 60 > 0) {
                  minutes += 1
                }

                // time_driver carries the minutes only when they exceed the threshold and is null
                // otherwise. With the default threshold of 0, any non-zero wait is sent.
                analytics.logEventWithParams(
                  "sDriverAssigned",
                  AnalyticsParams.withParams(
                    LinkedHashMap(),
                    Pair("time_driver", if (minutes > compareValue) minutes.toString() else null),
                    Pair("oid", st.orderId.toString()),
                  ),
                )
              }
              st.isDriverArrived -> {
                analytics.logEventWithParams(
                  "sDriverArrived",
                  AnalyticsParams.withParams(
                    LinkedHashMap(),
                    Pair("oid", st.orderId.toString()),
                  ),
                )
              }
              st.isDriverOnWay -> {
                analytics.logEventWithParams(
                  "sDriverOnWay",
                  AnalyticsParams.withParams(
                    LinkedHashMap(),
                    Pair("oid", st.orderId.toString()),
                  ),
                )
              }
              st.isNewOrder -> {
                // marks is the number of route points in the order.
                analytics.logEventWithParams(
                  "sOrder",
                  AnalyticsParams.withParams(
                    LinkedHashMap(),
                    Pair("marks", st.routePoints.size.toString()),
                    Pair("oid", st.orderId.toString()),
                  ),
                )
              }
            }
          }
        }
      }

      // The list is replaced only after the comparison pass, so each call compares against the
      // previous call's batch.
      statuses.clear()
      statuses.addAll(result ?: ArrayList())
    }
  }

  /**
   * The service lifecycle hooks log nothing.
   */
  override fun trackServiceDestroyed(context: Context) = Unit

  override fun trackServiceCreated(context: Context) = Unit

  override fun trackNoConnectionShown() = analytics.logEvent("wAlarm")

  override fun trackNoConnectionOk() = analytics.logEvent("bNotiNoNetOk")

  override fun trackContinueSearch() = analytics.logEvent("bNotiAddTime")

  override fun trackDriverWaitOk() = analytics.logEvent("bGoOutPush")

  override fun trackCancelOrder() = analytics.logEvent("bNotiCancel")

}
