package com.priravik.priravik.api

import com.google.gson.Gson
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.priravik.priravik.struct.PushMessage
import com.priravik.priravik.struct.PushMessageParser
import utils.NotificationCenter
import java.lang.reflect.Type

/** Gson adapters of the API's JSON (JsonConfig registers them). */
object GsonTypeAdapter {

    /**
     * Reads a PushMessage inside an API reply by its field names and marks it as come from the
     * server (with a uuid). The notification center is not needed to read one.
     */
    class PushMessageAdapter(@Suppress("UNUSED_PARAMETER") notificationCenter: NotificationCenter) : JsonDeserializer<PushMessage> {
        private val plain = Gson()

        override fun deserialize(json: JsonElement, typeOfT: Type, context: JsonDeserializationContext): PushMessage =
            PushMessageParser.parse(plain.fromJson(json, PushMessage::class.java), PushMessage.Source.Server)
    }
}
