/*
 * Collects a name and surname for creating a wallet, sends them to the view model on submit and
 * navigates onward with its result. onViewCreated wires the inputs and switches, then observes the
 * view model's LiveData so text, errors, loader, form state, results and messages flow back into
 * the binding. Submit is gated twice: the button is enabled only after the privacy switch's fade
 * ends checked, and the click handler checks the switch again. The activity, when it is a
 * SeekControl, gets a bold title and a progress value taken from the scroll position between
 * onResume and onPause.
 */
package com.priravik.priravik.feature.kaspro

import app.analytics.KasproAnalytics
import android.content.Context
import app.di.BaseApplication
import app.dialog.BaseSnackFragment
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.CompoundButton
import androidx.core.widget.doAfterTextChanged
import androidx.fragment.app.viewModels
import androidx.lifecycle.distinctUntilChanged
import androidx.navigation.fragment.findNavController
import com.google.android.material.snackbar.Snackbar
import com.priravik.base.R
import com.priravik.priravik.feature.main.FlagHolder
import com.priravik.priravik.ui.widgets.TextAccentButton
import com.priravik.tools.StringExtension
import ui.SeekControl
import app.binding.FragmentCreateKasproPersonalInfoBinding
import app.extensions.hide
import app.extensions.navigateSafe
import app.extensions.setVisible
import app.extensions.show
import app.ui.FontManager
import keyboard.KeyboardUtils
import ui.controls.ErrorLinkMovementMethod
import utils.AccessibilityUtils
import utils.SnackbarFactory
import utils.resolveColor

/**
 * Part of a larger class; the flag holder answer is a fixed true.
 */
class CreateKasproPersonalInfoFragment : BaseSnackFragment(), FlagHolder {

    private val scrollListener = ViewTreeObserver.OnScrollChangedListener { onScrollChanged() }

    private val viewModel: CreateKasproPersonalInfoViewModel by viewModels()
    private lateinit var binding: FragmentCreateKasproPersonalInfoBinding

    /**
     * Set in onAttach from the application's dependency graph, so it is ready before any view or
     * click can use it.
     */
    protected lateinit var analytics: KasproAnalytics

    override fun isFlagSet(): Boolean = true

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The cast throws if the application is not a BaseApplication.
        analytics = (requireActivity().application as BaseApplication).graph.kasproAnalytics
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The binding is created here and read by every later callback, so none of them may run
        // before onCreateView.
        binding = FragmentCreateKasproPersonalInfoBinding.inflate(inflater, container, false)
        return binding.apply {
            with(FontManager) {
                applyFontsToViews(
                    infoText,
                    phoneLayout,
                    phoneInput,
                    phoneInfoText,
                    nameLayout,
                    nameInput,
                    surnameLayout,
                    surnameInput,
                    noSurnameText,
                    privacyPolicyText
                )
            }
        }.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        (requireActivity() as? SeekControl)?.run {
            // Wraps the string resource in bold tags and parses it as HTML before handing it to
            // the activity.
            val title = StringExtension.fromHtml("<b>" + getString(R.string.MaximKasproWallet) + "</b>")
            setText(title)
        }

        with(binding) {
            // The loader is shown at once with auto start off; afterwards only the progress
            // observer changes its visibility.
            loader.progressBar.run {
                setLoaderBackgroundColor(requireContext().resolveColor(R.attr.BackgroundWindowColor))
                setAutoStart(false)
                show()
            }

            // A checked switch hides the surname field.
            noSurnameSwitch.setOnCheckedChangeListener { compoundButton, isChecked ->
                onConsentChanged(compoundButton, isChecked)
            }

            // Link handling on the policy text is installed only when accessibility is on;
            // otherwise the text keeps its default movement method.
            if (AccessibilityUtils.isAccessibilityEnabled(requireContext())) {
                privacyPolicyText.movementMethod = ErrorLinkMovementMethod.getInstance()
            }

            privacyPolicySwitch.setOnCheckedChangeListener { compoundButton, isChecked ->
                animateSubmitButton(compoundButton, isChecked)
            }

            // Error icons are removed, and any edit clears the field's error, which the error
            // observers set again only on the next validation.
            nameLayout.setErrorIconDrawable(null)
            binding.nameInput.doAfterTextChanged {
                binding.nameLayout.isErrorEnabled = false
            }

            surnameLayout.setErrorIconDrawable(null)
            binding.surnameInput.doAfterTextChanged {
                binding.surnameLayout.isErrorEnabled = false
            }

            // Disabled until the privacy switch is checked and its fade-in animation completes.
            nextButton.isEnabled = false
            nextButton.setCallbacks(object : TextAccentButton.ButtonCallbacks {
                override fun onClick(requestId: Int) {
                    // Tracked on every click, even when the switch is off and no registration
                    // follows.
                    analytics.trackRegister()
                    if (binding.privacyPolicySwitch.isChecked) {
                        viewModel.register(
                            context = requireContext(),
                            name = binding.nameInput.text.toString(),
                            surname = binding.surnameInput.text.toString(),
                            noSurname = binding.noSurnameSwitch.isChecked
                        )
                    }
                }
            })
        }

        with(viewModel) {
            // distinctUntilChanged stops a repeated value from calling setText again, which would
            // fire doAfterTextChanged and clear an error just shown.
            patronymicText.distinctUntilChanged().observe(viewLifecycleOwner) {
                setPatronymicText(it)
            }

            nameText.distinctUntilChanged().observe(viewLifecycleOwner) {
                setNameText(it)
            }
            nameError.observe(viewLifecycleOwner) { error ->
                binding.nameLayout.isErrorEnabled = error
                // True shows the required-field message; false removes it and turns the error
                // state off.
                binding.nameLayout.error = if (error) getString(R.string.RequiredField) else null
            }

            surnameText.distinctUntilChanged().observe(viewLifecycleOwner) {
                setSurnameText(it)
            }

            surnameError.observe(viewLifecycleOwner) { error ->
                binding.surnameLayout.isErrorEnabled = error
                binding.surnameLayout.error = if (error) getString(R.string.RequiredField) else null
            }

            description.distinctUntilChanged().observe(viewLifecycleOwner) { text ->
                setDescription(text)
            }

            progress.observe(viewLifecycleOwner) { visible ->
                binding.loader.progressBar.setVisible(visible)
            }

            formEnabled.observe(viewLifecycleOwner) { isEnabled ->
                with(binding) {
                    // Inputs follow the inverse of the value: false enables them at full opacity
                    // and shows the button; true disables them at half opacity, hides the button
                    // and shows the overlay.
                    nameInput.isEnabled = isEnabled.not()
                    surnameInput.isEnabled = isEnabled.not()
                    noSurnameSwitch.isEnabled = isEnabled.not()
                    privacyPolicyText.isEnabled = isEnabled.not()
                    privacyPolicySwitch.isEnabled = isEnabled.not()
                    if (isEnabled.not()) {
                        nameInput.alpha = 1f
                        surnameInput.alpha = 1f
                        noSurnameLayout.alpha = 1f
                        privacyPolicyLayout.alpha = 1f
                        nextButton.show()
                    } else {
                        nameInput.alpha = 0.5f
                        surnameInput.alpha = 0.5f
                        noSurnameLayout.alpha = 0.5f
                        privacyPolicyLayout.alpha = 0.5f
                        nextButton.hide()
                    }

                    formOverlay.setVisible(isEnabled)
                }
            }

            // The three parts of the result are passed in order as the navigation action's
            // arguments.
            result.observe(viewLifecycleOwner) { result ->
                this@CreateKasproPersonalInfoFragment.findNavController().navigateSafe(
                    CreateKasproPersonalInfoFragmentDirections.actionNext(
                        result.first,
                        result.second,
                        result.third
                    )
                )
            }

            errorMessage.observe(viewLifecycleOwner) { message ->
                showMessage(message)
            }

            // Called after every observer is registered, so values it emits reach the views.
            start(requireContext())
        }
    }

    private fun onScrollChanged() {
        // Falls back to 0 when the activity is not a SeekControl.
        val max = (activity as? SeekControl)?.getProgress() ?: 0

        // Example: max 200 and scrollY 50 give 0.25; scrollY 300 gives 1. With max 0, scrollY is
        // never below it, so 1 is used and no division by zero occurs.
        val progress = if (binding.scrollView.scrollY < max) {
            binding.scrollView.scrollY / max.toFloat()
        } else {
            1f
        }

        (activity as? SeekControl)?.setProgress(progress)
    }

    private fun setDescription(text: CharSequence?) = with(binding) {
        privacyPolicyText.text = text
    }

    private fun onConsentChanged(button: CompoundButton, isChecked: Boolean) {
        // Hides the keyboard first, since the surname field may be removed while it has focus.
        KeyboardUtils.hide(binding.scrollContainer)
        binding.surnameLayout.setVisible(isChecked.not())
    }

    /**
     * Анимация "Продолжить"
     */
    private fun animateSubmitButton(button: CompoundButton, isChecked: Boolean) {
        with(binding) {
            // Cancelling the running animation drops its end action, so a fast toggle cannot leave
            // the button enabled from an earlier state.
            nextButton.animate().cancel()
            binding.nextButton.animate()
                .alpha(if (isChecked) 1f else 0.5f)
                .setDuration(250)
                .withEndAction {
                    // The enabled state changes only when the fade finishes, so the button is not
                    // tappable while still dim.
                    setSubmitEnabled(isChecked)
                }
                .start()
        }
    }

    private fun setSubmitEnabled(show: Boolean) {
        binding.nextButton.isEnabled = show
    }

    private fun setPatronymicText(text: String?) {
        // Patronymic text from the view model is written into the phone input.
        binding.phoneInput.setText(text)
    }

    private fun setNameText(text: String?) {
        binding.nameInput.setText(text)
    }

    private fun setSurnameText(text: String?) = with(binding) {
        surnameInput.setText(text)
        // A non-empty surname unchecks the no-surname switch, which runs onConsentChanged and
        // shows the surname field again.
        if (!binding.surnameInput.text.isNullOrEmpty()) {
            binding.noSurnameSwitch.isChecked = false
        }
    }

    private fun showMessage(msg: String) {
        // Passes a duration of 0 to the base class.
        showMessage(msg, 0)
    }

    override fun showSnackbar(message: String?, duration: Int): Snackbar? {
        // Anchors the snackbar to the next button so it appears above it; if the factory returns
        // null, the base class shows it instead.
        return SnackbarFactory.create(binding.nextButton, message, duration)?.apply {
            anchorView = binding.nextButton
        } ?: super.showSnackbar(message, duration)
    }

    // The scroll listener sits on the window's observer, so it is removed while the view is still attached
    override fun onResume() {
        super.onResume()
        binding.scrollView.viewTreeObserver.addOnScrollChangedListener(scrollListener)
    }

    override fun onPause() {
        // Removed before super.onPause so the listener never outlives the resumed state.
        binding.scrollView.viewTreeObserver.removeOnScrollChangedListener(scrollListener)
        super.onPause()
    }
}
