package com.priravik.priravik.struct.route_meta;

import androidx.annotation.Nullable;

import com.priravik.priravik.struct.JsonParcelable;
import com.priravik.priravik.struct.RoutePointResponse;

/** A row of a route: the point's meta (what it is for) and the address chosen for it, if any. */
public class RoutePoint extends JsonParcelable {

    public PointMeta meta;
    public RoutePointResponse response;

    public RoutePoint() {
    }

    public RoutePoint(@Nullable PointMeta meta, @Nullable RoutePointResponse response) {
        this.meta = meta;
        this.response = response;
    }

    /** Rows are told apart by their address' history id (0 for a new address or none). */
    public long getId() {
        return response == null ? 0L : response.getHistoryId();
    }

    public PointMeta meta() {
        return meta;
    }

    public PointMeta getMeta() {
        return meta;
    }

    public RoutePointResponse response() {
        return response;
    }

    /** The chosen address, or null while the row is empty. */
    public RoutePointResponse getAddress() {
        return response;
    }

    /** The address line; with full, including the city. */
    public String getAddress(boolean full) {
        return response == null ? null : response.getDescription(full);
    }

    public boolean isEmpty() {
        return response == null;
    }

    public String getTitle(@Nullable Integer cityId) {
        return response == null ? getDefaultTitle() : response.getTitle(cityId);
    }

    public String getSubtitle() {
        return getSubtitle(false);
    }

    public String getSubtitle(boolean full) {
        return response == null ? null : response.getSubtitle(full);
    }

    public String getName() {
        if (response != null) return response.getName(0);
        return meta == null ? null : meta.getName();
    }

    /** What an empty row says: its meta's title. */
    public String getDefaultTitle() {
        return meta == null ? null : meta.getTitle();
    }

    public static final Creator<RoutePoint> CREATOR = new Creator<>(RoutePoint.class);
}
