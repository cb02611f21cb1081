package com.priravik.priravik.struct;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.priravik.priravik.struct.route_meta.PointMeta;
import com.priravik.priravik.struct.route_meta.RoutePoint;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.model.CalculateParams;
import app.model.OrderView;
import kotlin.Pair;

/**
 * The order being put together: route (a point may still be empty: null), tariffs and carrier,
 * options, payment, phone and comment. It can be priced once it has a tariff and enough points.
 */
public class Order extends JsonParcelable implements OrderView, Cloneable {

    /** The trip's id once placed; -1 before. */
    public long id = -1L;
    public List<Tariff> tariffs;
    public Carrier carrier;
    public List<RoutePointResponse> route = new ArrayList<>();
    public Map<Integer, ServiceRoutePoint> serviceRoutePoints = new HashMap<>();
    public List<Option> options;
    public PaymentMethod paymentMethod;
    public DeliveryInfo deliveryInfo;
    public String phone;
    public String otherPhone;
    public String comment;
    public String description;
    public String address;
    public String addressText;
    /** When the car is wanted, in ms; null for now. */
    public Long date;
    public String googlePayToken;
    public Integer flag;
    public String deeplinkTaskId;
    /** Who referred the order (a partner's link) and the price the rider set, sent with it; a note for the carrier. */
    public String refOrgId;
    public Double price;
    public String carrierNote;
    public boolean isBlocked;
    public boolean isTracking;

    // --- tariffs ---

    public List<Tariff> getTariffs() {
        return tariffs;
    }

    public void setTariffs(List<Tariff> tariffs) {
        this.tariffs = tariffs;
    }

    @NonNull
    public ArrayList<Integer> getTariffIds() {
        ArrayList<Integer> ids = new ArrayList<>();
        if (tariffs != null) {
            for (Tariff tariff : tariffs) ids.add(tariff.id);
        }
        return ids;
    }

    public ArrayList<Integer> getSelectedTariffIds() {
        return getTariffIds();
    }

    // --- route ---

    public List<RoutePointResponse> getRoutePoints() {
        return route;
    }

    public List<RoutePointResponse> getPoints() {
        return route;
    }

    /** The route as rows, each with its point meta from the first tariff, and an empty row for the next point. */
    public List<RoutePoint> routePoints(String currency) {
        Tariff tariff = tariffs == null || tariffs.isEmpty() ? null : tariffs.get(0);
        int min = tariff == null ? 0 : tariff.getMinPoints();
        // a complete route ends with one empty row: where the rider adds a stop
        int count = min > 0 && route.size() >= min && filledPoints() == route.size() ? route.size() + 1 : Math.max(route.size(), min);
        List<RoutePoint> result = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            PointMeta meta = tariff == null ? null : tariff.getPointMeta(i);
            result.add(new RoutePoint(meta, i < route.size() ? route.get(i) : null));
        }
        return result;
    }

    /** The route (name kept by the analytics). */
    public List<RoutePointResponse> I() {
        return route;
    }

    private int filledPoints() {
        int count = 0;
        for (RoutePointResponse point : route) {
            if (point != null) count++;
        }
        return count;
    }

    /** Can be priced: a tariff and as many filled points as it needs. */
    public boolean isCalculable() {
        if (tariffs == null || tariffs.isEmpty()) return false;
        return filledPoints() >= tariffs.get(0).getMinPoints();
    }

    // --- options ---

    @NonNull
    @Override
    public List<Option> getOptions() {
        return options == null ? new ArrayList<>() : options;
    }

    /** The ids of the options the user chose. */
    public List<Integer> getOptionIds() {
        List<Integer> ids = new ArrayList<>();
        for (Option option : getOptions()) {
            if (option.isSelected()) ids.add(option.id);
        }
        return ids;
    }

    // --- what goes to the server ---

    /** The order as the server prices and places it. */
    public CalculateParams toRequest() {
        List<Option> chosen = new ArrayList<>();
        for (Option option : getOptions()) {
            if (option.isSelected() || !TextUtils.isEmpty(option.comment)) chosen.add(option);
        }
        return CalculateParams.of(
                new Pair<String, Object>("route", route),
                new Pair<String, Object>("tariffIds", getTariffIds()),
                new Pair<String, Object>("carrierId", carrier == null ? null : carrier.getId()),
                new Pair<String, Object>("options", chosen),
                new Pair<String, Object>("paymentMethodId", paymentMethod == null ? null : paymentMethod.getId()),
                new Pair<String, Object>("paymentAccountId", paymentMethod == null ? null : paymentMethod.getAccountId()),
                new Pair<String, Object>("paymentType", paymentMethod == null ? null : paymentMethod.getType()),
                new Pair<String, Object>("phone", phone),
                new Pair<String, Object>("otherPhone", otherPhone),
                new Pair<String, Object>("comment", comment),
                new Pair<String, Object>("description", description),
                new Pair<String, Object>("date", date),
                new Pair<String, Object>("googlePayToken", googlePayToken),
                new Pair<String, Object>("refOrgId", refOrgId),
                new Pair<String, Object>("refOrderId", deeplinkTaskId),
                new Pair<String, Object>("price", price),
                new Pair<String, Object>("carrierNote", carrierNote),
                new Pair<String, Object>("deliveryInfo", deliveryInfo));
    }

    public CalculateParams getCalculateParams() {
        return toRequest();
    }

    public Map<String, Object> getParams() {
        return toRequest().getParams();
    }

    /** Back to an empty order. */
    public void clear() {
        id = -1L;
        tariffs = null;
        carrier = null;
        route = new ArrayList<>();
        serviceRoutePoints = new HashMap<>();
        options = null;
        paymentMethod = null;
        deliveryInfo = null;
        phone = null;
        otherPhone = null;
        comment = null;
        description = null;
        address = null;
        addressText = null;
        date = null;
        googlePayToken = null;
        flag = null;
        deeplinkTaskId = null;
        refOrgId = null;
        price = null;
        carrierNote = null;
        isBlocked = false;
        isTracking = false;
    }

    /** The first route point still empty (OrderState's z), or -1 when all are set. */
    public int z() {
        return route.indexOf(null);
    }

    /** Whether the point at index may stay empty: its meta does not require it (OrderState's Q). */
    public boolean Q(int index) {
        Tariff tariff = tariffs == null || tariffs.isEmpty() ? null : tariffs.get(0);
        PointMeta meta = tariff == null ? null : tariff.getPointMeta(index);
        return meta != null && !meta.isRequired();
    }

    /** The id (name kept by OrderState and the analytics). */
    public long w() {
        return id;
    }

    // --- OrderView ---

    @NonNull
    @Override
    public CalculateParams getState() {
        return toRequest();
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
        return true;
    }

    @Override
    public boolean isEnabled() {
        return !isBlocked;
    }

    @Override
    public List<Integer> getIndexes() {
        return getTariffIds();
    }

    @Override
    public String getTitle() {
        return description;
    }

    /** On the options screen the order's second line is its comment. */
    @Override
    public String getSubtitle() {
        return comment;
    }

    @NonNull
    @Override
    public Order clone() {
        return copy(this);
    }

    public static final Creator<Order> CREATOR = new Creator<>(Order.class);
}
