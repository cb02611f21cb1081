package api.hosts

/**
 * Chooses the API host: the cached one, else the first of the known hosts that answers a ping.
 * getActualHost() is the base URL of the API, ending in "Services/Public.svc/".
 */
interface HostManager {
    suspend fun getActualHost(): String
    fun clearCachedHost()
    fun setHostListener(listener: HostListener?)
    fun setAvailableHosts(hosts: Set<String>)
    suspend fun isEqualsWithActualHost(host: String): Boolean
    fun setHost(host: String): Boolean
}
