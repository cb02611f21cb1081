package com.priravik.priravik.struct

/** A localized string from the server (only fetched so far). */
class StringResponse
