package agreement

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.priravik.base.R

/**
 * Asks the rider to accept the rental terms before a rent-car order is placed; accepting runs the
 * action given to [show]. The action lives in a field only, so a recreated dialog just closes.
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
        private const val TAG = "rent_car_agreement"

        /** Shown once: a second call while the dialog is up does nothing. */
        fun show(manager: FragmentManager, onAccepted: () -> Unit) {
            if (manager.findFragmentByTag(TAG) != null || manager.isStateSaved) return
            RentCarAgreementDialog().also { it.onAccepted = onAccepted }.show(manager, TAG)
        }
    }
}
