/*
 * Picks button labels and description strings for the agreement flows, and opens links with an
 * error message when that fails. getFlowButtonText maps each flow to a string. The on-main case
 * and getAgreementDescriptionRes both read the same remote config key, upper-case it and parse it
 * as an AgreementTarget, so label and description agree on one target.
 */
package agreement

import android.content.Context
import app.extensions.EventTracker
import com.priravik.base.R
import com.priravik.tools.remoteconfig.RemoteConfigManager
import ui.controls.TicketFooterData
import utils.ThreadUtils

fun getFlowButtonText(
    flow: AgreementFlow, context: Context,
    remoteConfig: RemoteConfigManager
):String {
    // NORMAL asks the set-price check on every call, so its label can differ between calls.
    return when (flow) {
        AgreementFlow.NORMAL ->
            context.getString(if (ThreadUtils.isSetPriceEnabled(remoteConfig)) R.string.SetPrice else R.string.DoOrder)
        AgreementFlow.AGREEMENT_PANEL -> context.getString(R.string.next2)
        AgreementFlow.AGREEMENT_ON_MAIN -> getAgreementOnMainText(
            context, remoteConfig
        )
        AgreementFlow.UNKNOWN -> context.getString(R.string.mdash)
    }
}

// Unknown or missing remote config values fall back to ENTER_A_CONTRACT
private fun getAgreementOnMainText(context: Context, remoteConfig: RemoteConfigManager): String {
    // valueOf throws for names that match no constant, and runCatching turns that into null, so
    // "order" becomes ORDER while "foo" falls to ENTER_A_CONTRACT.
    val target = remoteConfig.getCachedString("agreementOnMainButtonText")
        ?.uppercase()
        ?.let { runCatching { AgreementTarget.valueOf(it) }.getOrNull() }
        ?: AgreementTarget.ENTER_A_CONTRACT
    return when (target) {
        AgreementTarget.ORDER -> context.getString(R.string.DoOrder)
        AgreementTarget.PLACE_AN_ORDER -> context.getString(R.string.ConfirmRentCarAgreementPlaceAnOrder)
        AgreementTarget.ENTER_A_CONTRACT -> context.getString(R.string.ConfirmRentCarAgreement)
    }
}

/**
 * Returns a resource id, not a string, and parses the key exactly as the on-main label does.
 */
fun getAgreementDescriptionRes(remoteConfig: RemoteConfigManager): Int {
    val target = remoteConfig.getCachedString("agreementOnMainButtonText")
        ?.uppercase()
        ?.let { runCatching { AgreementTarget.valueOf(it) }.getOrNull() }
        ?: AgreementTarget.ENTER_A_CONTRACT
    return when (target) {
        AgreementTarget.ORDER -> R.string.RentCarAgreementDescriptionOrder
        AgreementTarget.PLACE_AN_ORDER -> R.string.RentCarAgreementDescriptionPlaceAnOrder
        AgreementTarget.ENTER_A_CONTRACT -> R.string.RentCarAgreementDescription
    }
}

fun openUrl(url:String, context: Context){
    // The error message shows both for a blank url and when openUrl returns false.
    if (url.isNotBlank() && EventTracker.openUrl(context, url, true)) return
    TicketFooterData.showMessage( context, R.string.ProgramErrorMsg, false)
}

/** The same helpers, for callers that name them through the file. */
object AgreementTexts {
    fun openUrl(url: String, context: Context) = agreement.openUrl(url, context)
}
