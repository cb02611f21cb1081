package events

/** A string that has to be fetched (the push token); the failure comes back in the Result. */
interface AsyncStringProvider {
    suspend fun getToken(): Result<String>
}
