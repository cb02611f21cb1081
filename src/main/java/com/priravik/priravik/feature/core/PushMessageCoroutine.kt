/*
 * Clears the pending push message and deletes its stored message by uuid, then deletes its status
 * instead when no message was removed.
 */
package com.priravik.priravik.feature.core

import com.priravik.priravik.struct.PushMessage

private suspend fun BaseActivity.processPushMessage(pushMessage: PushMessage) {
    if (!this@processPushMessage.isAlive) return
    val uuid: String? = pushMessage.uuid
    val statusId = pushMessage.statusId ?: ""
    pendingPushMessage = null
    // Without a uuid nothing is deleted, but the pending message has already been cleared.
    uuid ?: return
    val forDelete = listOf(
        uuid
    )
    val isDeleteOrder: Boolean =
        newLocalDataSource.deleteMessages(forDelete)
    if (isDeleteOrder != true && statusId.isNotEmpty()) {
        val iterator = listOf(
            statusId
        )
        newLocalDataSource.deleteStatuses(iterator)
    }
}
