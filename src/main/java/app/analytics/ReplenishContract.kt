/*
 * Single-method interface for tracking the replenish-account action.
 */
package app.analytics

interface ReplenishContract {
    fun trackReplenishAccount()
}
