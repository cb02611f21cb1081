/*
 * Collects a top-up amount, sends it to the view model and reacts to the view model's streams.
 * onViewCreated wires the button and the observers, then calls viewModel.init(). Replenishment
 * info shows or hides the amount panel. A response can show its message and open a payment page.
 * The loading stream reports to the optional Callbacks. The result launcher lives from onAttach to
 * onDetach, and the binding is valid from onCreateView on.
 */
package replenish.account.view

import app.analytics.ReplenishContract
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import com.google.android.material.snackbar.Snackbar
import com.priravik.base.R
import com.priravik.priravik.feature.other.web.WebViewActivity
import com.priravik.priravik.feature.payments.account.replenish.BaseReplenishFragment
import com.priravik.priravik.feature.payments.account.replenish.ReplenishAccountViewModel
import com.priravik.priravik.struct.ReplenishmentInfo
import com.priravik.priravik.ui.widgets.TextAccentButton
import com.priravik.tools.StringExtension
import contract.StartActivityForResultContract
import app.binding.ReplenishAccountBinding
import app.extensions.hide
import app.extensions.show
import app.ui.FontManager
import javax.inject.Inject
import app.model.EmptyResponse
import utils.SnackbarFactory

class ReplenishAccountFragment : BaseReplenishFragment() {

    interface Callbacks {
        fun onSuccess(message: String?)
        fun onFailure()
    }

    @Inject
    lateinit var replenishAccountAnalytics: ReplenishContract

    /**
     * Every call on this goes through a safe call, so a fragment with no callbacks simply reports
     * nothing.
     */
    private var callbacks: Callbacks? = null
    /**
     * Stays null until onAttach, and while it is null the in-app payment page silently does not
     * open.
     */
    private var resultLauncher: ActivityResultLauncher<Intent>? = null
    /**
     * Assigned in onCreateView, so makeSnackbar and the observers must not run before the view
     * exists.
     */
    private lateinit var binding: ReplenishAccountBinding

    private val viewModel by viewModels<ReplenishAccountViewModel>()

    fun setCallbacks(callbacks: Callbacks?) {
        this.callbacks = callbacks
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)

        // Registration has to happen before the fragment is created, which onAttach guarantees;
        // results are routed to onActivityResult.
        resultLauncher = registerForActivityResult(StartActivityForResultContract()) { onActivityResult(it) }
    }

    override fun onDetach() {
        super.onDetach()

        resultLauncher?.unregister()
    }

    override fun makeSnackbar(message: String, duration: Int): Snackbar {
        // Anchors snackbars to the amount panel and falls back to the base class's snackbar when
        // the factory returns null.
        return SnackbarFactory.create(binding.panel, message, duration) ?: super.makeSnackbar(message, duration)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = ReplenishAccountBinding.inflate(inflater, container, false)

        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        FontManager.applyFontsToViews(
            binding.sumLayout,
            binding.amountInput,
            binding.doneButton,
            binding.descriptionText
        )

        binding.doneButton.setCallbacks(object: TextAccentButton.ButtonCallbacks {
            override fun onClick(index: Int) {
                // The amount goes as whole units, e.g. "150" for 150.4.
                viewModel.acquiringAddPay(binding.amountInput.amountValue(true).toLong().toString())
                // Tracked on every click, right after the request is started and whatever its
                // outcome.
                replenishAccountAnalytics.trackReplenishAccount()
            }
        })

        viewModel
            .replenishmentInfo
            .observe(viewLifecycleOwner, Observer { info -> bindInfo(info) })

        viewModel
            .response
            .observe(viewLifecycleOwner, Observer { response -> handleResult(response) })

        // A true value is passed on as onSuccess with no message, and a false value as onFailure.
        viewModel
            .loading
            .observe(viewLifecycleOwner, Observer { success -> if (success) callbacks?.onSuccess(null) else callbacks?.onFailure() })

        // Runs after all three observers are attached, so the data it loads reaches the bindings
        // above.
        viewModel.init()
    }

    private fun handleResult(response: EmptyResponse?) {
        // The message is shown even when the response carries no URL.
        if (!response?.message.isNullOrBlank()) {
            showSnackbar(response?.message, Snackbar.LENGTH_SHORT)
        }

        val url = response?.url
        // A message-only response stops here after its snackbar, with no navigation.
        if (response == null || url.isNullOrBlank()) return

        // The payment page opens either in the in-app web view or in an external app
        if (response.openInWebView == true) {
            // The extras carry the URL, the POST parameters and a flag marking this page as a
            // replenishment.
            val intent = Intent(context, WebViewActivity::class.java)
            intent.putExtra("web_url", response.url)
            intent.putExtra("post_params", response.postParams)
            intent.putExtra("replenishment", true)
            resultLauncher?.launch(intent)
        } else {
            // Catching Throwable also covers the case where no installed app can handle the URI,
            // which then shows a generic error.
            try {
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
            } catch (e: Throwable) {
                showSnackbar(getString(R.string.error), Snackbar.LENGTH_SHORT)
            }
        }
    }

    private fun bindInfo(info: ReplenishmentInfo?) {
        // A null info leaves the current views unchanged.
        info?.let {
            // The amount panel is shown only for a non-blank hint, and the default amount is
            // prefilled along with it.
            if (!it.hint.isNullOrBlank()) {
                binding.panel.show()
                binding.sumLayout.hint = it.hint
                binding.amountInput.setAmount(it.defaultAmount)
            } else {
                binding.panel.hide()
            }

            // A null description is rendered as empty text.
            binding.descriptionText.text = StringExtension.fromHtml(it.description ?: "")
        }
    }

    private fun onActivityResult(result: ActivityResult) {
        // The payment page's result is not used.
    }

    companion object {
        /**
         * The callbacks are kept only in the instance field and are not put into the fragment's
         * arguments.
         */
        fun newInstance(callbacks: Callbacks?): ReplenishAccountFragment {
            val fragment = ReplenishAccountFragment()
            fragment.setCallbacks(callbacks)
            return fragment
        }
    }

}
