package com.priravik.priravik.feature.joint_trip

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AlertDialog
import app.binding.JointTripInfoBinding
import app.di.BaseApplication
import app.di.fillBaseActivity2
import app.di3.JointTripFactory
import com.google.android.material.snackbar.Snackbar
import com.priravik.base.R
import com.priravik.priravik.feature.core.BaseActivity2
import com.priravik.priravik.feature.core.Presenter
import com.priravik.priravik.struct.FormField
import com.priravik.priravik.struct.JointTripInfo
import com.priravik.priravik.struct.KeyValue
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * A joint trip the search found ("extraJointTripInfo"): its route, price, car and free seats, and
 * the booking, where the rider picks how many of the free seats to take. The trip's presenter
 * (JointTripView) loads and books; once the seats are booked the screen closes.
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
        presenter.navigate(this, intent)
    }

    override fun onDestroy() {
        if (::presenter.isInitialized) presenter.destroy()
        super.onDestroy()
    }

    // What the presenter drives

    override fun isActive(): Boolean = isAlive

    override fun update() {
        binding.tvRoute.text = presenter.getRouteTitle()
        binding.tvPrice.text = presenter.getPrice()
        binding.tvCar.text = presenter.getCarDescription()
        binding.tvSeats.text = getString(R.string.joint_trip_free_seats, presenter.getSeats())
        binding.bBook.isEnabled = presenter.canBook()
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

    override fun onTripCanceled() {
        setResult(Activity.RESULT_OK)
    }

    override fun setCarDescription(description: CharSequence) {
        binding.tvCar.text = description
    }

    // Parts of the trip's screen this one does not have (map, driver photo, feedback, contacts,
    // name form, onboarding) show nothing.

    override fun setRefreshing(pulled: Boolean) {}

    override fun showEmpty() {}

    override fun showRetry(reason: Int) {}

    override fun showFormFields(routeField: FormField, dateField: FormField, privatePhoneField: FormField) {}

    override fun setFieldsEnabled(enabled: Boolean) {}

    override fun clearInput() {}

    override fun showTripSaved() {}

    override fun showSuccess() {}

    override fun showTicketTypes(tripId: Long?, ticketTypes: List<KeyValue>?) {}

    override fun showQrCode(bitmap: Bitmap?) {}

    override fun showResource(resId: Int) {}

    override fun showOnboarding(type: String) {}

    override fun setCallButtonEnabled(enabled: Boolean) {}

    override fun setFeedbackProgress(visible: Boolean) {}

    override fun showFeedbackDialog() {}

    override fun showFioForm(name: FormField, surname: FormField, patronymic: FormField) {}

    override fun setDriverPhoto(photo: Bitmap?) {}

    companion object {
        /** The trip's details, as the search's results loaded them. */
        fun createIntent(context: Context, info: JointTripInfo): Intent =
            Intent(context, JointTripInfoActivity::class.java).putExtra("extraJointTripInfo", info)
    }
}
