/*
 * When invoked, calls deleteTrip on the edit-trip view model.
 */
package com.priravik.priravik.feature.edittrip

suspend fun EditTripActivity.saveConfirmCoroutine() {
    editTripViewModel.deleteTrip()
}
