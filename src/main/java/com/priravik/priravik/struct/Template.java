package com.priravik.priravik.struct;

import android.text.TextUtils;

import com.priravik.priravik.struct.status.Status;

import java.util.ArrayList;
import java.util.List;

import app.model.CalculateParams;
import kotlin.Pair;

/**
 * A favourite: a saved route (or one address when type != 0) with its tariff, options and
 * payment, named and coloured by the user. k 2 marks a courier favourite.
 */
public class Template {

    public long id;
    public String name;
    public int type;
    public int k;
    public String color;
    public String comment;
    public List<RoutePointResponse> route = new ArrayList<>();
    public List<Option> options;
    public List<Integer> categoryIds;
    public List<Integer> tariffIds;
    public Integer paymentMethodId;
    public String paymentAccountId;
    public String paymentType;
    public DeliveryInfo deliveryInfo;

    public List<RoutePointResponse> getPoints() {
        return route;
    }

    public List<RoutePointResponse> getAddresses() {
        return route;
    }

    public void setAddresses(List<RoutePointResponse> addresses) {
        route = addresses == null ? new ArrayList<>() : addresses;
    }

    public String comment() {
        return comment;
    }

    public List<Option> options() {
        return options;
    }

    /** The options the user can add on top of the tariff's. */
    public List<Option> additionalOptions() {
        return options;
    }

    /** Takes the options; with keepValues the values already chosen stay. */
    public void setOptions(List<Option> options, boolean keepValues) {
        if (keepValues && this.options != null && options != null) {
            for (Option option : options) {
                for (Option old : this.options) {
                    if (old.id == option.id && TextUtils.isEmpty(option.value)) option.value = old.value;
                }
            }
        }
        this.options = options;
    }

    /** Takes the values of the given options. */
    public void updateOptions(List<Option> values) {
        if (options == null || values == null) return;
        for (Option value : values) {
            for (Option option : options) {
                if (option.id == value.id) {
                    option.value = value.value;
                    option.comment = value.comment;
                }
            }
        }
    }

    /** The tariffs; a favourite that names none falls back to its categories' first tariffs. */
    public List<Integer> getTariffIds() {
        return tariffIds != null ? tariffIds : categoryIds;
    }

    public List<Integer> tariffIds() {
        return getTariffIds();
    }

    public void setTariffIds(List<Integer> tariffIds) {
        this.tariffIds = tariffIds;
    }

    public Integer paymentId() {
        return paymentMethodId;
    }

    public void setPaymentId(Integer paymentId) {
        this.paymentMethodId = paymentId;
    }

    public String paymentType() {
        return paymentType;
    }

    public void setPaymentType(String paymentType) {
        this.paymentType = paymentType;
    }

    /** The trip goes the same way: the same addresses in the same order. */
    public boolean matches(Status trip) {
        List<RoutePointResponse> tripRoute = trip.getRoute();
        if (tripRoute == null || route.size() != tripRoute.size() || route.isEmpty()) return false;
        for (int i = 0; i < route.size(); i++) {
            RoutePointResponse point = route.get(i);
            if (point == null || !point.isSameAddress(tripRoute.get(i))) return false;
        }
        return true;
    }

    /** A favourite with no name is named after its last address. */
    public void ensureName() {
        if (!TextUtils.isEmpty(name) || route.isEmpty()) return;
        RoutePointResponse last = route.get(route.size() - 1);
        if (last != null) name = last.getName(route.size() - 1);
    }

    /** The favourite as the server saves it. */
    public CalculateParams toCalculateParams() {
        return CalculateParams.of(
                new Pair<String, Object>("id", id),
                new Pair<String, Object>("name", name),
                new Pair<String, Object>("type", type),
                new Pair<String, Object>("color", color),
                new Pair<String, Object>("comment", comment),
                new Pair<String, Object>("route", route),
                new Pair<String, Object>("tariffIds", getTariffIds()),
                new Pair<String, Object>("options", options),
                new Pair<String, Object>("paymentMethodId", paymentMethodId),
                new Pair<String, Object>("paymentAccountId", paymentAccountId),
                new Pair<String, Object>("deliveryInfo", deliveryInfo));
    }
}
