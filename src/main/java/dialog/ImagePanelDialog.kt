package dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.priravik.priravik.struct.KeyValue
import app.binding.KeyValuePanelBinding
import com.priravik.priravik.ui.adapters.BaseKeyValueAdapter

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
        val binding = KeyValuePanelBinding.inflate(inflater, container, false)
        val options = requireArguments().getParcelableArrayList<KeyValue>("options")
        binding.itemsList.adapter = BaseKeyValueAdapter(options, object : BaseKeyValueAdapter.Callbacks {
            override fun onClickItem(item: KeyValue) {
                listener?.onItemSelected(item)
                dismiss()
            }
        })
        return binding.root
    }
}
