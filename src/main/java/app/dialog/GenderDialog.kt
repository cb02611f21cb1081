/*
 * Shows a bottom sheet with two radio options, pre-checks one of them from a key passed in the
 * arguments, and reports the tapped key through GenderCallbacks before closing itself. newInstance
 * stores the callbacks on the instance and the key in the arguments. onCreateView reads the key
 * and wires up the radio group, and onViewCreated then hooks into the BottomSheetBehavior of the
 * view's parent. A tap, a drag to hidden and a failed setup all close the sheet through
 * dismissAllowingStateLoss. onDismiss forwards each close to the callbacks until onDetach clears
 * them.
 */
package app.dialog

import android.annotation.SuppressLint
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import app.binding.GenderPanelBinding
import app.ui.FontManager
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.priravik.base.R

class GenderDialog : BottomSheetDialogFragment() {
    companion object {
        fun newInstance(
            selectedGenderKey: String?,
            callbacks: GenderCallbacks
        ): GenderDialog {
            // Callbacks are held only in a field, not in the arguments, so only the instance built
            // here carries them; the key goes into the arguments so onCreateView can read it back.
            return GenderDialog().apply {
                this.callbacks = callbacks
                arguments = bundleOf(
                    EXTRA_SELECTED_GENDER_KEY to selectedGenderKey,
                )
            }
        }

        private const val EXTRA_SELECTED_GENDER_KEY = "extraSelectedGenderKey"
    }

    interface GenderCallbacks {
        fun onGenderSelected(genderCode: String)
        fun onDismiss()
    }

    private var callbacks: GenderCallbacks? = null

    private lateinit var binding: GenderPanelBinding

    private var behavior: BottomSheetBehavior<View>? = null

    /**
     * Closes the fragment once the user drags the sheet fully hidden; setupBehavior registers this
     * callback and onDestroy removes it.
     */
    private val bottomSheetCallback = object : BottomSheetBehavior.BottomSheetCallback() {
        @SuppressLint("SwitchIntDef")
        override fun onStateChanged(bottomSheet: View, newState: Int) {
            when (newState) {
                BottomSheetBehavior.STATE_HIDDEN -> {
                    dismissAllowingStateLoss()
                }
            }
        }

        override fun onSlide(bottomSheet: View, slideOffset: Float) = Unit
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The style has to be set in onCreate, before the dialog is created, for the custom sheet
        // theme to apply.
        setStyle(STYLE_NORMAL, R.style.CustomBottomSheetDialogTheme)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        binding = GenderPanelBinding.inflate(inflater, container, false)

        binding.header.tvTitle.setText(R.string.specify_gender)
        binding.rbFemale.secondRadio.setText(R.string.female)
        binding.rbMale.secondRadio.setText(R.string.male)
        // Gender keys: "0" is male, "1" is female
        when (arguments?.getString(EXTRA_SELECTED_GENDER_KEY)) {
            "0" -> {
                binding.rbFemale.secondRadio.isChecked = false
                binding.rbMale.secondRadio.isChecked = true
            }
            "1" -> {
                binding.rbFemale.secondRadio.isChecked = true
                binding.rbMale.secondRadio.isChecked = false
            }
            else -> {
                // A null key or any other string, such as "2", leaves both options unchecked.
                binding.rbFemale.secondRadio.isChecked = false
                binding.rbMale.secondRadio.isChecked = false
            }
        }

        // The pre-check above happens before this listener is attached, so it never reports a
        // selection. A tap on female reports "1" and a tap on male reports "0", and either one
        // closes the sheet at once; any other checkedId, such as -1 from a cleared group, is
        // ignored.
        binding.rgGenders.setOnCheckedChangeListener { _, checkedId ->
            when (checkedId) {
                binding.rbFemale.secondRadio.id -> {
                    callbacks?.onGenderSelected("1")
                    dismissAllowingStateLoss()
                }
                binding.rbMale.secondRadio.id -> {
                    callbacks?.onGenderSelected("0")
                    dismissAllowingStateLoss()
                }
            }
        }

        FontManager.setMedium(binding.header.tvTitle)
        FontManager.setRegular(binding.rbMale.secondRadio, binding.rbFemale.secondRadio)

        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // If the root's parent is null or carries no BottomSheetBehavior, setupBehavior throws,
        // and its catch prints the trace and dismisses the sheet straight away.
        setupBehavior()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Unregisters the state callback so the behavior stops calling into this destroyed
        // fragment.
        behavior?.removeBottomSheetCallback(bottomSheetCallback)
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // Runs on every close, including one that follows a tap, so after a selection a caller
        // gets onGenderSelected and then onDismiss.
        callbacks?.onDismiss()
    }

    override fun onDetach() {
        super.onDetach()
        // Once the reference is dropped, later events reach no caller.
        callbacks = null
    }

    private fun setupBehavior() {
        try {
            behavior = BottomSheetBehavior.from(binding.root.parent.let { it as View }).apply {
                isHideable = true
                skipCollapsed = true
                isFitToContents = true
                addBottomSheetCallback(bottomSheetCallback)
            }
            // Expansion waits 200 ms and then checks isViewAlive, so a sheet that is closed or
            // torn down during the delay is left alone.
            binding.root.postDelayed({
                if (isViewAlive()) {
                    behavior?.state = BottomSheetBehavior.STATE_EXPANDED
                }
            }, 200)
        } catch (e: Throwable) {
            e.printStackTrace()
            dismissAllowingStateLoss()
        }
    }

    /** The sheet still has its view: added and not yet torn down. */
    private fun isViewAlive() = isAdded && view != null
}
