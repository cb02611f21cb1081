/*
 * Shows a fixed list of step texts in a RecyclerView, one row per string. Each row gets its
 * 1-based position as the number and its string parsed as HTML through StringExtension.fromHtml.
 * The list is given at construction and is not changed here.
 */
package com.priravik.priravik.feature.kaspro

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.ui.FontManager
import com.priravik.base.R
import com.priravik.tools.StringExtension

/** A top-up type's steps, numbered from 1 (each text may be HTML). */
class KasproTopUpInstructionsAdapter(private val steps: List<String>) :
    RecyclerView.Adapter<KasproTopUpInstructionsAdapter.Holder>() {

    override fun getItemCount(): Int = steps.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder =
        Holder(LayoutInflater.from(parent.context).inflate(R.layout.item_kaspro_top_up_instruction, parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        // The number comes from the adapter position, so position 0 shows "1". Reordering the list
        // renumbers the steps.
        holder.number.text = (position + 1).toString()
        holder.text.text = StringExtension.fromHtml(steps[position])
    }

    class Holder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val number: TextView = itemView.findViewById(R.id.kaspro_instruction_number)
        val text: TextView = itemView.findViewById(R.id.kaspro_instruction_text)

        init {
            // Both views get the regular font once per holder, not on every bind.
            FontManager.setRegular(number, text)
        }
    }
}
