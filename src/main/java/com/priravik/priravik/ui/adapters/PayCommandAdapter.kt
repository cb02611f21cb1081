package com.priravik.priravik.ui.adapters

import app.binding.SimpleTextBinding
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.priravik.base.R
import com.priravik.priravik.struct.status.PayCommand

/**
 * The pay commands of one Pay2Driver, one text row each (what the command does, then its value); a
 * tap reports the command. Commands without a type can't be run by the screen, so they are not listed.
 */
class PayCommandAdapter(private val callbacks: Callbacks) : RecyclerView.Adapter<PayCommandAdapter.Holder>() {

    interface Callbacks {
        fun onClickItem(command: PayCommand)
    }

    private var commands: List<PayCommand> = emptyList()

    fun setCommands(commands: List<PayCommand>?) {
        this.commands = commands.orEmpty().filter { it.type != null }
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = commands.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder =
        Holder(SimpleTextBinding.bind(LayoutInflater.from(parent.context).inflate(R.layout.item_simple_text, parent, false)).root)

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val command = commands[position]
        val action = holder.text.context.getString(
            when (command.type) {
                PayCommand.PayCommandType.SMS -> R.string.pay_command_sms
                PayCommand.PayCommandType.PHONE_CALL -> R.string.pay_command_call
                PayCommand.PayCommandType.COPY -> R.string.pay_command_copy
                else -> R.string.pay_command_comment
            }
        )
        holder.text.text = listOfNotNull(action, command.value?.takeIf { it.isNotBlank() }).joinToString(": ")
        holder.text.setOnClickListener { callbacks.onClickItem(command) }
    }

    class Holder(val text: TextView) : RecyclerView.ViewHolder(text)
}
