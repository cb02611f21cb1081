/*
 * Shows the penalty buttons in a RecyclerView, using the accent layout for the first item and the
 * plain layout for the rest, and passes each click with its position to an optional listener.
 */
package com.priravik.priravik.feature.trip.cancel.penalty

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.recyclerview.widget.RecyclerView
import com.priravik.base.R
import com.priravik.priravik.struct.CancelTripPenaltyInfo

class PenaltyButtonsAdapter(private val items: List<CancelTripPenaltyInfo.Button>, private val callbacks: ButtonClickListener?): RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    interface ButtonClickListener {
        fun onItemClick(position: Int, button: CancelTripPenaltyInfo.Button)
    }

    override fun getItemCount(): Int = items.size

    // The first button is shown with the accent layout
    override fun getItemViewType(position: Int): Int = when(position) {
        // Three buttons, for example, give view types 1, 2, 2; onCreateViewHolder maps type 1 to
        // the accent layout.
        0 -> 1
        else -> 2
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(
            when(viewType) {
                1 -> R.layout.item_penalty_accent_button
                else -> R.layout.item_penalty_button
            }, parent, false
        )
        return ButtonViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // getOrNull skips a position past the end of the list and the cast skips other holder
        // types; the click lambda captures this bind's position and button.
        items.getOrNull(position)?.let { button ->
            (holder as? ButtonViewHolder)?.let { h ->
                h.button?.text = button.text
                h.button?.setOnClickListener { v ->
                    callbacks?.onItemClick(position, button)
                }
            }
        }
    }

    private class ButtonViewHolder(itemView: View): RecyclerView.ViewHolder(itemView) {
        /**
         * findViewById yields null if the inflated layout lacks bActionButton, hence the safe
         * calls when binding.
         */
        val button = itemView.findViewById<Button>(R.id.bActionButton)
    }

}
