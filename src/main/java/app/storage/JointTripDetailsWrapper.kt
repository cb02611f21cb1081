/*
 * Serializes a JointTripInfo to JSON keyed by its id as a string, and deserializes it back;
 * failures give an empty wrapper or null rather than throwing.
 */
package app.storage

import com.google.gson.Gson
import com.priravik.priravik.struct.JointTripInfo
import network.ApiCall

data class JointTripDetailsWrapper(
    val id: String = "",
    val tripDetailsJson: String? = null
) {
    companion object {
        // Carries the generic JointTripInfo type for Gson deserialization.
        private class JointTripInfoTypeToken : ApiCall<JointTripInfo>()

        fun fromJointTripInfo(trip: JointTripInfo?): JointTripDetailsWrapper {
            return try {
                trip?.let {
                    // A trip whose getId() is null is keyed as "-1"; for example, id 42 becomes
                    // "42".
                    JointTripDetailsWrapper(
                        id = "${it.getId() ?: -1L}",
                        tripDetailsJson = Gson().toJson(it)
                    )
                } ?: JointTripDetailsWrapper()
            } catch (e: Throwable) {
                e.printStackTrace()
                JointTripDetailsWrapper()
            }
        }

        /**
         * Callers may pass their own Gson to reuse its configuration; otherwise a default instance
         * is built. Missing, empty or unparsable JSON returns null.
         */
        fun toJointTripInfo(wrapper: JointTripDetailsWrapper?, gson: Gson? = null): JointTripInfo? {
            val tripDetailsJson = wrapper?.tripDetailsJson
            if (tripDetailsJson.isNullOrEmpty()) {
                return null
            }
            return try {
                (gson ?: Gson()).fromJson(tripDetailsJson, JointTripInfoTypeToken().getType())
            } catch (e: Throwable) {
                null
            }
        }
    }
}
