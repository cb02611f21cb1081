/*
 * Runs the code-confirmation step. The user types a code into a fixed-length input, the check
 * button unlocks only once every cell is filled, and the code goes to the view model for checking.
 * The view model's LiveData drive the loader, the field and button states, the hint text, the
 * resend timer and errors. A positive result with a payload starts the onboarding activity through
 * a launcher registered in onAttach; its result code is passed on to the host activity, which is
 * then finished, and every other outcome finishes the host as cancelled. While the fragment is
 * resumed, scrolling feeds a progress fraction to the host's SeekControl.
 */
package com.priravik.priravik.feature.kaspro

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.viewModels
import androidx.lifecycle.distinctUntilChanged
import androidx.navigation.fragment.navArgs
import com.google.android.material.snackbar.Snackbar
import com.priravik.base.R
import app.extensions.hideKeyboard
import app.extensions.showKeyboard
import com.priravik.priravik.feature.main.FlagHolder
import com.priravik.priravik.feature.onboarding.OnboardingActivity
import com.priravik.priravik.feature.onboarding.OnboardingResult
import com.priravik.priravik.struct.OnboardingConfig
import com.priravik.priravik.ui.widgets.TextAccentButton
import app.analytics.KasproAnalytics
import app.di.BaseApplication
import app.dialog.BaseSnackFragment
import app.binding.CreateKasproConfirmCodeBinding
import app.ui.FontManager
import ui.SeekControl
import utils.SnackbarFactory
import utils.ThreadUtils
import utils.resolveColor
import app.extensions.hide
import app.extensions.setVisibleAnimated
import app.extensions.show

class CreateKasproConfirmCodeFragment : BaseSnackFragment(), FlagHolder {

    private val navArgs by navArgs<CreateKasproConfirmCodeArgs>()
    private val viewModel by viewModels<CreateKasproConfirmCodeViewModel>()
    /**
     * Taken from the application graph in onAttach, so it can be read only after the fragment is
     * attached.
     */
    protected lateinit var analytics: KasproAnalytics
    private lateinit var binding: CreateKasproConfirmCodeBinding
    /**
     * Null before onAttach; while it is null, the success branch of the result observer launches
     * nothing.
     */
    private var resultLauncher: ActivityResultLauncher<Intent>? = null
    /**
     * Kept in a field so the same instance can be added in onResume and removed in onPause.
     */
    private val scrollListener = ViewTreeObserver.OnScrollChangedListener { updateToolbarScroll() }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        analytics = (requireActivity().application as BaseApplication).graph.kasproAnalytics
        // Activity-result launchers must be registered before the fragment is created, which
        // onAttach satisfies; the launcher is unregistered again in onDetach.
        resultLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            handleActivityResult(it)
        }
    }

    override fun onDetach() {
        super.onDetach()
        resultLauncher?.unregister()
    }

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        binding = CreateKasproConfirmCodeBinding.inflate(inflater, container, false)

        FontManager.setRegular(
                binding.info,
                binding.codeInput,
                binding.codeHint,
                binding.resendCodeTimer,
                binding.resendButton
        )

        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        (requireActivity() as? SeekControl)?.setText("")

        binding.loaderView.progressBar.apply {
            setLoaderBackgroundColor(
                    requireContext().resolveColor(R.attr.BackgroundWindowColor)
            )
            // Shown at once without animation; the loading observer then shows or hides it with
            // animation.
            setAnimated(false)
            show()
        }

        binding.codeInput.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(
                    s: CharSequence?,
                    start: Int,
                    count: Int,
                    after: Int
            ) = Unit

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit

            override fun afterTextChanged(s: Editable?) {
                // The button unlocks only when the length equals the input's cell count. With 6
                // cells, "12345" leaves it disabled at half alpha, and "123456" enables it, fades
                // it to full alpha and closes the keyboard.
                if (s.toString().length == binding.codeInput.itemCount) {
                    binding.checkCodeButton.isEnabled = true
                    // Cancelling first stops a running fade from finishing after the new one
                    // starts and leaving the wrong alpha.
                    binding.checkCodeButton.animate().cancel()
                    binding.checkCodeButton.animate()
                            .alpha(1f)
                            .setDuration(250L)
                            .start()
                    hideKeyboard(binding.codeInput)
                } else {
                    binding.checkCodeButton.isEnabled = false
                    binding.checkCodeButton.animate().cancel()
                    binding.checkCodeButton.animate()
                            .alpha(0.5f)
                            .setDuration(250L)
                            .start()
                }
            }

        })
        // The touch handler returns true and so consumes the touch, which skips the field's own
        // touch handling; focus and the keyboard are forced instead.
        binding.codeInput.setOnTouchListener(::onCodeTouch)
        binding.codeInput.setOnEditorActionListener(::onCodeEditorAction)
        binding.resendButton.setOnClickListener(::onClearClick)

        // Starts disabled; afterTextChanged turns it on and off as the text length changes.
        binding.checkCodeButton.isEnabled = false
        binding.checkCodeButton.setCallbacks(object : TextAccentButton.ButtonCallbacks {
            override fun onClick(v: Int) {
                analytics.trackSend()
                binding.checkCodeButton.hide()
                // The button hides before the check starts; the input state observer shows it
                // again when it emits false.
                viewModel.checkCode(requireContext(), binding.codeInput.text?.toString())
            }
        })

        viewModel.loading.observe(viewLifecycleOwner) {
            binding.loaderView.progressBar.setVisibleAnimated(it)
        }
        // A true value disables the field and both buttons, hides the check button and shows the
        // check loader; false reverses all of it.
        viewModel.inputEnabled.observe(viewLifecycleOwner) {
            binding.codeInput.isEnabled = !it
            binding.resendButton.isEnabled = !it
            binding.checkCodeButton.isEnabled = !it
            if (!it) {
                binding.checkCodeButton.show()
            } else {
                binding.checkCodeButton.hide()
            }
            binding.checkCodeLoader.setVisibleAnimated(it)
        }
        // Repeated equal hints are dropped, so the text view is not reset with the same value.
        viewModel.hintText.distinctUntilChanged().observe(viewLifecycleOwner) {
            setHintText(it)
        }

        viewModel.resendVisible.observe(viewLifecycleOwner) {
            binding.resendCodeTimer.setVisibleAnimated(it)
        }

        viewModel.resendTimer.observe(viewLifecycleOwner) {
            // Rewrites the timer label on each emitted value, passing it through
            // ThreadUtils.formatTime into the resend format string.
            binding.resendCodeTimer.text = String.format(
                    getString(R.string.ResendTimerFmt2),
                    ThreadUtils.formatTime(it.toLong())
            )
        }
        viewModel.submitVisible.observe(viewLifecycleOwner) {
            binding.resendButton.setVisibleAnimated(it)
        }

        viewModel.result.observe(viewLifecycleOwner) {
            analytics.trackSendStatus(it.first)
            val activity = requireActivity()
            when {
                // The pair's first value is the success flag, and its second carries the code
                // handed to onboarding. Success without a payload falls through to the cancel
                // branch, and analytics records the flag either way.
                it.first && it.second != null ->
                    resultLauncher?.launch(
                            OnboardingActivity.newIntent(
                                    requireContext(),
                                    it.second?.code,
                                    OnboardingConfig(true, true)
                            )
                    )
                else -> {
                    activity.setResult(Activity.RESULT_CANCELED)
                    activity.finish()
                }
            }
        }

        viewModel.error.observe(viewLifecycleOwner) {
            showMessage(it, 0)
        }

        // Runs on every view creation with the request id and token from the navigation arguments:
        // the name and surname the first step registered, which create the wallet once the code passes.
        viewModel.init(
                requireContext(),
                navArgs.requestId,
                navArgs.token,
                null
        )
    }

    // The scroll listener sits on the window's observer, so it is removed while the view is still attached
    override fun onResume() {
        super.onResume()
        binding.scrollView.viewTreeObserver.addOnScrollChangedListener(scrollListener)
    }

    override fun onPause() {
        binding.scrollView.viewTreeObserver.removeOnScrollChangedListener(scrollListener)
        super.onPause()
    }

    /**
     * Always true for this screen, whatever its state.
     */
    override fun isFlagSet(): Boolean {
        return true
    }

    override fun showSnackbar(text: String?, duration: Int): Snackbar? {
        // Anchors the snackbar to the check button so it sits above it; if the factory returns
        // null, the base class builds one instead.
        return SnackbarFactory.create(binding.checkCodeButton, text, duration)?.apply {
            setAnchorView(binding.checkCodeButton)
        } ?: run {
            super.showSnackbar(text, duration)
        }
    }

    private fun updateToolbarScroll() {
        val fullHeight = (activity as? SeekControl)?.getProgress() ?: 0
        // Converts the scroll position to a 0..1 fraction of the height the host reports. A height
        // of 200 with scrollY 50 gives 0.25, and scrollY 200 or more gives 1. A height of 0 also
        // gives 1 for any non-negative scrollY, so the division never runs on zero.
        val progress = if (binding.scrollView.scrollY < fullHeight) {
            binding.scrollView.scrollY.toFloat() / fullHeight
        } else {
            1f
        }
        (activity as? SeekControl)?.setProgress(progress)
    }


    private fun onCodeTouch(v: View, event: MotionEvent): Boolean{
        binding.codeInput.requestFocus()
        showKeyboard(binding.codeInput)
        return true
    }

    private fun onCodeEditorAction(v: TextView, actionId: Int, event: KeyEvent?): Boolean{
        // Only the Done action is consumed; other actions return false and keep their default
        // handling.
        if (actionId == EditorInfo.IME_ACTION_DONE){
            hideKeyboard(binding.codeInput)
            return true
        }
        return false
    }

    /**
     * For a non-empty cell count, clearing the text runs afterTextChanged with length 0, which
     * disables the check button before a new code is requested.
     */
    private fun onClearClick(v: View){
        binding.resendButton.hide()
        binding.codeInput.setText("")
        viewModel.resendCode()
    }

    private fun setHintText(cs: CharSequence) {
        binding.info.text = cs
    }

    private fun handleActivityResult(result: ActivityResult) {
        // Only the onboarding success code maps to RESULT_OK; any other result code finishes the
        // host as cancelled.
        when (result.resultCode) {
            OnboardingResult.Success.resultCode -> {
                requireActivity().setResult(Activity.RESULT_OK)
                requireActivity().finish()
            }
            else -> {
                requireActivity().setResult(Activity.RESULT_CANCELED)
                requireActivity().finish()
            }
        }
    }
}
