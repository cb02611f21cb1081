/*
 * Walks the user through the permissions passed in the launch intent that are not yet granted, one
 * page at a time, showing an icon, a title and a description that depends on how often the
 * permission was denied. Runtime permissions are requested through a permission launcher, and
 * system permissions through a settings screen. Both results go back into moveToNext, which looks
 * for the next entry that is still ungranted and finishes with RESULT_OK when none remain.
 * currentIndex points into a list that is filtered once. The remote flag
 * "extendedRequestPermissions" decides whether a denial shows the page again in retry or settings
 * mode, or simply moves on.
 */
package com.priravik.priravik.feature.permission

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import app.analytics.StringEventAnalytics
import app.binding.PermissionsWizardBinding
import app.extensions.setVisible
import com.priravik.base.R
import com.priravik.priravik.ui.widgets.TextAccentButton
import com.priravik.tools.remoteconfig.RemoteConfigManager
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import kotlinx.coroutines.launch
import preferences.AppPreferences
import bc.TextResource

@AndroidEntryPoint
class PermissionsWizardActivity : PermissionBaseActivity() {

    companion object {
        /**
         * The list is stored as a parcelable ArrayList under "permissions", which is the key the
         * lazy permissions property reads back.
         */
        fun createIntent(context: Context, permissions: List<Permission>): Intent {
            val intent = Intent(context, PermissionsWizardActivity::class.java)
            intent.putParcelableArrayListExtra("permissions", ArrayList(permissions))
            return intent
        }
    }

    @Inject
    lateinit var permissionAnalytics: StringEventAnalytics

    @Inject
    lateinit var remoteConfig: RemoteConfigManager

    private lateinit var binding: PermissionsWizardBinding

    /**
     * An index into unsatisfiedPermissions, not into permissions.
     */
    private var currentIndex: Int = 0
    /**
     * Counts skips from the continue button, from back presses and from denials when extended mode
     * is off; it is the only state saved across recreation.
     */
    private var skipCount: Int = 0

    /**
     * A missing extra gives an empty list, so onCreate finishes with RESULT_CANCELED.
     */
    private val permissions by lazy(LazyThreadSafetyMode.NONE) {
        intent.getParcelableArrayListExtra<Permission>("permissions").orEmpty()
    }
    /**
     * This is filtered only on first access, so entries granted later stay in the list; that keeps
     * indexes and the step count stable, and moveToNext checks isGranted again to pass over them.
     */
    private val unsatisfiedPermissions by lazy(LazyThreadSafetyMode.NONE) {
        permissions.filterNot { it.isGranted(this) }
    }

    private val extendedRequestPermissions by lazy(LazyThreadSafetyMode.NONE) {
        // Only the exact cached value "1" turns the mode on; any other value leaves it off.
        remoteConfig.getCachedString("extendedRequestPermissions") == "1"
    }

    private fun finishCancelled() {
        setResult(RESULT_CANCELED)
        finish()
    }

    private fun finishCompleted() {
        setResult(RESULT_OK)
        finish()
    }

    private val permissionLauncher = registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { granted ->
        for ((permission, isGranted) in granted) {
            if (!isGranted && extendedRequestPermissions) {
                val mode = if (prefs.denialCount(permission) > 0) {
                    2
                } else {
                    1
                }
                showPermission(currentIndex, mode)
            } else {
                moveToNext(!isGranted)
                if (isGranted || !extendedRequestPermissions) {
                    prefs.clearDenial(permission)
                }
            }
        }
    }

    private val settingsLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        // The result code is ignored; after returning from settings the coroutine waits on
        // awaitPermissionGranted and moves on only if the permission was granted, otherwise the
        // page stays.
        launch {
            val permission = currentPermission
            val granted = permission.awaitPermissionGranted(this@PermissionsWizardActivity)
            if (granted) {
                moveToNext(false)
            }
        }
    }

    /**
     * The search starts after currentIndex. Example: the list is [A, B, C], currentIndex is 0 and
     * B was granted meanwhile, so remaining is [B, C], indexOfFirst gives 1, plus 1 gives 2, and C
     * is shown. With no match the wizard finishes with RESULT_OK, even if some entries were
     * skipped.
     */
    private fun moveToNext(skipped: Boolean) {
        if (skipped) {
            skipCount++
        }
        val remaining = unsatisfiedPermissions.drop(currentIndex + 1)
        val nextIndex = remaining.indexOfFirst { !it.isGranted(this) }.takeIf { it != -1 }?.plus(currentIndex + 1)
        if (nextIndex == null) {
            finishCompleted()
        } else {
            showPermission(nextIndex, 0)
        }
    }

    /**
     * This throws if currentIndex is outside the list, which includes a restored index that is too
     * large.
     */
    private val currentPermission: Permission
        get() = unsatisfiedPermissions[currentIndex]

    private fun launchSettings(permission: Permission) {
        // Runtime permissions open this app's details page; system permissions supply their own
        // intent. Both return through settingsLauncher.
        val intent = when (permission) {
            is Permission.Runtime -> {
                Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:$packageName"))
            }
            is Permission.System -> permission.settingsIntent(this)
        }
        settingsLauncher.launch(intent)
    }

    // mode: 0 - first request, 1 - request again, otherwise - send to settings
    private fun showPermission(index: Int, mode: Int) {
        // Set first, because currentPermission reads currentIndex.
        currentIndex = index
        val permission = currentPermission
        permissionAnalytics.trackEvent(permission.permissionName())
        bindPermissionPage(permission, index, mode)
        // Required permissions have no skip button, so leaving their page needs a grant or a back
        // press.
        binding.continueButton.setVisible(!permission.isRequired)
        updateActionButton(permission, mode)
    }

    private fun updateActionButton(permission: Permission, mode: Int) {
        when (permission) {
            is Permission.System -> {
                binding.actionButton.setButtonText(0, getString(R.string.Preferences))
                binding.actionButton.setCallbacks(object : TextAccentButton.ButtonCallbacks {
                    override fun onClick(index: Int) {
                        launchSettings(permission)
                    }
                })
            }
            is Permission.Runtime -> {
                // More than one stored denial of an ungranted permission forces the settings label
                // whatever the mode. Example: mode 1 with a denial count of 2 gives Preferences.
                val textRes = when {
                    !permission.isGranted(this) && prefs.denialCount(permission.permissionName()) > 1 -> {
                        R.string.Preferences
                    }
                    else -> when (mode) {
                        0 -> R.string.continue_btn
                        1 -> R.string.AskPermission
                        else -> R.string.Preferences
                    }
                }
                binding.actionButton.setButtonTextResource(0, TextResource(textRes))
                binding.actionButton.setCallbacks(object : TextAccentButton.ButtonCallbacks {
                    override fun onClick(index: Int) {
                        permissionAnalytics.trackEventCount(currentPermission.permissionName(), textRes)
                        // The chosen label also picks the action: Preferences opens settings, and
                        // any other label requests the permission again.
                        if (textRes == R.string.Preferences) {
                            launchSettings(permission)
                        } else {
                            // Only this one permission is requested; the result arrives in
                            // permissionLauncher's callback.
                            permissionLauncher.launch(arrayOf(permission.permissionName()))
                            PermissionRequest(this@PermissionsWizardActivity, 0, permission.permissionName()).start()
                        }
                    }
                })
            }
        }
    }

    private fun bindPermissionPage(permission: Permission, stepIndex: Int, mode: Int) {
        fun bind(iconView: ImageView, titleView: TextView, descriptionView: TextView) {
            iconView.setImageDrawable(ContextCompat.getDrawable(this, permission.resources.iconRes))
            titleView.setText(getString(permission.resources.titleRes))
            // This uses the same rule as the button label in updateActionButton, so the
            // description and the action always match.
            val descriptionRes = when {
                !permission.isGranted(this) && prefs.denialCount(permission.permissionName()) > 1 -> {
                    permission.resources.settingsDescriptionRes
                }
                else -> when (mode) {
                    0 -> permission.resources.requestDescriptionRes
                    1 -> permission.resources.retryDescriptionRes
                    else -> permission.resources.settingsDescriptionRes
                }
            }
            descriptionView.setText(getString(descriptionRes))
            binding.stepIndicator.setCurrentStepIndex(stepIndex)
        }

        // An empty preview image marks the first page shown, which is bound without animation.
        if (binding.vCurrentPermission.imagePreview.drawable != null) {
            // Copy the current page into the outgoing page and slide the new one in
            binding.nextPermissionPage.apply {
                // The outgoing copy starts hidden at its origin and is made visible only once it
                // holds the old content, so no blank frame shows.
                root.alpha = 0f
                root.translationX = 0f
                imagePreview.setImageDrawable(binding.vCurrentPermission.imagePreview.drawable)
                title.text = binding.vCurrentPermission.title.text
                description.text = binding.vCurrentPermission.description.text
                scrollView.scrollTo(0, 0) }
            binding.nextPermissionPage.root.alpha = 1f
            binding.vCurrentPermission.root.alpha = 0f
            // The current page is hidden one width to the right and filled with the new content
            // before it slides in.
            binding.vCurrentPermission.root.translationX = binding.vCurrentPermission.root.measuredWidth.toFloat()
            binding.vCurrentPermission.scrollView.scrollTo(0, 0)
            bind(binding.vCurrentPermission.imagePreview, binding.vCurrentPermission.title, binding.vCurrentPermission.description)

            // Cancelling first keeps an animation from a fast earlier step from overriding the new
            // positions.
            binding.nextPermissionPage.root.animate().cancel()
            binding.nextPermissionPage.root.animate()
                .translationX(-binding.nextPermissionPage.root.measuredWidth.toFloat())
                .alpha(0f)
                .setDuration(350)
                .start()

            binding.vCurrentPermission.root.animate().cancel()
            binding.vCurrentPermission.root.animate()
                .translationX(0f)
                .alpha(1f)
                .setDuration(350)
                .start()
        }
        else {
            bind(binding.vCurrentPermission.imagePreview, binding.vCurrentPermission.title, binding.vCurrentPermission.description)
        }
    }

    /**
     * This screen has no action bar.
     */
    override fun shouldShowActionBar(): Boolean {
        return false
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = PermissionsWizardBinding.inflate(layoutInflater)
        // Setup stops when attachLayout reports failure.
        if (!attachLayout(binding.root)) {
            return
        }

        // Configure Toolbar
        setTitleVisible(false)
        setHomeButtonVisible(false)
        setBottomBarVisible(false)
        // With nothing to ask for, the caller gets RESULT_CANCELED, not RESULT_OK.
        if (unsatisfiedPermissions.isEmpty()) {
            finishCancelled()
            return
        }
        // The step count is fixed to the filtered list size, which does not change later.
        binding.stepIndicator.setStepCount(unsatisfiedPermissions.size)
        binding.continueButton.setOnClickListener {
            permissionAnalytics.trackEventSource(currentPermission.permissionName())
            moveToNext(true)
        }
        // Skipped permissions stay in the list, so the skip count is also the index to resume at
        val savedSkipCount = savedInstanceState?.getInt("skip_count") ?: 0
        showPermission(savedSkipCount, 0)
        // Restoring the count means that a further recreation saves the total number of skips, not
        // only the ones made since the last restore.
        skipCount = savedSkipCount
    }

    override fun onBackPressed() {
        // A back press is treated as a skip rather than closing the screen; on the last page it
        // finishes with RESULT_OK.
        moveToNext(true)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // currentIndex itself is not saved; onCreate rebuilds it from this count.
        outState.putInt("skip_count", skipCount)
    }
}
