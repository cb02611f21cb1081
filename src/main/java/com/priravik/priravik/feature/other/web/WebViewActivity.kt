/*
 * Hosts one WebViewFragment in the fragment container and serves as its callback target. Each
 * incoming intent, on creation and again in onNewIntent, replaces the fragment with a new one
 * built from that intent. If that fails, an error toast is shown and the activity closes. The
 * fragment ends the screen through onFinishWithResult, closeScreen or the back button, and hands
 * links back through openLink.
 */
package com.priravik.priravik.feature.other.web

import android.content.Intent
import android.os.Bundle
import android.widget.Toast
import androidx.core.app.ActivityCompat
import com.google.android.material.snackbar.Snackbar
import com.priravik.base.R
import com.priravik.priravik.feature.main.FlagHolder
import com.priravik.priravik.struct.LinkItem
import app.binding.WebViewBinding
import utils.SnackbarFactory

/**
 * Активити для показа ссылок во встроенном веб-браузере
 */
class WebViewActivity : BaseWebActivity(), WebViewFragment.WebViewCallbacks {

    private lateinit var binding:WebViewBinding

    /**
     * Uses replace rather than add, so a new intent swaps out the page shown instead of stacking
     * fragments.
     */
    private fun loadFragment(intent: Intent?) {
        try {
            supportFragmentManager.beginTransaction().apply {
                replace(
                    R.id.fragment_container,
                    WebViewFragment.newInstance(intent, true)
                )
            }.commit()
        } catch (e: Throwable) {
            Toast.makeText(applicationContext, getString(R.string.ProgramErrorMsg), Toast.LENGTH_SHORT).show()
            finish()
        }
    }

    /**
     * An optional message extra is shown as an alert before finishing; the result is set only when
     * a code is given, so a null code leaves the activity's default result.
     */
    override fun onFinishWithResult(resultCode: Int?, resultIntent: Intent?) {
        resultIntent?.getStringExtra("message")?.let {
            showMessageAlert(it)
        }
        resultCode?.let {
            setResult(it, resultIntent)
        }
        finish()
    }

    /**
     * Falls back to the base class snackbar when the factory returns null.
     */
    override fun createSnackbar(message: String, duration: Int): Snackbar? {
        return SnackbarFactory.createSnackbar(
            binding.fragmentContainer,
            message,
            duration
        ) ?: super.createSnackbar(message, duration)
    }

    /**
     * A fragment implementing FlagHolder can veto back navigation: while its flag is unset the
     * press is swallowed; other fragments never block it.
     */
    override fun onBackPressed() {
        val fragment = supportFragmentManager.findFragmentById(R.id.fragment_container)
        if (fragment is FlagHolder) {
            if (!fragment.isFlagSet()) {
                return
            }
        }
        super.onBackPressed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = WebViewBinding.inflate(layoutInflater)
        // When the content view cannot be set, onCreate stops here and no fragment is loaded.
        if (!setContentViewSafely(binding.root)) {
            return
        }

        loadFragment(intent)

    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        loadFragment(intent)
    }

    override fun closeScreen() {
        ActivityCompat.finishAfterTransition(this)
    }

    override fun openLink(linkItem: LinkItem) {
        openLinkItem(linkItem)
    }

    /** Links the page asks to open go to the app that handles them. */
    private fun openLinkItem(item: LinkItem) {
        // Items without a url are ignored.
        item.url?.let { openUrl(it) }
    }
}
