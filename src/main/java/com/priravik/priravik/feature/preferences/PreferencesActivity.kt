/*
 * Runs a settings screen with rows for the region, the app language, an automatic-switch checkbox,
 * a decor screen and a debug entry. A language picked in the bottom sheet goes through
 * selectLanguage, which stores it in selectedLanguage and asks for confirmation under dialog id 4.
 * onDefaultClick then either starts a Play Core language-split download, finished in
 * onStateUpdate, or calls applyLanguage right away, which saves the choice, resets auth data and
 * restarts the app. restartRequested is taken from the decor screen's result, kept across
 * recreation and handed back to the caller on back. logDisplay refreshes every row on create and
 * on each resume.
 */
package com.priravik.priravik.feature.preferences

import app.analytics.GeoAnalytics as PreferencesActivityAnalytics
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.TextView
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult
import androidx.appcompat.widget.Toolbar
import com.google.android.play.core.splitinstall.SplitInstallManager
import com.google.android.play.core.splitinstall.SplitInstallManagerFactory
import com.google.android.play.core.splitinstall.SplitInstallRequest
import com.google.android.play.core.splitinstall.SplitInstallSessionState
import com.google.android.play.core.splitinstall.model.SplitInstallSessionStatus
import com.google.android.play.core.splitinstall.SplitInstallStateUpdatedListener
import com.priravik.base.R
import com.priravik.priravik.feature.cities.CitiesActivity
import com.priravik.priravik.feature.core.BaseActivity2
import com.priravik.priravik.feature.debug.DebugActivity
import dagger.hilt.android.AndroidEntryPoint
import app.binding.ActivityPreferencesBinding
import config.AppComponent
import app.dialog.TextListBottomSheet
import app.extensions.hide
import app.extensions.isVisible
import app.extensions.setTint
import app.extensions.show
import app.extensions.tintNavigationIcon
import model.Language
import app.ui.FontManager
import helpers.AppHelper
import utils.LocaleSettings
import java.util.Locale
import javax.inject.Inject
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

@AndroidEntryPoint
class PreferencesActivity : HiltPreferencesActivity(), SplitInstallStateUpdatedListener {

    @Inject
    lateinit var preferencesActivityAnalytics: PreferencesActivityAnalytics

    private lateinit var binding: ActivityPreferencesBinding
    /**
     * View references stay null until initViews copies them from the binding, so every use goes
     * through a safe call.
     */
    private var citiesView: View? = null
    private var cityNameText: TextView? = null
    private var languageView: View? = null
    private var languageValueText: TextView? = null
    private var settingCheckBox: CheckBox? = null
    private var citiesLauncher: ActivityResultLauncher<Intent>? = null
    private var decorLauncher: ActivityResultLauncher<Intent>? = null
    /**
     * Reported to the caller as the "restart_activity" extra on back; onCreate sets it to false or
     * to the saved value.
     */
    private var restartRequested: Boolean? = null
    /**
     * The language waiting for confirmation or download; it carries the choice from selectLanguage
     * into onDefaultClick and applyLanguage.
     */
    private var selectedLanguage: Language? = null
    /**
     * Created only on the first confirmed language change and reused after that.
     */
    private var splitInstallManager: SplitInstallManager? = null

    // The names of the languages, in the order of the settings' language list.
    private val languageNames: List<String>
        get() = settingsInteractor.getSettingsItems().map { it.name.orEmpty() }

    /**
     * Gives 0 when no current language is set and -1 when the current language is not in the list,
     * so callers check the range before indexing.
     */
    private val selectedLanguageIndex: Int
        get() {
            val language: Language? = LocaleSettings.getInstance().currentLanguage()
            return if (language == null) 0 else settingsInteractor.getSettingsItems().indexOf(language)
        }

    /**
     * Id 4 is the language confirmation shown by selectLanguage, so only a confirmed choice
     * reaches the download-or-apply step.
     */
    override fun onDefaultClick(id: Int) {
        super.onDefaultClick(id)
        if (id == 4) {
            if (splitInstallManager == null) {
                splitInstallManager = SplitInstallManagerFactory.create(this)
            }
            val installedLanguages = splitInstallManager?.installedLanguages
            val languageCode = selectedLanguage?.languageCode
            // When the installed set is unknown (null) the download is skipped. Otherwise a code
            // missing from the set needs a download: picking "de" with only "en" installed starts
            // an install.
            val languageNeedsDownload = installedLanguages?.let { languageCode == null || !it.contains(languageCode) } ?: false
            // The language split has to be downloaded before it can be applied
            if (languageNeedsDownload && selectedLanguage != Language.DEFAULT && selectedLanguage != null) {
                val request = SplitInstallRequest.newBuilder()
                    .addLanguage(Locale.forLanguageTag(selectedLanguage!!.languageCode))
                    .build()
                // Removing the activity before adding it keeps repeated confirmations from
                // stacking registrations.
                splitInstallManager?.unregisterListener(this)
                splitInstallManager?.registerListener(this)
                // The success callback means the request was accepted, not that it finished, so
                // the loader stays up until onStateUpdate reports INSTALLED or an error.
                splitInstallManager?.startInstall(request)
                    ?.addOnSuccessListener { showLoading(getString(R.string.loadingData)) }
                    ?.addOnFailureListener {
                        hideLoading()
                        showMessage(getString(R.string.ProgramErrorMsg), 0)
                    }
            } else {
                applyLanguage()
            }
        }
    }

    /**
     * Needs binding to be set, so onCreate calls it only after inflating.
     */
    override fun initViews() {
        super.initViews()
        toolbar = findViewById<View>(R.id.tool_bar) as? Toolbar
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)
        supportActionBar?.tintNavigationIcon(this)
        supportActionBar?.setHomeActionContentDescription(R.string.back)
        supportActionBar?.setTitle(R.string.Preferences)
        progressBar = binding.loader.progressBar
        citiesView = binding.regionPanel
        cityNameText = binding.regionSubtitle
        languageView = binding.languagePicker
        languageValueText = binding.languageSubtitle
        settingCheckBox = binding.locationCheckbox
        binding.rlDebug.setTint(AppComponent.getInstance().getAccentColor())
        // The debug row starts hidden, which sends logDisplay down the branch that hides the debug
        // counter.
        binding.rlDebug.hide()
        FontManager.setRegular( // set font
            binding.regionTitle,
            binding.languageTitle,
            cityNameText,
            languageValueText,
            binding.decorTitle,
            binding.tvDebugTitle,
            settingCheckBox,
        )
    }

    /**
     * After the language dialog is cancelled, the subtitle is redrawn from the current language,
     * so the rejected choice is never shown.
     */
    override fun onCancelled(id: Int) {
        super.onCancelled(id)
        if (id == 4) {
            languageView?.setOnClickListener(null)
            val selectedLangIndex = selectedLanguageIndex
            if (selectedLangIndex >= 0 && selectedLangIndex < languageNames.size) {
                languageValueText?.text = languageNames.getOrNull(selectedLangIndex)
                languageValueText?.show()
            } else {
                languageValueText?.hide()
            }
            languageView?.setOnClickListener(CitiesLanguageClickListener())
        }
    }

    /**
     * Sends RESULT_OK on every exit, with the restart flag collected from the decor screen.
     */
    override fun onBackPressed() {
        val intent = Intent()
        intent.putExtra("restart_activity", restartRequested)
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityPreferencesBinding.inflate(layoutInflater)
        // When the content view cannot be set, the method returns before launchers, views and
        // listeners are set up.
        if (!setContentViewSafely(binding.root)) {
            return
        }
        // Result launchers are registered in onCreate because they have to exist before the
        // activity is started.
        citiesLauncher = registerForActivityResult(StartActivityForResult()) { result ->
            if (result.resultCode == Activity.RESULT_OK) {
                updateCityName()
                setResult(Activity.RESULT_OK)
            }
        }
        decorLauncher = registerForActivityResult(StartActivityForResult()) { result ->
            if (result.resultCode == Activity.RESULT_OK) {
                // A decor result without data or without the extra sets the flag to false,
                // replacing any earlier true.
                restartRequested = result.data?.getBooleanExtra("restart_activity", false) ?: false
            }
        }
        // Restoring from saved state keeps an earlier restart request alive after recreation.
        restartRequested = if (savedInstanceState != null) savedInstanceState.getBoolean("restart_activity") else false
        initViews()
        setViewListeners()
        logDisplay()
        handleAppLink(intent)
    }

    override fun onDestroy() {
        super.onDestroy()
        citiesLauncher?.unregister()
        // The listener is dropped here too, so install updates still arriving do not reach a
        // destroyed activity.
        splitInstallManager?.unregisterListener(this)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Lets an app link reach an already running instance.
        handleAppLink(intent)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The toolbar's up arrow ends the screen the same way as back, so the restart flag is
        // returned either way.
        if (item.itemId == android.R.id.home) {
            onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onResume() {
        super.onResume()
        logDisplay()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // A null flag is saved as false.
        outState.putBoolean("restart_activity", restartRequested ?: false)
    }

    override fun setViewListeners() {
        super.setViewListeners()
        languageView?.setOnClickListener(CitiesLanguageClickListener())
        settingCheckBox?.setOnCheckedChangeListener(AutoSwitchCheckedListener())
        citiesView?.setOnClickListener(CitiesClickListener())
        binding.rlDebug.setOnClickListener {
            openDebug()
        }
        binding.rlDecor.setOnClickListener {
            openDecor()
        }
    }

    override fun onStateUpdate(splitInstallSessionState: SplitInstallSessionState) {
        // Installed applies the saved choice. Failed, cancelled or waiting for a confirmation nobody asks for shows the error. In both cases the
        // listener is removed, so later sessions do not reach this activity.
        if (splitInstallSessionState.status() == SplitInstallSessionStatus.INSTALLED) {
            applyLanguage()
            splitInstallManager?.unregisterListener(this)
        }
        if (splitInstallSessionState.status() == SplitInstallSessionStatus.CANCELED || splitInstallSessionState.status() == SplitInstallSessionStatus.FAILED || splitInstallSessionState.status() == SplitInstallSessionStatus.REQUIRES_USER_CONFIRMATION) {
            hideLoading()
            showMessage(getString(R.string.ProgramErrorMsg), 0)
            splitInstallManager?.unregisterListener(this)
        }
    }

    override fun logDisplay() {
        super.logDisplay()
        // Setting the box from prefs fires AutoSwitchCheckedListener when the state actually
        // changes.
        settingCheckBox?.isChecked = prefs.autoSwitch
        val selectedLangIndex = selectedLanguageIndex
        // The same range check as in onCancelled, so an index of -1 hides the subtitle.
        if (selectedLangIndex >= 0 && selectedLangIndex < languageNames.size) {
            languageValueText?.text = languageNames.getOrNull(selectedLangIndex)
            languageValueText?.show()
        } else {
            languageValueText?.hide()
        }
        updateCityName()
        // The decor row is only ever shown here, never hidden again.
        if (AppHelper.isDecorAvailable()) {
            binding.rlDecor.visibility = View.VISIBLE
        }
        // The counter shows values 1 to 9 as they are and anything above as "9+": 5 shows "5", 12
        // shows "9+". A zero count or missing debug info hides the badge.
        if (binding.rlDebug.isVisible()) {
            debugManagerWrapper.getDebugInfo()
                ?.debugCount
                ?.takeIf { it.toInt() != 0 }
                ?.let {
                    val count = it.toInt()
                    binding.tvDebugCount.text =
                        if (count <= 9) {
                            count.toString()
                        } else {
                            "9+"
                        }
                    binding.debugCountFrame.show()
                } ?: run {
                binding.debugCountFrame.hide()
            }
        } else {
            binding.debugCountFrame.hide()
        }
    }

    /**
     * Reads the "action" query parameter without regard to case, so "DECOR" and "decor" both open
     * the decor screen. Other values, and intents without data, are ignored.
     */
    private fun handleAppLink(intent: Intent?) {
        intent?.data
            ?.getQueryParameter("action")
            ?.lowercase(Locale.ROOT)
            ?.let {
                when (it) {
                    "decor" -> openDecor()
                }
            }
    }

    /**
     * An account with no city, or a city with no name or an empty name, leaves the text empty and
     * clears any earlier name.
     */
    private fun updateCityName() {
        val sb = StringBuilder()
        authPresenter.account.city?.let { city ->
            city.name?.let {
                if (it.isNotEmpty()) {
                    sb.append(city.name)
                }
            }
        }
        cityNameText?.text = sb.toString()
    }

    /**
     * position indexes the same settings list that languageNames is built from, so the sheet index
     * and the language line up.
     */
    private fun selectLanguage(position: Int) {
        val languages: List<Language> = settingsInteractor.getSettingsItems()
        var changed = true
        val selectedLanguage = languages[position]
        val currentLanguage = LocaleSettings.getInstance().currentLanguage()
        if (currentLanguage != null) {
            // Two languages count as the same only when both the language code and the country
            // match, and then no dialog appears. With no current language, every pick counts as a
            // change.
            if (selectedLanguage.languageCode == currentLanguage.languageCode &&
                selectedLanguage.country == currentLanguage.country
            ) {
                changed = false
            }
        }
        if (changed) {
            this.selectedLanguage = selectedLanguage
            showOkCancelDialog(
                R.string.lang_changed3,
                4,
            )
        }
    }

    private fun applyLanguage() {
        // The choice is saved before the restart so the new process starts in it.
        selectedLanguage?.let { settingsInteractor.setSettingItem(it) }
        // The handler also calls restartApplication, so the app restarts even when resetting auth
        // data throws.
        GlobalScope.launch(Dispatchers.Main + object : AbstractCoroutineContextElement(CoroutineExceptionHandler), CoroutineExceptionHandler {
            override fun handleException(context: CoroutineContext, exception: Throwable) {
                restartApplication()
            }
        }) {
            authPresenter.resetAuthData(false, true, true)
            restartApplication()
        }
    }

    /** The language confirmation: OK is the neutral button, answered in onDefaultClick. */
    private fun showOkCancelDialog(messageRes: Int, id: Int) =
        showDialog(0, messageRes, true, 0, R.string.Cancel, R.string.Ok, id)

    /** Closes the dialog shown under [id], if any. */
    private fun removeListenerId(id: Int) = hideDialogByTag(BaseActivity2.getDialogTag() + id)

    private fun openDebug() {
        DebugActivity.start(this)
    }

    /** Called as the region row leaves for the city list; the list's result is handled by citiesLauncher. */
    private fun openCities() {}

    /**
     * The decor screen's result is read by decorLauncher, which updates restartRequested.
     */
    private fun openDecor() {
        decorLauncher?.launch(DecorActivity.newIntent(this))
    }

    /**
     * Closes any dialog shown under id 3002, stores the new state in prefs and reports it to
     * analytics.
     */
    private inner class AutoSwitchCheckedListener : CompoundButton.OnCheckedChangeListener {
        override fun onCheckedChanged(buttonView: CompoundButton, checked: Boolean) {
            removeListenerId(3002)
            prefs.autoSwitch = checked
            preferencesActivityAnalytics.onGeoPermission(checked)
        }
    }

    companion object

    /**
     * The sheet opens with the current language preselected; a pick goes through selectLanguage,
     * which does nothing when the language has not changed.
     */
    private inner class CitiesLanguageClickListener : View.OnClickListener {
        override fun onClick(v: View) {
            preferencesActivityAnalytics.onLanguageBack()
            val bs = TextListBottomSheet.newInstance(
                getString(R.string.Language),
                languageNames,
                selectedLanguageIndex,
                object : TextListBottomSheet.SelectionListener {
                    override fun onItemSelected(selectedIndex: Int, selectedItem: String) {
                        preferencesActivityAnalytics.onLanguageChanged()
                        selectLanguage(selectedIndex)
                    }
                }
            )
            bs.show(supportFragmentManager, BaseActivity2.getDialogTag())
        }
    }

    /**
     * CitiesActivity's result goes back to citiesLauncher, which refreshes the city name when the
     * result is OK.
     */
    private inner class CitiesClickListener : View.OnClickListener {
        override fun onClick(v: View) {
            preferencesActivityAnalytics.onRegionOpen()
            openCities()
            citiesLauncher?.launch(
                Intent(
                    this@PreferencesActivity,
                    CitiesActivity::class.java,
                ),
            )
        }
    }
}
