package payment

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import com.priravik.base.R
import com.priravik.priravik.struct.status.Pay2Driver
import com.priravik.priravik.struct.status.PayCommand

/**
 * The pay-the-driver dialog: the driver's title and text, and one entry per pay command (SMS, call,
 * copy, comment), handed to [PayToDriverListener] when tapped. The listener lives in a field only,
 * so a recreated dialog has none.
 */
class PayToDriverDialog : DialogFragment() {

    interface PayToDriverListener {
        fun onPayCommand(command: PayCommand)
    }

    companion object {
        fun newInstance(pay2Driver: Pay2Driver, listener: PayToDriverListener): PayToDriverDialog =
            PayToDriverDialog().apply {
                arguments = Bundle().apply { putParcelable("pay2Driver", pay2Driver) }
                this.listener = listener
            }
    }

    private var listener: PayToDriverListener? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        @Suppress("DEPRECATION")
        val driver: Pay2Driver? = requireArguments().getParcelable("pay2Driver")
        // Commands without a type can't be run by the screen, so they are not offered.
        val commands = driver?.payCommands.orEmpty().filter { it.type != null }
        val labels = commands.map { command ->
            val action = getString(
                when (command.type) {
                    PayCommand.PayCommandType.SMS -> R.string.pay_command_sms
                    PayCommand.PayCommandType.PHONE_CALL -> R.string.pay_command_call
                    PayCommand.PayCommandType.COPY -> R.string.pay_command_copy
                    else -> R.string.pay_command_comment
                }
            )
            listOfNotNull(action, command.value?.takeIf { it.isNotBlank() }).joinToString(": ")
        }
        val builder = AlertDialog.Builder(requireContext())
            .setTitle(driver?.title)
            .setNegativeButton(R.string.Cancel) { _, _ -> dismiss() }
        // A list dialog can't show a message too, so the text is shown only when there are no commands.
        if (commands.isEmpty()) builder.setMessage(driver?.text)
        else builder.setItems(labels.toTypedArray()) { _, which -> listener?.onPayCommand(commands[which]) }
        return builder.create()
    }
}
