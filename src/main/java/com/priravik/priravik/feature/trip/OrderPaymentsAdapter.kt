/*
 * Binds OrderPayment items to rows of the payment item layout, with each row's title and value
 * taken straight from the item. setPoints replaces the whole list and redraws every row, so the
 * adapter shows only the latest list it was given.
 */
package com.priravik.priravik.feature.trip

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.priravik.base.R
import com.priravik.priravik.struct.OrderPayment

/** The trip's payments on the trip screen, one row each: what pays and how much. */
class OrderPaymentsAdapter(private var items: List<OrderPayment>) : RecyclerView.Adapter<OrderPaymentsAdapter.Holder>() {

    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * Both text views are looked up once per holder and reused each time the row is bound.
         */
        val title: TextView = view.findViewById(R.id.paymentTitle)
        val value: TextView = view.findViewById(R.id.paymentValue)
    }

    fun setPoints(list: List<OrderPayment>) {
        items = list
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(LayoutInflater.from(parent.context).inflate(R.layout.item_order_payment, parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        holder.title.text = items[position].title
        holder.value.text = items[position].value
    }

    override fun getItemCount() = items.size
}
