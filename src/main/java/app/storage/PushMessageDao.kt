package app.storage

interface PushMessageDao {
    suspend fun insertList(item: List<PushMessageWrapper>): List<Long?>

    suspend fun insertDetails(item: PushMessageDetailsWrapper): Long?

    suspend fun getDetailsByType(type: String): PushMessageDetailsWrapper?

    suspend fun deleteByIds(idList: List<String?>): Int

    /**
     * uuid is never null in PushMessageWrapper, while messageId may be null.
     */
    suspend fun deleteByUuids(uuidList: List<String?>): Int

    suspend fun getAll(): List<PushMessageWrapper>?

    suspend fun count(): Int
}
