/*
 * Lets a content converter be handed out before its real serializer exists. Callers keep this one
 * object, and each deserialize or serializeNullable call goes to whichever converter was set most
 * recently.
 */
package app.data

import io.ktor.http.ContentType
import io.ktor.http.content.OutgoingContent
import io.ktor.serialization.ContentConverter
import io.ktor.util.reflect.TypeInfo
import io.ktor.utils.io.ByteReadChannel
import java.nio.charset.Charset

// Forwards to the converter set through setConverter; yields null until one is set
internal class DelegatingContentConverter : ContentConverter {
    private var converter: ContentConverter? = null

    /**
     * Each call replaces the previous converter, so code already holding this object uses the new
     * one on its next call.
     */
    fun setConverter(newSerializer: ContentConverter) {
        converter = newSerializer
    }

    override suspend fun deserialize(charset: Charset, typeInfo: TypeInfo, content: ByteReadChannel): Any? {
        return converter?.deserialize(charset, typeInfo, content)
    }

    override suspend fun serializeNullable(
        contentType: ContentType,
        charset: Charset,
        typeInfo: TypeInfo,
        value: Any?
    ): OutgoingContent? {
        return converter?.serializeNullable(contentType, charset, typeInfo, value)
    }
}
