package pricepanel

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.FragmentManager
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import app.binding.FragmentPriceBinding
import com.priravik.base.R
import com.priravik.priravik.struct.CalculateResponse
import com.priravik.priravik.struct.PriceDetails

/**
 * The price of an order in detail: its price line, second line, description and its lines. From the order
 * screens the sheet carries the order button (with that screen's label), which closes the sheet and
 * places the order. For a placed trip (fragment_price) it shows the trip's price and a picker of the
 * new prices it may take; its button hands the picked one on. The listeners are kept in fields, so a
 * sheet recreated by the system has none.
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
        if (details != null) FragmentPriceBinding.inflate(inflater, container, false).root
        else inflater.inflate(R.layout.dialog_price_details, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        details?.let { return showTripPrice(FragmentPriceBinding.bind(view), it) }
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

    /** The trip's price now, and the picker of a new one, which the button confirms. */
    private fun showTripPrice(binding: FragmentPriceBinding, details: PriceDetails) {
        binding.title.text = listOfNotNull(details.title, details.total).joinToString(": ")
        val prices = newPrices(details)
        if (prices.isEmpty()) binding.priceNumberPicker.visibility = View.GONE
        else with(binding.priceNumberPicker) {
            // the displayed values first: the picker holds no more values than it can show
            displayedValues = prices.toTypedArray()
            maxValue = prices.lastIndex
            wrapSelectorWheel = false
        }
        binding.loader.visibility = View.GONE
        binding.orderButton.setButtonText(0, getString(if (prices.isEmpty()) R.string.Close else R.string.ChangePrice))
        binding.orderButton.setOnClickListener {
            prices.getOrNull(binding.priceNumberPicker.value)?.let { onPriceChanged?.invoke(it) }
            dismissAllowingStateLoss()
        }
    }

    /** The prices from min to max by step, as the rider reads them (whole ones without decimals). */
    private fun newPrices(details: PriceDetails): List<String> {
        val min = details.minPrice ?: return emptyList()
        val step = details.step?.takeIf { it > 0 } ?: return listOf(min.asText())
        val count = ((details.maxPrice ?: min) - min) / step
        return (0..count.toInt()).map { (min + it * step).asText() }
    }

    private fun Double.asText(): String = if (this % 1.0 == 0.0) toLong().toString() else toString()

    private fun TextView.setTextOrHide(value: CharSequence?) {
        text = value
        visibility = if (value.isNullOrBlank()) View.GONE else View.VISIBLE
    }

    /** Shown unless the manager has already saved its state (the sheet is then skipped). */
    fun showDialog(manager: FragmentManager, tag: String?) {
        if (!manager.isStateSaved) show(manager, tag)
    }
}
