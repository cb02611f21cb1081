/*
 * Callback receiving one text message per onMessage call.
 */
package com.priravik.priravik.feature.main

interface MessageListener {
    fun onMessage(message: String)
}
