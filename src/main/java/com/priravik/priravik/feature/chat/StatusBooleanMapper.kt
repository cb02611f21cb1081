/*
 * Maps a possibly null status to its callEnabled flag through BooleanUtils.orFalse for
 * ChatViewModel.callEnabled.
 */
package com.priravik.priravik.feature.chat

import com.priravik.priravik.struct.status.Status
import app.extensions.BooleanUtils

internal object StatusBooleanMapper : (Status?) -> Boolean {
    override fun invoke(status: Status?): Boolean = BooleanUtils.orFalse(status?.callEnabled)
}
