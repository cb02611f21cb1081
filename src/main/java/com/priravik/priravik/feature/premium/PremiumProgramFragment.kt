/*
 * Runs a promo-code screen where a signed-in user types and activates a code, and sees either
 * their own shareable code panel or a list of bonuses. onViewCreated builds the views, wires the
 * input listeners, observes the view model's LiveData streams and finally calls load with the
 * "extraUri" argument. Each stream feeds a handler that toggles panel visibility. Activation goes
 * from applyPromoCode, which locks the input, to viewModel.activatePromoCode and back through
 * activateResult to handleActivatePromoResponse, which unlocks it. Login runs through a launcher
 * registered in onAttach, and its result re-runs display, which flips the button between logging
 * in and activating.
 */
package com.priravik.priravik.feature.premium

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.InputFilter
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.android.material.snackbar.Snackbar
import com.priravik.base.R
import com.priravik.priravik.feature.login.LoginActivity
import com.priravik.priravik.feature.main.FlagHolder
import com.priravik.priravik.struct.ActivatePromoCodeResponse
import com.priravik.priravik.struct.SharePromoResponse
import com.priravik.priravik.struct.SharePromoResponseEx
import com.priravik.priravik.ui.widgets.TextAccentButton
import com.priravik.tools.AbsTextWatcher
import com.priravik.tools.ui.PaddingItemDecoration
import ui.TextInputListener
import ui.controls.SpaceItemDecoration
import javax.inject.Inject
import utils.DimensionUtils
import utils.ThreadUtils
import kotlinx.coroutines.launch
import app.binding.FragmentPremiumProgramBinding
import app.ui.FontManager
import app.extensions.BooleanUtils
import app.extensions.ViewUtils
import app.analytics.PromoCodeContract

class PremiumProgramFragment: HiltPremiumProgramFragment(), TextInputListener, FlagHolder {

    /**
     * Implemented by the host; onAttach stores the context as the listener only if it implements
     * this, and the toolbar back button, isFlagSet and closeRequest all route here.
     */
    interface Listener {
        fun onCloseRequested()
    }

    companion object FACTORY {
        /**
         * The flag is stored under "extraHideToolbar" and read by initViews. "extraUri" is not set
         * here, so its reads return null unless a caller adds it to arguments.
         */
        fun newInstance(hideToolbar: Boolean): PremiumProgramFragment {
            return PremiumProgramFragment().apply {
                arguments = Bundle().apply {
                    putBoolean("extraHideToolbar", hideToolbar)
                }
            }
        }
    }

    private val viewModel by viewModels<PremiumProgramViewModel>()

    @Inject
    lateinit var promoCodeAnalytics: PromoCodeContract

    /**
     * Stays null when the host does not implement Listener; every close request then does nothing.
     */
    private var listener: Listener? = null
    private var adapter: PremiumAdapter? = null
    /**
     * Registered in onAttach, before the fragment is created as the Activity Result API requires,
     * and unregistered in onDetach.
     */
    private var activityLauncher: ActivityResultLauncher<Intent>? = null
    /**
     * Assigned in onCreateView; every handler below touches it, so none may run before the view
     * exists.
     */
    private lateinit var binding: FragmentPremiumProgramBinding

    /**
     * Asks the host to close and always returns false; closeRequest calls it only for this side
     * effect.
     */
    override fun isFlagSet(): Boolean {
        listener?.onCloseRequested()
        return false
    }

    /**
     * Only an empty field is rejected; whitespace-only text is sent as is. The input stays
     * disabled and the button hidden until handleActivatePromoResponse restores them, so each call
     * relies on activateResult emitting once.
     */
    private fun applyPromoCode() {
        val promo = binding.etCode.text.toString()
        if (promo.isEmpty()) {
            showSnackbar(getString(R.string.InputCodeMsg), Snackbar.LENGTH_SHORT)
            return
        }

        binding.etCode.isEnabled = false
        ViewUtils.invisible(binding.codeActivateButton)
        ViewUtils.visible(binding.activatingProgress)
        viewModel.activatePromoCode(promo)
    }

    /**
     * Passes the same "extraUri" argument on to login; nothing happens if the launcher is not
     * registered.
     */
    private fun startLogin() {
        activityLauncher?.launch(
            LoginActivity.createIntent(
                context = requireActivity(),
                dataUri = arguments?.getParcelable<Uri>("extraUri"),
                redirectToActivity = true
            )
        )
    }

    /**
     * Controls are restored first, whatever the outcome. A null response is treated as a
     * connection failure and tracked as an error. Returned promo details take precedence over the
     * message: success=false, promo=null and message "expired" shows a one-button dialog, while
     * any non-null promo opens the details screen instead.
     */
    private fun handleActivatePromoResponse(response: ActivatePromoCodeResponse?) {
        ViewUtils.visible(binding.codeActivateButton)
        ViewUtils.invisible(binding.activatingProgress)
        binding.etCode.isEnabled = true

        if (response != null) {
            if (response.success) {
                // Analytics events are labelled with the host activity's simple class name.
                val className = requireActivity().javaClass.simpleName
                promoCodeAnalytics.trackPromoOk(className)
                binding.etCode.setText("")
            }

            val details = response.promo
            if (details != null) {
                PremiumDetailsActivity.start(requireActivity(), details, null)
            } else {
                val msg = response.message
                if (!msg.isNullOrBlank()) {
                    showMessageDialog(
                        msg,
                        true,
                        getString(R.string.Ok),
                        "",
                        "",
                        1
                    )
                }
            }
        } else {
            showSnackbar(getString(R.string.ConnectionErrorMsg), Snackbar.LENGTH_SHORT)
            val className = requireActivity().javaClass.simpleName
            promoCodeAnalytics.trackPromoError(className)
        }
    }

    /**
     * Shows the promo content and hides the bonus list. A null response or a blank code hides the
     * own-code panel and shows the error snackbar, and the panel becomes visible only after its
     * fields and share callback are set.
     */
    private fun handleSharePromoResponse(response: SharePromoResponse?) {
        ViewUtils.visible(binding.promoContent)
        ViewUtils.gone(binding.bonusesList)

        val promoCode = response?.code
        if (response == null || promoCode.isNullOrBlank()) {
            ViewUtils.gone(binding.mypromoPanel)
            showSnackbar(getString(R.string.ConnectionErrorMsg), Snackbar.LENGTH_SHORT)
            return
        }

        binding.mypromoInfo.setText(
            ThreadUtils.createSpannable(requireContext(), response.description, 20),
            TextView.BufferType.SPANNABLE
        )
        // screen readers get the app name instead of the inline placeholder
        binding.mypromoInfo.contentDescription = binding.mypromoInfo.text.toString()
            .replace("#maximpremrub#", getString(R.string.app_name))
        binding.mypromoCode.text = response.code
        // The callback captures this response, so each new emission replaces it and shares the
        // latest shareText. A null chooser title leaves the system default.
        binding.mypromoShare.setCallbacks(object : TextAccentButton.ButtonCallbacks {
            override fun onClick(index: Int) {
                val shareIntent = Intent().apply {
                    action = Intent.ACTION_SEND
                    type = "text/plain"
                    putExtra(Intent.EXTRA_TEXT, response.shareText)
                }
                startActivity(Intent.createChooser(shareIntent, null))
            }
        })

        ViewUtils.visible(binding.mypromoPanel)
    }

    /**
     * Switches to the bonus list and hides the own-code content. A null list keeps the adapter's
     * previous items, and the adapter is null until initViews runs.
     */
    private fun handlePromoList(promoList: List<SharePromoResponseEx>?) {
        ViewUtils.visible(binding.promoContent)
        ViewUtils.visible(binding.bonusesList)
        ViewUtils.gone(binding.mypromoContent)
        promoList?.let { adapter?.setPremiumList(it) }
    }

    /**
     * The result itself is ignored; display re-reads the authorized value to update the button
     * after login.
     */
    private fun onLoginResult(result: ActivityResult) {
        display()
    }

    /**
     * Skips all work once the view is no longer active. Unauthorized hides the code field and
     * relabels the button for login; authorized does the reverse. The click handler uses the same
     * check, so label and action agree.
     */
    override fun display() {
        super.display()
        if (!isViewActive()) {
            return
        }

        val bAuthorized = BooleanUtils.orFalse(viewModel.authorized().value)
        if (!bAuthorized) {
            ViewUtils.gone(binding.tilCode)
            ViewUtils.visible(binding.tvAuthTitle)
            binding.tvAuthTitle.text = getString(R.string.promo_auth_text)
            binding.codeActivateButton.setButtonText(0, getString(R.string.do_auth))
            binding.codeActivateButton.contentDescription = getString(R.string.do_auth)
        } else {
            ViewUtils.visible(binding.tilCode)
            ViewUtils.gone(binding.tvAuthTitle)
            binding.codeActivateButton.setButtonText(0, getString(R.string.Activate))
            binding.codeActivateButton.contentDescription = getString(R.string.Activate)
        }
    }

    /**
     * Raises the snackbar by 48 dp through a negative translationY.
     */
    override fun makeSnackbar(message: String, length: Int): Snackbar {
        val snackbar = super.makeSnackbar(message, length)
        snackbar?.let {
            it.view.translationY = DimensionUtils.dpToPx(it.context, 48) * -1.0f
        }
        return snackbar
    }

    /**
     * super<TextInputListener> picks the interface's implementation explicitly, as Kotlin requires
     * when more than one supertype offers the member.
     */
    override fun onInputChanged(old: String?) {
        super<TextInputListener>.onInputChanged(old)
    }

    override fun onInputSubmitted(text: String?) {
        super<TextInputListener>.onInputSubmitted(text)
    }

    /**
     * The coroutine may run later, so the view is checked again before every adapter row is
     * rebound.
     */
    override fun onInputCleared() {
        launch {
            if (isViewActive()) {
                adapter?.notifyDataSetChanged()
            }
        }
    }

    override fun initViews() {
        super.initViews()
        // In edge-to-edge mode the status bar height is added to the app bar's current top margin
        // each time it is reported.
        if (authPresenter.isEdgeToEdge()) {
            // shift the content below the status bar once its height is known
            ThreadUtils.observeStatusBarHeight(requireContext(), binding.root) { spaceHeight ->
                val params = binding.appBar.layoutParams as? ViewGroup.MarginLayoutParams
                ViewUtils.setTopMargin(binding.appBar, (params?.topMargin ?: 0) + spaceHeight)
            }
        }

        val hideToolbar = arguments?.getBoolean("extraHideToolbar", false) == true
        if (hideToolbar) {
            ViewUtils.gone(binding.toolBar)
        } else {
            ViewUtils.visible(binding.toolBar)
            binding.toolBar.setTitle(R.string.premium_program)
            ViewUtils.setupToolbar(binding.toolBar, requireContext())
            binding.toolBar.setNavigationContentDescription(R.string.back)
            binding.toolBar.setNavigationOnClickListener {
                listener?.onCloseRequested()
            }

            // Applies the regular font to TextView children of the toolbar, such as its title.
            val childCount = binding.toolBar.childCount
            for (i in 0..childCount) {
                val child = binding.toolBar.getChildAt(i)
                if (child is TextView) {
                    FontManager.setRegular(child)
                }
            }
        }

        // Holds binding.bonusesList, which gets a vertical linear layout and two 8 dp item
        // decorations.
        val bonusItemDecorations = binding.bonusesList
        bonusItemDecorations.layoutManager = LinearLayoutManager(requireContext())
        bonusItemDecorations.addItemDecoration(
            PaddingItemDecoration(
                0,
                DimensionUtils.dpToPx(requireContext(), 8),
                DimensionUtils.dpToPx(requireContext(), 8)
            )
        )
        bonusItemDecorations.addItemDecoration(
            SpaceItemDecoration(
                DimensionUtils.dpToPx(
                    requireContext(),
                    8
                )
            )
        )

        // Tapping a bonus opens its details and passes the tapped view along as the transition
        // source.
        adapter = PremiumAdapter(requireContext(), object : PremiumAdapter.PremiumItemListener {
            override fun onItemClicked(item: SharePromoResponseEx, transitionView: View) {
                PremiumDetailsActivity.start(requireActivity(), item, transitionView)
            }
        })
        bonusItemDecorations.adapter = adapter

        // Appends to the existing filters instead of replacing them, so any filters from the
        // layout still apply and typed letters become uppercase.
        binding.etCode.filters = binding.etCode.filters + InputFilter.AllCaps()

        FontManager.applyFontsToViews(
            *arrayOf(
                binding.tvAuthTitle,
                binding.tilCode,
                binding.etCode,
                binding.codeActivateButton
            )
        )

        FontManager.applyFontsRecursively(
            *arrayOf(
                binding.mypromoInfo,
                binding.mypromoCode,
                binding.mypromoShare,
                binding.mypromoLabel
            )
        )
    }

    override fun setViewListeners() {
        super.setViewListeners()

        // Tracks the promo screen event each time the field goes from blank to non-blank.
        // previousText starts empty, so the first typed character counts, and clearing the field
        // and typing again counts again. Text set by the promoCode observer also triggers it.
        binding.etCode.addTextChangedListener(object : AbsTextWatcher() {
            private var previousText: String? = ""

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if (previousText.isNullOrBlank() && count > 0) {
                    val className = requireActivity().javaClass.simpleName
                    promoCodeAnalytics.trackPromoScreen(className)
                }
                previousText = s?.toString()
            }
        })

        // Soft keyboards may send a null event. Acting only on null or ACTION_DOWN while still
        // consuming ACTION_UP means one press submits once.
        binding.etCode.setOnEditorActionListener { _, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_SEND) {
                if (event == null || event.action == KeyEvent.ACTION_DOWN) {
                    applyPromoCode()
                }
                return@setOnEditorActionListener true
            }
            false
        }

        // Hardware Enter submits on key down only; both down and up are consumed, so the key does
        // nothing else in the field.
        binding.etCode.setOnKeyListener { _, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_NUMPAD_ENTER) {
                if (event.action == KeyEvent.ACTION_DOWN) {
                    applyPromoCode()
                }
                return@setOnKeyListener true
            }
            false
        }

        binding.codeActivateButton.setCallbacks(object : TextAccentButton.ButtonCallbacks {
            override fun onClick(index: Int) {
                // Authorized users activate the typed code; others are sent to login, and that tap
                // is tracked.
                val bAuthorized = BooleanUtils.orFalse(viewModel.authorized().value)
                if (bAuthorized) {
                    applyPromoCode()
                } else {
                    promoCodeAnalytics.trackPromoLogin()
                    startLogin()
                }
            }
        })
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)

        if (context is Listener) {
            listener = context
        }

        // Login's result goes to onLoginResult, which refreshes the authorized-dependent views.
        activityLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            onLoginResult(it)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Not attached to the container here; the fragment manager adds the returned root itself.
        binding = FragmentPremiumProgramBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDetach() {
        super.onDetach()

        activityLauncher?.unregister()
    }

    /**
     * The fragment is registered with pictureCache only between onStart and onStop, and the data
     * is refreshed each time it starts.
     */
    override fun onStart() {
        super.onStart()

        pictureCache.addListener(this)
        viewModel.refresh()
    }

    override fun onStop() {
        super.onStop()

        pictureCache.removeListener(this)
    }

    /**
     * Views and listeners are set up before observing because LiveData delivers its current value
     * on observe, so handlers can run at once and need the adapter and binding ready; load comes
     * last.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        promoCodeAnalytics.trackPromoOpen()

        initViews()
        setViewListeners()

        viewModel.authorized().observe(viewLifecycleOwner) {
            display()
        }

        viewModel.loading().observe(viewLifecycleOwner) {
            if (it) {
                binding.loader.loader.show()
            } else {
                binding.loader.loader.hide()
            }
        }

        // Setting this text also fires the text watcher, which may track the screen event.
        viewModel.promoCode().observe(viewLifecycleOwner) {
            binding.etCode.setText(it)
        }

        viewModel.sharePromo().observe(viewLifecycleOwner) {
            handleSharePromoResponse(it)
        }

        viewModel.promoList().observe(viewLifecycleOwner) {
            handlePromoList(it)
        }

        viewModel.activateResult().observe(viewLifecycleOwner) {
            handleActivatePromoResponse(it)
        }

        // Each emission launches login, the same path as tapping the button while signed out.
        viewModel.loginRequest().observe(viewLifecycleOwner) {
            startLogin()
        }

        viewModel.closeRequest().observe(viewLifecycleOwner) {
            isFlagSet()
        }

        // Loads with the "extraUri" argument, which is null when the caller did not set it.
        viewModel.load(requireContext(), arguments?.getParcelable<Uri>("extraUri"))
    }
}
