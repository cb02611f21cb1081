/*
 * Callable action that opens the permissions wizard through the screen's permissionLauncher, using
 * the screen as context and passing its permission list.
 */
package com.priravik.priravik.feature.splash

import com.priravik.priravik.feature.permission.PermissionsWizardActivity

internal class LaunchPermissionsAction(
  private val screen: SplashScreen
) : () -> Unit {
  override fun invoke() {
    screen.permissionLauncher.launch(
        PermissionsWizardActivity.createIntent(
            context = screen,
            permissions = screen.permissions
        )
    )
  }
}
