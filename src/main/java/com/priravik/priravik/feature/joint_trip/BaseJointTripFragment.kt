package com.priravik.priravik.feature.joint_trip

import app.dialog.BaseSnackFragment

/**
 * The joint-trip steps' base (JointTripActivity's search and results): each sets up its views and
 * listeners once its view exists, and shows messages as snackbars.
 */
abstract class BaseJointTripFragment : BaseSnackFragment() {

    open fun setupViews() {}

    open fun setupListeners() {}

    fun showSnackbarMessage(message: String, duration: Int) {
        showSnackbar(message, duration)
    }
}

/** The search step's name for the same base. */
typealias BaseFragment = BaseJointTripFragment
