/*
 * Interface for the identity-confirmation events. The CPF choice receives the IdentityRequirements
 * that IdentityConfirmAnalytics uses to pick the event name.
 */
package app.analytics

import com.priravik.priravik.struct.IdentityRequirements

interface IdentityConfirmContract {
    fun trackConfirmChoose()

    fun trackConfirmChooseClose()

    fun trackConfirmChooseCpf(requirements: IdentityRequirements?)

    fun trackConfirmProfileSuccess()

    fun trackConfirmChooseCard()
}
