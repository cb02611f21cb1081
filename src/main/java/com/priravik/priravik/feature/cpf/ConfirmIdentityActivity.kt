/*
 * Lets the user choose how to confirm identity, by entering a CPF or by adding a bank card in a
 * web view. The IdentityRequirements passed through createIntent decide which texts and buttons
 * updateUi shows. Each choice starts a child activity through a launcher registered at
 * construction. A RESULT_OK from either child is reported to analytics, copied into this
 * activity's own result and ends the screen.
 */
package com.priravik.priravik.feature.cpf

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import app.analytics.IdentityConfirmContract
import com.priravik.base.R
import com.priravik.priravik.feature.other.web.WebViewActivity
import com.priravik.priravik.struct.IdentityRequirements
import com.priravik.priravik.ui.widgets.TextAccentButton
import app.binding.ActivityConfirmIdentityBinding
import app.extensions.customizeWithAppearance
import app.extensions.gone
import app.extensions.orFalse
import app.extensions.visible
import app.ui.FontManager
import javax.inject.Inject

class ConfirmIdentityActivity: ConfirmIdentityBaseActivity() {

    @Inject
    lateinit var analytics: IdentityConfirmContract

    private lateinit var binding: ActivityConfirmIdentityBinding

    /**
     * Registering in a field initializer runs before the activity starts, which the result API
     * requires; onDestroy unregisters both launchers.
     */
    private var cpfLauncher: ActivityResultLauncher<Intent>? = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        onCpfResult(it)
    }

    private var webViewLauncher: ActivityResultLauncher<Intent>? = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        onWebViewResult(it)
    }

    override fun onBackPressed() {
        analytics.trackConfirmChooseClose()
        super.onBackPressed()
    }

    companion object {
        const val EXTRA_SKIP_CLICKED = "extraSkipClicked"
        const val EXTRA_IDENTITY_REQUIREMENTS = "extraIdentityRequirements"

        /**
         * Returns null unless both the context and the requirements are present, so callers must
         * handle a missing intent.
         */
        fun createIntent(context: Context?, identityRequirements: IdentityRequirements?): Intent? =
            if (context != null && identityRequirements != null) {
                Intent(context, ConfirmIdentityActivity::class.java).apply {
                    putExtra(EXTRA_IDENTITY_REQUIREMENTS, identityRequirements)
                }
            } else {
                null
            }
    }

    private fun onWebViewResult(result: ActivityResult) {
        //TODO нет подтверждения что реально добавлена карта после вебвью
        if (result.resultCode == Activity.RESULT_OK) {
            analytics.trackConfirmProfileSuccess()
            // Forwards the child's extras, if any, so the caller of this activity receives them
            // with RESULT_OK.
            setResult(Activity.RESULT_OK, Intent().apply {
                result.data?.let {
                    putExtras(it)
                }
            })
            finish()
        }
    }

    private fun onCpfResult(result: ActivityResult) {
        if (result.resultCode == Activity.RESULT_OK) {
            analytics.trackConfirmProfileSuccess()
            setResult(Activity.RESULT_OK, Intent().apply {
                result.data?.let {
                    putExtras(it)
                }
            })
            finish()
        } else if (result.data?.getBooleanExtra(EXTRA_SKIP_CLICKED, false).orFalse()) {
            finish()
        }
    }

    private fun getIdentityRequirements(): IdentityRequirements? = intent
        ?.getParcelableExtra(EXTRA_IDENTITY_REQUIREMENTS)

    /**
     * Fades the toolbar shadow in over the first toolbar-height of scrolling: with a 112 px
     * toolbar and scrollY 56, alpha is 0.5. With a zero height the comparison fails for
     * non-negative scroll values and alpha stays 1.
     */
    private fun onScrollChanged() {
        val toolbarHeight = toolbar?.measuredHeight ?: 0
        val alpha = if (binding.scrollView.scrollY < toolbarHeight) {
            binding.scrollView.scrollY / toolbarHeight.toFloat()
        } else {
            1f
        }
        binding.toolbarShadow.alpha = alpha
    }

    private fun updateUi(identityRequirements: IdentityRequirements?) {
        // Both buttons appear only when CPF and card are both available; any other combination,
        // including null requirements, shows the generic texts and hides both buttons.
        if (identityRequirements != null && identityRequirements.cpfAvailable.orFalse()
            && identityRequirements.cardAvailable.orFalse()) {
            // When CPF is skippable, the CPF button is relabelled Skip and the title steers toward
            // the card option. The same button still opens the CPF screen, which receives the
            // skippable flag.
            if (identityRequirements.cpfSkippable.orFalse()) {
                binding.title.setText(R.string.ConfirmIdentityViaCard)
                binding.description.setText(R.string.ConfirmIdentityViaCardDescription)
                binding.addCpfButton.setText(R.string.Skip)
            } else {
                binding.title.setText(R.string.ConfirmIdentity)
                binding.description.setText(R.string.ConfirmIdentityDescription)
                binding.addCpfButton.setText(R.string.AddCpf)
            }
            binding.addCpfButton.setOnClickListener {
                onConfirmClick(identityRequirements, it)
            }
            binding.addBankCardButton.setCallbacks(object : TextAccentButton.ButtonCallbacks {
                override fun onClick(position: Int) {
                    analytics.trackConfirmChooseCard()

                    val intent = Intent(this@ConfirmIdentityActivity, WebViewActivity::class.java)
                    webViewLauncher?.launch(intent)
                }
            })
            binding.addCpfButton.visible()
            binding.addBankCardButton.visible()
        } else {
            binding.title.setText(R.string.ConfirmIdentity)
            binding.description.setText(R.string.ConfirmIdentityDescription)
            binding.addCpfButton.gone()
            binding.addBankCardButton.gone()
        }
        FontManager.setBold(binding.title)
        FontManager.setRegular(binding.description)
    }

    private fun onConfirmClick(identityRequirements: IdentityRequirements, view: View) {
        analytics.trackConfirmChooseCpf(identityRequirements)
        val intent = CPFActivity.newIntent(this, identityRequirements.cpfSkippable.orFalse())
        cpfLauncher?.launch(intent)
    }

    private fun onNavigationClick(view: View) {
        onBackPressed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = ActivityConfirmIdentityBinding.inflate(layoutInflater)
        // If the content view cannot be set, setup stops here, so no analytics event is tracked
        // and no UI is configured.
        if (!setContentViewSafely(binding.root)) return
        setReady(false)

        analytics.trackConfirmChoose()

        // The toolbar is assigned before the scroll listener is added, because onScrollChanged
        // reads its measured height.
        toolbar = binding.toolbar
        toolbar?.customizeWithAppearance(this)
        toolbar?.setNavigationContentDescription(R.string.back)
        toolbar?.setNavigationOnClickListener {
            onNavigationClick(it)
        }

        binding.scrollView.apply {
            viewTreeObserver.addOnScrollChangedListener {
                onScrollChanged()
            }
        }

        updateUi(getIdentityRequirements())
    }

    override fun onDestroy() {
        super.onDestroy()
        cpfLauncher?.unregister()
        webViewLauncher?.unregister()
    }
}
