/*
 * Tells apart the two kinds of trip a Trip can report.
 */
package app.model

enum class TripType {
    COMMON_TRIP,
    SHORT_JOINT_TRIP
}
