/*
 * Shows the user's profile as a list of rows (phone, name, gender, identity card, birthday, email
 * with a mail-subscription switch, close and delete) and lets each row be edited in a dialog. In
 * onViewCreated, every LiveData of ProfileFragmentViewModel gets an observer that rebinds one row.
 * A row click checks whether editing is allowed, opens a dialog, and passes the confirmed value to
 * a view-model method, which then emits fresh data back to the observers. newInstance packs the
 * arguments bundle, and initFromArguments reads it after all observers are registered. Results and
 * lifecycle events go to the host through ProfileCallbacks, which live only in a field.
 */
package com.priravik.priravik.feature.profile

import android.net.Uri
import android.os.Bundle
import android.text.InputType
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.TextView
import androidx.fragment.app.viewModels
import app.analytics.ProfileAnalytics
import databinding.FragmentProfileBinding
import app.dialog.AlertDialogFragment
import app.dialog.BottomSheetInputDialog
import dialog.DatePickerDialog
import app.dialog.GenderDialog
import app.dialog.PersonNameDialog
import app.extensions.BooleanUtils.isTrue
import app.extensions.setVisible
import app.extensions.show
import app.ui.FontManager
import com.google.android.material.snackbar.Snackbar
import com.priravik.base.R
import com.priravik.priravik.feature.cpf.CPFActivity
import com.priravik.priravik.feature.phones.PhoneFormatter
import com.priravik.priravik.struct.FormField
import com.priravik.priravik.struct.RequiredProfileField
import com.priravik.priravik.struct.RequiredProfileField.Type as FieldType
import com.priravik.priravik.struct.SuccessMessageResponse
import com.priravik.priravik.ui.widgets.TextAccentButton
import com.priravik.tools.StringExtension
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import com.priravik.priravik.utils.DateUtils
import utils.SnackbarFactory
import ui.PanelCallbacks

@AndroidEntryPoint
class ProfileFragment : HiltProfileFragment() {
    /**
     * Host hooks. onLoadingChanged follows every setLoading call, onProfileSaved follows a
     * successful save, onRequiredFieldsFilled follows the finish event, onClose comes from the
     * close button, and onInfoDismissed comes from the info dialog.
     */
    interface ProfileCallbacks {
        fun onLoadingChanged(loading: Boolean)
        fun onProfileSaved()
        fun onRequiredFieldsFilled()
        fun onClose()
        fun onInfoDismissed()
    }

    @Inject
    lateinit var profileAnalytics: ProfileAnalytics

    private val profileViewModel: ProfileFragmentViewModel by viewModels()

    /**
     * Set only by newInstance and never put in the arguments bundle. An instance built any other
     * way has no callbacks. Every use is null-safe, and onDestroy clears it.
     */
    private var callbacks: ProfileCallbacks? = null

    /**
     * Assigned in onCreateView. isSaveButtonVisible and makeSnackbar read it directly, so calling
     * either before the view exists throws UninitializedPropertyAccessException.
     */
    private lateinit var binding: FragmentProfileBinding

    companion object {

        /**
         * The default list holds seven field types and leaves out IDENTITY_CARD. The four bundle
         * keys set below are what profileViewModel.initFromArguments receives at the end of
         * onViewCreated.
         */
        fun newInstance(
            fields: ArrayList<RequiredProfileField> = arrayListOf(
                RequiredProfileField(RequiredProfileField.Type.PHONE),
                RequiredProfileField(RequiredProfileField.Type.NAME),
                RequiredProfileField(RequiredProfileField.Type.SURNAME),
                RequiredProfileField(RequiredProfileField.Type.PATRONYMIC),
                RequiredProfileField(RequiredProfileField.Type.GENDER),
                RequiredProfileField(RequiredProfileField.Type.BIRTH),
                RequiredProfileField(RequiredProfileField.Type.EMAIL)
            ),
            uri: Uri? = null,
            resetProfile: Boolean = false,
            useDataFromHello: Boolean = false,
            callbacks: ProfileCallbacks? = null
        ): ProfileFragment {
            return ProfileFragment().apply {
                this.callbacks = callbacks
                val args = Bundle()
                args.putParcelableArrayList("extraFields", fields)
                args.putParcelable("extraUri", uri)
                args.putBoolean("extraResetProfile", resetProfile)
                args.putBoolean("extraUseDataFromHello", useDataFromHello)
                arguments = args
            }
        }
    }

    /**
     * Runs on each emission of the view model's flag. The click listener is reattached every time
     * and replaces the previous one.
     */
    private fun setDeleteButtonVisible(visible: Boolean) {
        binding.deleteButton.setVisibility(if (visible) View.VISIBLE else View.GONE)
        binding.deleteButton.setOnClickListener { v: View -> onDeleteButtonClick(v) }
    }

    /**
     * Closes any open dialog first, then asks for confirmation. Only onNegativeClick is
     * overridden, and it starts the deletion request. The other buttons fall through to
     * NoOpListener and do nothing.
     */
    private fun onDeleteButtonClick(view: View?) {
        hideDialog()
        val title = getString(R.string.ConfirmDeleteProfileTitle)
        val message = getString(R.string.ConfirmDeleteProfileDescription)
        val buttonNo = getString(R.string.No)
        val buttonYes = getString(R.string.Yes)
        showDialog(object : AlertDialogFragment.NoOpListener() {
            override fun onNegativeClick(requestCode: Int) {
                profileViewModel?.requestDeleteProfile()
            }
        }, title, message, true, buttonNo, buttonYes, null, 0)
    }

    /**
     * The flag comes from the errorMessage LiveData and picks the second deletion step.
     * "neutralBalance" opens a titled OTP dialog, and "positiveBalance" opens an untitled one with
     * its own description. Any other value calls handle() and returns without a dialog. The
     * entered code goes to confirmDeleteProfile.
     */
    private fun showDeleteProfileDialog(flag: String) {
        hideDialog()
        val dialogFragment: OtpDialogFragment
        dialogFragment = if ("neutralBalance" == flag) {
            OtpDialogFragment.newInstance(
                getString(R.string.ConfirmDeleteProfileSecondStepTitle),
                getString(R.string.ConfirmDeleteProfileDescriptionNeutralBalance)
            )
        } else if ("positiveBalance" == flag) {
            OtpDialogFragment.newInstance(
                null,
                getString(R.string.ConfirmDeleteProfileDescriptionPositiveBalance)
            )
        } else {
            handle()
            return
        }
        dialogFragment.setListener(object : OtpDialogFragment.OtpListener {
            override fun onOtpEntered(value: String) {
                profileViewModel?.confirmDeleteProfile(value)
            }
        })
        dialogFragment.show(parentFragmentManager, "fragment_dialog")
    }

    /**
     * enabled is read from isFormValid once, at bind time, and captured in the click listener. A
     * later change in validity only affects this row after email emits again.
     */
    private fun bindEmail(email: String?, subscription: Boolean?) {
        val enabled = profileViewModel?.isFormValid() ?: false
        binding.emailTitle.setEnabled(enabled)
        binding.emailValue.setEnabled(enabled)
        binding.emailContainer.setOnClickListener { v: View? ->
            onEmailClick(
                enabled,
                email,
                v
            )
        }
        binding.emailValue.setText(if (email.isNullOrBlank()) getString(R.string.NotIndicated) else email)
        val subscribeVisible =
            !email.isNullOrBlank() && subscription != null
        binding.subscriptionContainer.setVisibility(if (subscribeVisible) View.VISIBLE else View.GONE)
        binding.subscriptionContainer.setOnClickListener { v: View -> onEmailToggleClick(v) }
        // The listener is detached before setChecked, so a programmatic update does not reach
        // onSubscriptionChanged. Without this, each rebind would send analytics and call
        // onEmailFlagChanged.
        binding.subscriptionSwitch.setOnCheckedChangeListener(null)
        binding.subscriptionSwitch.setChecked(
            subscription ?: true
        )
        binding.subscriptionSwitch.setOnCheckedChangeListener { buttonView: CompoundButton?, isChecked: Boolean ->
            onSubscriptionChanged(
                buttonView,
                isChecked
            )
        }
    }

    /**
     * Tapping anywhere on the row flips the switch. The reattached checked-change listener then
     * routes the change through onSubscriptionChanged.
     */
    private fun onEmailToggleClick(view: View) {
        binding.subscriptionSwitch.toggle()
    }

    private fun onSubscriptionChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        profileAnalytics.trackNotifications(isChecked)
        profileViewModel?.onEmailFlagChanged(isChecked)
    }

    /**
     * isFormValid is the value captured at bind time. The warning is shown only when the form is
     * invalid and the save button is hidden; either condition alone lets the dialog open.
     */
    private fun onEmailClick(isFormValid: Boolean, email: String?, view: View?) {
        if (!isFormValid && !isSaveButtonVisible) {
            showRequiredFieldsWarning()
            return
        }
        profileAnalytics.trackLogout()
        showEmailDialog(email)
    }

    /**
     * The isFinishing guard keeps a dialog from being added while the activity is closing. The
     * dialog validates with the "validEmail" rule, and onConfirmed forwards the value only when it
     * differs from the bound email, so confirming the same text sends nothing.
     */
    private fun showEmailDialog(email: String?) {
        if (activity?.isFinishing == true) return
        hideDialog()
        val title = if (email.isNullOrBlank()) getString(R.string.FillEmail) else getString(
            R.string.ChangeEmail
        )
        val dialog = BottomSheetInputDialog.newInstance(
            title, email, null, InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS, listOf("validEmail"),
            emptyList(), true, getString(R.string.Ok),
            object : BottomSheetInputDialog.Callbacks {
                override fun onConfirmed(value: String) {
                    profileAnalytics.trackProfileToggle("email", true)
                    if (email != value) {
                        profileViewModel?.onEmailChanged(value)
                    }
                }

                override fun onDismiss() {
                    profileAnalytics.trackProfileError("email")
                }
            })
        dialog.present(parentFragmentManager, "fragment_dialog")
    }

    /**
     * Controls the close button, whose visibility follows the confirmed LiveData. The listener is
     * removed while the button is hidden.
     */
    private fun setSubscriptionVisible(visible: Boolean) {
        binding.closeButton.setVisible(visible)
        if (visible) {
            binding.closeButton.setOnClickListener { v: View -> onSubscriptionClick(v) }
        } else {
            binding.closeButton.setOnClickListener(null)
        }
    }

    /**
     * prepareForClose runs first, then onCloseRequested goes through runOnUiThread. If the
     * fragment is detached, activity is null and the host's onClose is not called.
     */
    private fun onSubscriptionClick(view: View?) {
        prepareForClose()
        val activity = activity
        activity?.runOnUiThread { onCloseRequested() }
    }

    private fun onCloseRequested() {
        profileAnalytics.trackAddressSave()
        callbacks?.onClose()
    }

    /**
     * For example, a required name "Ann", a required surname "Lee" and a null patronymic give
     * listOfNotNull ["Ann", "Lee"], which is joined with a space into "Ann Lee".
     */
    private fun bindName(nameData: FormField?, surnameData: FormField?, patronymicData: FormField?) {
        val namesData = listOf(nameData, surnameData, patronymicData)
        // A required part that is still empty leaves the whole name unshown
        val nameAndSurname: String =
            if (namesData.any {
                    (it != null) && isTrue(it.required) && it.value
                        .isNullOrEmpty()
                }) {
                ""
            } else {
                StringExtension.joinIgnoreIfEmpty(
                    " ",
                    listOfNotNull(nameData?.value, surnameData?.value, patronymicData?.value)
                )
            }
        // isBlank covers the empty string from the required-field rule and the case where every
        // part is null or empty.
        binding.nameValue.setText(if (nameAndSurname.isBlank())  getString(R.string.NotIndicated) else nameAndSurname)
        // The row is shown on every formFields emission, whatever bindRequiredFields has done.
        binding.nameContainer.show()
        binding.nameContainer.setOnClickListener { v: View ->
            onNameClick(
                nameData,
                surnameData,
                patronymicData,
                v
            )
        }
    }

    /**
     * Unlike gender, email and birthday, the name row has no validity gate. onWarningClick relies
     * on it opening the dialog.
     */
    private fun onNameClick(
        nameData: FormField?,
        surnameData: FormField?,
        patronymicData: FormField?,
        view: View?
    ) {
        profileAnalytics.trackPaymentAdd()
        showNameDialog(nameData, surnameData, patronymicData)
    }

    /**
     * The equality check in onSubmit compares against the values captured when the row was bound,
     * not against newer view-model state.
     */
    private fun showNameDialog(
        nameData: FormField?,
        surnameData: FormField?,
        patronymicData: FormField?
    ) {
        if (activity?.isFinishing == true) return
        hideDialog()
        val dialog = PersonNameDialog.newInstance(
            getString(R.string.FillName), surnameData, nameData,
            patronymicData, true, getString(R.string.Ok),
            object : PersonNameDialog.PersonNameCallbacks {
                override fun onDismiss() {
                    profileAnalytics.trackProfileError("fio")
                }

                override fun onSubmit(
                    surname: String?,
                    name: String?,
                    patronymic: String?
                ) {
                    profileAnalytics.trackProfileToggle("fio", true)
                    // Nothing is sent when all three parts match what was shown. Note the argument
                    // order: this screen's "surname" slot holds the name (the view model's Triple
                    // is surname, name, patronymic), and onFormFieldsChanged takes name first.
                    if (surnameData?.value == surname
                        && nameData?.value == name
                        && patronymicData?.value == patronymic
                    ) return
                    // Parts the dialog returns as null are sent as empty strings.
                    profileViewModel?.onFormFieldsChanged(surname.orEmpty(), name.orEmpty(), patronymic.orEmpty())
                }

                override fun onFieldError(fieldData: FormField?) {
                    profileAnalytics.trackProfileClose()
                }
            })
        dialog.show(parentFragmentManager, "fragment_dialog")
    }

    /**
     * A null card hides the row and leaves any earlier click listener in place. A blank card shows
     * the row with the "not indicated" text. cpfFlag is captured to choose the action taken on
     * click.
     */
    private fun bindIdentityCard(identityCard: String?, cpfFlag: Boolean) {
        if (identityCard != null) {
            binding.identityCardValue.setText(if (identityCard.isBlank())  getString(R.string.NotIndicated) else identityCard)
            binding.identityCardContainer.setOnClickListener { v: View  ->
                onIdentityCardClick(
                    cpfFlag,
                    identityCard,
                    v
                )
            }
        }
        binding.identityCardContainer.setVisible(identityCard != null)
    }

    /**
     * When cpf is true, the CPF activity opens. Otherwise, the inline dialog edits the stored
     * value.
     */
    private fun onIdentityCardClick(cpf: Boolean, identityCard: String?, view: View?) {
        profileAnalytics.trackPhotoOpen()
        if (cpf) {
            startActivity(
                CPFActivity.createIntent(
                    requireContext(),
                    false
                )
            )
        } else {
            showIdentityCardDialog(identityCard)
        }
    }

    /**
     * Numeric input with no validator tags. As with email, only a changed value reaches
     * onIdentityChanged.
     */
    private fun showIdentityCardDialog(identityCard: String?) {
        if (activity?.isFinishing == true) return
        hideDialog()
        val title = getString(R.string.specify_identity_card)
        val dialog = BottomSheetInputDialog.newInstance(
            title,
            identityCard,
            null, InputType.TYPE_CLASS_NUMBER,
            emptyList(), emptyList(),
            true,
            getString(R.string.Ok),
            object : BottomSheetInputDialog.Callbacks {
                override fun onConfirmed(value: String) {
                    profileAnalytics.trackProfileToggle("identityCard", true)
                    if (identityCard != value) {
                        profileViewModel?.onIdentityChanged(value)
                    }
                }

                override fun onDismiss() {
                    profileAnalytics.trackProfileError("identityCard")
                }
            })
        dialog.present(parentFragmentManager, "fragment_dialog")
    }

    /**
     * The raw number is given a leading "+" before formatting; for example, "15550100" is
     * formatted as "+15550100". A missing number shows the "not indicated" text without calling
     * the formatter.
     */
    private fun bindPhone(phone: String?, phoneFormatter: PhoneFormatter) {
        binding.phoneValue.setText(if (phone.isNullOrBlank()) getString(R.string.NotIndicated) else phoneFormatter.format("+$phone", true))
    }

    /**
     * sexData is the value passed to the picker, and sexName is the text shown. As in bindEmail,
     * enabled is captured once per emission.
     */
    private fun bindSex(
        sexData: String?,
        sexName: String?
    ) {
        val enabled = profileViewModel?.isFormValid() ?: false
        binding.genderTitle.setEnabled(enabled)
        binding.genderValue.setEnabled(enabled)
        binding.genderContainer.setOnClickListener { v: View ->
            onSexClick(
                enabled,
                sexData,
                v
            )
        }
        binding.genderValue.setText(if (sexName.isNullOrBlank()) getString(R.string.NotIndicated) else sexName)
    }

    private fun onSexClick(isFormValid: Boolean, sexData: String?, view: View?) {
        if (!isFormValid && !isSaveButtonVisible) {
            showRequiredFieldsWarning()
            return
        }
        profileAnalytics.trackProfileEdit()
        showSexDialog(sexData)
    }

    /**
     * genderSelected belongs to this one dialog's callback object. A dismiss reports false only
     * when no gender was picked. A pick is always sent to onGenderChanged, even if it matches the
     * current value.
     */
    private fun showSexDialog(sexData: String?) {
        if (activity?.isFinishing == true) return
        hideDialog()
        val dialog = GenderDialog.newInstance(
            sexData,
            object : GenderDialog.GenderCallbacks {
                private var genderSelected = false
                override fun onGenderSelected(value: String) {
                    genderSelected = true
                    profileAnalytics.trackProfileToggle("sex", true)
                    profileViewModel?.onGenderChanged(value)
                }

                override fun onDismiss() {
                    if (!genderSelected) {
                        profileAnalytics.trackProfileToggle("sex", false)
                    }
                }
            })
        dialog.show(parentFragmentManager, "fragment_dialog")
    }

    /**
     * The snackbar action ("specify") leads to onWarningClick, which opens the name dialog.
     */
    private fun showRequiredFieldsWarning() {
        showSnackWithAction(
            getString(R.string.fio_and_birthday_warning),
            getString(R.string.specify),
            { v: View? -> onWarningClick(v) }
        )
    }

    /**
     * Only clicks when isAlive is true. The click works because the name row's listener has no
     * validity gate.
     */
    private fun onWarningClick(view: View?) {
        if (isAlive) {
            binding.nameContainer.callOnClick()
        }
    }

    /**
     * true shows the loader and starts its animation. false only stops it; the loader is not
     * hidden here. The host is told in both cases.
     */
    private fun setLoading(loading: Boolean) {
        if (loading) {
            binding.loader.loader.show()
            binding.loader.loader.startLoading(
                requireActivity()
            )
        } else {
            binding.loader.loader.stopLoading(
                requireActivity()
            )
        }
        callbacks?.onLoadingChanged(loading)
    }

    /**
     * A focus request opens only the name, birthday or email row. Other types are ignored.
     */
    private fun applyRequiredField(type: FieldType) {
        when (type) {
            FieldType.NAME -> performClickIfEnabled(binding.nameContainer)
            FieldType.BIRTH -> performClickIfEnabled(binding.birthdayContainer)
            FieldType.EMAIL -> performClickIfEnabled(binding.emailContainer)
            else -> {}
        }
    }

    /**
     * Disabled rows are skipped, so an already-set birthday (container disabled) is never opened.
     * post queues the click on the view's message queue instead of running it during the current
     * observer call.
     */
    private fun performClickIfEnabled(view: View?) {
        if (view == null || !view.isEnabled) return
        view.post {
            clickView(
                view
            )
        }
    }

    private fun clickView(view: View) {
        view.callOnClick()
    }

    /**
     * Dismissing the message dialog forwards onInfoDismissed to the host.
     */
    private fun showInfoDialog(message: String) {
        showMessageDialog(object : AlertDialogFragment.NoOpListener() {
            override fun onDismissed(requestCode: Int) {
                callbacks?.onInfoDismissed()
            }
        }, message, true, getString(R.string.Understood), null, null, 0)
    }

    /**
     * A non-empty server-supplied title wins. Otherwise a localized default is chosen by type. A
     * null or unlisted type yields null.
     */
    private fun getRequiredFieldLabel(field: RequiredProfileField): String? {
        val label: String? = field.title
        if (!label.isNullOrEmpty()) return label
        val type: FieldType? = field.type
        return when (type) {
            FieldType.PHONE -> getString(R.string.prompt_phone)
            FieldType.NAME -> getString(R.string.Name)
            FieldType.SURNAME -> getString(R.string.surname)
            FieldType.PATRONYMIC -> getString(R.string.patronymic)
            FieldType.GENDER -> getString(R.string.gender)
            FieldType.IDENTITY_CARD -> getString(R.string.identity_card)
            FieldType.BIRTH -> getString(R.string.date_birth)
            FieldType.EMAIL -> getString(R.string.email)
            else -> null
        }
    }

    /**
     * A non-null message is shown as a short snackbar. onProfileSaved fires only when success is
     * true, so a null response does nothing.
     */
    private fun showSaveResult(response: SuccessMessageResponse?) {
        val message: String? = response?.message
        message?.let { showSnackbar(it, Snackbar.LENGTH_SHORT) }
        if (isTrue(response?.success)) {
            callbacks?.onProfileSaved()
        }
    }

    /**
     * The save button's visibility follows canEditSurname. When visible, it lets the gender, email
     * and birthday rows open even while isFormValid is false, and it anchors snackbars.
     */
    private val isSaveButtonVisible: Boolean
        private get() = binding.bSave.getVisibility() == View.VISIBLE

    /**
     * Rows are only shown here, never hidden. NAME always adds its label to the name title;
     * SURNAME and PATRONYMIC add theirs only in "strict" mode. The title is rewritten after each
     * name field. For example, NAME "Name", strict SURNAME "Surname" and a non-strict PATRONYMIC
     * end as "Name, Surname".
     */
    private fun bindRequiredFields(items: List<RequiredProfileField>) {
        val names: MutableList<String?> = ArrayList()
        for (field in items) {
            val type: FieldType? = field.type
            when (type) {
                FieldType.PHONE -> {
                    binding.phoneTitle.setText(getRequiredFieldLabel(field))
                    binding.phoneContainer.show()
                }
                FieldType.NAME, FieldType.SURNAME, FieldType.PATRONYMIC -> {
                    if (type == FieldType.NAME || field.mode == "strict") {
                        names.add(getRequiredFieldLabel(field))
                    }
                    binding.nameTitle.setText(names.joinToString())
                    binding.nameContainer.show()
                }
                FieldType.GENDER -> {
                    binding.genderTitle.setText(getRequiredFieldLabel(field))
                    binding.genderContainer.show()
                }
                FieldType.IDENTITY_CARD -> {
                    binding.identityCardTitle.setText(getRequiredFieldLabel(field))
                    binding.identityCardContainer.show()
                }
                FieldType.BIRTH -> {
                    binding.birthdayTitle.setText(getRequiredFieldLabel(field))
                    binding.birthdayContainer.show()
                }
                FieldType.EMAIL -> {
                    binding.emailTitle.setText(getRequiredFieldLabel(field))
                    binding.emailContainer.show()
                }
                else -> {}
            }
        }
    }

    /**
     * Case one: the birthday is empty and the form is valid, so the container, title and value are
     * all enabled. Case two covers everything else: the container stays enabled only while the
     * birthday is empty, and the title and value are disabled. A set birthday therefore leaves the
     * row inert.
     */
    private fun bindBirthday(birthday: String?) {
        val enabled = profileViewModel?.isFormValid() ?: false
        if (birthday.isNullOrBlank() && enabled) {
            binding.birthdayContainer.setEnabled(true)
            binding.birthdayTitle.setEnabled(true)
            binding.birthdayValue.setEnabled(true)
            binding.birthdayValue.setText(getString(R.string.NotIndicated))
        } else {
            binding.birthdayContainer.setEnabled(birthday.isNullOrBlank())
            binding.birthdayTitle.setEnabled(false)
            binding.birthdayValue.setEnabled(false)
            binding.birthdayValue.setText(if (birthday.isNullOrBlank()) getString(R.string.NotIndicated) else birthday)
        }
        // The listener captures this emission's birthday and enabled value, not later ones.
        binding.birthdayContainer.setOnClickListener { v: View ->
            onBirthdayClick(
                birthday,
                enabled,
                v
            )
        }
    }

    /**
     * Only an empty birthday opens the picker; a set one cannot be changed from this row. The gate
     * is the same as for the email and gender rows.
     */
    private fun onBirthdayClick(birthday: String?, isFormValid: Boolean, view: View?) {
        if (birthday.isNullOrBlank()) {
            if (isFormValid || isSaveButtonVisible) {
                profileAnalytics.trackProfileCancel()
                showDatePicker(birthday)
            } else {
                showRequiredFieldsWarning()
            }
        }
    }

    /**
     * Day, month and year are put in the arguments only when extractDayMonthYear returns at least
     * three values. The onPanelSlide callback carries the picked date, which is rebuilt in day,
     * month, year order and sent to onBirthChanged.
     */
    private fun showDatePicker(birthday: String?) {
        if (activity?.isFinishing == true) return
        val dialog = DatePickerDialog()
        val args = Bundle()
        if (!birthday.isNullOrBlank()) {
            val dayMonthYear: IntArray? = DateUtils.extractDayMonthYear(birthday)
            if (dayMonthYear != null && dayMonthYear.size >= 3) {
                args.putInt("day", dayMonthYear[0])
                args.putInt("month", dayMonthYear[1])
                args.putInt("year", dayMonthYear[2])
            }
        }
        dialog.setArguments(args)
        dialog.setPanelCallbacks(object : PanelCallbacks {
            override fun onPanelCollapsed() {
                profileAnalytics.trackProfileToggle("birthday", false)
            }

            override fun onPanelExpanded() {
                profileAnalytics.trackProfileError("birthday")
            }

            override fun onPanelSlide(year: Int, month: Int, day: Int) {
                profileAnalytics.trackProfileToggle("birthday", true)
                profileViewModel?.onBirthChanged(
                    DateUtils.formatDayMonthYear(day, month, year)
                )
            }
        })
        dialog.show(parentFragmentManager, "datePicker")
    }

    /**
     * The base handling runs first, then the loader is stopped. Only two exception types get a
     * snackbar here. A DeleteProfileException with a blank message falls back to the
     * network-problem text.
     */
    override fun onError(e: Exception?) {
        super.onError(e)
        setLoading(false)
        if (e is EmptyFieldsException) {
            showSnackbar(getString(R.string.EmptyFields), Snackbar.LENGTH_LONG)
        } else if (e is DeleteProfileException) {
            showSnackbar(
                if (e.message.isNullOrBlank()) getString(R.string.NetworkProblemsError)
                else e.message!!, Snackbar.LENGTH_LONG
            )
        }
    }

    /**
     * When SnackbarFactory returns null, the base implementation is used. When the save button is
     * visible, the bar is anchored to it so the button stays uncovered.
     */
    override fun makeSnackbar(message: String, duration: Int): Snackbar {
        val bar: Snackbar? =
            SnackbarFactory.make(binding.snackbarContainer, message, duration)
        if (bar != null) {
            if (isSaveButtonVisible) {
                bar.setAnchorView(binding.bSave)
            }
        } else {
            return super.makeSnackbar(message, duration)
        }
        return bar
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = FragmentProfileBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Callbacks are cleared only in onDestroy, not in onDestroyView, so they survive the view
     * being recreated for the same instance.
     */
    override fun onDestroy() {
        super.onDestroy()
        callbacks = null
    }

    /**
     * Observers are bound to viewLifecycleOwner, so they stop with the view. initFromArguments
     * runs after all of them are registered and runs again on each new view for the same fragment.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.loader.loader.setAutoStart(false)
        // A tap on the save button records analytics and asks the view model to save. The outcome
        // arrives through saveResult or exception.
        binding.bSave.setCallbacks(object : TextAccentButton.ButtonCallbacks {
            override fun onClick(index: Int) {
                profileAnalytics.trackAddressOpen()
                profileViewModel?.saveProfile()
            }
        })
        val views: Array<TextView> = arrayOf(
            binding.phoneTitle, binding.phoneValue,
            binding.birthdayTitle, binding.birthdayValue, binding.nameTitle, binding.nameValue,
            binding.identityCardTitle, binding.identityCardValue, binding.emailTitle, binding.emailValue,
            binding.subscriptionTitle, binding.deleteTitle
        )
        FontManager.applyFontsToViews(*views)

        // A null list is treated as empty, which leaves every row as the layout set it.
        profileViewModel.requiredFields.observe(viewLifecycleOwner) { items ->
            bindRequiredFields(items.orEmpty())
        }
        profileViewModel.loading.observe(viewLifecycleOwner) { loading ->
            setLoading(loading)
        }
        // canEditName shows or hides the edit hint, and canEditSurname shows or hides the save
        // button, which feeds isSaveButtonVisible.
        profileViewModel.canEditName.observe(viewLifecycleOwner) { visible ->
            binding.editHint.setVisible(visible)
        }
        profileViewModel.canEditSurname.observe(viewLifecycleOwner) { visible ->
            binding.bSave.setVisible(visible)
        }
        // When no country-specific formatter is provided, a default PhoneFormatter is used.
        profileViewModel.phoneAndCountry.observe(viewLifecycleOwner) { phoneAndCountry ->
            bindPhone(
                phoneAndCountry.first, phoneAndCountry.second ?: PhoneFormatter()
            )
        }
        profileViewModel.birth.observe(viewLifecycleOwner) { birthday ->
            bindBirthday(birthday)
        }
        profileViewModel.formFields.observe(viewLifecycleOwner) { formFields ->
            bindName(formFields.first, formFields.second, formFields.third)
        }
        profileViewModel.gender.observe(viewLifecycleOwner) { extraNames ->
            bindSex(extraNames.first, extraNames.second)
        }
        profileViewModel.identityCard.observe(viewLifecycleOwner) { identityCard ->
            bindIdentityCard(identityCard.first, identityCard.second)
        }
        profileViewModel.email.observe(viewLifecycleOwner) { birth ->
            bindEmail(birth.first, birth.second)
        }
        profileViewModel.confirmed.observe(viewLifecycleOwner) { visible ->
            setSubscriptionVisible(visible)
        }
        // A null flag is treated as false and hides the delete row.
        profileViewModel.flag.observe(viewLifecycleOwner) { visible ->
            setDeleteButtonVisible(visible == true)
        }
        // The errorMessage string is used as the balance flag for the second deletion step, not as
        // text to display.
        profileViewModel.errorMessage.observe(viewLifecycleOwner) { flag ->
            showDeleteProfileDialog(flag)
        }
        profileViewModel.successMessage.observe(viewLifecycleOwner) { flag ->
            showInfoDialog(flag)
        }
        profileViewModel.focusField.observe(viewLifecycleOwner) { type ->
            applyRequiredField(type)
        }
        profileViewModel.saveResult.observe(viewLifecycleOwner) { response ->
            showSaveResult(response)
        }
        // The finish event carries no value and only notifies the host.
        profileViewModel.finish.observe(viewLifecycleOwner) {
            callbacks?.onRequiredFieldsFilled()
        }
        profileViewModel.exception.observe(viewLifecycleOwner) { exception ->
            onError(exception)
        }

        // Reads the bundle built by newInstance. Any values the view model emits as a result reach
        // the observers above.
        profileViewModel.initFromArguments(arguments)
    }
}
