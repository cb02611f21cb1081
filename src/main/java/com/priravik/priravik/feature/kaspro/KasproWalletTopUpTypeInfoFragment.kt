/*
 * Shows the details of one top-up type. These are its name as the host toolbar title, an HTML
 * header and footer, an optional account number card with a copy button and a non-scrolling
 * instruction list. Every section hides itself when its data is null or empty. Scrolling the outer
 * scroll view turns scrollY into a 0..1 progress against the host's toolbar height and sends it
 * back through SeekControl. The scroll listener is registered only between onResume and onPause.
 */
package com.priravik.priravik.feature.kaspro

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import androidx.navigation.fragment.navArgs
import androidx.recyclerview.widget.LinearLayoutManager
import app.binding.FragmentKasproWalletTopUpTypeInfoBinding
import ui.SeekControl
import app.dialog.BaseSnackFragment
import app.extensions.hide
import app.extensions.show
import app.extensions.showIf
import ui.controls.ToastHelper as Notifier
import app.ui.FontManager
import com.priravik.base.R
import com.priravik.priravik.feature.main.FlagHolder
import com.priravik.tools.StringExtension

class KasproWalletTopUpTypeInfoFragment: BaseSnackFragment(), FlagHolder {

    private val scrollListener = ViewTreeObserver.OnScrollChangedListener { onScrollChanged() }

    private lateinit var binding: FragmentKasproWalletTopUpTypeInfoBinding

    private val args by navArgs<KasproWalletTopUpTypeInfoFragmentArgs>()

    private fun onScrollChanged() {
        // A host that is not a SeekControl gives a boundary of 0, and then no progress is sent
        // either.
        val scrollBoundary = (activity as? SeekControl)
            ?.getProgress() ?: 0

        // Example: with a boundary of 56, a scrollY of 28 gives 0.5 and a scrollY of 56 or more
        // gives 1. A boundary of 0 goes to 1f for any non-negative scrollY, so the division never
        // sees zero.
        val progress = when ((binding.scrollView.scrollY < scrollBoundary)) {
            true -> binding.scrollView.scrollY.toFloat() / scrollBoundary
            else -> 1f
        }

        (activity as? SeekControl)
            ?.setProgress(progress)
    }

    private fun onCopyAccountClicked(accountNumber: String, @Suppress("UNUSED_PARAMETER") view: View) {
        requireContext().getSystemService(Context.CLIPBOARD_SERVICE)
            ?.let { it as? ClipboardManager }
            ?.also { manager ->
                kotlin.runCatching {
                    val clip = ClipData.newPlainText(
                        "text",
                        accountNumber.replace(" ", "")
                    )
                    manager.setPrimaryClip(clip)
                    Notifier.show(
                        requireContext(),
                        getString(R.string.copied_text),
                        false
                    )
                }
            }
    }

    /**
     * Always true, so the host activity lets back presses through on this step.
     */
    override fun isFlagSet(): Boolean = true

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = FragmentKasproWalletTopUpTypeInfoBinding.inflate(inflater, container, false)
        return with(binding) {
            root
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        ((requireActivity() as? SeekControl)
            ?.setText(
                StringExtension.fromHtml(args.method.name)
            ))

        with(binding.headerText) {
            text = StringExtension.fromHtml(args.method.headerText)
            // The header is hidden when the HTML parses to empty text.
            showIf(isVisible = !text.isNullOrEmpty())
            FontManager.setBold(this)
        }

        // A null or empty accountId hides the whole card.
        args.method.accountId
            ?.takeIf { it.isNotEmpty() }
            ?.let { accountNumber ->

                binding.accountNumberCard.show()
                binding.accountNumberText.text = accountNumber
                // The button captures the displayed value with its spaces; they are stripped only
                // when copying.
                binding.accountNumberCopy.setOnClickListener { onCopyAccountClicked(accountNumber, it)  }
                FontManager.setRegular(binding.accountNumberText)

            } ?: binding.accountNumberCard.hide()

        binding.instructionsList.also {
            // Vertical scrolling is disabled so the list lays out all its rows inside the outer
            // scroll view, whose scroll drives the toolbar shadow.
            it.layoutManager = object : LinearLayoutManager(requireContext()) {
                override fun canScrollVertically(): Boolean = false
            }
            // Null or empty instructions hide the list; otherwise a new adapter is attached.
            args.method.instruction?.takeIf { it.isNotEmpty() }
                ?.let { list ->
                    it.show()
                    list
                        .let { KasproTopUpInstructionsAdapter(it) }
                        .also { adapter ->
                            it.adapter = adapter
                        }
                } ?: it.hide()
        }

        with(binding.footerText) {
            text = StringExtension.fromHtml(args.method.footerText)
            showIf(isVisible = !text.isNullOrEmpty())
            FontManager.setRegular(this)
        }

    }

    // The scroll listener sits on the window's observer, so it is removed while the view is still attached
    override fun onResume() {
        super.onResume()
        binding.scrollView.viewTreeObserver.addOnScrollChangedListener(scrollListener)
    }

    override fun onPause() {
        // Removed before super.onPause, mirroring the add that follows super.onResume.
        binding.scrollView.viewTreeObserver.removeOnScrollChangedListener(scrollListener)
        super.onPause()
    }
}
