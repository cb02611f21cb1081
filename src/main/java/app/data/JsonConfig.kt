/*
 * Builds a Gson with a PushMessage adapter bound to a NotificationCenter, and exposes it both
 * directly and as a Ktor content converter. The converter object exists from construction and only
 * receives its Gson once configure runs.
 */
package app.data

import utils.NotificationCenter
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.priravik.priravik.api.GsonTypeAdapter.PushMessageAdapter
import com.priravik.priravik.struct.PushMessage
import io.ktor.serialization.ContentConverter
import io.ktor.serialization.gson.GsonConverter

class JsonConfig {
    private var gson: Gson? = null
    private var converter: DelegatingContentConverter = DelegatingContentConverter()

    fun getGson(): Gson {
        // Before configure runs, each call returns a new plain Gson that has no PushMessage
        // adapter.
        return gson ?: Gson()
    }

    fun getConverter(): ContentConverter {
        return converter
    }

    fun configure(notificationCenter: NotificationCenter) {
        val gson = GsonBuilder()
            .registerTypeAdapter(PushMessage::class.java, PushMessageAdapter(notificationCenter))
            .create()
        this.gson = gson
        converter.setConverter(GsonConverter(gson))
    }
}
