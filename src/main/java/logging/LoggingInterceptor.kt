package logging

import android.content.Context
import okhttp3.Interceptor
import okhttp3.Response

/**
 * The debug log of the network: each request with its response code and time, and the WebSocket's
 * frames and state (ToggleLoggingInterceptor turns it on and off).
 */
class LoggingInterceptor(@Suppress("UNUSED_PARAMETER") context: Context) : Interceptor {

    private val log = Logger.tag("Network")

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val start = System.nanoTime()
        val response = chain.proceed(request)
        log.debug("%s %s -> %d (%d ms)", request.method, request.url, response.code, (System.nanoTime() - start) / 1_000_000)
        return response
    }

    fun onSend(message: String) = log.debug("ws -> %s", message)

    fun onMessage(message: String) = log.debug("ws <- %s", message)

    fun onOpen(response: Response) = log.debug("ws open %s", response.request.url)

    fun onFailure(t: Throwable) = log.debug("ws failure %s", t.toString())
}
