package com.priravik.priravik.exceptions

/** Wraps an error that reached a screen's last handler, naming the class it escaped from. */
class UnhandledException(where: String, cause: Throwable) : RuntimeException(where, cause)
