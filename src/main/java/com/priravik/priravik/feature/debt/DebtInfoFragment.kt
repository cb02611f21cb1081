package com.priravik.priravik.feature.debt

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.os.bundleOf
import androidx.core.view.isVisible
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.setFragmentResult
import androidx.lifecycle.lifecycleScope
import com.priravik.base.R
import com.priravik.priravik.feature.payments.account.PaymentAccountActivity
import com.priravik.priravik.struct.debt.DebtDetailsResponse
import app.binding.DebtRoutePointBinding
import app.di.BaseApplication
import kotlinx.coroutines.launch
import java.text.DateFormat
import java.util.Date

/**
 * The debt panel of the account screen: what the user owes, as the server reports it, and the
 * unpaid trips one by one with their route. Closed, it hands its text (or the error that closed
 * it) back to the account screen under "DebtInfoPanelRequestKey".
 */
class DebtInfoFragment : DialogFragment() {

    private val graph get() = (requireContext().applicationContext as BaseApplication).graph
    private val analytics get() = (requireActivity() as PaymentAccountActivity).arrearsContract
    private var resultText: String? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val orders = LinearLayout(requireContext()).apply { orientation = LinearLayout.VERTICAL }
        val dialog = AlertDialog.Builder(requireContext())
            .setTitle(R.string.debt_info_title)
            .setMessage(R.string.debt_info_text)
            .setView(ScrollView(requireContext()).apply { addView(orders) })
            .setPositiveButton(R.string.Ok) { _, _ -> analytics.trackArrearsAction("ok") }
            .create()
        lifecycleScope.launch {
            runCatching { load(dialog, orders) }.onFailure {
                resultText = it.message
                dismissAllowingStateLoss()
            }
        }
        return dialog
    }

    private suspend fun load(dialog: AlertDialog, orders: LinearLayout) {
        val info = graph.debtInfoFetcher()
        analytics.trackArrearsShown(info.isArrears)
        info.title?.let { dialog.setTitle(it) }
        info.text?.let { dialog.setMessage(it) }
        resultText = info.text
        if (!info.isArrears) return
        val details = graph.debtDetailsFetcher()?.orders.orEmpty()
        analytics.trackArrearsMore(details.size)
        details.forEach { addOrder(orders, it) }
    }

    /** An unpaid trip: when it was and what is owed for it, then its route point by point. */
    private fun addOrder(orders: LinearLayout, order: DebtDetailsResponse.DebtOrder) {
        val date = order.date?.let { DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT).format(Date(it * 1000)) }
        orders.addView(TextView(orders.context).apply {
            text = listOfNotNull(date, order.debt).joinToString(" · ")
            setPadding(48, 24, 48, 0)
        })
        order.route.orEmpty().forEachIndexed { index, point ->
            DebtRoutePointBinding.inflate(LayoutInflater.from(orders.context), orders, true).apply {
                pointIcon.setImageResource(if (index == 0) R.drawable.ic_point_from_dot else R.drawable.ic_point_to_dot)
                pointText.text = point.name ?: point.address
                pointComment.text = point.comment
                pointComment.isVisible = !point.comment.isNullOrBlank()
            }
        }
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        setFragmentResult("DebtInfoPanelRequestKey", bundleOf("text" to resultText))
    }
}
