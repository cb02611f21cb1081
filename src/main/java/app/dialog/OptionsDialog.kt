package app.dialog

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.priravik.priravik.struct.Option

/**
 * A dialog of a service's options: title, text and description, the options as check boxes, and up
 * to three buttons, each reported to [OptionsListener] with the dialog's id. An option counts as
 * chosen while it has a value ("1" once ticked). A recreated dialog takes the
 * parent fragment or activity that is a listener.
 */
class OptionsDialog : DialogFragment() {

    interface OptionsListener {
        fun onPositive(instance: OptionsDialog, which: Int)
        fun onNeutral(instance: OptionsDialog, which: Int)
        fun onNegative(instance: OptionsDialog, which: Int)
    }

    companion object {
        fun newInstance(
            listener: OptionsListener,
            title: String?,
            text: String?,
            description: String?,
            positiveText: String?,
            negativeText: String?,
            neutralText: String?,
            options: ArrayList<Option>,
            id: Int
        ): OptionsDialog = OptionsDialog().apply {
            arguments = Bundle().apply {
                putString("title", title)
                putString("text", text)
                putString("description", description)
                putString("positiveText", positiveText)
                putString("negativeText", negativeText)
                putString("neutralText", neutralText)
                putParcelableArrayList("options", options)
                putInt("id", id)
            }
            this.listener = listener
        }
    }

    private var listener: OptionsListener? = null

    /** Shown by the screen when it closes this dialog itself (e.g. on a status change). */
    var dismissMessage: String? = null

    private val allOptions: ArrayList<Option> by lazy {
        @Suppress("DEPRECATION")
        requireArguments().getParcelableArrayList<Option>("options") ?: ArrayList()
    }

    /** The options the rider has ticked. */
    fun getOptions(): ArrayList<Option> = ArrayList(allOptions.filter { it.isSelected })

    fun showDialog(manager: FragmentManager, tag: String?) = show(manager, tag)

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        if (listener == null) listener = (parentFragment as? OptionsListener) ?: (activity as? OptionsListener)
        val args = requireArguments()
        val id = args.getInt("id")
        val message = listOfNotNull(args.getString("text"), args.getString("description"))
            .filter { it.isNotBlank() }.joinToString("\n\n")
        val builder = AlertDialog.Builder(requireContext()).setTitle(args.getString("title"))
        if (allOptions.isEmpty()) {
            builder.setMessage(message)
        } else {
            // A dialog with check boxes can't show a message as well; the text goes into the title.
            if (message.isNotEmpty()) builder.setTitle(listOfNotNull(args.getString("title"), message).joinToString("\n"))
            builder.setMultiChoiceItems(
                allOptions.map { it.label(requireContext()) ?: "" }.toTypedArray(),
                allOptions.map { it.isSelected }.toBooleanArray()
            ) { _, which, checked -> allOptions[which].updateValue(if (checked) "1" else null) }
        }
        args.getString("positiveText")?.let { builder.setPositiveButton(it) { _, _ -> listener?.onPositive(this, id) } }
        args.getString("negativeText")?.let { builder.setNegativeButton(it) { _, _ -> listener?.onNegative(this, id) } }
        args.getString("neutralText")?.let { builder.setNeutralButton(it) { _, _ -> listener?.onNeutral(this, id) } }
        return builder.create()
    }
}
