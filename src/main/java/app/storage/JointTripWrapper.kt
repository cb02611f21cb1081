/*
 * Keeps a ShortJointTrip in Room as a row keyed by its id as text, with its createTimestamp and
 * the whole trip serialized to JSON by Gson. toWrapper and toWrappers turn trips into rows, and
 * toTrip and toTrips parse rows back into trips. Errors are caught rather than thrown: converting
 * to rows falls back to a default row or an empty list, and parsing falls back to null, which
 * toTrips drops.
 */
package app.storage

import androidx.room.ColumnInfo
import androidx.room.Entity
import com.google.gson.Gson
import com.priravik.priravik.struct.ShortJointTrip
import network.ApiCall

@Entity(tableName = "jointTripWrapper", primaryKeys = ["id"])
data class JointTripWrapper(

    @ColumnInfo("id") val id: String = "",

    @ColumnInfo("createTimestamp") val createTimestamp: Long? = null,

    @ColumnInfo("tripJson") val tripJson: String? = null,

    ) {
    companion object {

        /**
         * A null trip, or any exception while serializing, gives a default row with id "" and null
         * fields; all such rows share that same primary key. A trip with id 42 becomes id "42".
         */
        fun toWrapper(joinTrip: ShortJointTrip?): JointTripWrapper {
            return runCatching {
                joinTrip?.let {
                    val json = Gson().toJson(it)
                    JointTripWrapper(
                        id = it.id.toString(),
                        createTimestamp = it.createTimestamp,
                        tripJson = json
                    )
                } ?: JointTripWrapper()
            }.getOrElse {
                it.printStackTrace()
                JointTripWrapper()
            }
        }

        /**
         * Every trip goes through toWrapper, so a trip that fails still adds a default row and the
         * output keeps the input's size; a null list gives an empty list.
         */
        fun toWrappers(joinTrip: List<ShortJointTrip>?): MutableList<JointTripWrapper> {
            return runCatching {
                mutableListOf<JointTripWrapper>().apply {
                    joinTrip?.also {
                        it.forEach { joinTrip ->
                            add(toWrapper(joinTrip))
                        }
                    }
                }
            }.getOrElse {
                it.printStackTrace()
                mutableListOf()
            }
        }

        /**
         * Returns null when the row is null, or its JSON is null, empty or cannot be parsed; pass
         * a gson to reuse one instance.
         */
        fun toTrip(wrapper: JointTripWrapper?, gson: Gson? = null): ShortJointTrip? {
            wrapper?.tripJson?.also {
                if (it.isEmpty()) return null
                return runCatching {
                    (gson ?: Gson()).fromJson<ShortJointTrip?>(it, object : ApiCall<ShortJointTrip?>() {}.type)
                }.getOrNull()
            }

            return null
        }

        /**
         * Rows whose JSON is missing or cannot be parsed are skipped, so the result can be shorter
         * than the input.
         */
        fun toTrips(wrapper: List<JointTripWrapper>?, gson: Gson? = null): MutableList<ShortJointTrip> {
            if (wrapper.isNullOrEmpty()) return mutableListOf()

            return runCatching {
                mutableListOf<ShortJointTrip>().apply {
                    wrapper?.apply {
                        forEach {
                            toTrip(it, gson ?: Gson())?.also {
                                add(it)
                            }
                        }
                    }
                }
            }.getOrDefault(mutableListOf())
        }
    }
}
