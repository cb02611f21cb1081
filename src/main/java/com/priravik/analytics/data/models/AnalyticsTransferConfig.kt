/*
 * Holds the analytics transfer settings: host, JSON scheme version, batch limits, two event-name
 * lists and an inactivity time. fromDto copies a possibly null DTO field by field and puts an
 * empty string, 0 or an empty list in place of any missing value, so fromDto(null) equals EMPTY.
 */
package com.priravik.analytics.data.models

import com.priravik.analytics.data.models.dto.AnalyticsTransferConfigDto

data class AnalyticsTransferConfig(
    val host: String,
    val jsonSchemeVersion: Int,
    val batch: BatchConfig,
    val requiredEvents: List<String>,
    val eventsForWhichLocationNeeded: List<String>,
    val inActiveTime: Int
) {

    /**
     * Both limits become 0 when the DTO or its batch is null.
     */
    data class BatchConfig(
        val sizeLimit: Int,
        val accumulationTime: Int
    )

    companion object {

        /**
         * Data class equality makes this equal to any config that fromDto builds from a null DTO.
         */
        val EMPTY: AnalyticsTransferConfig = AnalyticsTransferConfig(
            "",
            0,
            BatchConfig(0, 0),
            emptyList(),
            emptyList(),
            0
        )

        fun fromDto(dtoConfig: AnalyticsTransferConfigDto?): AnalyticsTransferConfig {
            return AnalyticsTransferConfig(
                host = dtoConfig?.host ?: "",
                jsonSchemeVersion = dtoConfig?.jsonSchemeVersion ?: 0,
                batch = BatchConfig(
                    dtoConfig?.batch?.sizeLimit ?: 0,
                    dtoConfig?.batch?.accumulationTime ?: 0
                ),
                requiredEvents = dtoConfig?.requiredEvents?.toList() ?: emptyList(),
                eventsForWhichLocationNeeded = dtoConfig?.eventsForWhichLocationNeeded?.toList() ?: emptyList(),
                inActiveTime = dtoConfig?.inActiveTime ?: 0
            )
        }

    }

}
