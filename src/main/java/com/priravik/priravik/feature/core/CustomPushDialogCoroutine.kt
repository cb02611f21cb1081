/*
 * After a push message's timeout, dismisses its snackbar, deletes the stored message or else its
 * status, and shows the remaining push messages.
 */
package com.priravik.priravik.feature.core

import utils.SnackbarQueue
import kotlinx.coroutines.delay

private suspend fun BaseActivity.customPushDialog(timeout: Int, uuid: String, statusId: String) {
    // Waits one extra second beyond the timeout, e.g. a timeout of 3000 waits 4000 ms.
    delay(timeout + 1000L)
    if (!isAlive) return
    SnackbarQueue.dismiss(snackbar)
    snackbar = null
    pendingPushMessage = null
    val forDelete = listOf(uuid)
    val isDeleteOrder: Boolean = newLocalDataSource.deleteMessages(forDelete)
    if (!isDeleteOrder && statusId.isNotEmpty()) {
        val forDeleteStatus = listOf(statusId)
        newLocalDataSource.deleteStatuses(forDeleteStatus)
    }
    showPushMessages()
}
