package com.priravik.priravik.exceptions

/** A host ping answered with a 3xx redirect; [redirectUrl] is its Location header. */
class PingRedirectException(val code: Int, val redirectUrl: String?) :
    Exception("Ping redirect $code to $redirectUrl")
