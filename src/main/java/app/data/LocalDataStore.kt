/*
 * Declares the local store contract for cached app data: settings, login result, countries,
 * templates, payment methods, tariff categories, statuses, joint trips, track orders, push
 * messages, verification codes, counts and sync times. Every member suspends except
 * addDataObserver, clearDataObservers and getLastSyncTime. Most writes, deletes and clears return
 * a Boolean, and list reads return non-null lists.
 */
package app.data

import com.priravik.priravik.struct.LoginResponse as AuthResult
import app.model.Onboarding as AddressSearchPanelBuilder
import app.model.MenuItem2
import app.settings.Settings
import com.priravik.priravik.struct.Country
import com.priravik.priravik.struct.CountryInfo
import com.priravik.priravik.struct.JointTripInfo
import com.priravik.priravik.struct.PaymentMethod
import com.priravik.priravik.struct.PushMessage
import com.priravik.priravik.struct.ShortJointTrip
import com.priravik.priravik.struct.TariffCategory
import com.priravik.priravik.struct.Template
import com.priravik.priravik.struct.TrackOrder
import com.priravik.priravik.struct.status.Status
import kotlinx.coroutines.Dispatchers
import kotlin.coroutines.CoroutineContext

/**
 * The getters of one stored item (getTrackOrder, getHello …) return null when nothing is stored.
 */
interface LocalDataStore {
    suspend fun getVersion2(): Int
    suspend fun loadCities(cityId: Int?): List<MenuItem2>
    suspend fun removeById(id: String?): Boolean
    suspend fun saveCountriesInfo(countriesInfo: List<CountryInfo>?): Boolean
    /**
     * AuthResult is LoginResponse under an import alias, and getHello returns that same type.
     */
    suspend fun saveHello(hello: AuthResult?): Boolean
    /**
     * The clearCache flag is passed with each call, apart from the nullable list, and what it
     * clears is set by the implementing class.
     */
    suspend fun saveFavorites(favorites: List<Template>?, clearCache: Boolean): Boolean
    suspend fun countByBase(baseId: Int?): Int
    suspend fun getPushMessages(): List<PushMessage>
    suspend fun isReady(): Boolean
    /**
     * AddressSearchPanelBuilder is app.model.Onboarding under an import alias, the same type
     * saveSetting accepts.
     */
    suspend fun loadConfig(type: String): AddressSearchPanelBuilder?
    suspend fun getTrackOrder(tripId: Long): TrackOrder?
    suspend fun countByType(type: String?): Int
    suspend fun deleteByUuids(uuidList: List<String>?): Boolean
    suspend fun saveJointTrip(trip: ShortJointTrip?): Boolean
    /**
     * Takes the same nullable uuid list as deleteByUuids but is a separate call, so callers choose
     * hiding or deleting.
     */
    suspend fun hideByUuids(uuidList: List<String>?): Boolean
    suspend fun clearHistory(): Boolean
    suspend fun clearCountries(): Boolean
    suspend fun saveVerificationCode(idPhone: String?, mcc: String?, code: String?): Boolean
    suspend fun clearVerificationCode(): Boolean
    /**
     * Unlike most save methods here, the list parameter is non-nullable.
     */
    suspend fun saveJointTrips(trips: List<ShortJointTrip>): Boolean
    suspend fun getJointTripInfo(tripId: Long): JointTripInfo?
    suspend fun clearTemplates(): Boolean
    suspend fun clearPaymentMethods(): Boolean
    suspend fun updateSyncTime(type: String?, timestamp: Long?, cityId: Int?): Boolean
    suspend fun saveCountries(countries: List<Country>?): Boolean
    suspend fun getJointTrip(tripId: Long): ShortJointTrip?
    suspend fun getUnreadPushMessages(): List<PushMessage>
    /**
     * Reads TariffCategory, the same element type that saveItems accepts and that ItemStore loads
     * and saves.
     */
    suspend fun getCachedItems(): List<TariffCategory>
    suspend fun clearAllCache(): Boolean
    suspend fun removeBase(baseId: Int): Boolean
    /**
     * Takes the same MenuNavigator that addDataObserver registers with a MenuSection and a
     * CoroutineContext defaulting to Dispatchers.Main. Neither call suspends.
     */
    fun clearDataObservers(navigator: MenuNavigator)
    /**
     * Does not suspend, so callers outside a coroutine can read it, and the Long result is
     * nullable.
     */
    fun getLastSyncTime(baseId: Int): Long?
    fun addDataObserver(
        navigator: MenuNavigator,
        section: MenuSection,
        context: CoroutineContext = Dispatchers.Main
    )
    suspend fun getCountries(): List<Country>
    suspend fun insertPushMessage(notification: PushMessage?): Boolean
    suspend fun getTemplateById(id: Long?): Template?
    suspend fun saveItems(items: List<TariffCategory>?): Boolean
    suspend fun updateCount(type: String?, count: Int?): Boolean
    suspend fun savePaymentMethods(items: List<PaymentMethod>?): Boolean
    suspend fun saveSetting(item: AddressSearchPanelBuilder?): Boolean
    suspend fun getStatuses(baseId: Int): List<Status>
    suspend fun deleteStatusesByIds(idList: List<String>?): Boolean
    suspend fun deleteByUuid(uuid: String?): Boolean
    suspend fun clearPushMessages(): Boolean
    /**
     * The status list must be non-null, while cityId may be null.
     */
    suspend fun saveStatuses(trips: List<Status>, cityId: Int?): Boolean
    suspend fun getPushMessageById(id: String?): PushMessage?
    suspend fun getTemplates(): List<Template>
    suspend fun getStatus(tripId: Long): Status?
    suspend fun updateBaseTimestamp(baseId: Int, timestamp: Long?): Boolean
    suspend fun getAllStatuses(): List<Status>
    suspend fun getJointTrips(): List<ShortJointTrip>
    suspend fun getPushMessageByUuid(uuid: String?): PushMessage?
    suspend fun saveTrackOrder(details: TrackOrder?): Boolean
    suspend fun saveStatus(trip: Status?): Boolean
    suspend fun saveJointTripInfo(details: JointTripInfo?): Boolean
    /**
     * Takes the same idPhone, mcc and code as saveVerificationCode, plus a complete flag.
     */
    suspend fun saveVerificationResult(idPhone: String?, mcc: String?, code: String?, complete: Boolean): Boolean
    /**
     * Settings here is app.settings.Settings, a different type from the Onboarding value taken by
     * saveSetting.
     */
    suspend fun saveSettings(settings: Settings?): Boolean
    suspend fun getCountriesInfo(): List<CountryInfo>
    suspend fun getSettings(): Settings?
    suspend fun savePushMessages(pushMessages: List<PushMessage>?): Boolean
    suspend fun clearJointTrips(): Boolean
    suspend fun getHello(): AuthResult?
}
