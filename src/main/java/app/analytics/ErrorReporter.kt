/*
 * Reports a tagged throwable, fatal or not, or the HTTP response for a URL.
 */
package app.analytics

import android.content.Context
import io.ktor.client.statement.HttpResponse

interface ErrorReporter {
    fun report(context: Context, tag: String, isFatal: Boolean, throwable: Throwable)
    fun reportResponse(url: String, response: HttpResponse)
}
