package pricepanel

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.FragmentManager
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.priravik.base.R
import com.priravik.priravik.struct.CalculateResponse
import com.priravik.priravik.struct.PriceDetails

/**
 * The price of an order in detail: its price line, second line, description and its lines. From the order
 * screens the sheet carries the order button (with that screen's label), which closes the sheet and
 * places the order. The listener is kept in a field, so a sheet recreated by the system has none.
 */
class PriceDetailsDialog : BottomSheetDialogFragment() {

    interface PriceDialogCallback {
        fun onError(message: String)
        fun onConfirm(price: String)
    }

    companion object {
        fun newInstance(onOrderClick: () -> Unit, response: CalculateResponse?, buttonText: String?) =
            PriceDetailsDialog().apply {
                this.onOrderClick = onOrderClick
                this.response = response
                this.buttonText = buttonText
            }

        /** The details of a trip's price; a new price the rider confirms goes to `onPriceChanged`. */
        fun newInstance(onPriceChanged: (String) -> Unit, details: PriceDetails) =
            PriceDetailsDialog().apply {
                this.onPriceChanged = onPriceChanged
                this.details = details
            }
    }

    private var onOrderClick: (() -> Unit)? = null
    private var onPriceChanged: ((String) -> Unit)? = null
    private var response: CalculateResponse? = null
    private var details: PriceDetails? = null
    private var buttonText: String? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.dialog_price_details, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val data = response
        view.findViewById<TextView>(R.id.tvPriceTitle).text =
            data?.priceTitle ?: data?.title ?: data?.priceText ?: data?.price ?: getString(R.string.mdash)
        view.findViewById<TextView>(R.id.tvPriceSubtitle).setTextOrHide(data?.priceSubtitle ?: data?.subtitle)
        view.findViewById<TextView>(R.id.tvPriceDescription).setTextOrHide(data?.priceDescription ?: data?.description)
        view.findViewById<TextView>(R.id.tvPriceDetails).setTextOrHide(data?.priceDetails?.joinToString("\n") { "${it.title}: ${it.value}" })
        val orderButton = view.findViewById<Button>(R.id.bPriceOrder)
        val onOrder = onOrderClick
        if (onOrder != null) {
            orderButton.text = buttonText ?: getString(R.string.DoOrder)
            orderButton.setOnClickListener {
                dismissAllowingStateLoss()
                onOrder()
            }
        } else {
            orderButton.text = getString(R.string.Close)
            orderButton.setOnClickListener { dismissAllowingStateLoss() }
        }
    }

    private fun TextView.setTextOrHide(value: CharSequence?) {
        text = value
        visibility = if (value.isNullOrBlank()) View.GONE else View.VISIBLE
    }

    /** Shown unless the manager has already saved its state (the sheet is then skipped). */
    fun showDialog(manager: FragmentManager, tag: String?) {
        if (!manager.isStateSaved) show(manager, tag)
    }
}
