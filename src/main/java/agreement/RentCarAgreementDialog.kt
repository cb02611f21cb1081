package agreement

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.priravik.base.R

/**
 * The rental terms to accept before a car-rental order is placed (the AGREEMENT_PANEL flow).
 * Accepting calls `onAccepted`; cancelling places nothing. The callback is kept in a field, so a
 * dialog recreated by the system has none.
 */
class RentCarAgreementDialog : DialogFragment() {

    private var onAccepted: (() -> Unit)? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
        AlertDialog.Builder(requireContext())
            .setMessage(R.string.RentCarAgreementDescription)
            .setPositiveButton(R.string.ConfirmRentCarAgreement) { _, _ -> onAccepted?.invoke() }
            .setNegativeButton(R.string.Cancel, null)
            .create()

    companion object {
        fun show(manager: FragmentManager, onAccepted: () -> Unit) {
            if (manager.isStateSaved) return
            RentCarAgreementDialog().apply { this.onAccepted = onAccepted }.show(manager, "rent_car_agreement")
        }
    }
}
