package com.priravik.priravik.struct;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.priravik.priravik.struct.route_meta.PointMeta;
import com.priravik.priravik.struct.route_meta.RouteMeta;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;

/**
 * A tariff: what it is called and how it prices (fixed, hourly), how its route is built
 * (routeMeta; fixed or without a route), its options and the carriers that serve it. status 1
 * means it can be ordered now.
 */
public class Tariff extends JsonParcelable implements Cloneable {

    public int id;
    public Integer parentId;
    public String name;
    public String code;
    public String description;
    public String summary;
    public String additionalInfo;
    public Integer kind;
    public Integer status;
    /** How the route is built: 0 by the user, 1 no route (a pickup only), 2 set by the tariff. */
    public Integer routeType;
    public String route;
    public RouteMeta routeMeta;
    public List<Option> options;
    public List<Option> services;
    public List<Carrier> carriers;
    public String commentHint;
    public Boolean commentRequired;
    public Boolean allowed;
    public Boolean fixedPrice;
    public Boolean hourly;
    public Boolean delivery;
    public Boolean meetPointExtend;
    public Integer minPoints;
    public String pricePrefix;
    public String icon;
    /** How soon a car comes (e.g. "5 min"), as the tariffs panel shows it. */
    public String feedTime;
    /** The rental terms a rider accepts before ordering this tariff (car rental); null for other tariffs. */
    public String rentCarAgreementUrl;

    public static final int ROUTE_NONE = 1;
    public static final int ROUTE_FIXED = 2;

    public int id() {
        return id;
    }

    /** The name, as the tariffs panel titles a row. */
    public String title() {
        return name;
    }

    /** The short line under the name. */
    public String subtitle() {
        return summary;
    }

    public String feedTime() {
        return feedTime;
    }

    /** The id (name kept by the analytics). */
    public int e() {
        return id;
    }

    /** The code (name kept by the analytics). */
    public String g() {
        return code;
    }

    public RouteMeta routeMeta() {
        return routeMeta;
    }

    public List<Option> options() {
        return options;
    }

    public List<Carrier> getCarriers() {
        return carriers;
    }

    /** The carrier picked when the user picks none: the default one, else the first. */
    @Nullable
    public Carrier getCarrierInfo() {
        if (carriers == null || carriers.isEmpty()) return null;
        for (Carrier carrier : carriers) {
            if (Objects.equals(carrier.getDefaultFlag(), 1)) return carrier;
        }
        return carriers.get(0);
    }

    public boolean hasCarrier(int carrierId) {
        if (carriers == null) return false;
        for (Carrier carrier : carriers) {
            if (carrier.getId() == carrierId) return true;
        }
        return false;
    }

    /** The meta of the route point at index; extra points take the last meta. */
    @Nullable
    public PointMeta getPointMeta(int index) {
        List<PointMeta> points = routeMeta == null ? null : routeMeta.points;
        if (points == null || points.isEmpty() || index < 0) return null;
        return points.get(Math.min(index, points.size() - 1));
    }

    public boolean isCommentRequired() {
        return Boolean.TRUE.equals(commentRequired);
    }

    public boolean isAllowed() {
        return allowed == null || allowed;
    }

    public boolean isFixedPrice() {
        return Boolean.TRUE.equals(fixedPrice);
    }

    public boolean isHourly() {
        return Boolean.TRUE.equals(hourly);
    }

    /** The route is set by the tariff (e.g. a shuttle). */
    public boolean isFixedRoute() {
        return routeType != null && routeType == ROUTE_FIXED;
    }

    /** Only a pickup point is needed. */
    public boolean isWithoutRoute() {
        return routeType != null && routeType == ROUTE_NONE;
    }

    public boolean isDelivery() {
        return Boolean.TRUE.equals(delivery);
    }

    public boolean isMeetPointExtend() {
        return Boolean.TRUE.equals(meetPointExtend);
    }

    /** How many points an order needs: 1 without a route, else 2 unless the tariff says. */
    public int getMinPoints() {
        if (minPoints != null) return minPoints;
        return isWithoutRoute() ? 1 : 2;
    }

    /** The tariff's picture: the drawable named by icon (0 when there is none). */
    public int getIconRes(Context context) {
        return TariffCategory.getIconResId(context, icon);
    }

    @NonNull
    @Override
    public Tariff clone() {
        return copy(this);
    }

    private static List<Integer> ids(@Nullable List<Tariff> tariffs) {
        List<Integer> ids = new ArrayList<>();
        if (tariffs != null) {
            for (Tariff tariff : tariffs) ids.add(tariff.id);
        }
        return ids;
    }

    /** The same tariffs in the same order. */
    public static boolean isSame(@Nullable List<Tariff> a, @Nullable List<Tariff> b) {
        return ids(a).equals(ids(b));
    }

    /** The same tariffs, in any order. */
    public static boolean isSameTariffs(@Nullable List<Tariff> a, @Nullable List<Tariff> b) {
        return new HashSet<>(ids(a)).equals(new HashSet<>(ids(b)));
    }

    public static final Creator<Tariff> CREATOR = new Creator<>(Tariff.class);
}
