package com.priravik.priravik.feature.other.web

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ProgressBar
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.viewModels
import app.dialog.BaseSnackFragment
import com.priravik.base.R
import com.priravik.priravik.struct.LinkItem

/**
 * Shows a page in an embedded web view. The arguments (web_url, post_params, replenishment,
 * accountId) come from the opening intent's extras; [WebViewViewModel] resolves the url and posts
 * what to load.
 */
class WebViewFragment : BaseSnackFragment() {

    /** What the host does when the page is done. */
    interface WebViewCallbacks {
        fun onFinishWithResult(resultCode: Int?, resultIntent: Intent?)
        fun closeScreen()
        fun openLink(linkItem: LinkItem)
    }

    companion object {
        private const val ARG_SET_TITLE = "set_title"

        /** [setTitle]: the fragment fills the host's action bar title (when it has one). */
        fun newInstance(intent: Intent?, setTitle: Boolean): WebViewFragment {
            return WebViewFragment().apply {
                arguments = Bundle(intent?.extras ?: Bundle()).apply { putBoolean(ARG_SET_TITLE, setTitle) }
            }
        }
    }

    private val viewModel: WebViewViewModel by viewModels()

    private lateinit var webView: WebView
    private lateinit var progress: ProgressBar

    private val callbacks: WebViewCallbacks?
        get() = (parentFragment as? WebViewCallbacks) ?: (activity as? WebViewCallbacks)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_web_view, container, false)

    @SuppressLint("SetJavaScriptEnabled")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        webView = view.findViewById(R.id.web_view)
        progress = view.findViewById(R.id.web_progress)
        webView.settings.javaScriptEnabled = true
        webView.webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView?, url: String?) {
                progress.visibility = View.GONE
            }
        }

        if (arguments?.getBoolean(ARG_SET_TITLE) == true) {
            viewModel.buildTitle(requireContext())?.let { (activity as? AppCompatActivity)?.supportActionBar?.title = it }
        }

        viewModel.loading.observe(viewLifecycleOwner) { progress.visibility = if (it == true) View.VISIBLE else View.GONE }
        viewModel.loadRequestsData.observe(viewLifecycleOwner) { (url, headers, postData) ->
            if (url == null) return@observe
            // Post parameters go in the body; otherwise a GET with the device headers.
            if (postData != null) webView.postUrl(url, postData) else webView.loadUrl(url, headers ?: emptyMap())
        }
        viewModel.activityResult.observe(viewLifecycleOwner) { (code, intent) -> callbacks?.onFinishWithResult(code, intent) }
        // The account asks for the url to be opened outside the app.
        viewModel.finishEvents.observe(viewLifecycleOwner) { url ->
            callbacks?.openLink(LinkItem(url = url))
            callbacks?.closeScreen()
        }

        // A new view (also after a restore) loads the page again.
        viewModel.init(requireContext(), arguments)
    }

    override fun onDestroyView() {
        webView.destroy()
        super.onDestroyView()
    }
}
