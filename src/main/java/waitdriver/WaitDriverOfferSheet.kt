/*
 * Shows a wait-driver offer in a bottom sheet built from the arguments that newInstance sets. Once
 * the view exists, setupBehavior configures the sheet and expands it after a delay, then bindOffer
 * fills the price, subtitle and button label, or hides the sheet when no offer was passed. Every
 * hide reaches the callback, which dismisses the fragment. The trip id from the arguments goes to
 * analytics on the button click and on destroy, so the lateinit analytics must be set before
 * either.
 */
package waitdriver

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.analytics.TripAnalytics
import app.binding.WaitDriverOfferSheetBinding
import app.extensions.ViewUtils
import app.ui.FontManager
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.priravik.base.R
import com.priravik.priravik.struct.WaitDriverOffer
import com.priravik.priravik.ui.widgets.TextAccentButton

class WaitDriverOfferSheet : BaseWaitDriverSheet() {

    lateinit var analytics: TripAnalytics
    private lateinit var binding: WaitDriverOfferSheetBinding
    private var behavior: BottomSheetBehavior<View>? = null
    /**
     * The behavior calls this on each state change; STATE_HIDDEN dismisses while allowing state
     * loss, so hiding still works after the state is saved.
     */
    private val bottomSheetCallback = object : BottomSheetBehavior.BottomSheetCallback() {

        override fun onSlide(bottomSheet: View, slideOffset: Float) {}

        override fun onStateChanged(bottomSheet: View, newState: Int) {
            if (newState == BottomSheetBehavior.STATE_HIDDEN) dismissAllowingStateLoss()
        }
    }

    private fun setupBehavior() {
        try {
            // The root's parent is the container the behavior is attached to; a failed cast or a
            // parent without a BottomSheetBehavior lands in the catch and dismisses.
            val bottomSheet: View = binding.getRoot().getParent() as View

            behavior = BottomSheetBehavior.from(bottomSheet).apply {
                isFitToContents = true
                skipCollapsed = true
                isHideable = true

                addBottomSheetCallback(bottomSheetCallback)
            }

            // Expansion runs 200 ms later, so expandSheet checks isSheetShowing again in case the
            // sheet closed meanwhile.
            binding.getRoot().postDelayed({
                expandSheet()
            }, 200)
        } catch (throwable: Throwable) {
            throwable.printStackTrace()
            dismissAllowingStateLoss()
        }
    }

    private fun expandSheet() {
        if (!isSheetShowing) return
        behavior?.setState(BottomSheetBehavior.STATE_EXPANDED)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, R.style.CustomBottomSheetDialogTheme)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        binding = WaitDriverOfferSheetBinding.inflate(inflater, container, false)
        ViewUtils.setupToolbar(binding.toolbarLayout.toolbar)
        FontManager.setMedium(binding.priceText)
        FontManager.setRegular(binding.titleText)
        binding.actionButton.setCallbacks(object : TextAccentButton.ButtonCallbacks {
            override fun onClick(index: Int) {
                // The trip id is null when none was stored or when arguments are missing.
                analytics.trackTripOpen(arguments?.takeIf { it.containsKey(EXTRA_TRIP_ID) }?.getLong(EXTRA_TRIP_ID))
                // Hiding goes through the callback, which then dismisses the sheet.
                behavior?.setState(BottomSheetBehavior.STATE_HIDDEN)
            }
        })

        return binding.root
    }

    override fun onDestroy() {
        analytics.trackTripShare(arguments?.takeIf { it.containsKey(EXTRA_TRIP_ID) }?.getLong(EXTRA_TRIP_ID))
        super.onDestroy()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupBehavior()
        // setupBehavior must run first so bindOffer can hide a sheet with no offer; if the
        // behavior is still null, nothing hides.
        bindOffer(arguments?.getParcelable(EXTRA_OFFER))
    }

    private fun bindOffer(offer: WaitDriverOffer?) {
        if (offer == null) {
            behavior?.setState(BottomSheetBehavior.STATE_HIDDEN)

            return
        }

        binding.priceText.text = offer.price
        binding.titleText.text = offer.subtitle
        binding.actionButton.setLabel(0, offer.buttonLabel)
    }

    companion object {
        private const val EXTRA_TRIP_ID = "extraTripId"
        private const val EXTRA_OFFER = "extraOffer"

        /**
         * The offer is stored as a Parcelable and read back in onViewCreated.
         */
        fun newInstance(tripId: Long?, offer: WaitDriverOffer) =
            WaitDriverOfferSheet().apply {
                val bundle = Bundle()
                // A null tripId leaves the key absent, so later reads get null.
                tripId?.let { bundle.putLong(EXTRA_TRIP_ID, it) }
                bundle.putParcelable(EXTRA_OFFER, offer)
                arguments = bundle
            }
    }
}
