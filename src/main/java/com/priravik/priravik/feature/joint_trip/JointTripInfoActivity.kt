package com.priravik.priravik.feature.joint_trip

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.core.view.isVisible
import app.binding.JointTripInfoBinding
import app.dialog.PersonNameDialog
import app.di.BaseApplication
import app.di.fillBaseActivity2
import app.di3.JointTripFactory
import com.google.android.material.snackbar.Snackbar
import com.priravik.base.R
import com.priravik.priravik.feature.chat.ChatActivity
import com.priravik.priravik.feature.core.BaseActivity2
import com.priravik.priravik.feature.core.Presenter
import com.priravik.priravik.feature.ticket.TicketActivity
import com.priravik.priravik.struct.FormField
import com.priravik.priravik.struct.JointTripInfo
import com.priravik.priravik.struct.KeyValue
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlin.math.roundToInt

/**
 * A joint trip the search found ("extraJointTripInfo"): its route, price, driver, car and free seats, and
 * the booking, where the rider picks how many of the free seats to take (giving the name first when
 * the trip asks for it). The trip's presenter (JointTripView) loads, books and keeps the trip up to
 * date while the screen shows; once the seats are booked the screen closes. A booked trip offers
 * calling its driver, the chat, support about it and leaving it.
 */
class JointTripInfoActivity : BaseActivity2(), JointTripFormView {

    private lateinit var binding: JointTripInfoBinding
    private lateinit var presenter: JointTripView

    init {
        addOnContextAvailableListener { (application as BaseApplication).graph.fillBaseActivity2(this) }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = JointTripInfoBinding.inflate(layoutInflater)
        if (!initContentView(binding.root)) return
        setSupportActionBar(binding.toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        binding.toolbar.setNavigationOnClickListener { onBackPressed() }
        setProgressView(binding.loader)

        presenter = with((application as BaseApplication).graph) {
            JointTripFactory.createJointTrip(
                this@JointTripInfoActivity, pictureCache, onboardingInteractor, tripsInteractor, jointTripInteractor,
                profileInteractor, screenNavigator, tripContactsInteractor, ticketsInteractor
            )
        }
        @Suppress("UNCHECKED_CAST")
        (presenter as Presenter<JointTripFormView>).attach(this, this)
        binding.bBook.setOnClickListener { presenter.nextButtonClick() }
        binding.bCall.setOnClickListener {
            presenter.requestTripContacts()
            presenter.callToDriver("driver", "call")
        }
        binding.bChat.setOnClickListener { presenter.getTripId()?.let { ChatActivity.start(this, it) } }
        binding.bFeedback.setOnClickListener { presenter.feedbackTrip(this) }
        binding.bLeave.setOnClickListener { presenter.cancelTrip() }
        binding.ivDriverPhoto.setOnClickListener { presenter.getDriverFullPhotoUrl()?.let { openUrl(it) } }
        presenter.navigate(this, intent)
    }

    override fun onStart() {
        super.onStart()
        if (::presenter.isInitialized) presenter.startTripUpdates()
    }

    override fun onStop() {
        if (::presenter.isInitialized) presenter.stopTripUpdates()
        super.onStop()
    }

    override fun onDestroy() {
        if (::presenter.isInitialized) presenter.destroy()
        super.onDestroy()
    }

    // What the presenter drives

    override fun isActive(): Boolean = isAlive

    override fun update() {
        binding.tvRoute.text = presenter.getRouteTitle()
        binding.tvPoints.text = routeText()
        binding.tvPrice.text = presenter.getPrice()
        binding.tvPriceComment.text = presenter.getPriceComment()
        binding.tvDriverName.text = presenter.getDriverName()
        binding.tvDriverRating.text = presenter.getDriverRating()?.let { getString(R.string.joint_trip_driver_rating, it) }
        setDriverPhoto(presenter.getDriverPhoto())
        binding.tvCar.text = presenter.getCarDescription()
        // a booked trip also tells how many seats are the rider's
        binding.tvSeats.text = listOfNotNull(
            getString(R.string.joint_trip_free_seats, presenter.getSeats()),
            getString(R.string.joint_trip_your_seats, presenter.getSeatsCount()).takeIf { presenter.getTripInfo()?.booked == true }
        ).joinToString("\n")
        binding.tvDetailsTitle.text = presenter.getDetailsTitle()
        binding.tvDetailsText.text = presenter.getDetailsText()
        binding.bBook.isEnabled = presenter.canBook()
        binding.bCall.isVisible = presenter.isCallAvailable()
        binding.bChat.isVisible = presenter.isChatAvailable()
        binding.bChat.text = presenter.getUnreadCount().takeIf { it > 0 }?.let { getString(R.string.joint_trip_chat_unread, it) }
            ?: getString(R.string.Chat)
        binding.bFeedback.isVisible = presenter.isFeedbackAvailable()
        binding.bLeave.isVisible = presenter.isCancelable()
    }

    /** The stops in order and the route's length: along its line, else straight from stop to stop. */
    private fun routeText(): String {
        val stops = presenter.getPoints().mapNotNull { it.placeName ?: it.address }.joinToString(" - ")
        val line = presenter.getRoute().ifEmpty { presenter.getPointLocations() }
        val kilometres = line.zipWithNext { from, to -> from.distanceTo(to) }.sum() / 1000
        return if (kilometres > 0) getString(R.string.joint_trip_route_length, stops, kilometres.roundToInt()) else stops
    }

    override fun showContent() {
        binding.content.visibility = View.VISIBLE
    }

    override fun showPlaceholder(visible: Boolean) {
        binding.content.visibility = if (visible) View.INVISIBLE else View.VISIBLE
    }

    override fun showTripNotFound() {
        showMessage(getString(R.string.ProgramErrorMsg))
    }

    /** The free seats as a list to pick from: one seat up to all of them. */
    override fun showBookSeats(freeSeats: Int) {
        val choices = (1..freeSeats).map { getString(R.string.joint_trip_seats, it) }.toTypedArray()
        AlertDialog.Builder(this)
            .setTitle(R.string.joint_trip_book)
            .setItems(choices) { _, which -> presenter.bookFreeSeats(which + 1) }
            .show()
    }

    override fun onSeatsBooked(seats: Int) {
        setResult(Activity.RESULT_OK)
        finish()
    }

    override fun showSuccessMessage(message: String?, icon: Bitmap?, duration: Long, onShown: () -> Unit) {
        hideLoading()
        showMessage(message)
        launch {
            delay(duration)
            onShown()
        }
    }

    override fun showLoading(title: String?, subtitle: Bitmap?, visibility: Long, action: (() -> Unit)?) {
        super<BaseActivity2>.showLoading(title)
    }

    override fun showMessage(error: CharSequence?) {
        showSnackbar(error?.toString(), Snackbar.LENGTH_LONG)
    }

    override fun showToast(message: String?) {
        showMessage(message)
    }

    override fun hideProgress() {
        hideLoading()
    }

    override fun setButtonEnabled(enable: Boolean) {
        binding.bBook.isEnabled = enable
    }

    override fun showTitle(title: String?) {
        supportActionBar?.title = title
    }

    override fun finishScreen() {
        finish()
    }

    /** The booking is left: the trip shows again as it now is, free to book. */
    override fun onTripCanceled() {
        setResult(Activity.RESULT_OK)
        presenter.startTripUpdates(true)
    }

    override fun setCarDescription(description: CharSequence) {
        binding.tvCar.text = description
    }

    // The search form's parts (its fields, saving, the QR code) belong to the search's screens.

    override fun setRefreshing(pulled: Boolean) {}

    override fun showEmpty() {}

    override fun showRetry(reason: Int) {}

    override fun showFormFields(routeField: FormField, dateField: FormField, privatePhoneField: FormField) {}

    override fun setFieldsEnabled(enabled: Boolean) {}

    override fun clearInput() {}

    override fun showTripSaved() {}

    override fun showSuccess() {}

    /** The ticket types to pick from; the pick opens a new ticket about the trip. */
    override fun showTicketTypes(tripId: Long?, ticketTypes: List<KeyValue>?) {
        pickTicketType(ticketTypes.orEmpty()) { TicketActivity.openNewTicket(this, tripId ?: -1L, it, true) }
    }

    override fun showQrCode(bitmap: Bitmap?) {}

    override fun showResource(resId: Int) {}

    /** The screen's hint, once: shown when the onboarding of [type] is marked now. */
    override fun showOnboarding(type: String) {
        launch {
            if ((application as BaseApplication).graph.onboardingInteractor.markStep(type) == null || !isAlive) return@launch
            AlertDialog.Builder(this@JointTripInfoActivity)
                .setTitle(R.string.joint_trip_onboarding_title)
                .setMessage(R.string.joint_trip_onboarding_text)
                .setPositiveButton(R.string.Ok, null)
                .show()
        }
    }

    override fun setCallButtonEnabled(enabled: Boolean) {
        binding.bCall.isEnabled = enabled
    }

    override fun setFeedbackProgress(visible: Boolean) {
        binding.bFeedback.isEnabled = !visible
        if (visible) showLoading() else hideLoading()
    }

    /** What to write to support about: the ticket types; the pick goes to the presenter. */
    override fun showFeedbackDialog() {
        launch {
            val types = runCatching { (application as BaseApplication).graph.ticketsInteractor.getTicketTypes() }
                .onFailure { if (isAlive) showMessage(getString(R.string.ProgramErrorMsg)) }
                .getOrNull().orEmpty()
            pickTicketType(types) { presenter.feedbackTicketSelected(this@JointTripInfoActivity, it) }
        }
    }

    private fun pickTicketType(types: List<KeyValue>, picked: (KeyValue) -> Unit) {
        if (types.isEmpty() || !isAlive) return
        AlertDialog.Builder(this)
            .setTitle(R.string.feedback_title)
            .setItems(types.map { it.value }.toTypedArray()) { _, which -> picked(types[which]) }
            .show()
    }

    /** The name the trip asks for before booking; the presenter saves it to the profile and goes on. */
    override fun showFioForm(name: FormField, surname: FormField, patronymic: FormField) {
        PersonNameDialog.newInstance(getString(R.string.FillName), name, surname, patronymic, true, getString(R.string.joint_trip_book),
            object : PersonNameDialog.PersonNameCallbacks {
                override fun onSubmit(name: String?, surname: String?, patronymic: String?) {
                    presenter.saveFio(name, surname, patronymic)
                }
            }).show(supportFragmentManager, "person_name")
    }

    override fun setDriverPhoto(photo: Bitmap?) {
        photo?.let { binding.ivDriverPhoto.setImageBitmap(it) }
        binding.ivDriverPhoto.isVisible = presenter.hasDriverPhoto()
    }

    companion object {
        /** The trip's details, as the search's results loaded them. */
        fun createIntent(context: Context, info: JointTripInfo): Intent =
            Intent(context, JointTripInfoActivity::class.java).putExtra("extraJointTripInfo", info)
    }
}
