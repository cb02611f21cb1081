package com.priravik.priravik.api

/** Runs an app action from a link (`app?action=`) on the server; the reply is its message. */
class ActionHandlerManager(private val api: PriravikApi) {

    suspend fun handle(action: String): String = api.runAction(action)
}
