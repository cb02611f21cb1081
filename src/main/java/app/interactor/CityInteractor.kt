/*
 * Declares city lookups: the current city, a city by id or place id within a country list, or a
 * city by place or coordinates.
 */
package app.interactor

import com.priravik.priravik.struct.City
import com.priravik.priravik.struct.Country

interface CityInteractor {
    suspend fun getCurrentCity(): City?
    fun getCityById(cityId: Int?, countries: List<Country>?): City?
    suspend fun findCityByPlaceOrCoordinates(placeId: Int?, latitude: Double?, longitude: Double?): City?
    fun getCityByPlaceId(placeId: Int?, countries: List<Country>?): City?
}
