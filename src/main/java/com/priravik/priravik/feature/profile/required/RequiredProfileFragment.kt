package com.priravik.priravik.feature.profile.required

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.setFragmentResult
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.snackbar.Snackbar
import com.priravik.base.R
import com.priravik.priravik.feature.main.FlagHolder
import com.priravik.priravik.ui.widgets.TextAccentButton
import app.dialog.BottomSheetInputDialog
import ui.SeekControl
import javax.inject.Inject
import utils.SnackbarFactory
import app.binding.FragmentRequiredProfileBinding
import app.ui.FontManager
import app.extensions.setVisible
import app.analytics.ProfileAnalytics

class RequiredProfileFragment : BaseProfileFragment(), FlagHolder {
    @Inject
    lateinit var viewModelFactory: ViewModelFactory
    @Inject
    lateinit var profileAnalytics: ProfileAnalytics

    /**
     * The factory lambda runs on first access to viewModel, so viewModelFactory must be injected
     * before then.
     */
    private val viewModelDelegate = viewModels<RequiredProfileViewModel> {
        object : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>): T =
                viewModelFactory.create(arguments) as T
        }
    }

    private val viewModel: RequiredProfileViewModel by viewModelDelegate

    private val adapter = RequiredFieldsAdapter()
    private lateinit var binding: FragmentRequiredProfileBinding

    companion object {
        fun newInstance(args: Bundle?): RequiredProfileFragment {
            val fragment = RequiredProfileFragment()
            // Arguments survive fragment recreation, so the view model factory gets the same
            // Bundle again.
            fragment.arguments = args
            return fragment
        }
    }

    override fun showSnackbar(message: String?, duration: Int): Snackbar? {
        // Anchors the snackbar to the button row so it appears above it. It falls back to the base
        // snackbar when the factory returns null.
        return SnackbarFactory.make(binding.llButtons, message, duration)?.setAnchorView(binding.llButtons)
                ?: super.showSnackbar(message, duration)
    }

    // Triggers the skip action when skipping is currently offered
    override fun isFlagSet(): Boolean {
        binding.bSkip.takeIf { it.visibility == View.VISIBLE }
            ?.performClick()
        // Always returns false, whether or not the skip click ran.
        return false
    }

    private fun onSkipClick(view: View) {
        profileAnalytics.trackPaymentOpen()
        viewModel.skip()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // binding is set only here, so showSnackbar and isFlagSet must not run before the view
        // exists.
        binding = FragmentRequiredProfileBinding.inflate(inflater, container, false)
            .apply { FontManager.setBold(titleText) }
        return binding.root
    }

    private fun updateLoadingState(loading: Boolean) {
        // INVISIBLE rather than GONE keeps the space, so buttons and progress swap without
        // shifting the layout.
        binding.llButtons.visibility = if (loading) View.INVISIBLE else View.VISIBLE
        binding.pbLoading.visibility = if (loading) View.VISIBLE else View.INVISIBLE
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        binding.itemsList.layoutManager = LinearLayoutManager(requireContext())
        binding.itemsList.adapter = adapter
        // Reports how far the list is scrolled, relative to the host's offset, back to the host activity
        binding.itemsList.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                val offset = binding.itemsList.computeVerticalScrollOffset()
                val maxOffset = (activity as? SeekControl)?.getProgress() ?: 0
                // Gives the fraction of the host's offset scrolled so far, capped at 1, e.g. 50 of
                // 200 gives 0.25. If the host gives no offset (0), any offset of 0 or more gives
                // 1, so it never divides by zero.
                val offsetF = if (offset < maxOffset) offset / maxOffset.toFloat() else 1f
                (activity as? SeekControl)?.setProgress(offsetF)
            }
        })

        binding.continueButton.setCallbacks(object : TextAccentButton.ButtonCallbacks {
            override fun onClick(tag: Int) {
                profileAnalytics.trackAddressOpen()
                viewModel.submit(requireContext())
            }
        })
        binding.bSkip.setOnClickListener {
            onSkipClick(it)
        }
        FontManager.setRegular(binding.bSkip)

        viewModel.fields.observe(viewLifecycleOwner, Observer {
            adapter.submitItems(it) { field ->
                profileAnalytics.trackProfileField(field.type?.name)
                viewModel.selectField(field)
            }
        })

        viewModel.loading.observe(viewLifecycleOwner, Observer {
            binding.bSkip.setVisible(it)
            (activity as? SeekControl)?.setEnabled(it)
        })

        viewModel.saving.observe(viewLifecycleOwner, Observer {
            updateLoadingState(it)
        })

        viewModel.errors.observe(viewLifecycleOwner, Observer {
            showMessage(it, 0)
        })

        viewModel.navigationEvents.observe(viewLifecycleOwner, Observer {
            // The parent must listen under this same key, which is also the Bundle key.
            setFragmentResult("EXTRA_RESULT", Bundle().apply {
                putString("EXTRA_RESULT", it.resultValue)
            })
        })

        viewModel.validationStates.observe(viewLifecycleOwner, Observer {
            BottomSheetInputDialog.newInstance(
                    title = it.field?.label,
                    hint = it.field?.hint,
                    singleLine = true,
                    validators = it.inputMasks,
                    cancelable = true,
                    positiveText = getString(R.string.Ok),
                    listener = object : BottomSheetInputDialog.Callbacks {

                        override fun onConfirmed(inputResult: String) {
                            profileAnalytics.trackProfileChange(it.field?.type?.name, inputResult)
                            viewModel.updateField(it.field?.type, inputResult)
                        }

                        // Clears the row selection however the dialog closes, confirmed or not.
                        override fun onDismiss() {
                            adapter.clearSelection()
                        }

                    }).show(childFragmentManager, "fragment_dialog")
        })
    }

}
