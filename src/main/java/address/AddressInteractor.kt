package address

/**
 * Meet points of the places the rider picks, cached by place until clear().
 */
interface AddressInteractor {
    fun getCachedMeetPoints(placeId: Int?, cityId: Int?, address: String?): List<String>?

    suspend fun loadMeetPoints(placeId: Int?, cityId: Int?, address: String?): List<String>?

    fun clear()
}
