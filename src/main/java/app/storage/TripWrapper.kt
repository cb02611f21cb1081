/*
 * Flattens Status objects into TripWrapper rows that keep baseId, an active flag, creation time
 * and the full JSON, and rebuilds Status lists from them. Each conversion catches Throwable, so
 * bad entries fall back to defaults or are dropped instead of failing.
 */
package app.storage

import com.google.gson.Gson
import com.priravik.priravik.struct.status.Status
import network.ApiCall

data class TripWrapper(
    val id: String = "",
    val baseId: Int = 0,
    val isActive: Int = 0,
    val createTimestamp: Long? = null,
    val tripJson: String? = null
) {
    companion object {
        // Carries the generic Status type for Gson deserialization.
        private class StatusTypeToken : ApiCall<Status>()

        fun fromStatusList(trips: List<Status>?): List<TripWrapper> {
            return try {
                // fromStatus catches its own errors, so a failing element becomes a default
                // TripWrapper with id "" rather than emptying the whole list.
                trips?.map { fromStatus(it) } ?: emptyList()
            } catch (e: Throwable) {
                e.printStackTrace()
                emptyList()
            }
        }

        fun fromStatus(status: Status?): TripWrapper {
            return try {
                status?.let {
                    // isActive is inverted from isInactive: an inactive status is stored as 0 and
                    // any other as 1, while id is the string form of getId().
                    TripWrapper(
                        id = it.getId().toString(),
                        baseId = it.getBaseId(),
                        isActive = if (it.isInactive()) 0 else 1,
                        createTimestamp = it.getCreateTimestamp(),
                        tripJson = Gson().toJson(it)
                    )
                } ?: TripWrapper()
            } catch (e: Throwable) {
                e.printStackTrace()
                TripWrapper()
            }
        }

        fun toStatus(wrapper: TripWrapper?, gson: Gson?): Status? {
            val tripJson = wrapper?.tripJson
            if (tripJson.isNullOrEmpty()) {
                return null
            }
            return try {
                (gson ?: Gson()).fromJson(tripJson, StatusTypeToken().getType())
            } catch (e: Throwable) {
                null
            }
        }

        fun toStatusList(wrapper: List<TripWrapper>?, gson: Gson?): List<Status> {
            if (wrapper.isNullOrEmpty()) return emptyList()
            return try {
                // mapNotNull drops wrappers whose JSON is missing or unparsable, so three wrappers
                // with one null tripJson yield two statuses.
                wrapper.mapNotNull { toStatus(it, gson ?: Gson()) }
            } catch (e: Throwable) {
                emptyList()
            }
        }
    }
}
