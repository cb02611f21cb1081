/*
 * Bottom sheet that shows a wallet id passed as an argument and copies it to the clipboard on tap.
 * onCreate inflates and fills the content view. setupDialog runs after onCreate, attaches that
 * view to the dialog and configures the BottomSheetBehavior of the view's parent. The sheet can be
 * hidden and skips the collapsed state. Reaching STATE_HIDDEN dismisses the fragment, and a
 * delayed post expands the sheet once setup is done.
 */
package com.priravik.priravik.feature.kaspro

import android.app.Dialog
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.priravik.base.R
import ui.controls.ToastHelper
import app.dialog.CoroutineBottomSheetFragment
import app.ui.FontManager

class WalletInfoDialog : CoroutineBottomSheetFragment() {

    companion object {
        fun newInstance(walletId: String?) = WalletInfoDialog().apply {
            arguments = Bundle().apply {
                putString("extraWalletId", walletId)
            }
        }
    }

    private var behavior: BottomSheetBehavior<View>? = null

    /**
     * Set in onCreate; setupDialog and copyWalletId both read it and rely on onCreate having run
     * first.
     */
    private lateinit var contentView: View

    private val bottomSheetCallback = object : BottomSheetBehavior.BottomSheetCallback() {
        override fun onSlide(bottomSheet: View, slideOffset: Float) = Unit

        override fun onStateChanged(bottomSheet: View, newState: Int) {
            if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                dismissAllowingStateLoss()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, R.style.CustomBottomSheetDialogTheme)

        contentView = View.inflate(context, R.layout.fragment_kaspro_wallet_info, null)
        contentView.findViewById<TextView>(R.id.tvId)?.text = arguments?.getString("extraWalletId")
        contentView.findViewById<View>(R.id.ivCopy)?.setOnClickListener { copyWalletId() }

        FontManager.setRegular(
            contentView.findViewById(R.id.tvTitle),
            contentView.findViewById(R.id.tvIdLabel),
            contentView.findViewById(R.id.tvId)
        )
    }

    override fun setupDialog(dialog: Dialog, style: Int) {
        super.setupDialog(dialog, style)
        try {
            dialog.setContentView(contentView)

            // setContentView places the content view in the sheet container, and that parent is
            // what BottomSheetBehavior.from needs. If the parent is null or has no such behavior,
            // the exception goes to the catch, which dismisses the sheet.
            behavior = (contentView.parent as View).let { parent ->
                BottomSheetBehavior.from(parent).apply {
                    isHideable = true
                    skipCollapsed = true
                    isFitToContents = true
                    addBottomSheetCallback(bottomSheetCallback)
                }
            }

            // The sheet is expanded 200 ms later, after layout. expandSheet checks isAlive before
            // setting the state, since the fragment may be gone by then.
            contentView.postDelayed({ expandSheet() }, 200)
        } catch (e: Throwable) {
            dismissAllowingStateLoss()
        }
    }

    private fun expandSheet() {
        if (isAlive()) {
            behavior?.state = BottomSheetBehavior.STATE_EXPANDED
        }
    }

    private fun copyWalletId() {
        val text = contentView.findViewById<TextView>(R.id.tvId).text
        // An empty or missing id copies nothing. The toast appears only when a ClipboardManager is
        // returned.
        if (!text.isNullOrEmpty()) {
            (requireContext().getSystemService(Context.CLIPBOARD_SERVICE) as? ClipboardManager)?.run {
                setPrimaryClip(ClipData.newPlainText("text", text))
                ToastHelper.showToast(requireContext(), getString(R.string.copied_text), false)
            }
        }
    }

}
