/*
 * Sends the edit field's text to the view model as the favorite name.
 */
package com.priravik.priravik.feature.edittrip

import android.text.Editable

suspend fun EditTripActivity.searchTextCoroutine(editable: Editable?) {
    editTripViewModel.setFavoriteName(editable.toString())
}
