package com.priravik.priravik.api

import okhttp3.Dns
import okhttp3.doh.DnsServer
import java.net.InetAddress

/**
 * The resolver PublicDohMultiply falls back on: the system's, for IP literals, localhost and
 * every name while no DNS-over-HTTPS server is configured. Keeps the DoH server that answered
 * last, which is asked first next time.
 */
class PriorityDnsResolver : Dns {

    @Volatile
    var preferred: DnsServer? = null

    override fun lookup(hostname: String): List<InetAddress> = Dns.SYSTEM.lookup(hostname)

    fun order(servers: List<DnsServer>): List<DnsServer> = servers.sortedByDescending { it.url == preferred?.url }
}
