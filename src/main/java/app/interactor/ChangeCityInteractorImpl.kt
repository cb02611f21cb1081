/*
 * Decides when to suggest that the user switch city, from two inputs: route points and device
 * location updates. A route point is matched first by its country id, or, when that id is zero, by
 * its city id. It is checked against the city interactor's current city. A location is resolved
 * through a coordinate cache and checked against the current user's city. Both paths call
 * suggestChangeCity only when the resolved city lies in a different country.
 */
package app.interactor

import android.location.Location
import app.extensions.BooleanUtils
import com.priravik.priravik.struct.City
import com.priravik.priravik.struct.RoutePointResponse
import java.util.concurrent.ConcurrentHashMap

class ChangeCityInteractorImpl(
    private val cityInteractor: CityInteractor,
    private val countryInteractor: CountryInteractor,
    private val authInteractor: AuthRepository,
) : RoutePointTracker {

    /**
     * Keys are exact latitude/longitude pairs, so nearby fixes are separate entries. Entries are
     * only removed on a failed lookup.
     */
    private val cityCache = ConcurrentHashMap<Pair<Double, Double>, City>()

    override suspend fun addRoutePoint(point: RoutePointResponse?) {
        val currentCity = cityInteractor.getCurrentCity()
        val countryId = BooleanUtils.toIntOrZero(point?.countryId)
        // A zero country id means the point carries no usable country, so the code falls back to
        // comparing city ids.
        val city = if (countryId != 0) {
            if (currentCity != null && countryId == currentCity.countryId)
                return
            val list = countryInteractor.getCountries(true)
            // If the id lookup in the country list fails, the city is resolved from the place id
            // or the coordinates.
            cityInteractor.getCityById(countryId, list) ?: cityInteractor.findCityByPlaceOrCoordinates(
                point?.cityId,
                point?.latitude,
                point?.longitude
            )
        } else {
            if (currentCity?.id == point?.cityId)
                return
            val list = countryInteractor.getCountries(true)
            // A null return from both lookups ends the method through the elvis return below.
            cityInteractor.getCityByPlaceId(point?.cityId, list)
                ?: cityInteractor.findCityByPlaceOrCoordinates(
                    point?.cityId,
                    point?.latitude,
                    point?.longitude
                )
        } ?: return
        // A city resolved from the place or coordinates can still be in the current country, so it
        // is checked again.
        if (currentCity != null && city.countryId == currentCity.countryId)
            return
        authInteractor.suggestChangeCity(city, true)
    }

    override suspend fun updateLocation(location: Location) {

        // Cached lookups are reused; a failed lookup drops the cache entry
        val city: City = (cityCache[Pair(location.latitude, location.longitude)]
            ?: cityInteractor.findCityByPlaceOrCoordinates(null, location.latitude, location.longitude)?.also {
                cityCache[Pair(location.latitude, location.longitude)] = it
            } ?: run {
                cityCache.remove(Pair(location.latitude, location.longitude))
                null
            }) ?: return

        val user = authInteractor.getCurrentUser()
        // A user with no city gives null, which never equals a country id, so the suggestion is
        // made.
        if (user.city?.countryId == city.countryId) {
            return
        }
        authInteractor.suggestChangeCity(city, true)
    }
}
