/*
 * Maps profile-screen actions to AnalyticsTracker events, most of them a single fixed event name
 * with no parameters. Several methods attach one or two string parameters, and trackProfileError
 * also records the type it logged.
 */
package app.analytics

import analytics.AnalyticsParams
import analytics.AnalyticsTracker

class ProfileAnalytics2(private val analytics: AnalyticsTracker)
    : ProfileAnalytics {

    override fun trackAuthType(source: String) {
        analytics.logEventWithParam("pProfileScreenOpen", "method", source)
    }

    override fun trackProfileOpen() {
        analytics.logEvent("pProfileScreenClose")
    }

    override fun trackProfileClose() {
        analytics.logEvent("sFnDialogError")
    }

    override fun trackProfileEdit() {
        analytics.logEvent("bSex")
    }

    override fun trackProfileField(type: String?) {
        // type may be null and is passed to logEventWithParam unchanged.
        analytics.logEventWithParam("bProfileRequiredFieldClick", "type", type)
    }

    override fun trackProfileToggle(type: String?, ok: Boolean) {
        analytics.logEventWithParams("bProfileDialog",
                AnalyticsParams.addParams(LinkedHashMap<String, String>(), "type" to type, "tbutton" to if (ok) "ok" else "cancel"))
    }

    override fun trackProfileChange(type: String?, value: String?) {
        // A null type or value is replaced by an empty string, so both keys are always present.
        analytics.logEventWithParams("pProfileRequiredFieldChange", mapOf("type" to (type ?: ""), "value" to (value ?: "")))
    }

    override fun trackProfileSave() {
        analytics.logEvent("pEmergencyContactClose")
    }

    override fun trackProfileCancel() {
        analytics.logEvent("bBirthday")
    }

    private var dialogType: String? = null

    override fun trackProfileError(type: String?) {
        // The type is logged first and then stored in dialogType.
        analytics.logEventWithParams("wProfileDialogDismiss",
                AnalyticsParams.addParams(LinkedHashMap<String, String>(), "type" to type))
        dialogType = type
    }

    override fun trackLogout() {
        analytics.logEvent("bMail")
    }

    override fun trackPhotoOpen() {
        analytics.logEvent("bIC")
    }

    override fun trackNotifications(enabled: Boolean) {
        // status is "1" when enabled and "0" otherwise.
        analytics.logEventWithParam("cMail", "status", if (enabled) "1" else "0")
    }

    override fun trackAddressOpen() {
        analytics.logEvent("bProfileContinue")
    }

    override fun trackAddressSave() {
        analytics.logEvent("bEmergencyContact")
    }

    override fun trackPaymentOpen() {
        analytics.logEvent("bProfileSkip")
    }

    override fun trackPaymentAdd() {
        analytics.logEvent("bFN")
    }

    override fun trackPromoOpen() {
        analytics.logEvent("bEmergencyContactAdd")
    }

    override fun trackPromoApply() {
        analytics.logEvent("bLogOut")
    }

}
