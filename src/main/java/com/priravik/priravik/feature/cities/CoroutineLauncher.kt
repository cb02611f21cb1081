package com.priravik.priravik.feature.cities

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.interactor.AuthRepository
import app.interactor.CityInteractor
import app.interactor.CountryInteractor
import app.ui.adapters.CityListAdapter
import app.ui.adapters.CityListAdapter.CityItem
import com.priravik.priravik.feature.core.CoroutineViewModel
import com.priravik.priravik.struct.City
import com.priravik.priravik.struct.Country
import com.priravik.priravik.struct.CountryInfo
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import ui.controls.SingleLiveEvent

/**
 * The city picker's list model, shared by the city list and the country list: the countries and
 * their cities, the search over them, the chosen country and city, and which screen is shown.
 */
class CoroutineLauncher(
    private val authInteractor: AuthRepository,
    private val cityInteractor: CityInteractor,
    private val countryInteractor: CountryInteractor,
) : CoroutineViewModel() {

    private val screens = ArrayDeque<String>()
    private var countries: List<Country> = emptyList()
    private var countriesInfo: List<CountryInfo>? = null
    private var query = ""
    private var searchJob: Job? = null

    private val _screen = MutableLiveData<String>()
    /** The screen shown: [TripRepository.CITIES] or [TripRepository.COUNTRIES]. */
    val screen: LiveData<String> = _screen
    private val _searchBarState = MutableLiveData<Pair<Boolean, Boolean>>()
    private val _cityItems = MutableLiveData<Pair<List<CityItem>, String>>()
    private val _countries = MutableLiveData<Pair<List<Country>, List<CountryInfo>?>>()
    private val _selectedCountry = MutableLiveData<Country?>()
    private val _selectedCity = MutableLiveData<City?>()
    private val _citySelected = SingleLiveEvent<City>()
    /** The city the rider chose, once the session has switched to it. */
    val citySelected: LiveData<City> = _citySelected
    private val _countryInfoSelected = SingleLiveEvent<CountryInfo>()
    /** The country (phone code) chosen on the login screen's picker. */
    val countryInfoSelected: LiveData<CountryInfo> = _countryInfoSelected
    private val _errorMessage = SingleLiveEvent<String?>()
    val errorMessage: LiveData<String?> = _errorMessage

    private val itemFactory = object : CityListAdapter.CityItemFactory {
        override fun create(country: Country, city: City, highlightedText: String) =
            CityItem(city, city.name, country.name, highlightedText)
    }

    /** Shows [rootScreen] and loads the countries, their cities and the rider's current city. */
    fun start(rootScreen: String) {
        screens.clear()
        screens.addLast(rootScreen)
        _screen.value = rootScreen
        launch {
            try {
                countries = countryInteractor.getCountries()
                countriesInfo = countryInteractor.getCountriesInfo()
            } catch (t: Throwable) {
                _errorMessage.postValue(t.message)
            }
            val city = cityInteractor.getCurrentCity()?.takeIf { it.id > 0 }
            _selectedCity.postValue(city)
            val country = countryInteractor.getCountryByCityId(city?.id, countries) ?: countries.firstOrNull()
            _selectedCountry.postValue(country)
            // No countries: the search bar is hidden and "no data" shown; else it slides in.
            _searchBarState.postValue(Pair(countries.isEmpty(), true))
            search(country)
        }
    }

    fun searchBarState(): LiveData<Pair<Boolean, Boolean>> = _searchBarState

    /** The matching cities of the chosen country, with the query they match. */
    fun cityItems(): LiveData<Pair<List<CityItem>, String>> = _cityItems

    /** The matching countries, with their phone-code infos. */
    fun getCountries(): LiveData<Pair<List<Country>, List<CountryInfo>?>> = _countries

    fun selectedCountry(): LiveData<Country?> = _selectedCountry

    fun selectedCity(): LiveData<City?> = _selectedCity

    fun isRootScreen(): Boolean = screens.size <= 1

    fun openScreen(screen: String) {
        screens.addLast(screen)
        _screen.value = screen
    }

    /** Goes back one screen; false on the root screen. */
    fun closeScreen(): Boolean {
        if (isRootScreen()) return false
        screens.removeLast()
        _screen.value = screens.last()
        return true
    }

    fun onBeforeSearchChange() {
        searchJob?.cancel()
    }

    fun onTextChanged(text: CharSequence?) {
        query = text?.toString().orEmpty().trim()
    }

    fun onSearchChanged(text: String) {
        query = text.trim()
        searchJob?.cancel()
        searchJob = launch { search(_selectedCountry.value) }
    }

    private fun search(country: Country?) {
        _cityItems.postValue(Pair(CityListAdapter.search(listOfNotNull(country), query, itemFactory), query))
        val lower = query.lowercase()
        _countries.postValue(Pair(countries.filter { it.name.orEmpty().lowercase().contains(lower) }, countriesInfo))
    }

    fun selectCountry(country: Country) {
        _selectedCountry.value = country
        closeScreen()
        query = ""
        search(country)
    }

    fun selectCountryInfo(countryInfo: CountryInfo) {
        _countryInfoSelected.value = countryInfo
    }

    /** Switches the session to [city]; the rider stays on the list when that fails. */
    fun selectCity(city: City) {
        launch {
            try {
                authInteractor.selectCity(city)?.join()
                _selectedCity.postValue(city)
                _citySelected.postValue(city)
            } catch (t: Throwable) {
                _errorMessage.postValue(t.message)
            }
        }
    }
}
