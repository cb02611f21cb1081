package dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.priravik.priravik.struct.KeyValue
import utils.dpToPx

/**
 * A bottom sheet listing a photo item's options (take a photo, clear…): the tapped option goes to
 * [Callbacks.onItemSelected] and the sheet closes. The callbacks live in a field only, so a
 * recreated sheet has none.
 */
class ImagePanelDialog : BottomSheetDialogFragment() {

    interface Callbacks {
        fun onItemSelected(kv: KeyValue)
    }

    private var listener: Callbacks? = null

    companion object {
        fun newInstance(options: ArrayList<KeyValue>, listener: Callbacks?) = ImagePanelDialog().apply {
            arguments = Bundle().apply { putParcelableArrayList("options", options) }
            this.listener = listener
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = requireContext()
        val padding = context.dpToPx(16)
        return LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            requireArguments().getParcelableArrayList<KeyValue>("options").orEmpty().forEach { option ->
                addView(TextView(context).apply {
                    text = option.value
                    textSize = 16f
                    setPadding(padding, padding, padding, padding)
                    setOnClickListener {
                        listener?.onItemSelected(option)
                        dismiss()
                    }
                })
            }
        }
    }
}
