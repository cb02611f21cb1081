package ib

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import com.priravik.base.R
import com.priravik.priravik.struct.Carrier
import com.priravik.priravik.struct.Tariff

/**
 * Picks the carrier of one tariff among the ones the filter lets through. Until the tariffs are
 * loaded it only says so.
 */
class TariffDialog : DialogFragment() {

    companion object {
        fun newInstance(
            selectedTariff: Tariff,
            loadingFinished: Boolean,
            carrierSelected: (carrier: Carrier) -> Unit,
            carrierFilter: (carrier: Carrier) -> Boolean = { true }
        ) = TariffDialog().apply {
            tariff = selectedTariff
            this.loadingFinished = loadingFinished
            this.carrierSelected = carrierSelected
            this.carrierFilter = carrierFilter
        }
    }

    private var tariff: Tariff? = null
    private var loadingFinished = false
    private var carrierSelected: ((Carrier) -> Unit)? = null
    private var carrierFilter: (Carrier) -> Boolean = { true }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Recreated by the system without its callback: nothing would take the carrier.
        if (carrierSelected == null) dismissAllowingStateLoss()
        val builder = AlertDialog.Builder(requireContext()).setTitle(tariff?.name)
            .setNegativeButton(R.string.Cancel, null)
        if (!loadingFinished) {
            return builder.setMessage(R.string.loadingData).create()
        }
        val carriers = tariff?.carriers.orEmpty().filter(carrierFilter)
        return builder.setItems(carriers.map { it.name }.toTypedArray()) { _, which ->
            carrierSelected?.invoke(carriers[which])
        }.create()
    }
}
