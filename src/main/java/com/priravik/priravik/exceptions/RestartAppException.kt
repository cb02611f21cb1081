package com.priravik.priravik.exceptions

/** Thrown where the app can only go on after a restart; the screen bases relaunch it. */
class RestartAppException(message: String? = null) : RuntimeException(message)
