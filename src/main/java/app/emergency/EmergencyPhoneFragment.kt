/*
 * Shows an editable list of emergency phone contacts and passes add, edit and delete requests to a
 * view model. Adapter clicks either open an add/edit dialog or select a phone for removal. Removal
 * waits for a confirmation alert whose id routes the default button to confirmDelete, and its
 * dismissal or selection to clearSelectedPhone. LiveData observers redraw the list, switch the
 * loader and show result messages. Host callbacks are held from setCallbacks until the view is
 * destroyed.
 */
package app.emergency

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.android.material.snackbar.Snackbar
import com.priravik.base.R
import com.priravik.priravik.feature.emergency.EmergencyBaseFragment
import com.priravik.priravik.feature.emergency.EmergencyPhonesViewModel
import com.priravik.priravik.feature.main.FlagHolder
import com.priravik.priravik.struct.EmergencyPhone
import app.analytics.ProfileAnalytics
import app.binding.EmergencyPhonesBinding
import app.ui.FontManager
import utils.SnackbarFactory
import javax.inject.Inject

class EmergencyPhoneFragment : EmergencyBaseFragment(), FlagHolder {

    private val viewModel: EmergencyPhonesViewModel by viewModels()

    @Inject
    lateinit var profileAnalytics: ProfileAnalytics
    /**
     * Nullable because onDestroyView clears it; every use goes through a safe call, so host
     * notifications stop once the view is gone.
     */
    private var callbacks: Callbacks? = null

    private var adapter: EmergencyPhonesAdapter? = null
    private lateinit var binding: EmergencyPhonesBinding

    /**
     * Each query tells the host to go back, then reports false.
     */
    override fun isFlagSet(): Boolean {
        callbacks?.onBack()
        return false
    }

    interface Callbacks {
        fun onBack()
        fun onLoadingChanged(shouldDisplayToolbar: Boolean)
    }

    fun setCallbacks(callbacks: Callbacks) {
        this.callbacks = callbacks
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = EmergencyPhonesBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // A profile-save event is recorded every time the view is destroyed.
        profileAnalytics.trackProfileSave()
        callbacks = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        binding.loader.loader.setAnimated(false)
        binding.emergencyPhones.layoutManager = LinearLayoutManager(context)

        // The adapter starts with no phones and adding disabled; the real list and the add flag
        // arrive later through screenLiveData and updatePhones.
        adapter = EmergencyPhonesAdapter(
            _phones = null,
            _canAdd = false,
            _phoneFormatter = viewModel.getPhonesScreen(),
            callback = object : EmergencyPhonesAdapter.PhoneItemListener {
                override fun onAddClick() {
                    profileAnalytics.trackPromoOpen()
                    showEmergencyDialog(null)
                }

                override fun onItemClick(emergencyPhone: EmergencyPhone) {
                    showEmergencyDialog(emergencyPhone)
                }

                override fun onDeleteClick(emergencyPhone: EmergencyPhone) {
                    // Only selects the phone. The observer of editPhoneLiveData below asks for
                    // confirmation, and only the dialog's default button calls confirmDelete.
                    viewModel.selectPhone(emergencyPhone)
                }
            })

        binding.emergencyPhones.adapter = adapter

        FontManager.setRegular(binding.emergencyDescription)

        viewModel.loadingLiveData.observe(viewLifecycleOwner) {
            setLoading(it)
        }

        viewModel.screenLiveData.observe(viewLifecycleOwner) {
            binding.emergencyDescription.text = it.description
            adapter?.updatePhones(it.phones, it.canAdd)
        }

        viewModel.actionResultLiveData.observe(viewLifecycleOwner) {
            // The message wins over the flag. For example, (false, "Saved") shows "Saved"; (false,
            // "") shows the generic error; (true, "") shows nothing.
            when { // order of if's is important
                it.second.isNotBlank() -> showMessage(it.second, Snackbar.LENGTH_SHORT)
                !it.first -> showMessage(getString(R.string.ProgramErrorMsg), Snackbar.LENGTH_SHORT)
            }
        }

        // After a deletion event, onDataChanged is called rather than the list being edited here.
        viewModel.deleteEventLiveData.observe(viewLifecycleOwner) {
            onDataChanged()
        }

        // The emitted phone's name fills the confirmation text, and DELETE_PHONE_DIALOG tags the
        // alert so the base-class callbacks below can recognise it.
        viewModel.editPhoneLiveData.observe(viewLifecycleOwner) {
            showAlertDialog(
                this,
                getString(R.string.confirm_remove_emergency_contact, it.name),
                DELETE_PHONE_DIALOG
            )
        }
    }

    private fun showEmergencyDialog(emergencyPhone: EmergencyPhone?) {
        // No dialog is opened while the activity is finishing.
        if (activity?.isFinishing == true) {
            return
        }

        hideDialog()

        val dialog = AddContactDialog.newInstance(
            getString(
                if (emergencyPhone == null)
                    R.string.specify_emergency_contact
                else
                    R.string.change_emergency_contact
            ),
            emergencyPhone?.name,
            emergencyPhone?.phone,
            getString(R.string.Ok),
            getString(R.string.Cancel)
        )

        dialog.setCallbacks(object : AddContactDialog.Callbacks {
            override fun onNegativeClick() {
                profileAnalytics.trackProfileToggle("emergency", false)
            }

            override fun onConfirm(name: String, phone: String) {
                profileAnalytics.trackProfileToggle("emergency", true)

                // A null phone means the add flow. For an edit, copy keeps the phone's other
                // fields and replaces only name and phone.
                if (emergencyPhone != null) {
                    viewModel.edit(emergencyPhone.copy(name = name, phone = phone))
                } else {
                    viewModel.add(name, phone)
                }
            }

            override fun onDismiss() {
                profileAnalytics.trackProfileError("emergency")
            }
        })
        dialog.setPhoneFormatter(viewModel.getPhonesScreen())
        dialog.show(parentFragmentManager, "fragment_dialog")
    }

    private fun setLoading(on: Boolean) {
        if (on) {
            binding.loader.loader.show(requireActivity())
        } else {
            binding.loader.loader.hide(requireActivity())
        }

        // The host is told the inverse of the loading state: on = true gives
        // onLoadingChanged(false), so the toolbar is shown only when loading ends.
        callbacks?.onLoadingChanged(!on)
    }

    override fun onDefaultClick(dialogId: Int) {
        super.onDefaultClick(dialogId)
        when (dialogId) {
            DELETE_PHONE_DIALOG -> viewModel.confirmDelete()
        }
    }

    override fun onError(e: Exception?) {
        showMessage(getString(R.string.ProgramErrorMsg), Snackbar.LENGTH_SHORT)
    }

    /**
     * When SnackbarFactory returns null for the list view, the base class builds the snackbar
     * instead.
     */
    override fun showSnackbar(message: String?, length: Int): Snackbar? {
        return SnackbarFactory.make(binding.emergencyPhones, message, length)
            ?: super.showSnackbar(message, length)
    }

    /**
     * Closing the delete confirmation without the default button clears the selected phone, so a
     * later confirm cannot act on a stale choice.
     */
    override fun onDismissed(dialogId: Int) {
        super.onDismissed(dialogId)
        when (dialogId) {
            DELETE_PHONE_DIALOG -> viewModel.clearSelectedPhone()
        }
    }

    /**
     * Handles the delete dialog the same way as onDismissed.
     */
    override fun onSelected(dialogId: Int) {
        super.onSelected(dialogId)
        when (dialogId) {
            DELETE_PHONE_DIALOG -> viewModel.clearSelectedPhone()
        }
    }

    companion object {
        /**
         * Id shared by showAlertDialog and the three dialog callbacks to recognise the delete
         * confirmation.
         */
        private const val DELETE_PHONE_DIALOG = 1

        /**
         * The only place here that sets callbacks at creation.
         */
        fun newInstance(callbacks: Callbacks): EmergencyPhoneFragment {
            val fragment = EmergencyPhoneFragment()
            fragment.setCallbacks(callbacks)
            return fragment
        }
    }
}
