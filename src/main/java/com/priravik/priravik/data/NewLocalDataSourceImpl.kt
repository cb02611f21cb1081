/*
 * Stores and reads the app's local data through Room for the LocalDataSource contract. Most
 * methods hop to Dispatchers.IO, call a DAO on the database, convert between domain structs and
 * storage wrappers (reads decode with one shared Gson), and catch any Throwable by printing it and
 * returning a default: false, null, 0 or an empty list. The private io and done helpers hold that
 * pattern; the earlier methods spell out the same shape by hand. Writes to trips or favorites then
 * call notifyDataTypeChanged with the matching MenuSection, and several overrides simply forward
 * to another method here.
 */
package com.priravik.priravik.data

import androidx.room.withTransaction
import app.data.LocalDataSource
import app.data.MenuSection
import app.data.SaveNotificationCoroutine
import app.data.SaveOnboardingCoroutine
import app.data.SavePaymentMethodsCoroutine
import app.data.SavePushMessageShowCountCoroutine
import app.data.SavePushMessagesCoroutine
import app.data.SaveSettingsCoroutine
import app.model.MenuItem2
import app.model.Onboarding
import app.settings.Settings
import app.storage.ArchiveOrderDateWrapper
import app.storage.CountryInfoWrapper
import app.storage.CountryWrapper
import app.storage.HelloWrapper
import app.storage.IdentityStatusWrapper
import app.storage.JointTripDetailsWrapper
import app.storage.JointTripWrapper
import app.storage.MenuClickItem
import app.storage.NotificationWrapper
import app.storage.OnboardingWrapper
import app.storage.PushMessageWrapper
import app.storage.SettingsWrapper
import com.google.gson.Gson
import com.priravik.priravik.data.room.AppDatabase
import com.priravik.priravik.struct.Country
import com.priravik.priravik.struct.CountryInfo
import com.priravik.priravik.struct.JointTripInfo
import com.priravik.priravik.struct.LoginResponse as AuthResult
import com.priravik.priravik.struct.PaymentMethod
import com.priravik.priravik.struct.PushMessage
import app.storage.FavoriteWrapper
import app.storage.TariffWrapper
import app.storage.TripDetailsWrapper
import app.storage.TripWrapper
import com.priravik.priravik.struct.ShortJointTrip
import com.priravik.priravik.struct.Template
import com.priravik.priravik.struct.TrackOrder
import com.priravik.priravik.struct.TariffCategory
import com.priravik.priravik.struct.status.Status
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.withContext
import kotlin.coroutines.CoroutineContext
import kotlin.jvm.internal.Ref

/**
 * Also a CoroutineScope with its own Job, so coroutines can be launched on this object independent
 * of any caller.
 */
class NewLocalDataSourceImpl(db: AppDatabase) : LocalDataSource(db), CoroutineScope {
    /**
     * Only reached by uncaught failures of coroutines launched in this scope; the suspend methods
     * below catch their own errors.
     */
    private val printingExceptionHandler = CoroutineExceptionHandler { _, exception ->
        exception.printStackTrace()
    }

    /**
     * Launched work runs on Dispatchers.Default, while the suspend methods switch to IO
     * themselves.
     */
    override val coroutineContext: CoroutineContext = Job() + Dispatchers.Default + printingExceptionHandler

    override suspend fun
            /**
             * A null list gives false without touching the database; any non-null list, even an
             * empty one, is wrapped and inserted and gives true.
             */
            saveTariffs(items: List<TariffCategory>?): Boolean = withContext(Dispatchers.IO) {
        try {
            // run yields true only after the insert returns, so a throwing insert falls to the
            // catch and gives false.
            items?.run {
                getDatabase().run {
                    cityItemDao().insertTariffs(TariffWrapper.wrapTariffCategories(items))
                }
                true
            } ?: false
        } catch (e: Throwable) {
            e.printStackTrace()
            false
        }
    }

    override suspend fun
            /**
             * An empty list skips the database entirely and still returns true.
             */
            saveTrips(items: List<Status>): Boolean = withContext(Dispatchers.IO) {
        try {
            getDatabase().run {
                if (items.isNotEmpty()) {
                    // The insert runs inside a Room transaction; the Trips signal is sent only
                    // when the insert's result is non-empty.
                    withTransaction {
                        if (tripDao().insertTrips(TripWrapper.fromStatusList(items)).isNotEmpty()) {
                            notifyDataTypeChanged(MenuSection.Trips)
                        }
                    }
                }
            }
            true
        } catch (e: Throwable) {
            e.printStackTrace()
            false
        }
    }

    override suspend fun
            saveTripDetails(item: TrackOrder?): Boolean = withContext(Dispatchers.IO) {
        try {
            // A null detail gives false; otherwise the wrapped TrackOrder is inserted and true is
            // returned.
            item?.run {
                getDatabase().run {
                    tripDao().insertTripDetails(TripDetailsWrapper.wrapTrackOrder(item))
                }
                true
            } ?: false
        } catch (e: Throwable) {
            e.printStackTrace()
            false
        }
    }


    /**
     * The id is turned into its string form for the lookup; a null id passes null straight to
     * unwrapTemplate, and an error gives null.
     */
    override suspend fun getFavorite(id: Long?): Template? = withContext(Dispatchers.IO) {
        try {
            FavoriteWrapper.unwrapTemplate(
                id?.run {
                    getDatabase().favoriteDao().getById(this.toString())
                }
            )
        } catch (e: Throwable) {
            e.printStackTrace()
            null
        }
    }

    override suspend fun
            removeJointTrip(item: ShortJointTrip?): Boolean = withContext(Dispatchers.IO) {
        try {
            item?.run {
                // The Trips signal fires only when at least one row was deleted, but the method
                // returns true whether or not a row matched.
                if (getDatabase().tripDao().deleteJointTripById(id.toString()) > 0) {
                    notifyDataTypeChanged(MenuSection.Trips)
                }
                true
            } ?: false
        } catch (e: Throwable) {
            e.printStackTrace()
            false
        }
    }

    override suspend fun removeNotificationById(id: String?): Boolean = withContext(Dispatchers.IO) {
        try {
            // True means only that the delete ran for a non-null id, not that a row existed.
            id?.run {
                getDatabase().notificationDao().deleteById(id)
                true
            } ?: false
        } catch (e: Throwable) {
            e.printStackTrace()
            false
        }
    }

    /**
     * Shared by the read methods below to decode the JSON held in the wrappers.
     */
    private val gson = Gson()

    // Runs a database step on IO; a failure is printed and gives the default.
    private suspend fun <T> io(default: T, block: suspend AppDatabase.() -> T): T = withContext(Dispatchers.IO) {
        try {
            // The block gets the database as receiver, so the DAO calls inside the lambdas read as
            // plain calls.
            db.block()
        } catch (e: Throwable) {
            e.printStackTrace()
            default
        }
    }

    // A write that reports whether it went through.
    private suspend fun done(block: suspend AppDatabase.() -> Unit): Boolean = io(false) { block(); true }

    // Joint trips are counted apart from the trips of the bases.
    override suspend fun getVersion2(): Int = io(0) { tripDao().getJointTripsCount() }

    // The menu clicks saved for the city (see updateSyncTime).
    override suspend fun loadCities(cityId: Int?): List<MenuItem2> = io(emptyList()) {
        // A null city becomes -1, the same key updateSyncTime writes for a null city, so reads and
        // writes line up; a null DAO result becomes an empty list.
        cityItemDao().getMenuClicks(cityId ?: -1).orEmpty().map { MenuItem2(it.type, it.timestamp) }
    }

    /**
     * A null id gives false without a query; otherwise the result is whether any row was deleted,
     * and only then is Trips signalled. Example: an id matching no row gives 0, so false and no
     * signal.
     */
    override suspend fun removeById(id: String?): Boolean = io(false) {
        (id != null && tripDao().deleteTripById(id) > 0).also { if (it) notifyDataTypeChanged(MenuSection.Trips) }
    }

    /**
     * The && short-circuits, so a null list returns false before switching to IO.
     */
    override suspend fun saveCountriesInfo(countriesInfo: List<CountryInfo>?): Boolean = countriesInfo != null && done {
        countryDao().insertCountriesInfo(CountryInfoWrapper.toWrappers(countriesInfo))
    }

    override suspend fun saveHello(hello: AuthResult?): Boolean = done { helloDao().saveHello(HelloWrapper.fromHello(hello)) }

    /**
     * With clearCache true all favorites are deleted first; the Favorites signal is reached only
     * after the insert returns.
     */
    override suspend fun saveFavorites(favorites: List<Template>?, clearCache: Boolean): Boolean = done {
        if (clearCache) favoriteDao().deleteAll()
        favoriteDao().insertAll(FavoriteWrapper.wrapTemplates(favorites))
        notifyDataTypeChanged(MenuSection.Favorites)
    }

    override suspend fun countByBase(baseId: Int?): Int = io(0) {
        // A null base counts every trip rather than one base's trips.
        if (baseId == null) tripDao().getTripsCount() else tripDao().getTripsCountByBaseId(baseId)
    }

    // The notifications list (push messages kept for the notifications screen).
    override suspend fun getPushMessages(): List<PushMessage> = io(emptyList()) {
        // Reads from the notification table, not the push-message table used by
        // getUnreadPushMessages.
        NotificationWrapper.toPushMessages(notificationDao().getAll(), gson)
    }

    /**
     * If the database is already open no IO happens; otherwise asking for the writable database
     * opens it, and a failure gives false.
     */
    override suspend fun isReady(): Boolean = db.isOpen || io(false) { openHelper.writableDatabase.isOpen }

    override suspend fun loadConfig(type: String): Onboarding? = io(null) {
        OnboardingWrapper.toOnboarding(onboardingDao().getByType(type))
    }

    override suspend fun getTrackOrder(tripId: Long): TrackOrder? = io(null) {
        // The trip id is looked up by its string form, as in the other trip reads.
        TripDetailsWrapper.unwrapTrackOrder(tripDao().getTripDetails(tripId.toString()), gson)
    }

    // How many times a push message of this type was shown.
    override suspend fun countByType(type: String?): Int = io(0) {
        // A null type or a type with no stored details both give 0.
        type?.let { pushMessageDao().getPushMessageDetails(it)?.showCount } ?: 0
    }

    override suspend fun deleteByUuids(uuidList: List<String>?): Boolean = io(false) {
        // True only if at least one push message was deleted; a null list gives false.
        uuidList != null && pushMessageDao().deleteByUuids(uuidList) > 0
    }

    /**
     * Reuses saveJointTrips, so a single trip also raises the Trips signal.
     */
    override suspend fun saveJointTrip(trip: ShortJointTrip?): Boolean = trip != null && saveJointTrips(listOf(trip))

    // Marks the notifications as shown.
    override suspend fun hideByUuids(uuidList: List<String>?): Boolean = uuidList != null && done {
        // Each stored notification is read and re-inserted as a copy with isShown set to 1;
        // unknown uuids are skipped, and the result is true even if none matched.
        uuidList.forEach { uuid -> notificationDao().getByUuid(uuid)?.let { notificationDao().insert(it.copy(isShown = 1)) } }
    }

    override suspend fun clearHistory(): Boolean = done {
        // Trips and their archive dates are cleared together, then Trips is signalled.
        tripDao().deleteAllTrips()
        tripDao().deleteAllArchiveOrderDates()
        notifyDataTypeChanged(MenuSection.Trips)
    }

    override suspend fun clearCountries(): Boolean = done {
        countryDao().deleteCountries()
        countryDao().deleteCountriesInfo()
    }

    override suspend fun saveVerificationCode(idPhone: String?, mcc: String?, code: String?): Boolean = done {
        // Nulls become empty strings for the lookup but go to create unchanged; a new status with
        // completion false is saved only when the lookup returns null, so an existing status is
        // left as it was.
        if (identityDataSource().createIdentityStatus(idPhone.orEmpty(), mcc.orEmpty(), code.orEmpty()) == null) {
            identityDataSource().saveIdentityStatus(IdentityStatusWrapper.create(idPhone, mcc, code, false))
        }
    }

    override suspend fun clearVerificationCode(): Boolean = done { identityDataSource().deleteAll() }

    override suspend fun saveJointTrips(trips: List<ShortJointTrip>): Boolean = done {
        // An empty list still reaches the insert and the Trips signal.
        tripDao().insertJointTrips(JointTripWrapper.toWrappers(trips))
        notifyDataTypeChanged(MenuSection.Trips)
    }

    override suspend fun getJointTripInfo(tripId: Long): JointTripInfo? = io(null) {
        JointTripDetailsWrapper.toJointTripInfo(tripDao().getJointTripDetailsById(tripId.toString()), gson)
    }

    override suspend fun clearTemplates(): Boolean = done {
        favoriteDao().deleteAll()
        notifyDataTypeChanged(MenuSection.Favorites)
    }

    override suspend fun clearPaymentMethods(): Boolean = done { cityItemDao().deletePaymentMethods() }

    // Saves a menu click: its type, the time (or user id) it was sent with, and the city.
    override suspend fun updateSyncTime(type: String?, timestamp: Long?, cityId: Int?): Boolean = done {
        // Missing values are filled in: a null timestamp becomes the current time in milliseconds,
        // a null type an empty string, a null city -1.
        cityItemDao().insertMenuClick(MenuClickItem(timestamp ?: System.currentTimeMillis(), type.orEmpty(), cityId ?: -1))
    }

    override suspend fun saveCountries(countries: List<Country>?): Boolean = countries != null && done {
        countryDao().insertCountries(CountryWrapper.wrapCountries(countries))
    }

    override suspend fun getJointTrip(tripId: Long): ShortJointTrip? = io(null) {
        JointTripWrapper.toTrip(tripDao().getJointTripById(tripId.toString()), gson)
    }

    // The push messages not shown yet (a shown one is deleted).
    override suspend fun getUnreadPushMessages(): List<PushMessage> = io(emptyList()) {
        // Reads the push-message table, the same one deleteByUuids, deleteStatusesByIds and
        // clearPushMessages remove from.
        PushMessageWrapper.toPushMessages(pushMessageDao().getPushMessages(), gson)
    }

    override suspend fun getCachedItems(): List<TariffCategory> = io(emptyList()) {
        TariffWrapper.unwrapTariffCategories(cityItemDao().getTariffs(), gson)
    }

    /**
     * Empties every Room table at once and raises no signal.
     */
    override suspend fun clearAllCache(): Boolean = done { clearAllTables() }

    override suspend fun removeBase(baseId: Int): Boolean = done {
        // The Trips signal is sent even if the base had no trips.
        tripDao().deleteTripsByBaseId(baseId)
        notifyDataTypeChanged(MenuSection.Trips)
    }

    // The archive date of the base; a plain read, so it runs on the caller's thread.
    override fun getLastSyncTime(baseId: Int): Long? = try {
        // Not suspend, so the query runs on whatever thread calls it; an error gives null.
        db.tripDao().getArchiveOrderTimestamp(baseId)
    } catch (e: Throwable) {
        e.printStackTrace()
        null
    }

    override suspend fun getCountries(): List<Country> = io(emptyList()) {
        CountryWrapper.unwrapCountries(countryDao().getCountries(), gson)
    }

    override suspend fun insertPushMessage(notification: PushMessage?): Boolean =
        withContext(Dispatchers.IO) { SaveNotificationCoroutine(notification, this@NewLocalDataSourceImpl)() }

    /**
     * Same lookup as getFavorite.
     */
    override suspend fun getTemplateById(id: Long?): Template? = getFavorite(id)

    /**
     * Same as saveTariffs, including true for an empty list.
     */
    override suspend fun saveItems(items: List<TariffCategory>?): Boolean = saveTariffs(items)

    override suspend fun updateCount(type: String?, count: Int?): Boolean =
        withContext(Dispatchers.IO) { SavePushMessageShowCountCoroutine(type, count, this@NewLocalDataSourceImpl)() }

    // The stored methods are replaced by the new list.
    override suspend fun savePaymentMethods(items: List<PaymentMethod>?): Boolean = items != null && clearPaymentMethods() &&
        withContext(Dispatchers.IO) { SavePaymentMethodsCoroutine(items, this@NewLocalDataSourceImpl)() }

    /**
     * True when the onboarding save returns a non-null result; a thrown error gives false through
     * io.
     */
    override suspend fun saveSetting(item: Onboarding?): Boolean = io(false) { SaveOnboardingCoroutine(item, this@NewLocalDataSourceImpl)() != null }

    override suspend fun getStatuses(baseId: Int): List<Status> = io(emptyList()) {
        // Trips of one base, decoded from their wrappers with the shared Gson.
        TripWrapper.toStatusList(tripDao().getTripsByBaseId(baseId), gson)
    }

    // Deletes the push messages with these message ids.
    override suspend fun deleteStatusesByIds(idList: List<String>?): Boolean = io(false) {
        // A null list gives false; otherwise true only if any row was deleted.
        idList != null && pushMessageDao().deleteByMessageIds(idList) > 0
    }

    /**
     * Goes to the notification table through removeNotificationById.
     */
    override suspend fun deleteByUuid(uuid: String?): Boolean = removeNotificationById(uuid)

    override suspend fun clearPushMessages(): Boolean = done { pushMessageDao().deletePushMessages() }

    /**
     * Forwards to saveTrips, so an empty list returns true.
     */
    override suspend fun saveStatuses(trips: List<Status>, cityId: Int?): Boolean = saveTrips(trips)

    override suspend fun getPushMessageById(id: String?): PushMessage? = io(null) {
        // A null id gives null without a query.
        id?.let { NotificationWrapper.toPushMessage(notificationDao().getById(it), gson) }
    }

    override suspend fun getTemplates(): List<Template> = io(emptyList()) {
        FavoriteWrapper.unwrapTemplates(favoriteDao().getAll(), gson)
    }

    override suspend fun getStatus(tripId: Long): Status? = io(null) {
        TripWrapper.toStatus(tripDao().getTripById(tripId.toString()), gson)
    }

    override suspend fun updateBaseTimestamp(baseId: Int, timestamp: Long?): Boolean = done {
        // The stored timestamp may be null when none is given.
        tripDao().insertArchiveOrderDate(ArchiveOrderDateWrapper(baseId, timestamp))
    }

    override suspend fun getAllStatuses(): List<Status> = io(emptyList()) {
        TripWrapper.toStatusList(tripDao().getAllTrips(), gson)
    }

    override suspend fun getJointTrips(): List<ShortJointTrip> = io(emptyList()) {
        JointTripWrapper.toTrips(tripDao().getAllJointTrips(), gson)
    }

    /**
     * Uses the same notification lookup as getPushMessageById.
     */
    override suspend fun getPushMessageByUuid(uuid: String?): PushMessage? = getPushMessageById(uuid)

    override suspend fun saveTrackOrder(details: TrackOrder?): Boolean = saveTripDetails(details)

    /**
     * A null trip gives false; otherwise it is saved as a one-item list, so Trips is signalled
     * when the insert yields rows.
     */
    override suspend fun saveStatus(trip: Status?): Boolean = trip != null && saveTrips(listOf(trip))

    override suspend fun saveJointTripInfo(details: JointTripInfo?): Boolean = details != null && done {
        tripDao().insertJointTripDetails(JointTripDetailsWrapper.fromJointTripInfo(details))
    }

    override suspend fun saveVerificationResult(idPhone: String?, mcc: String?, code: String?, complete: Boolean): Boolean = done {
        // Reuses the stored status or, if none comes back, creates one with completion null; the
        // copy saved then carries the given flag. Example: complete true with nothing stored saves
        // a new, completed status.
        val status = identityDataSource().createIdentityStatus(idPhone.orEmpty(), mcc.orEmpty(), code.orEmpty())
            ?: IdentityStatusWrapper.create(idPhone, mcc, code, null)
        identityDataSource().saveIdentityStatus(status.copy(isCompleted = complete))
    }

    override suspend fun saveSettings(settings: Settings?): Boolean =
        io(false) { SaveSettingsCoroutine(this@NewLocalDataSourceImpl, settings, Ref.BooleanRef())() != null }

    override suspend fun getCountriesInfo(): List<CountryInfo> = io(emptyList()) {
        CountryInfoWrapper.toCountryInfos(countryDao().getCountriesInfo(), gson)
    }

    /**
     * Settings come from settingsDataSource rather than a DAO and are unwrapped by
     * SettingsWrapper.
     */
    override suspend fun getSettings(): Settings? = io(null) { SettingsWrapper.toSettings(settingsDataSource().getSettings()) }

    override suspend fun savePushMessages(pushMessages: List<PushMessage>?): Boolean =
        withContext(Dispatchers.IO) { SavePushMessagesCoroutine(pushMessages, this@NewLocalDataSourceImpl)() }

    override suspend fun clearJointTrips(): Boolean = done {
        // Clears every joint trip, then raises the Trips signal.
        tripDao().deleteAllJointTrips()
        notifyDataTypeChanged(MenuSection.Trips)
    }

    /**
     * The stored login response, unwrapped by HelloWrapper; an error gives null.
     */
    override suspend fun getHello(): AuthResult? = io(null) { HelloWrapper.toHello(helloDao().fetchHello()) }
}
