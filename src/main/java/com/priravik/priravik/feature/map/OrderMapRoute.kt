/*
 * Route data for the order map: stop points, drawn path and two optional time texts.
 */
package com.priravik.priravik.feature.map

import android.location.Location

data class OrderMapRoute(
        val points: List<Location>,
        val path: List<Location>,
        val feedTimeTitle: String?,
        val feedTimesSubtitle: String?) {
    /**
     * True only when both lists are empty and both texts are null; an empty string still counts as
     * content.
     */
    fun isEmpty() = points.isEmpty() && path.isEmpty() && feedTimeTitle == null && feedTimesSubtitle == null
    companion object {
        /**
         * Returns a route for which isEmpty is true.
         */
        fun empty(): OrderMapRoute {
            return OrderMapRoute(listOf(), listOf(), null, null)
        }
    }
}
