/*
 * Shows a bottom sheet dialog that lists payment methods from a view model and lets the user pick
 * one, open an account screen for a method, or start a wallet flow. newInstance keeps the listener
 * in a field and puts the trip id, selected method and tariffs into the arguments; onViewCreated
 * wires the adapter and LiveData observers, then hands those arguments to the view model. Observed
 * values drive the list (its height grows from zero on the first fill), a loader container
 * animated by height, and a small loader. Three result launchers registered in onAttach chain
 * onboarding into wallet creation. On destroy the listener always gets a selection (the clicked
 * one or the view model's current one) and then onDismissed.
 */
package app.payments.panel

import app.ui.adapters.PaymentMethodAdapter
import app.analytics.PaymentsAnalytics
import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import app.binding.PaymentMethodsPanelBinding
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.priravik.base.R
import com.priravik.priravik.feature.kaspro.CreateKasproWalletActivity
import com.priravik.priravik.feature.onboarding.OnboardingActivity
import com.priravik.priravik.feature.onboarding.OnboardingResult
import com.priravik.priravik.feature.payments.account.PaymentAccountActivity
import com.priravik.priravik.feature.payments.panel.PaymentMethodsViewModel
import com.priravik.priravik.struct.OnboardingConfig
import com.priravik.priravik.struct.PaymentMethod
import contract.StartActivityForResultContract
import controls.ListDividerDecoration
import com.priravik.priravik.ui.fragments.BaseBottomSheetDialogFragment
import app.extensions.EventTracker
import app.extensions.hide
import app.extensions.isDisplayed
import app.extensions.setVisible
import app.extensions.show
import interpolator.DefaultInterpolator
import kotlinx.coroutines.launch

class PaymentMethodsPanel : BaseBottomSheetDialogFragment() {
    companion object Factory {
        fun newInstance(
            listener: PaymentMethodListener?,
            tripId: Long?,
            selectedPaymentMethod: PaymentMethod?,
            selectedTariffs: ArrayList<Int>
        ): PaymentMethodsPanel {
            val panel = PaymentMethodsPanel()

            // The listener is kept only in this instance's field, not in the arguments, so a
            // fragment rebuilt from its arguments alone starts with a null listener; every
            // listener call here is null-safe.
            panel.setListener(listener)

            val args = Bundle()
            // The trip id key is written only when a value is given, while the selected method is
            // stored even when null.
            if (tripId != null)
                args.putLong("extraTripId", tripId)
            args.putParcelable(
                "extraSelectedPaymentMethod", selectedPaymentMethod
            )
            args.putIntegerArrayList(
                "extraSelectedTariffs", selectedTariffs
            )
            panel.arguments = args

            return panel
        }
    }

    private val viewModel by viewModels<PaymentMethodsViewModel>()

    private lateinit var binding: PaymentMethodsPanelBinding
    private var listener: PaymentMethodListener? = null
    private var bottomSheetBehavior: BottomSheetBehavior<View>? = null
    private var adapter: PaymentMethodAdapter? = null
    private var showAnimator: ValueAnimator? = null
    private var hideAnimator: ValueAnimator? = null

    interface PaymentMethodListener {
        fun onPaymentMethodSelected(method: PaymentMethod?)
        fun onDismissed()
    }

    /**
     * Set by a method click so that onDestroy does not report the view model's previous selection
     * after the listener already got the clicked one.
     */
    private var selectionMade = false

    /**
     * A lateinit property: it must be assigned before the first method click, or reading it throws
     * UninitializedPropertyAccessException.
     */
    lateinit var paymentsAnalytics: PaymentsAnalytics

    /**
     * Because the sheet is made hideable, a swipe down reaches STATE_HIDDEN and closes the whole
     * dialog; slide progress is ignored.
     */
    private val bottomSheetCallback = object : BottomSheetBehavior.BottomSheetCallback() {
        override fun onStateChanged(
            bottomSheet: View, newState: Int
        ) {
            if (newState == BottomSheetBehavior.STATE_HIDDEN)
                dismissAllowingStateLoss()
        }

        override fun onSlide(bottomSheet: View, slideOffset: Float) {

        }
    }

    /**
     * Runs from a delayed post, so it may run after the view is gone; it does nothing unless
     * isValidView() passes and a behavior was found.
     */
    private fun expandSheet() {
        if (isValidView() && bottomSheetBehavior != null)
            bottomSheetBehavior!!.state = BottomSheetBehavior.STATE_EXPANDED
    }

    private fun updateMethods(methods: List<PaymentMethod>?, selectedMethod: PaymentMethod?) {

        // The list animates open only on its first fill while the loader container is on screen.
        // For example, going from 0 to 3 methods with the loader displayed animates, while a
        // refresh from 3 to 4 just shows the list.
        val count = adapter?.itemCount ?: 0

        val shouldAnimate =
            count == 0 && (methods?.size ?: 0) > 0 && binding.loaderContainer.isDisplayed()
        adapter?.setPaymentMethods(methods, selectedMethod)

        if (shouldAnimate) {

            // Measuring with UNSPECIFIED specs gives the list's full content height for the new
            // items, which becomes the animation's end value before the height is pinned to 0.
            binding.paymentsList.measure(
                View.MeasureSpec.UNSPECIFIED,
                View.MeasureSpec.UNSPECIFIED
            )

            val wrapHeight = binding.paymentsList.measuredHeight

            binding.paymentsList.layoutParams?.height =
                0
            binding.paymentsList.requestLayout()
            binding.paymentsList.show()


            // Cancelling first keeps an earlier run from writing heights into the same layout
            // params at the same time.
            showAnimator?.cancel()
            showAnimator = ValueAnimator.ofInt(0, wrapHeight)
            showAnimator?.apply {
                interpolator = DefaultInterpolator()
                duration =
                    resources.getInteger(android.R.integer.config_longAnimTime).toLong()
                addUpdateListener {
                    updateShowHeight(
                        it
                    )
                }
                addListener(object :
                    AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator) {
                        // Going back to WRAP_CONTENT lets later list changes resize the list
                        // instead of leaving it at the measured pixel height; onAnimationEnd also
                        // fires after a cancel, so a cancelled run restores it as well.
                        binding.paymentsList.layoutParams?.height =
                            ViewGroup.LayoutParams.WRAP_CONTENT
                        binding.paymentsList.requestLayout()
                    }
                })
            }
            showAnimator?.start()
        } else
            binding.paymentsList.show()
    }

    private fun updateShowHeight(
        animation: ValueAnimator
    ) {
        // The cast holds because the animator was built with ofInt.
        val height = animation.animatedValue as Int
        binding.paymentsList.layoutParams.height = height
        binding.paymentsList.requestLayout()
    }

    /**
     * When showing, the container animates only if the adapter already has items and otherwise
     * just appears; hiding always animates.
     */
    private fun animateVisibility(visible: Boolean) {
        if (visible)
            animateContainer(true, ((adapter?.itemCount ?: 0) != 0) || !visible)
        else
            animateContainer(false, true)
    }

    /**
     * The container's full height is read from its tag, set in onViewCreated. With a tag of 120,
     * showing grows the height 0 to 120 over 200 ms, and hiding shrinks 120 to 0, then hides the
     * view and puts the height back to 120 so the next show starts from the full value. A tag that
     * is not an Int counts as 0.
     */
    private fun animateContainer(visible: Boolean, animate: Boolean) {

        // Any running container animation is stopped so the new one starts from a known height.
        hideAnimator?.cancel()

        if (animate) {

            var initialHeight = 0
            val targetHeight: Int

            if (visible) {
                binding.loaderContainer.layoutParams?.height = 0
                targetHeight = binding.loaderContainer.tag as? Int ?: 0
                binding.loaderContainer.show()
            } else {
                binding.loaderContainer.layoutParams?.height =
                    binding.loaderContainer.tag as? Int ?: 0
                initialHeight = binding.loaderContainer.layoutParams?.height ?: 0
                targetHeight = 0
            }

            hideAnimator = ValueAnimator.ofInt(initialHeight, targetHeight)
            hideAnimator?.apply {
                interpolator = DefaultInterpolator()
                duration = 200
                addUpdateListener {
                    updateHideHeight(
                        it
                    )
                }
                addListener(object :
                    AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator) {
                        if (visible)
                            binding.loaderContainer.show()
                        else {
                            binding.loaderContainer.hide()
                            binding.loaderContainer.layoutParams?.height =
                                binding.loaderContainer.tag as? Int ?: 0
                            binding.loaderContainer.requestLayout()
                        }
                    }
                })
            }
            hideAnimator?.start()
        } else if (visible)
            binding.loaderContainer.show()
        else
            binding.loaderContainer.hide()
    }

    private fun updateHideHeight(
        animation: ValueAnimator
    ) {
        val height = animation.animatedValue as Int
        binding.loaderContainer.layoutParams.height = height
        binding.loaderContainer.requestLayout()
    }

    /**
     * Tied to hasPaymentMethods: the small loader is visible while it emits true.
     */
    private fun setLoading(loading: Boolean) {
        binding.smallLoader.setVisible(loading)
    }

    private fun setListener(listener: PaymentMethodListener?) {
        this.listener = listener
    }

    private var accountLauncher: ActivityResultLauncher<Intent>? = null
    private var onboardingLauncher: ActivityResultLauncher<Intent>? = null
    private var kasproLauncher: ActivityResultLauncher<Intent>? = null

    /**
     * BottomSheetBehavior.from throws when the parent's layout params carry no bottom sheet
     * behavior, and the cast throws when the root has no parent; either failure dismisses the
     * dialog. skipCollapsed means hiding goes straight from expanded to hidden.
     */
    private fun setupBottomSheet() {
        try {
            val parent = binding.root.parent as View
            val bottomSheetBehavior: BottomSheetBehavior<View> = BottomSheetBehavior.from(parent)
            bottomSheetBehavior.isFitToContents = true
            bottomSheetBehavior.skipCollapsed = true
            bottomSheetBehavior.isHideable = true
            bottomSheetBehavior.addBottomSheetCallback(bottomSheetCallback)
            this.bottomSheetBehavior = bottomSheetBehavior

            // Expansion is posted on the root with a 200 ms delay instead of being set here;
            // expandSheet checks again before acting.
            binding.root.postDelayed({ expandSheet() }, 200)

        } catch (e: Throwable) {
            e.printStackTrace()
            dismissAllowingStateLoss()
        }
    }

    /**
     * The Activity Result API needs launchers registered before the fragment reaches STARTED,
     * which onAttach satisfies.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)

        accountLauncher = this.registerForActivityResult(
            StartActivityForResultContract()
        ) { onAccountResult(it) }

        onboardingLauncher = this.registerForActivityResult(
            StartActivityForResultContract()
        ) { onOnboardingResult(it) }

        kasproLauncher = this.registerForActivityResult(
            StartActivityForResultContract()
        ) { onKasproResult(it) }
    }

    /**
     * Any result code, including a cancel, triggers a refresh of the methods.
     */
    private fun onAccountResult(result: ActivityResult) {
        viewModel.updatePaymentMethods()
    }

    /**
     * Other result codes, a cancel included, leave the panel open and start nothing.
     */
    private fun onOnboardingResult(result: ActivityResult) {
        // Wallet creation continues only for these onboarding outcomes
        when (result.resultCode) {
            OnboardingResult.NoFt.resultCode, OnboardingResult.Skipped.resultCode ->
                kasproLauncher?.launch(
                    CreateKasproWalletActivity.createIntent(requireContext())
                )
        }
    }

    private fun onKasproResult(result: ActivityResult) {
        // Every wallet result closes the panel; only RESULT_OK also records the tracking event.
        dismissAllowingStateLoss()
        when (result.resultCode) {
            Activity.RESULT_OK -> EventTracker.track(requireContext(), "tab", mapOf("id" to "menu"))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // setStyle must run before the dialog is built, so it happens in onCreate.
        setStyle(STYLE_NORMAL, R.style.CustomBottomSheetDialogTheme)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        binding = PaymentMethodsPanelBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // A failure here dismisses the dialog, but the rest of this method still runs and sets up
        // the list and observers.
        setupBottomSheet()

        binding.paymentsList.addItemDecoration(
            ListDividerDecoration(
                requireContext()
            )
        )
        binding.paymentsList.layoutManager = LinearLayoutManager(requireContext())
        adapter = PaymentMethodAdapter(
            requireContext(),
            object : PaymentMethodAdapter.PaymentMethodCallbacks {
                override fun onInfoClicked(method: PaymentMethod) {
                    accountLauncher?.launch(
                        PaymentAccountActivity.newIntent(requireActivity(), method)
                    )
                }

                override fun onMethodClicked(method: PaymentMethod) {
                    // The second item of the pair is the method selected before this click, logged
                    // against the new one.
                    val pair = viewModel.paymentMethods.value
                    paymentsAnalytics.trackPaymentMethodChange(pair?.second, method)
                    selectionMade = true
                    listener?.onPaymentMethodSelected(method)
                    dismissAllowingStateLoss()
                }

                override fun onKasproWalletClicked() {
                    // When the view model reports the WALLET_NEED_CONNECT type as supported,
                    // onboarding runs first and onOnboardingResult may then start wallet creation;
                    // any other value goes straight to wallet creation, and onKasproResult closes
                    // the panel.
                    launch {
                        val needConnectWallet =
                            viewModel.isSupportedType("WALLET_NEED_CONNECT")

                        when (needConnectWallet) {
                            true ->
                                onboardingLauncher?.launch(
                                    OnboardingActivity.createIntent(
                                        requireContext(),
                                        "WALLET_NEED_CONNECT",
                                        OnboardingConfig(true, true)
                                    )
                                )

                            else ->
                                kasproLauncher?.launch(
                                    CreateKasproWalletActivity.createIntent(requireContext())
                                )
                        }
                    }
                }
            },
            null
        )
        adapter!!.setSelectable(true)
        binding.paymentsList.adapter = adapter

        // Remembers the loader's original height for the show/hide animation
        binding.loaderContainer.tag = binding.loaderContainer.layoutParams.height

        // Each emission pairs the method list with the currently selected method.
        viewModel.paymentMethods.observe(viewLifecycleOwner) {
            updateMethods(
                it.first,
                it.second
            )
        }
        // isEmpty drives the loader container's animated show and hide.
        viewModel.isEmpty.observe(viewLifecycleOwner) { animateVisibility(it) }
        viewModel.hasPaymentMethods.observe(viewLifecycleOwner) { setLoading(it) }
        viewModel.error.observe(viewLifecycleOwner) {
            EventTracker.showToast(requireContext(), requireContext().getString(it), false)
        }
        // Any emission of updated closes the panel.
        viewModel.updated.observe(viewLifecycleOwner) { dismissAllowingStateLoss() }

        // The arguments reach the view model only after every observer is in place.
        viewModel.setArguments(arguments)
    }

    /**
     * The callback is removed so a destroyed fragment no longer receives sheet state changes.
     */
    override fun onDestroy() {
        super.onDestroy()
        bottomSheetBehavior?.removeBottomSheetCallback(bottomSheetCallback)

        // Without a click, the view model's current selection (possibly null) is reported, so the
        // listener gets a selection on every close before onDismissed.
        if (!selectionMade)
            listener?.onPaymentMethodSelected(viewModel.paymentMethods.value?.second)

        listener?.onDismissed()
    }

    /**
     * Clearing the listener after onDestroy stops later calls, and unregistering releases the
     * three launchers registered in onAttach.
     */
    override fun onDetach() {
        super.onDetach()
        listener = null
        accountLauncher?.unregister()
        onboardingLauncher?.unregister()
        kasproLauncher?.unregister()
    }
}
