/*
 * Declares what a presenter calls on the joint-trip form and trip screens. It covers refresh,
 * retry, empty and loading states, form field display and enabling, and results such as a QR code
 * or ticket types. It also covers trip-detail pieces like the driver photo, seat booking and
 * feedback. It extends BaseViewContract, so implementations must also satisfy that contract.
 */
package com.priravik.priravik.feature.joint_trip

import android.graphics.Bitmap
import com.priravik.priravik.feature.core.BaseViewContract
import com.priravik.priravik.struct.FormField
import com.priravik.priravik.struct.KeyValue

interface JointTripFormView : BaseViewContract {

    fun setRefreshing(pulled: Boolean)

    fun showEmpty()

    fun showRetry(reason: Int)

    fun hideProgress()

    fun showMessage(error: CharSequence?)

    /**
     * The route, date and phone fields arrive together in one call.
     */
    fun showFormFields(
            routeField: FormField,
            dateField: FormField,
            privatePhoneField: FormField
    )

    fun setFieldsEnabled(enabled: Boolean)

    fun showTitle(title: String?)

    fun setButtonEnabled(enable: Boolean)

    fun clearInput()

    fun showTripSaved()

    fun showSuccess()

    fun finishScreen()

    fun showTicketTypes(tripId: Long?, ticketTypes: List<KeyValue>?)

    fun showQrCode(bitmap: Bitmap?)

    fun showResource(resId: Int)

    fun showToast(message: String?)

    /**
     * Every parameter has a default, so callers pass only what they need; visibility defaults to
     * -1 and action to null.
     */
    fun showLoading(title: String? = null, subtitle: Bitmap? = null, visibility: Long = -1, action: (() -> Unit)? = null)

    // What the trip's info presenter (JointTripInfoPresenterImpl) drives.

    fun isActive(): Boolean

    fun update()

    fun hideLoading()

    fun showContent()

    fun showPlaceholder(visible: Boolean)

    fun showTripNotFound()

    fun showOnboarding(type: String)

    /** Shows the message with its icon for duration ms, then runs onShown. */
    fun showSuccessMessage(message: String?, icon: Bitmap?, duration: Long, onShown: () -> Unit)

    fun onTripCanceled()

    fun setCallButtonEnabled(enabled: Boolean)

    fun setFeedbackProgress(visible: Boolean)

    fun showFeedbackDialog()

    fun showFioForm(name: FormField, surname: FormField, patronymic: FormField)

    fun showBookSeats(freeSeats: Int)

    fun onSeatsBooked(seats: Int)

    fun setDriverPhoto(photo: Bitmap?)

    fun setCarDescription(description: CharSequence)
}
