package com.priravik.priravik.struct.login

import com.priravik.priravik.struct.PushMessage

/** A message shown at the top of the menu, with a link to open. */
class HeaderNotification(
    val message: PushMessage? = null,
    val url: String? = null
)
