/*
 * Shows a single description string in the layout's premial_description text view. The string
 * comes from saved state or the arguments set by newInstance, and onSaveInstanceState keeps it
 * across recreation.
 */
package app.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.ui.FontManager
import com.priravik.base.R
import utils.ThreadUtils

class PremialInfoFragment : BaseSnackFragment() {

    private var premialInfo: String? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        val root = inflater.inflate(R.layout.fragment_premial_info, container, false)

        // Saved state takes precedence over the arguments. If neither has the key, the value is
        // null and the text view keeps its layout text.
        premialInfo = savedInstanceState?.getString("premial_info") ?: arguments?.getString("premial_info")

        val premialDescription = root.findViewById<TextView>(R.id.premial_description)
        premialInfo?.let {
            // An empty string is skipped the same way as null.
            if (it.isNotEmpty()) {
                // The text is stored as spannable so the styling from buildSpannable is kept.
                premialDescription.setText(
                        ThreadUtils.buildSpannable(root.context, it, 20),
                        TextView.BufferType.SPANNABLE
                )
            }
        }
        FontManager.setRegular(premialDescription)

        return root
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString("premial_info", premialInfo)
    }

    companion object {
        fun newInstance(premialInfo: String?): PremialInfoFragment {
            val args = Bundle()
            args.putString("premial_info", premialInfo)
            val fragment = PremialInfoFragment()
            fragment.arguments = args
            return fragment
        }
    }
}
