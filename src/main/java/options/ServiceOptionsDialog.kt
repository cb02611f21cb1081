package options

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.FragmentManager
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.android.material.button.MaterialButton
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.priravik.base.R
import com.priravik.priravik.struct.DeliveryInfo
import com.priravik.priravik.struct.Option
import utils.dpToPx

/**
 * A bottom sheet of a trip's options: an optional header view, a title, the options as check boxes
 * (an option is chosen while it has a value, "1" once ticked) and, when given, the price comment
 * and the goods as text fields. The button hands the ticked options, both texts and the delivery
 * info to the listener. The listener lives in a field only, so a recreated sheet has none.
 */
class ServiceOptionsDialog : BottomSheetDialogFragment() {

    interface Listener {
        fun onOptionsSelected(options: ArrayList<Option>, primaryText: String?, secondaryText: String?, additionalOptions: DeliveryInfo?)
        fun onDismiss()
    }

    /** The same callbacks, under the name the favourite flow uses. */
    interface ResultListener : Listener

    companion object {
        fun newInstance(
            title: String?,
            deliveryInfo: DeliveryInfo?,
            options: ArrayList<Option>,
            primaryText: String?,
            secondaryText: String?,
            buttonText: String?,
            listener: Listener?
        ): ServiceOptionsDialog = ServiceOptionsDialog().apply {
            arguments = Bundle().apply {
                putString("title", title)
                putParcelable("deliveryInfo", deliveryInfo)
                putParcelableArrayList("options", options)
                putString("primaryText", primaryText)
                putString("secondaryText", secondaryText)
                putString("buttonText", buttonText)
            }
            this.listener = listener
        }

        fun createDialog(
            title: String?,
            deliveryInfo: DeliveryInfo?,
            options: ArrayList<Option>,
            primaryText: String?,
            secondaryText: String?,
            buttonText: String?,
            listener: Listener?
        ): ServiceOptionsDialog = newInstance(title, deliveryInfo, options, primaryText, secondaryText, buttonText, listener)
    }

    private var listener: Listener? = null
    private var headerView: View? = null

    /** A view shown above the title (e.g. a name field); set before the sheet is shown. */
    fun setHeaderView(view: View) {
        headerView = view
    }

    fun showSheet(manager: FragmentManager, tag: String?) = show(manager, tag)

    fun showAllowingStateLoss(manager: FragmentManager, tag: String?) {
        manager.beginTransaction().add(this, tag).commitAllowingStateLoss()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = requireContext()
        val args = requireArguments()
        val padding = context.dpToPx(16)
        @Suppress("DEPRECATION")
        val options: ArrayList<Option> = args.getParcelableArrayList("options") ?: ArrayList()
        @Suppress("DEPRECATION")
        val deliveryInfo: DeliveryInfo? = args.getParcelable("deliveryInfo")
        val root = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(padding, padding, padding, padding)
        }
        headerView?.let { header -> (header.parent as? ViewGroup)?.removeView(header); root.addView(header) }
        args.getString("title")?.let { root.addView(TextView(context).apply { text = it; textSize = 18f }) }
        options.forEach { option ->
            root.addView(CheckBox(context).apply {
                text = option.label(context)
                isChecked = option.isSelected
                setOnCheckedChangeListener { _, checked -> option.updateValue(if (checked) "1" else null) }
            })
        }
        // A text field is offered only for a text the caller passed (even an empty one).
        fun textField(value: String?): TextInputEditText? = value?.let {
            val input = TextInputEditText(context).apply { setText(it) }
            root.addView(TextInputLayout(context).apply { addView(input) })
            input
        }
        val primaryInput = textField(args.getString("primaryText"))
        val secondaryInput = textField(args.getString("secondaryText"))
        root.addView(MaterialButton(context).apply {
            text = args.getString("buttonText") ?: context.getString(R.string.Ok)
            setOnClickListener {
                listener?.onOptionsSelected(
                    ArrayList(options.filter { it.isSelected }),
                    primaryInput?.text?.toString() ?: args.getString("primaryText"),
                    secondaryInput?.text?.toString() ?: args.getString("secondaryText"),
                    deliveryInfo
                )
                dismiss()
            }
        })
        return root
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        listener?.onDismiss()
    }
}
