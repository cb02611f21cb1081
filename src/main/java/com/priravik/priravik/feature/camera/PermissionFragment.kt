/*
 * Shows a portrait-locked screen whose single button opens the system details settings page for
 * this app. Nothing here checks or requests a permission itself; it only sends the user to that
 * page.
 */
package com.priravik.priravik.feature.camera

import android.content.Intent
import android.content.pm.ActivityInfo
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import databinding.PermissionFragmentBinding
import app.dialog.BaseSnackFragment

class PermissionFragment : BaseSnackFragment() {

    private lateinit var binding: PermissionFragmentBinding

    private fun onSettingsClicked(view: View) {
        openAppSettings()
    }

    private fun openAppSettings() {
        val context = requireContext()

        // The package scheme, together with this app's own package name, tells the settings screen
        // which app's details to show.
        val uri: Uri = Uri.fromParts("package", context.packageName, null)
        val appSettingsIntent: Intent = Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
            .setData(uri)

        context.startActivity(appSettingsIntent)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val activity = requireActivity()

        // The screen is locked to portrait as soon as the view is created, whatever orientation
        // the activity had before.
        activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT

        binding = PermissionFragmentBinding.inflate(inflater, container, false)

        binding.allowCameraButton.setOnClickListener(::onSettingsClicked)

        return binding.root
    }
}
