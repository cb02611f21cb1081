package okhttp3.doh

import com.priravik.priravik.api.PriorityDnsResolver
import okhttp3.Dns
import okhttp3.HttpUrl
import okhttp3.OkHttpClient
import okhttp3.dnsoverhttps.DnsOverHttps
import java.net.InetAddress
import java.net.UnknownHostException

/** One DNS-over-HTTPS server, by its query URL. */
class DnsServer(val url: HttpUrl) {
    fun dns(client: OkHttpClient): Dns = DnsOverHttps.Builder().client(client).url(url).build()
}

/**
 * Resolves names over the DNS-over-HTTPS servers that dnsServerProvider lists (project code,
 * despite the package), trying them in the resolver's order; IP literals and localhost, and all
 * names while the list is empty, go to the resolver.
 */
class PublicDohMultiply(private val client: OkHttpClient, private val resolver: PriorityDnsResolver) : Dns {

    var dnsServerProvider: () -> List<DnsServer> = { emptyList() }

    override fun lookup(hostname: String): List<InetAddress> {
        val servers = dnsServerProvider()
        if (servers.isEmpty() || isLocal(hostname)) return resolver.lookup(hostname)
        var error: UnknownHostException? = null
        for (server in resolver.order(servers)) {
            try {
                return server.dns(client).lookup(hostname).also { resolver.preferred = server }
            } catch (e: UnknownHostException) {
                error = e
            }
        }
        throw error ?: UnknownHostException(hostname)
    }

    private fun isLocal(hostname: String) =
        hostname == "localhost" || hostname.contains(':') || hostname.all { it.isDigit() || it == '.' }
}
