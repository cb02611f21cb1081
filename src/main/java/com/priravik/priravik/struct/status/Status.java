package com.priravik.priravik.struct.status;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.priravik.priravik.struct.DeliveryInfo;
import com.priravik.priravik.struct.JsonParcelable;
import com.priravik.priravik.struct.Option;
import com.priravik.priravik.struct.RoutePointResponse;
import com.priravik.priravik.struct.Tariff;
import com.priravik.priravik.struct.TripExternalOptions;
import com.priravik.priravik.struct.route_meta.RoutePoint;

import java.util.ArrayList;
import java.util.List;

import kotlin.Pair;

import app.model.CalculateParams;
import app.model.OrderView;
import app.model.Trip;
import app.model.TripType;

/**
 * A taxi trip as the server reports it. statusCode moves through
 * ENTERED (new, searching) and WAIT_CLIENT* (the client has to answer: offers, auction),
 * DRIVER_SET_PRE / DRIVER_SET (a driver took it and is on the way),
 * DRIVER_WAIT* (the driver is at the pickup), DOING (riding), and CLOSED_* (over; CLOSED_CANCEL
 * when cancelled). The is* rules below are read from it.
 */
public class Status extends JsonParcelable implements Trip, OrderView {

    public long id;
    public Long orderId;
    public Long rideId;
    public Integer baseId;
    public Long createTimestamp;
    public String statusCode;
    public String statusText;
    public String statusDescription;
    public String secondaryStatus;
    public String secondaryStatusText;
    public String infoMessage;
    public String notice;
    public String title;
    public String subtitle;
    public String tripSubtitle;
    public String summary;
    public String confirmDriverText;
    public String arrivalMinutes;
    /** When the driver arrives, in seconds. */
    public long arrivalTime;
    public List<RoutePointResponse> route = new ArrayList<>();
    public List<Integer> tariffIds;
    public List<Integer> categoryIds;
    public Object tariffDetails;
    public int carrierId = -1;
    public Integer regionId;
    public List<Option> options;
    public List<Option> extraOptions = new ArrayList<>();
    public List<ServicesDialog> services;
    public DeliveryInfo deliveryInfo;
    public AllowedChangesResponse allowedChanges;
    public Integer paymentMethodId;
    public String paymentAccountId;
    public String paymentType;
    public String paymentMethod;
    public String phone;
    public String comment;
    public String description;
    public String driverName;
    public Photo driverPhoto;
    public String carInfo;
    public Plate plate;
    public Boolean callEnabled;
    public Boolean chatEnabled;
    /** The trip can still be edited (route, price). */
    public Boolean isEditable;
    /** Changes of a silent trip are not reported to analytics. */
    public boolean isSilent;
    /** The ids of the trip's orders (a joint order has several). */
    public List<Long> idList;
    public String rentCarAgreementUrl;
    public Boolean rentCarAgreementSigned;
    public Boolean canCallCompany;
    public Boolean canCallDriver;
    public String searchQuery;
    /** The pickup time ordered in advance (ms), null for now. */
    public Long date;
    public String url;
    /** The link others can follow the ride by, if the server gave one. */
    public String trackUrl;
    public String editConfirmation;
    public Boolean hidden;
    public Boolean cancelable;
    public Boolean confirmDriver;
    /** While the search runs out, the server asks whether to search longer; 0 once answered. */
    public Long extendWaitTime;
    public Boolean auction;
    public Integer auctionOffers;
    public TripExternalOptions externalOptions;
    public Pay2Driver pay2Driver;
    /** The driver's phone when the rider may see it, and the driver's id (0: none assigned). */
    public String driverPhone;
    public long driverId;
    /** What the ride is paid with, part by part. */
    public List<com.priravik.priravik.struct.OrderPayment> payments;
    /** The delivery notes of the sender (header) and the courier (details). */
    public String header;
    public String details;
    /** The code the rider tells the driver at the start, when the trip has one. */
    public ConfirmationCode confirmationCode;
    /** True when the map must not move to the route on its own. */
    public Boolean routeFocusDisabled;
    /** The payment hold state the rider is told about once or twice (e.g. "hold"), else null. */
    public String holdingInfo;

    public static final String ENTERED = "ENTERED";
    public static final String DOING = "DOING";
    public static final String CLOSED_CANCEL = "CLOSED_CANCEL";

    // --- Trip ---

    @Override
    public long getId() {
        return id;
    }

    public long id() {
        return id;
    }

    @Override
    public TripType getType() {
        return TripType.COMMON_TRIP;
    }

    @Override
    public long getTimestamp() {
        return createTimestamp == null ? 0L : createTimestamp;
    }

    public Long getOrderId() {
        return orderId;
    }

    public Long orderId() {
        return orderId;
    }

    public Integer getBaseId() {
        return baseId;
    }

    public Long getCreateTimestamp() {
        return createTimestamp;
    }

    /** When the trip was created, in seconds. */
    public long getCreatedAt() {
        return getTimestamp() / 1000;
    }

    public String statusCode() {
        return statusCode;
    }

    public void setStatusCode(String statusCode) {
        this.statusCode = statusCode;
    }

    // --- the rules the screens branch on ---

    private boolean is(String... codes) {
        for (String code : codes) {
            if (code.equals(statusCode)) return true;
        }
        return false;
    }

    /** Over: done or cancelled (any CLOSED_* code). */
    public boolean isFinished() {
        return statusCode != null && statusCode.startsWith("CLOSED");
    }

    public boolean isCanceled() {
        return CLOSED_CANCEL.equals(statusCode);
    }

    /** Known and not over yet. */
    @Override
    public boolean isActive() {
        return statusCode != null && !isFinished();
    }

    public boolean isInactive() {
        return !isActive();
    }

    /** Just placed: no driver has been looked for yet. */
    public boolean isNewOrder() {
        return is(ENTERED);
    }

    /** No driver yet: searching, or waiting for the client to answer offers. */
    public boolean isSearching() {
        return is(ENTERED, "WAIT_CLIENT", "WAIT_CLIENT_A", "WAIT_CLIENT_RE");
    }

    /** Searching for a car, before any offer reached the client. */
    public boolean isWaitingForDriver() {
        return is(ENTERED);
    }

    /** A driver took the pre-order. */
    public boolean isOrderAccepted() {
        return is("DRIVER_SET_PRE");
    }

    public boolean isDriverAssigned() {
        return is("DRIVER_SET");
    }

    public boolean isDriverOnWay() {
        return is("DRIVER_SET", "DRIVER_SET_PRE");
    }

    /** The driver is at the pickup point. */
    public boolean isDriverWaiting() {
        return is("DRIVER_WAIT", "DRIVER_WAIT_ARE");
    }

    public boolean isDriverArrived() {
        return isDriverWaiting();
    }

    public boolean isInProgress() {
        return is(DOING);
    }

    public boolean isRiding() {
        return isInProgress();
    }

    /** An auction runs: the client picks among drivers' offers. */
    public boolean hasAuction() {
        return is("WAIT_CLIENT_A") || Boolean.TRUE.equals(auction);
    }

    public boolean hasAuctionOffers() {
        return hasAuction() && auctionOffers != null && auctionOffers > 0;
    }

    public boolean needConfirmDriver() {
        return Boolean.TRUE.equals(confirmDriver) && isDriverWaiting();
    }

    /** The search is running out and the client may search longer. */
    public boolean needExtendWaiting() {
        return isSearching() && extendWaitTime != null && extendWaitTime > 0;
    }

    public void setExtendWaitTime(Long extendWaitTime) {
        this.extendWaitTime = extendWaitTime;
    }

    public boolean isHidden() {
        return Boolean.TRUE.equals(hidden);
    }

    public boolean isCancelable() {
        return cancelable == null ? isActive() && !isInProgress() : cancelable;
    }

    // --- texts ---

    public String title() {
        return title;
    }

    public String subtitle() {
        return subtitle;
    }

    public String tripSubtitle() {
        return tripSubtitle;
    }

    public String summary() {
        return summary;
    }

    public String notice() {
        return notice;
    }

    /** The notice as HTML, bold. */
    public String noticeHtml() {
        return notice == null ? null : "<b>" + notice + "</b>";
    }

    public String confirmDriverText() {
        return confirmDriverText;
    }

    /** A driver is on the way or there (OrderState's W0): the status line is worth showing. */
    public boolean W0() {
        return isDriverOnWay() || isDriverWaiting();
    }

    /** The driver's name (OrderState's e0). */
    public String e0() {
        return driverName;
    }

    public String arrivalMinutes() {
        return arrivalMinutes;
    }

    public String carInfo() {
        return carInfo;
    }

    public Plate plate() {
        return plate;
    }

    public boolean isChatEnabled() {
        return Boolean.TRUE.equals(chatEnabled);
    }

    public List<Long> idList() {
        return idList;
    }

    public String getRentCarAgreementUrl() {
        return rentCarAgreementUrl;
    }

    public boolean isRentCarAgreementSigned() {
        return Boolean.TRUE.equals(rentCarAgreementSigned);
    }

    public String getUrl() {
        return url;
    }

    /** The link to share for following the ride, or null. */
    public String trackLink(Context context) {
        return trackUrl;
    }

    public Boolean routeFocusDisabled() {
        return routeFocusDisabled;
    }

    /** The text shared with the ride's tracking link: the link itself, or null. */
    public String getShareText(Context context) {
        return trackLink(context);
    }

    /** The long status text; "#plate#" in it stands for the car's plate. */
    public String statusDescription(Context context) {
        return statusDescription != null ? statusDescription : statusText;
    }

    /**
     * The status line. "#plate#" in it becomes the plate picture when one is given, else the
     * car's description.
     */
    public SpannableString getStatus(Context context, @Nullable Bitmap plateImage) {
        String text = statusText == null ? "" : statusText;
        int at = text.indexOf("#plate#");
        if (at < 0) return new SpannableString(text);
        if (plateImage == null) {
            return new SpannableString(text.replace("#plate#", carInfo == null ? "" : carInfo));
        }
        SpannableString result = new SpannableString(text);
        result.setSpan(new ImageSpan(context, plateImage), at, at + "#plate#".length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return result;
    }

    // --- route, tariffs, options ---

    public List<RoutePointResponse> getRoute() {
        return route;
    }

    public List<RoutePointResponse> getRoutePoints() {
        return route;
    }

    public List<RoutePointResponse> routePoints() {
        return route;
    }

    /** The route as rows, each point with its tariff's meta (the last meta for extra points). */
    public List<RoutePoint> routePoints(String currency, @Nullable Tariff tariff) {
        List<RoutePoint> result = new ArrayList<>();
        for (int i = 0; i < route.size(); i++) {
            result.add(new RoutePoint(tariff == null ? null : tariff.getPointMeta(i), route.get(i)));
        }
        return result;
    }

    public List<Integer> getTariffIds() {
        return tariffIds;
    }

    /** The trip's tariffs, by id. */
    public List<Integer> getTariffs() {
        return tariffIds;
    }

    @NonNull
    @Override
    public List<Option> getOptions() {
        return options == null ? new ArrayList<>() : options;
    }

    /** The options, or only those the trip can have when onlyAvailable is true. */
    public List<Option> getOptions(Boolean onlyAvailable) {
        if (!Boolean.TRUE.equals(onlyAvailable) || options == null) return getOptions();
        List<Option> result = new ArrayList<>();
        for (Option option : options) {
            if (option.isAvailable()) result.add(option);
        }
        return result;
    }

    /** The options the rider has chosen (those with a value). */
    public List<Option> selectedOptions() {
        List<Option> result = new ArrayList<>();
        for (Option option : getOptions()) {
            if (option.isSelected()) result.add(option);
        }
        return result;
    }

    /** Takes the given options' values; with replace the list itself is replaced. */
    public void updateOptions(List<Option> values, boolean replace) {
        if (values == null) return;
        if (replace || options == null) {
            options = new ArrayList<>(values);
            return;
        }
        for (Option value : values) {
            for (Option option : options) {
                if (option.id == value.id) option.updateValue(value.value);
            }
        }
    }

    public List<ServicesDialog> getServices() {
        return services;
    }

    public void setServices(List<ServicesDialog> services) {
        this.services = services;
    }

    /** Takes the merged services; without replace an empty result keeps the current ones. */
    public void setServices(List<ServicesDialog> services, boolean replace) {
        if (replace || (services != null && !services.isEmpty())) this.services = services;
    }

    public List<ServicesDialog> servicesDialogs() {
        return services;
    }

    public DeliveryInfo getDeliveryInfo() {
        return deliveryInfo;
    }

    public AllowedChangesResponse getAllowedChanges() {
        return allowedChanges;
    }

    public Integer getPaymentId() {
        return paymentMethodId;
    }

    public String getPaymentType() {
        return paymentType;
    }

    /** The payment method's kind, e.g. "Cash" or "GooglePay". */
    public String getPaymentMethod() {
        return paymentMethod;
    }

    // --- OrderView: the trip edited on the options screen ---

    @NonNull
    @Override
    public CalculateParams getState() {
        return CalculateParams.of(
                new Pair<String, Object>("id", id),
                new Pair<String, Object>("route", route),
                new Pair<String, Object>("tariffIds", tariffIds),
                new Pair<String, Object>("carrierId", carrierId),
                new Pair<String, Object>("options", options),
                new Pair<String, Object>("paymentMethodId", paymentMethodId),
                new Pair<String, Object>("paymentAccountId", paymentAccountId),
                new Pair<String, Object>("comment", comment),
                new Pair<String, Object>("phone", phone),
                new Pair<String, Object>("date", date),
                new Pair<String, Object>("deliveryInfo", deliveryInfo));
    }

    @Override
    public String getPhone() {
        return phone;
    }

    @Override
    public void setPhone(String phone) {
        this.phone = phone;
    }

    @Override
    public boolean isVisible() {
        return !isHidden();
    }

    @Override
    public boolean isEnabled() {
        return isActive();
    }

    @Override
    public List<Integer> getIndexes() {
        return tariffIds;
    }

    @Override
    public String getTitle() {
        return title;
    }

    /** On the options screen the trip's second line is its comment. */
    @Override
    public String getSubtitle() {
        return comment;
    }

    /** A deep copy, through JSON. */
    @NonNull
    @Override
    public Status clone() {
        return copy(this);
    }

    public static final Creator<Status> CREATOR = new Creator<>(Status.class);

    /** The driver's photo. */
    public static class Photo {
        public String url;

        public String getUrl() {
            return url;
        }
    }
}
