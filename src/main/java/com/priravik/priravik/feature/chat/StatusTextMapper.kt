/*
 * Gives the chat subtitle text; a null status or statusText yields "".
 */
package com.priravik.priravik.feature.chat

import com.priravik.priravik.struct.status.Status

internal object StatusTextMapper: (Status?) -> String {
    override fun invoke(status: Status?): String = status?.statusText ?: ""
}
