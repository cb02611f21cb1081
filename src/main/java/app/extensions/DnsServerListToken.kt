/*
 * Gives Gson the List<String> type, through its type property, when reading DNS servers.
 */
package app.extensions

import network.ApiCall

class DnsServerListToken : ApiCall<List<String>>()
