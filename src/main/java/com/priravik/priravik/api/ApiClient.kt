package com.priravik.priravik.api

import android.location.Location
import api.hosts.HostManager
import app.data.JsonConfig
import com.google.gson.reflect.TypeToken
import io.ktor.client.HttpClient
import io.ktor.client.plugins.ResponseException
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.client.statement.bodyAsText
import io.ktor.http.ContentType
import io.ktor.http.contentType
import io.ktor.http.isSuccess
import java.lang.reflect.Type
import com.priravik.priravik.struct.AccountMovement
import com.priravik.priravik.struct.ActivatePromoCodeResponse
import com.priravik.priravik.struct.AddressesResponse
import com.priravik.priravik.struct.BankCard
import com.priravik.priravik.struct.CalculateResponse
import com.priravik.priravik.struct.CancelReasonsResponse
import com.priravik.priravik.struct.CancelTripPenaltyInfo
import com.priravik.priravik.struct.City
import com.priravik.priravik.struct.CodeResponse
import com.priravik.priravik.struct.ConfirmAuthKeyResponse
import com.priravik.priravik.struct.Country
import com.priravik.priravik.struct.CountryInfo
import com.priravik.priravik.struct.DriverPosition
import com.priravik.priravik.struct.EmergencyPhone
import com.priravik.priravik.struct.EmergencyScreen
import com.priravik.priravik.struct.IdentityRequirements
import com.priravik.priravik.struct.JointTripInfo
import com.priravik.priravik.struct.JointTripsCountResponse
import com.priravik.priravik.struct.KasproTopUpMethodsList
import com.priravik.priravik.struct.KeyValue
import com.priravik.priravik.struct.MakeOrderResponse
import com.priravik.priravik.struct.Message
import com.priravik.priravik.struct.Option
import com.priravik.priravik.struct.PaymentMethod
import com.priravik.priravik.struct.PriceDetails
import com.priravik.priravik.struct.ProfileResponse
import com.priravik.priravik.struct.PushMessage
import com.priravik.priravik.struct.ReplenishmentInfo
import com.priravik.priravik.struct.RoutePointResponse
import com.priravik.priravik.struct.SearchJointTripsResponse
import com.priravik.priravik.struct.SendCodeType
import com.priravik.priravik.struct.SendCodeTypes
import com.priravik.priravik.struct.SendTicketResponse
import com.priravik.priravik.struct.SharePromoResponse
import com.priravik.priravik.struct.SharePromoResponseEx
import com.priravik.priravik.struct.SpeedUpResponse
import com.priravik.priravik.struct.StringResponse
import com.priravik.priravik.struct.SuccessDoubleMessageResponse
import com.priravik.priravik.struct.SuccessMessageResponse
import com.priravik.priravik.struct.TariffCalculateResponse
import com.priravik.priravik.struct.TariffCategory
import com.priravik.priravik.struct.Template
import com.priravik.priravik.struct.TicketMessagesResponse
import com.priravik.priravik.struct.TicketsResponse
import com.priravik.priravik.struct.TrackOrder
import com.priravik.priravik.struct.TripsResponse
import com.priravik.priravik.struct.User
import com.priravik.priravik.struct.debt.DebtDetailsResponse
import com.priravik.priravik.struct.debt.DebtInfoResponse
import com.priravik.priravik.struct.kaspro.KasproAccount
import com.priravik.priravik.struct.status.CallTypesResponse
import app.model.CalculateParams
import app.model.EmptyResponse
import app.model.NewTicketRequest
import app.model.RouteCoordinate
import com.priravik.priravik.struct.LoginResponse as AuthResult
import app.settings.Settings

/**
 * The backend over HTTP. Wire format, one rule for every member:
 * `POST <host>Services/Public.svc/<member name>` (the host from HostManager), the arguments as one
 * JSON object named as in the Kotlin signature (a Throwable as its text, a Location as
 * {latitude, longitude}), the reply body is the return value as JSON (Gson; empty = null, ignored
 * for Unit). A reply that is not 2xx throws ResponseException. The client adds the common query
 * parameters, the auth signature and the headers (see NetworkModule).
 */
class ApiClient(
    private val httpClient: HttpClient,
    private val hostManager: HostManager,
    private val jsonConfig: JsonConfig
) : PriravikApi {

    private suspend fun <T> call(name: String, type: Type, vararg args: Pair<String, Any?>): T {
        val response = httpClient.post(hostManager.getActualHost() + name) {
            contentType(ContentType.Application.Json)
            setBody(args.associate { (key, value) -> key to if (value is Throwable) value.toString() else value })
        }
        val text = response.bodyAsText()
        if (!response.status.isSuccess()) throw ResponseException(response, text)
        return jsonConfig.getGson().fromJson(text, type)
    }

    override suspend fun hello(account: User, reason: String?, lastError: Exception?): AuthResult =
        call("hello", AuthResult::class.java, "account" to account, "reason" to reason, "lastError" to lastError)

    override suspend fun getAppConfig(): Settings = call("getAppConfig", Settings::class.java)

    override suspend fun getProfile(): ProfileResponse = call("getProfile", ProfileResponse::class.java)

    override suspend fun getCountries(): List<Country> = call("getCountries", CountryListCall01().type)

    override suspend fun findCityByPoint(placeId: Int?, latitude: Double?, longitude: Double?): City =
        call("findCityByPoint", City::class.java, "placeId" to placeId, "latitude" to latitude, "longitude" to longitude)

    override suspend fun getKeyValues(): List<KeyValue> = call("getKeyValues", KeyValueListCall01().type)

    override suspend fun getRoutePoint(latitude: Double?, longitude: Double?): RoutePointResponse =
        call("getRoutePoint", RoutePointResponse::class.java, "latitude" to latitude, "longitude" to longitude)

    override suspend fun searchRoutePoints(pointIndex: Int, query: String?, placeId: Int?, voiceSearch: Boolean, tariffIds: String?, poiCategory: String?, orderGuid: String?): List<RoutePointResponse> =
        call("searchRoutePoints", object : TypeToken<List<RoutePointResponse>>() {}.type, "pointIndex" to pointIndex, "query" to query, "placeId" to placeId, "voiceSearch" to voiceSearch, "tariffIds" to tariffIds, "poiCategory" to poiCategory, "orderGuid" to orderGuid)

    override suspend fun getFavorites(favoriteId: Int?): List<Template> =
        call("getFavorites", object : TypeToken<List<Template>>() {}.type, "favoriteId" to favoriteId)

    override suspend fun getFavoriteAddresses(): List<TariffCategory>? = call("getFavoriteAddresses", object : TypeToken<List<TariffCategory>>() {}.type)

    override suspend fun getTariffCalculations(action: OrderAction, orderParams: CalculateParams): List<TariffCalculateResponse> =
        call("getTariffCalculations", object : TypeToken<List<TariffCalculateResponse>>() {}.type, "action" to action, "orderParams" to orderParams)

    override suspend fun getPriceDetails(tripId: Long?, order: CalculateParams): PriceDetails =
        call("getPriceDetails", PriceDetails::class.java, "tripId" to tripId, "order" to order)

    override suspend fun makeOrder(order: CalculateParams): MakeOrderResponse = call("makeOrder", MakeOrderResponse::class.java, "order" to order)

    override suspend fun placeOrder(order: CalculateParams): MakeOrderResponse = call("placeOrder", MakeOrderResponse::class.java, "order" to order)

    override suspend fun getTripHistory(tripId: Long, archiveOrderDate: Long?): TripsResponse =
        call("getTripHistory", TripsResponse::class.java, "tripId" to tripId, "archiveOrderDate" to archiveOrderDate)

    override suspend fun getDriverPositions(point: Location, tariffId: Int?): List<DriverPosition> =
        call("getDriverPositions", object : TypeToken<List<DriverPosition>>() {}.type, "point" to mapOf("latitude" to point.latitude, "longitude" to point.longitude), "tariffId" to tariffId)

    override suspend fun getDebtInfo(): DebtInfoResponse = call("getDebtInfo", DebtInfoResponse::class.java)

    override suspend fun getJointTripInfo(id: Long?): JointTripInfo? = call("getJointTripInfo", JointTripInfo::class.java, "id" to id)

    override suspend fun searchJointTrips(from: RouteCoordinate?, to: RouteCoordinate?, date: String?, cacheGuid: String?): SearchJointTripsResponse? =
        call("searchJointTrips", SearchJointTripsResponse::class.java, "from" to from, "to" to to, "date" to date, "cacheGuid" to cacheGuid)

    override suspend fun countJointTrips(from: RouteCoordinate?, to: RouteCoordinate?, date: String?, cacheGuid: String?): JointTripsCountResponse =
        call("countJointTrips", JointTripsCountResponse::class.java, "from" to from, "to" to to, "date" to date, "cacheGuid" to cacheGuid)

    override suspend fun handlePushAction(pushMessage: PushMessage, status: String?, buttonType: String?): SuccessMessageResponse =
        call("handlePushAction", SuccessMessageResponse::class.java, "pushMessage" to pushMessage, "status" to status, "buttonType" to buttonType)

    override suspend fun getDebtDetails(): DebtDetailsResponse? = call("getDebtDetails", DebtDetailsResponse::class.java)

    override suspend fun getKasproProfile(): KasproAccount = call("getKasproProfile", KasproAccount::class.java)

    override suspend fun createKasproAccount(name: String?, surname: String?): KasproAccount? =
        call("createKasproAccount", KasproAccount::class.java, "name" to name, "surname" to surname)

    override suspend fun getTrackOrder(tripId: Long): TrackOrder = call("getTrackOrder", TrackOrder::class.java, "tripId" to tripId)

    override suspend fun getMessagesForOrder(tripId: Long): List<Message> =
        call("getMessagesForOrder", object : TypeToken<List<Message>>() {}.type, "tripId" to tripId)

    override suspend fun getTrips(archiveOrderDate: Long?): TripsResponse = call("getTrips", TripsResponse::class.java, "archiveOrderDate" to archiveOrderDate)

    override suspend fun getSharePromoList(): List<SharePromoResponseEx> = call("getSharePromoList", object : TypeToken<List<SharePromoResponseEx>>() {}.type)

    override suspend fun getSharePromo(): SharePromoResponse? = call("getSharePromo", SharePromoResponse::class.java)

    override suspend fun dismissNotification(): SuccessMessageResponse = call("dismissNotification", SuccessMessageResponse::class.java)

    override suspend fun getCancelPenaltyInfo(id: Long?, code: String?): CancelTripPenaltyInfo =
        call("getCancelPenaltyInfo", CancelTripPenaltyInfo::class.java, "id" to id, "code" to code)

    override suspend fun updateProfile(profileUserData: ProfileResponse, forceRequiredFields: Boolean): SuccessMessageResponse =
        call("updateProfile", SuccessMessageResponse::class.java, "profileUserData" to profileUserData, "forceRequiredFields" to forceRequiredFields)

    override suspend fun sendReceiptEmail(tripId: Long, email: String): SuccessDoubleMessageResponse? =
        call("sendReceiptEmail", SuccessDoubleMessageResponse::class.java, "tripId" to tripId, "email" to email)

    override suspend fun getKasproTopUpMethods(): KasproTopUpMethodsList? = call("getKasproTopUpMethods", KasproTopUpMethodsList::class.java)

    override suspend fun setTripServices(tripId: Long, services: List<Option>?): SuccessMessageResponse =
        call("setTripServices", SuccessMessageResponse::class.java, "tripId" to tripId, "services" to services)

    override suspend fun acceptOffer(tripId: Long, offerId: String): SuccessMessageResponse =
        call("acceptOffer", SuccessMessageResponse::class.java, "tripId" to tripId, "offerId" to offerId)

    override suspend fun unbindCard(accountId: Int, bindingId: Long?): SuccessMessageResponse =
        call("unbindCard", SuccessMessageResponse::class.java, "accountId" to accountId, "bindingId" to bindingId)

    override suspend fun getBankCards(accountId: Int): List<BankCard> =
        call("getBankCards", object : TypeToken<List<BankCard>>() {}.type, "accountId" to accountId)

    override suspend fun updateReservedSeats(id: Long?, reservedSeats: Int?): SuccessMessageResponse =
        call("updateReservedSeats", SuccessMessageResponse::class.java, "id" to id, "reservedSeats" to reservedSeats)

    override suspend fun getAccountMovements(accountId: Int): List<AccountMovement> =
        call("getAccountMovements", object : TypeToken<List<AccountMovement>>() {}.type, "accountId" to accountId)

    override suspend fun updateTripValue(id: Long?, type: String?, value: Int?): SuccessMessageResponse =
        call("updateTripValue", SuccessMessageResponse::class.java, "id" to id, "type" to type, "value" to value)

    override suspend fun runAction(action: String): String = call("runAction", String::class.java, "action" to action)

    override suspend fun getReplenishmentInfo(): ReplenishmentInfo? = call("getReplenishmentInfo", ReplenishmentInfo::class.java)

    override suspend fun getTickets(tripId: Long?): TicketsResponse? = call("getTickets", TicketsResponse::class.java, "tripId" to tripId)

    override suspend fun destroyKasproAccount(accountId: Int): EmptyResponse? =
        call("destroyKasproAccount", EmptyResponse::class.java, "accountId" to accountId)

    override suspend fun saveEmergencyPhone(emergencyPhone: EmergencyPhone): SuccessMessageResponse =
        call("saveEmergencyPhone", SuccessMessageResponse::class.java, "emergencyPhone" to emergencyPhone)

    override suspend fun verifyTripCode(id: Long?, code: String?): SuccessMessageResponse =
        call("verifyTripCode", SuccessMessageResponse::class.java, "id" to id, "code" to code)

    override suspend fun getEmergencyScreen(): EmergencyScreen = call("getEmergencyScreen", EmergencyScreen::class.java)

    override suspend fun getTicketMessages(ticketId: Long): TicketMessagesResponse? =
        call("getTicketMessages", TicketMessagesResponse::class.java, "ticketId" to ticketId)

    override suspend fun rateTrip(tripId: Long): SuccessMessageResponse = call("rateTrip", SuccessMessageResponse::class.java, "tripId" to tripId)

    override suspend fun submitTripRating(tripId: Long, like: Boolean, keys: Set<String>?, comment: String?): SuccessMessageResponse =
        call("submitTripRating", SuccessMessageResponse::class.java, "tripId" to tripId, "like" to like, "keys" to keys, "comment" to comment)

    override suspend fun useVoucher(code: String?): SuccessMessageResponse = call("useVoucher", SuccessMessageResponse::class.java, "code" to code)

    override suspend fun submitPersonalData(cpf: String, dateBirth: String): SuccessMessageResponse =
        call("submitPersonalData", SuccessMessageResponse::class.java, "cpf" to cpf, "dateBirth" to dateBirth)

    override suspend fun verifyConfirmationCode(confirmationCode: String): SuccessMessageResponse =
        call("verifyConfirmationCode", SuccessMessageResponse::class.java, "confirmationCode" to confirmationCode)

    override suspend fun sendTicket(message: NewTicketRequest): SendTicketResponse? = call("sendTicket", SendTicketResponse::class.java, "message" to message)

    override suspend fun selectType(tripId: Long, type: String) { call<Any?>("selectType", Any::class.java, "tripId" to tripId, "type" to type) }

    override suspend fun getCallTypes(tripId: Long, sipActive: Boolean, place: String?): CallTypesResponse =
        call("getCallTypes", CallTypesResponse::class.java, "tripId" to tripId, "sipActive" to sipActive, "place" to place)

    override suspend fun rateSupportTicket(ticketId: Long, baseId: Int, rating: String): SuccessMessageResponse =
        call("rateSupportTicket", SuccessMessageResponse::class.java, "ticketId" to ticketId, "baseId" to baseId, "rating" to rating)

    override suspend fun sendTripMessage(tripId: Long, text: String): SuccessMessageResponse =
        call("sendTripMessage", SuccessMessageResponse::class.java, "tripId" to tripId, "text" to text)

    override suspend fun cancelTripWithReason(tripId: Long, statusCode: String?, reason: KeyValue?): SuccessMessageResponse =
        call("cancelTripWithReason", SuccessMessageResponse::class.java, "tripId" to tripId, "statusCode" to statusCode, "reason" to reason)

    override suspend fun logTripContact(tripId: Long, contactType: String, callType: String): SuccessMessageResponse =
        call("logTripContact", SuccessMessageResponse::class.java, "tripId" to tripId, "contactType" to contactType, "callType" to callType)

    override suspend fun completeTrip(tripId: Long): SuccessMessageResponse = call("completeTrip", SuccessMessageResponse::class.java, "tripId" to tripId)

    override suspend fun getCancelReasons(tripId: Long): CancelReasonsResponse? =
        call("getCancelReasons", CancelReasonsResponse::class.java, "tripId" to tripId)

    override suspend fun declineOffer(tripId: Long, offerId: String): SuccessMessageResponse =
        call("declineOffer", SuccessMessageResponse::class.java, "tripId" to tripId, "offerId" to offerId)

    override suspend fun getHints(): List<String>? = call("getHints", object : TypeToken<List<String>>() {}.type)

    override suspend fun updateTripPrice(tripId: Long, price: Double): SuccessMessageResponse =
        call("updateTripPrice", SuccessMessageResponse::class.java, "tripId" to tripId, "price" to price)

    override suspend fun addFavorite(favorite: CalculateParams): SuccessMessageResponse =
        call("addFavorite", SuccessMessageResponse::class.java, "favorite" to favorite)

    override suspend fun saveTripOrder(tripId: Long, order: CalculateParams): SuccessMessageResponse =
        call("saveTripOrder", SuccessMessageResponse::class.java, "tripId" to tripId, "order" to order)

    override suspend fun updateTripOrder(tripId: Long, order: CalculateParams): SuccessMessageResponse =
        call("updateTripOrder", SuccessMessageResponse::class.java, "tripId" to tripId, "order" to order)

    override suspend fun activatePromoCode(code: String): ActivatePromoCodeResponse? =
        call("activatePromoCode", ActivatePromoCodeResponse::class.java, "code" to code)

    override suspend fun repeatTrip(tripId: Long): SuccessMessageResponse = call("repeatTrip", SuccessMessageResponse::class.java, "tripId" to tripId)

    override suspend fun deleteTrip(id: Long?): SuccessMessageResponse = call("deleteTrip", SuccessMessageResponse::class.java, "id" to id)

    override suspend fun removeTripsByIds(ids: List<Long>): SuccessMessageResponse = call("removeTripsByIds", SuccessMessageResponse::class.java, "ids" to ids)

    override suspend fun cancelTrip(tripId: Long): SuccessMessageResponse = call("cancelTrip", SuccessMessageResponse::class.java, "tripId" to tripId)

    override suspend fun getSendCodeTypes(user: User?): SendCodeTypes = call("getSendCodeTypes", SendCodeTypes::class.java, "user" to user)

    override suspend fun confirmAuthKey(user: User?, authType: String?, token: String?, code: String?): ConfirmAuthKeyResponse =
        call("confirmAuthKey", ConfirmAuthKeyResponse::class.java, "user" to user, "authType" to authType, "token" to token, "code" to code)

    override suspend fun sendAuthCode(user: User?, phone: String, type: SendCodeType.CodeType?, isDefault: Boolean, lastFirebaseError: Throwable?): CodeResponse? =
        call("sendAuthCode", CodeResponse::class.java, "user" to user, "phone" to phone, "type" to type, "isDefault" to isDefault, "lastFirebaseError" to lastFirebaseError)

    override suspend fun getCarrierTitle(tariffClass: Int, carrierId: Int): String? =
        call("getCarrierTitle", String::class.java, "tariffClass" to tariffClass, "carrierId" to carrierId)

    override suspend fun getLocalizedString(locale: String?, prefix: String?, code: String?): StringResponse =
        call("getLocalizedString", StringResponse::class.java, "locale" to locale, "prefix" to prefix, "code" to code)

    override suspend fun getIdentityRequirements(place: IdentityRequirements.IdentityPlace): IdentityRequirements? =
        call("getIdentityRequirements", IdentityRequirements::class.java, "place" to place)

    override suspend fun getKasproAccount(): KasproAccount? = call("getKasproAccount", KasproAccount::class.java)

    override suspend fun deleteBankCard(id: Int): SuccessMessageResponse = call("deleteBankCard", SuccessMessageResponse::class.java, "id" to id)

    override suspend fun getCardBinding(accountId: Int, bindingId: Long): EmptyResponse? =
        call("getCardBinding", EmptyResponse::class.java, "accountId" to accountId, "bindingId" to bindingId)

    override suspend fun getHouseSuggestions(addressId: Int?, streetId: Int?, house: String?): List<String> =
        call("getHouseSuggestions", object : TypeToken<List<String>>() {}.type, "addressId" to addressId, "streetId" to streetId, "house" to house)

    override suspend fun getPaymentMethods(tripId: Long?, selectedTariffs: List<Int>): List<PaymentMethod> =
        call("getPaymentMethods", PaymentMethodListCall01().type, "tripId" to tripId, "selectedTariffs" to selectedTariffs)

    override suspend fun getPaymentImages(sum: String, guid: String): EmptyResponse? =
        call("getPaymentImages", EmptyResponse::class.java, "sum" to sum, "guid" to guid)

    override suspend fun submitContact(name: String, phone: String): SuccessMessageResponse =
        call("submitContact", SuccessMessageResponse::class.java, "name" to name, "phone" to phone)

    override suspend fun sendInstallReferrer(installReferrer: String, installBeginTimestamp: Long, referrerClickTimestamp: Long, referrerResponseCode: Int, advertId: String?, appsFlyerUserId: String?) { call<Any?>("sendInstallReferrer", Any::class.java, "installReferrer" to installReferrer, "installBeginTimestamp" to installBeginTimestamp, "referrerClickTimestamp" to referrerClickTimestamp, "referrerResponseCode" to referrerResponseCode, "advertId" to advertId, "appsFlyerUserId" to appsFlyerUserId) }

    override suspend fun reportInstallEvent(token: String?, advertId: String?, appsFlyerUserId: String?, reason: String?, message: String?) { call<Any?>("reportInstallEvent", Any::class.java, "token" to token, "advertId" to advertId, "appsFlyerUserId" to appsFlyerUserId, "reason" to reason, "message" to message) }

    override suspend fun moveFavorite(favoriteId: Long, targetFavoriteId: Long): SuccessMessageResponse =
        call("moveFavorite", SuccessMessageResponse::class.java, "favoriteId" to favoriteId, "targetFavoriteId" to targetFavoriteId)

    override suspend fun logoutUser(): SuccessMessageResponse? = call("logoutUser", SuccessMessageResponse::class.java)

    override suspend fun searchAddresses(lat: Double, lon: Double, pointIndex: Int, osmId: Long?, dbId: Long?, street: String?, house: String?, distanceToClosestObject: Int?, tariffIds: String?, poiCategory: String?, orderGuid: String?, forNewMap: Boolean): AddressesResponse? =
        call("searchAddresses", AddressesResponse::class.java, "lat" to lat, "lon" to lon, "pointIndex" to pointIndex, "osmId" to osmId, "dbId" to dbId, "street" to street, "house" to house, "distanceToClosestObject" to distanceToClosestObject, "tariffIds" to tariffIds, "poiCategory" to poiCategory, "orderGuid" to orderGuid, "forNewMap" to forNewMap)

    override suspend fun speedUpTrip(id: Long?): SpeedUpResponse = call("speedUpTrip", SpeedUpResponse::class.java, "id" to id)

    override suspend fun getCountriesInfo(): List<CountryInfo> = call("getCountriesInfo", object : TypeToken<List<CountryInfo>>() {}.type)

    override suspend fun getPushMessage(params: Map<String, Any>): PushMessage = call("getPushMessage", PushMessage::class.java, "params" to params)

    override suspend fun calculateOrderCost(tripId: Long?, order: CalculateParams): CalculateResponse =
        call("calculateOrderCost", CalculateResponse::class.java, "tripId" to tripId, "order" to order)

    override suspend fun cancelPendingRequest(): SuccessMessageResponse = call("cancelPendingRequest", SuccessMessageResponse::class.java)
}
