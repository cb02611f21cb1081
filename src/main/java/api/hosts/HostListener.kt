package api.hosts

import com.priravik.priravik.struct.City

/** The cities the next host ping is sent for (then cleared); without them the account's city is used. */
class HostListener(var city: City? = null, var secondCity: City? = null) {
    fun withCity(city: City?): HostListener = apply { this.city = city }
    fun withSecondCity(city: City?): HostListener = apply { this.secondCity = city }
}
