/*
 * Declares the whole set of suspending operations that callers use to fetch and change data:
 * sign-in and codes, profile, places and addresses, tariffs and orders, trips, payment accounts
 * and cards, support tickets and install reporting. Each operation is abstract, so an
 * implementation supplies the behaviour and callers depend only on these signatures. Results are
 * typed models from the struct and app.model packages. The interface shares no state and fixes no
 * call order.
 */
package com.priravik.priravik.api

import android.location.Location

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
 * Every member is a suspend function, so callers must run inside a coroutine or another suspend
 * function. A non-null return type means an implementation has to produce a value or throw, while
 * a nullable one obliges callers to handle null.
 */
interface PriravikApi {

    /**
     * AuthResult is the import alias for LoginResponse. The defaults of null for reason and
     * lastError belong to the interface. Kotlin overrides inherit them and may not declare their
     * own, so hello(user) still works through any implementation.
     */
    suspend fun hello(account: User, reason: String? = null, lastError: Exception? = null): AuthResult

    /**
     * Returns the Settings type from app.settings rather than a struct model.
     */
    suspend fun getAppConfig(): Settings

    suspend fun getProfile(): ProfileResponse

    suspend fun getCountries(): List<Country>

    /**
     * All three arguments are nullable and the signature does not say which combination is
     * required, yet the City result is non-null.
     */
    suspend fun findCityByPoint(placeId: Int?, latitude: Double?, longitude: Double?): City

    suspend fun getKeyValues(): List<KeyValue>

    suspend fun getRoutePoint(latitude: Double?, longitude: Double?): RoutePointResponse

    /**
     * Only pointIndex and voiceSearch are required. Tariff ids travel as a single String here, as
     * in searchAddresses, whereas getPaymentMethods takes them as List<Int>.
     */
    suspend fun searchRoutePoints(
        pointIndex: Int,
        query: String?,
        placeId: Int?,
        voiceSearch: Boolean,
        tariffIds: String?,
        poiCategory: String?,
        orderGuid: String?
    ): List<RoutePointResponse>

    /**
     * Because favoriteId defaults to null, getFavorites() can be called with no argument.
     */
    suspend fun getFavorites(favoriteId: Int? = null): List<Template>

    /**
     * The list itself is nullable, so a null result has to be handled apart from an empty list.
     */
    suspend fun getFavoriteAddresses(): List<TariffCategory>?

    suspend fun getTariffCalculations(action: OrderAction, orderParams: CalculateParams): List<TariffCalculateResponse>

    /**
     * tripId is nullable here but non-null in getTripHistory, so price details can be asked for
     * without a trip id.
     */
    suspend fun getPriceDetails(tripId: Long?, order: CalculateParams): PriceDetails

    suspend fun makeOrder(order: CalculateParams): MakeOrderResponse

    suspend fun placeOrder(order: CalculateParams): MakeOrderResponse

    /**
     * archiveOrderDate is an optional Long, matching getTrips.
     */
    suspend fun getTripHistory(tripId: Long, archiveOrderDate: Long?): TripsResponse

    /**
     * Takes an android.location.Location rather than the RouteCoordinate model used by the
     * joint-trip searches.
     */
    suspend fun getDriverPositions(point: Location, tariffId: Int?): List<DriverPosition>

    suspend fun getDebtInfo(): DebtInfoResponse

    /**
     * Both the id and the result are nullable.
     */
    suspend fun getJointTripInfo(id: Long?): JointTripInfo?

    suspend fun searchJointTrips(from: RouteCoordinate?, to: RouteCoordinate?, date: String?, cacheGuid: String?): SearchJointTripsResponse?

    suspend fun countJointTrips(from: RouteCoordinate?, to: RouteCoordinate?, date: String?, cacheGuid: String?): JointTripsCountResponse

    /**
     * status and buttonType are optional strings that travel with the whole PushMessage.
     */
    suspend fun handlePushAction(pushMessage: PushMessage, status: String?, buttonType: String?): SuccessMessageResponse

    suspend fun getDebtDetails(): DebtDetailsResponse?

    suspend fun getKasproProfile(): KasproAccount

    /**
     * Both name parts may be null, and the created account may come back null.
     */
    suspend fun createKasproAccount(name: String?, surname: String?): KasproAccount?

    suspend fun getTrackOrder(tripId: Long): TrackOrder

    suspend fun getMessagesForOrder(tripId: Long): List<Message>

    suspend fun getTrips(archiveOrderDate: Long?): TripsResponse

    suspend fun getSharePromoList(): List<SharePromoResponseEx>

    suspend fun getSharePromo(): SharePromoResponse?

    suspend fun dismissNotification(): SuccessMessageResponse

    /**
     * Penalty info can be requested with a null id or code, but the result is non-null.
     */
    suspend fun getCancelPenaltyInfo(id: Long?, code: String?): CancelTripPenaltyInfo

    /**
     * The full ProfileResponse is passed back in, and forceRequiredFields is a required flag
     * alongside it.
     */
    suspend fun updateProfile(profileUserData: ProfileResponse, forceRequiredFields: Boolean): SuccessMessageResponse

    /**
     * Unlike most calls, this one answers with a nullable SuccessDoubleMessageResponse.
     */
    suspend fun sendReceiptEmail(tripId: Long, email: String): SuccessDoubleMessageResponse?

    suspend fun getKasproTopUpMethods(): KasproTopUpMethodsList?

    suspend fun setTripServices(tripId: Long, services: List<Option>?): SuccessMessageResponse

    /**
     * Offers are identified by a String id together with the Long trip id. declineOffer takes the
     * same pair.
     */
    suspend fun acceptOffer(tripId: Long, offerId: String): SuccessMessageResponse

    /**
     * bindingId may be null here, while getCardBinding requires it.
     */
    suspend fun unbindCard(accountId: Int, bindingId: Long?): SuccessMessageResponse

    suspend fun getBankCards(accountId: Int): List<BankCard>

    /**
     * Both the trip id and the seat count are nullable.
     */
    suspend fun updateReservedSeats(id: Long?, reservedSeats: Int?): SuccessMessageResponse

    suspend fun getAccountMovements(accountId: Int): List<AccountMovement>

    /**
     * type is a free-form String and value an optional Int.
     */
    suspend fun updateTripValue(id: Long?, type: String?, value: Int?): SuccessMessageResponse

    /**
     * Returns a plain String instead of a typed response model.
     */
    suspend fun runAction(action: String): String

    suspend fun getReplenishmentInfo(): ReplenishmentInfo?

    suspend fun getTickets(tripId: Long?): TicketsResponse?

    suspend fun destroyKasproAccount(accountId: Int): EmptyResponse?

    suspend fun saveEmergencyPhone(emergencyPhone: EmergencyPhone): SuccessMessageResponse

    /**
     * Both arguments are nullable.
     */
    suspend fun verifyTripCode(id: Long?, code: String?): SuccessMessageResponse

    suspend fun getEmergencyScreen(): EmergencyScreen

    /**
     * ticketId is required, but the messages response may be null.
     */
    suspend fun getTicketMessages(ticketId: Long): TicketMessagesResponse?

    suspend fun rateTrip(tripId: Long): SuccessMessageResponse

    /**
     * keys is a Set, so duplicate keys collapse before the call, and keys and comment may both be
     * null.
     */
    suspend fun submitTripRating(tripId: Long, like: Boolean, keys: Set<String>?, comment: String?): SuccessMessageResponse

    suspend fun useVoucher(code: String?): SuccessMessageResponse

    /**
     * cpf and dateBirth are both non-null Strings and carry no typed date.
     */
    suspend fun submitPersonalData(cpf: String, dateBirth: String): SuccessMessageResponse

    suspend fun verifyConfirmationCode(confirmationCode: String): SuccessMessageResponse

    suspend fun sendTicket(message: NewTicketRequest): SendTicketResponse?

    suspend fun selectType(tripId: Long, type: String)

    /**
     * sipActive is a required Boolean and place is optional.
     */
    suspend fun getCallTypes(tripId: Long, sipActive: Boolean, place: String?): CallTypesResponse

    /**
     * The ticket is addressed by both ticketId and baseId.
     */
    suspend fun rateSupportTicket(ticketId: Long, baseId: Int, rating: String): SuccessMessageResponse

    suspend fun sendTripMessage(tripId: Long, text: String): SuccessMessageResponse

    /**
     * statusCode and the KeyValue reason are optional.
     */
    suspend fun cancelTripWithReason(tripId: Long, statusCode: String?, reason: KeyValue?): SuccessMessageResponse

    /**
     * contactType and callType are both required Strings.
     */
    suspend fun logTripContact(tripId: Long, contactType: String, callType: String): SuccessMessageResponse

    suspend fun completeTrip(tripId: Long): SuccessMessageResponse

    /**
     * The reasons response may be null.
     */
    suspend fun getCancelReasons(tripId: Long): CancelReasonsResponse?

    suspend fun declineOffer(tripId: Long, offerId: String): SuccessMessageResponse

    /**
     * The hint list may be null.
     */
    suspend fun getHints(): List<String>?

    suspend fun updateTripPrice(tripId: Long, price: Double): SuccessMessageResponse

    /**
     * A favorite is described with the same CalculateParams model used for orders.
     */
    suspend fun addFavorite(favorite: CalculateParams): SuccessMessageResponse

    /**
     * saveTripOrder and updateTripOrder share this signature of a trip id plus order parameters.
     */
    suspend fun saveTripOrder(tripId: Long, order: CalculateParams): SuccessMessageResponse

    suspend fun updateTripOrder(tripId: Long, order: CalculateParams): SuccessMessageResponse

    suspend fun activatePromoCode(code: String): ActivatePromoCodeResponse?

    suspend fun repeatTrip(tripId: Long): SuccessMessageResponse

    /**
     * Unlike cancelTrip and completeTrip, deleteTrip accepts a null id.
     */
    suspend fun deleteTrip(id: Long?): SuccessMessageResponse

    /**
     * Removes several trips in one call from a list of ids.
     */
    suspend fun removeTripsByIds(ids: List<Long>): SuccessMessageResponse

    suspend fun cancelTrip(tripId: Long): SuccessMessageResponse

    /**
     * The user is optional, and the returned SendCodeTypes is non-null.
     */
    suspend fun getSendCodeTypes(user: User?): SendCodeTypes

    /**
     * All four inputs are nullable.
     */
    suspend fun confirmAuthKey(user: User?, authType: String?, token: String?, code: String?): ConfirmAuthKeyResponse

    /**
     * The code type is optional, and lastFirebaseError is a Throwable, wider than the Exception
     * accepted by hello.
     */
    suspend fun sendAuthCode(
        user: User?,
        phone: String,
        type: SendCodeType.CodeType?,
        isDefault: Boolean,
        lastFirebaseError: Throwable?
    ): CodeResponse?

    suspend fun getCarrierTitle(tariffClass: Int, carrierId: Int): String?

    suspend fun getLocalizedString(locale: String?, prefix: String?, code: String?): StringResponse

    /**
     * The place is the IdentityPlace type nested inside IdentityRequirements.
     */
    suspend fun getIdentityRequirements(place: IdentityRequirements.IdentityPlace): IdentityRequirements?

    suspend fun getKasproAccount(): KasproAccount?

    suspend fun deleteBankCard(id: Int): SuccessMessageResponse

    /**
     * Requires both the account id and the binding id, and may return null.
     */
    suspend fun getCardBinding(accountId: Int, bindingId: Long): EmptyResponse?

    suspend fun getHouseSuggestions(addressId: Int?, streetId: Int?, house: String?): List<String>

    /**
     * The selected tariffs are passed as a list of Int ids.
     */
    suspend fun getPaymentMethods(tripId: Long?, selectedTariffs: List<Int>): List<PaymentMethod>

    /**
     * The sum is passed as a String together with a guid.
     */
    suspend fun getPaymentImages(sum: String, guid: String): EmptyResponse?

    suspend fun submitContact(name: String, phone: String): SuccessMessageResponse

    /**
     * Returns Unit. Both timestamps are Longs and the referrer response code is an Int, while
     * advertId and appsFlyerUserId are optional.
     */
    suspend fun sendInstallReferrer(
        installReferrer: String,
        installBeginTimestamp: Long,
        referrerClickTimestamp: Long,
        referrerResponseCode: Int,
        advertId: String?,
        appsFlyerUserId: String?
    )

    /**
     * Returns Unit, and every argument may be null.
     */
    suspend fun reportInstallEvent(
        token: String?,
        advertId: String?,
        appsFlyerUserId: String?,
        reason: String?,
        message: String?
    )

    /**
     * Favorites are moved by Long ids, whereas getFavorites filters by an Int id.
     */
    suspend fun moveFavorite(favoriteId: Long, targetFavoriteId: Long): SuccessMessageResponse

    /**
     * The logout response may be null.
     */
    suspend fun logoutUser(): SuccessMessageResponse?

    suspend fun searchAddresses(
        lat: Double,
        lon: Double,
        pointIndex: Int,
        osmId: Long?,
        dbId: Long?,
        street: String?,
        house: String?,
        distanceToClosestObject: Int?,
        tariffIds: String?,
        poiCategory: String?,
        orderGuid: String?,
        forNewMap: Boolean
    ): AddressesResponse?

    suspend fun speedUpTrip(id: Long?): SpeedUpResponse

    /**
     * The result is a non-null list of CountryInfo, distinct from the Country list of
     * getCountries.
     */
    suspend fun getCountriesInfo(): List<CountryInfo>

    /**
     * Map values are typed Any, so null values cannot be put in the params.
     */
    suspend fun getPushMessage(params: Map<String, Any>): PushMessage

    /**
     * Calculates cost for a single order, with an optional trip id. getTariffCalculations returns
     * one result per tariff instead.
     */
    suspend fun calculateOrderCost(tripId: Long?, order: CalculateParams): CalculateResponse

    /**
     * Takes no arguments, so it carries no id of the request it cancels.
     */
    suspend fun cancelPendingRequest(): SuccessMessageResponse
}
