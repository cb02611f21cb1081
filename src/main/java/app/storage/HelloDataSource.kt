/*
 * Suspending contract to read, store and clear one HelloWrapper record.
 */
package app.storage

interface HelloDataSource {
    suspend fun fetchHello(): HelloWrapper?
    suspend fun saveHello(data: HelloWrapper)
    suspend fun clearHello()
}
