/*
 * Declares one argument-less analytics callback, onTick.
 */
package app.analytics

interface BasicAnalytics {

	fun onTick()

}
