package api.hosts

import com.priravik.priravik.struct.City
import io.ktor.client.HttpClient
import io.ktor.client.request.get
import io.ktor.client.request.parameter
import io.ktor.client.statement.HttpResponse

/**
 * Requests made before a host is chosen, over the plain API client (NetworkModule.createApiHttpClient).
 */
class CommonApi(private val httpClient: HttpClient) {

    /** GET of the service root: 200 with the host to use on its first line, or a redirect. Null when unreachable. */
    suspend fun ping(url: String, city: City?, secondaryCity: City?): HttpResponse? = runCatching {
        httpClient.get(url) {
            city?.let { parameter("cityId", it.id) }
            secondaryCity?.let { parameter("secondCityId", it.id) }
        }
    }.getOrNull()
}
