/*
 * Shows the about screen for the app. onViewCreated sets up the action bar, fonts, a non-scrolling
 * links list and an observer that shows or hides the legal text, then calls display(). display()
 * writes the version line, loads the about text and rebuilds the links adapter from the current
 * auth result. The about text comes from remoteStringManager: a cached value is shown at once,
 * otherwise a coroutine on the main dispatcher shows a shimmer while it is fetched.
 */
package com.priravik.priravik.feature.about

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import app.dialog.BaseSnackFragment
import com.priravik.base.R
import com.priravik.priravik.feature.legal_info.LegalInfoViewModel
import com.priravik.tools.StringExtension
import config.AppComponent
import ui.controls.ErrorLinkMovementMethod
import app.binding.AboutContentBinding
import app.extensions.ViewUtils
import app.ui.FontManager
import utils.LocaleSettings
import utils.ThreadUtils
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.TimeZone
import keyboard.KeyboardUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import strings.StringKeys

class AboutContentFragment : BaseSnackFragment() {

    /**
     * Set in onCreateView; any use before that throws because it is lateinit.
     */
    private lateinit var binding: AboutContentBinding

    private val viewModel: LegalInfoViewModel by viewModels()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = AboutContentBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val activity = activity

        // supportActionBar exists only on AppCompatActivity; any other host gives null and all
        // action bar setup is skipped.
        val appBar = if (activity is AppCompatActivity) {
            activity.supportActionBar
        } else {
            null
        }

        if (appBar != null) {
            appBar.setDisplayHomeAsUpEnabled(true)
            appBar.setDisplayShowHomeEnabled(true)
            ViewUtils.setupActionBar(appBar, requireContext())
            appBar.setHomeActionContentDescription(R.string.back)
            appBar.setTitle(R.string.AboutApplication)
        }

        // The error-aware link movement method is installed only when ThreadUtils.isTablet returns
        // true; otherwise the text view keeps its default.
        if (ThreadUtils.isTablet(requireContext())) {
            binding.aboutText.movementMethod = ErrorLinkMovementMethod.getInstance()
        }

        // With vertical scrolling disabled the list never scrolls itself, so vertical gestures are
        // left to the surrounding layout.
        binding.aboutLinks.layoutManager = object : LinearLayoutManager(requireContext()) {
            override fun canScrollVertically(): Boolean = false
        }
        FontManager.setBold(binding.aboutTitle)
        FontManager.setRegular(binding.version, binding.aboutText, binding.legalInformationText)

        viewModel.legalInfo.observe(viewLifecycleOwner) { info ->
            binding.legalInformationText.visibility = if (info.isBlank()) View.GONE else View.VISIBLE
            binding.legalInformationText.text = info
        }

        display()
    }

    override fun display() {
        super.display()
        val localeSettings = LocaleSettings.instance.getCurrentLocale()
        val appComponent = AppComponent.instance
        // A null locale makes the safe call yield null, and the nullable equals then returns
        // false, so the dated branch is used.
        if (localeSettings?.language.equals("fa", ignoreCase = true)) {
            binding.version.text = getString(
                R.string.versionFmt1,
                appComponent.versionName,
                appComponent.versionCode.toString(),
            )
        } else {
            // Both the calendar and the formatter use UTC, so a build stamped at 23:30 UTC shows
            // that UTC day even on a device at UTC+3.
            val calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"))
            calendar.timeInMillis = appComponent.buildTimestamp
            val dateFormat: DateFormat
            // Only "ru" gets the locale's MEDIUM date style; every other language gets a fixed
            // day/month/year pattern in Locale.US.
            if (localeSettings != null && localeSettings.language.equals("ru", ignoreCase = true)) {
                dateFormat = DateFormat.getDateInstance(DateFormat.MEDIUM, localeSettings)
            } else {
                dateFormat = SimpleDateFormat("dd/MM/yyyy", Locale.US)
            }
            dateFormat.timeZone = calendar.timeZone
            binding.version.text = getString(
                R.string.versionFmt2,
                appComponent.versionName,
                dateFormat.format(calendar.timeInMillis),
            )
        }

        setupAboutText()
        // A null auth result or link list gives an adapter with zero items.
        binding.aboutLinks.adapter = AboutLinksAdapter(authPresenter.authResult?.aboutLinks)
    }

    private fun setupAboutText() {
        val manager = remoteStringManager
        val key = StringKeys.keyFor(R.string.AboutText)
        // A cached string is applied synchronously; otherwise the text is fetched asynchronously.
        if (manager.hasRemoteString(key)) {
            KeyboardUtils.hide(binding.scrollContainer)
            // A null cached value falls back to the bundled resource string.
            val remote = remoteStringManager.getRemoteString(key) ?: getString(R.string.AboutText)
            binding.aboutText.text = StringExtension.fromHtml(remote)
            ViewUtils.hide(binding.shimmerAbout)
            ViewUtils.show(binding.aboutText)
        } else {
            launch(Dispatchers.Main) {
                ViewUtils.show(binding.shimmerAbout)
                ViewUtils.hide(binding.aboutText)
                // The bundled text is passed to the fetch as its default value.
                val remote = remoteStringManager.fetchRemoteString(key, getString(R.string.AboutText))
                // The keyboard is hidden before the text is shown in both branches.
                KeyboardUtils.hide(binding.scrollContainer)
                binding.aboutText.text = StringExtension.fromHtml(remote)
                ViewUtils.hide(binding.shimmerAbout)
                ViewUtils.show(binding.aboutText)
            }
        }
    }
}
