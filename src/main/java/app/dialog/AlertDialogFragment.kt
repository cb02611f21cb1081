/*
 * Builds an AlertDialog from bundled settings, with one of three bodies: a web page or inline
 * HTML, a header with a coloured banner or a cached picture, or a plain layout. newInstance packs
 * every setting into the arguments Bundle. onCreate reads them back from saved state or from those
 * arguments, and onSaveInstanceState writes the same keys, so a recreated fragment rebuilds the
 * same dialog. onCreateDialog picks the body, fills the title and message, and wires the buttons.
 * Each click, cancel and dismissal reaches the Listener tagged with listenerId. Between onStart
 * and onStop the fragment is registered with pictureCache, and onInputCleared can retry the header
 * picture.
 */
package app.dialog

import android.app.Dialog
import android.content.DialogInterface
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.core.view.doOnPreDraw
import app.account.storage.PictureType
import app.extensions.makeVisible
import app.extensions.setLinkedHtml
import app.ui.DialogHelper
import app.ui.FontManager
import com.priravik.base.R
import com.priravik.priravik.struct.PushMsgParams
import com.priravik.priravik.ui.widgets.PriravikProgressBar
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import ui.TextInputListener
import ui.controls.PlateBitmapUtils
import utils.DialogButtonCallback
import utils.DialogButtonsHelper
import utils.DimensionUtils
import utils.ThreadUtils

class AlertDialogFragment : LoggingDialogFragment(), TextInputListener {

    /**
     * Every callback receives the listenerId given to newInstance, so one listener can serve
     * several dialogs.
     */
    interface Listener {
        fun onDefaultClick(listenerId: Int)
        fun onPositiveClick(listenerId: Int)
        fun onCancelled(listenerId: Int)
        fun onNegativeClick(listenerId: Int)
        fun onDismissed(listenerId: Int)
    }

    /**
     * Open, so callers can override only the callbacks they need.
     */
    open class NoOpListener : Listener {
        override fun onDefaultClick(listenerId: Int) {}
        override fun onPositiveClick(listenerId: Int) {}
        override fun onCancelled(listenerId: Int) {}
        override fun onNegativeClick(listenerId: Int) {}
        override fun onDismissed(listenerId: Int) {}
    }

    /**
     * The listener is not part of the saved state, so after recreation it stays null until
     * setListener is called again, and callbacks are dropped until then.
     */
    private var listener: Listener? = null
    var listenerId: Int = 0
        private set
    private var cancelable = false

    private var customHeader: PushMsgParams.CustomHeader? = null
    private var htmlContent: PushMsgParams.HtmlContent? = null

    private var title: CharSequence? = null
    private var message: CharSequence? = null
    private var positiveText: String? = null
    private var negativeText: String? = null
    private var neutralText: String? = null

    private var dialogView: View? = null
    private var imageView: ImageView? = null
    private var progressBar: PriravikProgressBar? = null

    private fun applyPreDrawHeight(imageView: ImageView?) {
        // Pins the measured height so the picture keeps its size after layout changes
        imageView?.doOnPreDraw { view ->
            if (view.measuredHeight > 0) {
                // A zero measured height leaves the layout params unchanged.
                view.layoutParams.height = view.measuredHeight
                view.requestLayout()
            }
        }
    }

    private fun setupCustomHeader() {
        // A header that has neither an image nor a colour, for example one with only an icon, gets
        // the icon layout; any other header gets the image layout.
        dialogView = if (customHeader?.image.isNullOrBlank() && customHeader?.color.isNullOrBlank()) {
            activity?.layoutInflater?.inflate(R.layout.dialog_iconview, null)
        } else {
            activity?.layoutInflater?.inflate(R.layout.dialog_imageview, null)
        }

        imageView = dialogView?.findViewById(R.id.imageView)
        progressBar = dialogView?.findViewById(R.id.progress)
        val textView: TextView? = dialogView?.findViewById(R.id.textView)
        FontManager.setRegular(textView)

        var imageLoaded = false

        customHeader?.color?.let { bgColorHex ->
            val bgColor = runCatching { Color.parseColor(bgColorHex) }
                .getOrDefault(ContextCompat.getColor(requireContext(), R.color.Accent))
            imageView?.setImageDrawable(ColorDrawable(bgColor))
            // Caps the colour banner at 100 dp, converted to pixels for this device.
            imageView?.maxHeight = DimensionUtils.dpToPx(requireContext(), 100)
            textView.makeVisible()
            textView?.apply {
                text = customHeader?.text
                setTextColor(Color.parseColor(PlateBitmapUtils.colorIntToHex(bgColor)))
                // The flag is set only inside apply, so a missing textView leaves it false and the
                // picture path below runs.
                imageLoaded = true
            }
        }

        if (!imageLoaded) {
            // The image URL wins over the icon URL; with neither, url is null.
            val url = customHeader?.image ?: customHeader?.icon
            // The cache is asked synchronously first, and a hit hides the progress bar and shows
            // the picture at once.
            val bitmap = pictureCache.getPicture(url, PictureType.PRIMARY)
            if (bitmap != null) {
                progressBar?.hide(activity)
                imageView?.apply {
                    setImageBitmap(bitmap)
                    applyPreDrawHeight(this)
                    imageLoaded = true
                }
            }
            if (!imageLoaded) {
                // On a miss, the lookup is repeated asynchronously through onInputCleared.
                onInputCleared()
            }
        }
    }

    private fun setupHtmlView() {
        dialogView = activity?.layoutInflater?.inflate(R.layout.dialog_webview, null)
        progressBar = dialogView?.findViewById(R.id.progress)
        // The spinner is shown until the content is ready.
        progressBar?.show(activity)
        val webView = dialogView?.findViewById<WebView>(R.id.webView)
        htmlContent?.html?.let {
            // Inline HTML takes priority over a URL and is loaded with no base URL. Because it
            // needs no network, the spinner is hidden right away.
            webView?.loadDataWithBaseURL(null, it, "text/html", "utf-8", null)
            progressBar?.hide(activity)
        } ?: htmlContent?.url?.let {
            webView?.webViewClient = object : WebViewClient() {
                override fun onPageFinished(view: WebView?, url: String?) {
                    super.onPageFinished(view, url)
                    // Any exception while hiding the spinner is swallowed, so page completion
                    // never throws out of the callback.
                    runCatching {
                        progressBar?.hide(activity)
                    }
                }

                override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                    url?.let { view?.loadUrl(it) }
                    // Every link is loaded in this same WebView, and returning true stops any
                    // other handling of the link.
                    return true
                }
            }
            webView?.loadUrl(it)
        }
    }

    override fun onInputCleared() {
        // The coroutine runs on the main thread in GlobalScope, so it is not tied to the fragment
        // lifecycle, and its exceptions are only printed.
        GlobalScope.launch(Dispatchers.Main + CoroutineExceptionHandler { _, exception -> exception.printStackTrace() }) {
            val url = customHeader?.image ?: customHeader?.icon
            // With no image or icon URL there is nothing to load, and the spinner stays as it is.
            url?.let { uri ->
                val bitmap = pictureCache.getPicture(uri, PictureType.PRIMARY)
                if (bitmap != null) {
                    progressBar?.hide(activity)
                    imageView?.apply {
                        setImageBitmap(bitmap)
                        applyPreDrawHeight(this)
                    }
                } else {
                    // While the picture is still missing from the cache, the spinner is shown.
                    progressBar?.show(activity)
                }
            }
        }
    }

    fun setListener(listener: Listener?) {
        this.listener = listener
    }

    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)
        // A cancel is followed by dismissal, so onDismissed fires as well.
        listener?.onCancelled(listenerId)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Saved state wins over the arguments. With neither, as when the fragment was built
        // without newInstance, the !! throws.
        val arguments = savedInstanceState ?: arguments!!
        customHeader = arguments.getParcelable("customHeader")
        htmlContent = arguments.getParcelable("html_content")
        title = arguments.getCharSequence("title")
        message = arguments.getCharSequence("message")
        positiveText = arguments.getString("positive")
        negativeText = arguments.getString("negative")
        neutralText = arguments.getString("neutral")
        cancelable = arguments.getBoolean("cancelable")
        listenerId = arguments.getInt("listener_id")
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val builder = AlertDialog.Builder(requireContext(), R.style.PriravikDialogTheme)

        // The web body is used only when there is HTML content and the WebView can be used on this
        // device. For example, HTML content on a device without FEATURE_WEBVIEW falls back to the
        // header or default layout.
        if (htmlContent == null || !ThreadUtils.canUseWebView(activity) ||
            activity?.packageManager?.hasSystemFeature(PackageManager.FEATURE_WEBVIEW) != true
        ) {
            customHeader?.let {
                setupCustomHeader()
            } ?: run {
                // With no custom header, the plain default layout is used.
                dialogView = activity?.layoutInflater?.inflate(R.layout.dialog_default, null)
            }
            val titleView = dialogView?.findViewById<TextView>(R.id.title)
            val messageView = dialogView?.findViewById<TextView>(R.id.message)
            title?.let {
                titleView?.apply {
                    makeVisible()
                    text = it
                }
                FontManager.setBold(titleView)
            }
            message?.let {
                messageView?.apply {
                    makeVisible()
                    // toString drops any spans in the message before setLinkedHtml renders it.
                    setLinkedHtml(it.toString())
                }
                FontManager.setRegular(messageView)
            }
        } else {
            // In the web body the title goes through the builder rather than a layout view, and
            // the message is not shown.
            title?.let(builder::setTitle)
            setupHtmlView()
        }
        builder.setView(dialogView)

        // Setting this on the fragment decides whether back and outside touches cancel the dialog.
        isCancelable = cancelable

        val dialog = builder.create()
        val dialogButtonCallback = object : DialogButtonCallback {
            override fun onPositiveClick(di: DialogInterface?) {
                listener?.onPositiveClick(listenerId)
                // Dismissing after the callback also triggers onDismiss, so onDismissed follows
                // each click.
                di?.dismiss()
            }

            override fun onNegativeClick(di: DialogInterface?) {
                listener?.onNegativeClick(listenerId)
                di?.dismiss()
            }

            override fun onDefaultClick(di: DialogInterface?) {
                listener?.onDefaultClick(listenerId)
                di?.dismiss()
            }
        }
        // setupButtons returns whether any button is visible. When it returns false, the fallback
        // below adds an OK button.
        val hasVisibleButtons = DialogButtonsHelper.setupButtons(
            alertDialog = dialog,
            buttons = dialogView?.findViewById(R.id.llDialogButtons),
            positiveText = positiveText,
            negativeText = negativeText,
            neutralText = neutralText,
            callback = dialogButtonCallback
        )
        if (!hasVisibleButtons) {
            // The fallback OK reports onDefaultClick, the same as the default button in the custom
            // row.
            dialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.Ok)) { di, _ ->
                listener?.onDefaultClick(listenerId)
                di?.dismiss()
            }
        }
        return dialog
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        listener?.onDismissed(listenerId)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // These keys must match those read in onCreate and written in newInstance, or a recreated
        // dialog loses that setting.
        outState.putParcelable("customHeader", customHeader)
        outState.putParcelable("html_content", htmlContent)
        outState.putCharSequence("title", title)
        outState.putCharSequence("message", message)
        outState.putString("positive", positiveText)
        outState.putString("negative", negativeText)
        outState.putString("neutral", neutralText)
        outState.putBoolean("cancelable", cancelable)
        outState.putInt("listener_id", listenerId)
    }

    override fun onStart() {
        super.onStart()
        // The listener added here is removed in onStop, so the cache holds this fragment only
        // while it is started.
        pictureCache.addListener(this)
        // The dialog is created by onStart, so its views exist and can be styled here.
        DialogHelper.applyDialogFonts(dialog)
        DialogHelper.applyMessageStyle(dialog)
    }

    override fun onStop() {
        super.onStop()
        pictureCache.removeListener(this)
    }

    companion object {
        fun newInstance(listener: Listener?,
                        customHeader: PushMsgParams.CustomHeader?,
                        htmlContent: PushMsgParams.HtmlContent?,
                        title: CharSequence?,
                        message: CharSequence?,
                        positiveText: String?,
                        negativeText: String?,
                        neutralText: String?,
                        cancelable: Boolean,
                        listenerId: Int): AlertDialogFragment {
            val args = Bundle()
            args.putParcelable("customHeader", customHeader)
            args.putParcelable("html_content", htmlContent)
            args.putString("positive", positiveText)
            args.putString("negative", negativeText)
            args.putString("neutral", neutralText)
            args.putCharSequence("title", title)
            args.putCharSequence("message", message)
            args.putBoolean("cancelable", cancelable)
            args.putInt("listener_id", listenerId)

            val fragment = AlertDialogFragment()
            // The listener is set directly on the instance, not stored in the Bundle.
            fragment.setListener(listener)
            fragment.arguments = args
            return fragment
        }
    }
}
