/*
 * Contract for profile events: auth type, opening, closing and editing the profile, field edits
 * and toggles, save, cancel and errors, logout, photo, notifications, address, payment and promo
 * screens.
 */
package app.analytics

interface ProfileAnalytics {

	fun trackAuthType(type: String)

	fun trackProfileOpen()

	fun trackProfileClose()

	fun trackProfileEdit()

	fun trackProfileField(field: String?)

	fun trackProfileToggle(field: String?, checked: Boolean)

	fun trackProfileChange(fieldType: String?, checked: String?)

	fun trackProfileSave()

	fun trackProfileCancel()

	fun trackProfileError(error: String?)

	fun trackLogout()

	fun trackPhotoOpen()

	fun trackNotifications(checked: Boolean)

	fun trackAddressOpen()

	fun trackAddressSave()

	fun trackPaymentOpen()

	fun trackPaymentAdd()

	fun trackPromoOpen()

	fun trackPromoApply()
}
