/*
 * Stateless factory that returns a new default PermissionsState on each call.
 */
package com.priravik.priravik.feature.splash

import com.priravik.priravik.feature.permission.PermissionsState

internal object PermissionsStateFactory : () -> PermissionsState {
  override fun invoke(): PermissionsState =
    PermissionsState()
}
