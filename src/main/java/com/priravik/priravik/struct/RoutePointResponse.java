package com.priravik.priravik.struct;

import android.location.Location;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import java.util.Objects;

/**
 * An address of a route: what the search, the map or history gave for a point. type says how
 * precise it is (a street, a city, bare coordinates…), kind what sort of place it is.
 */
public class RoutePointResponse extends JsonParcelable {

    public enum Type { Coordinates, Village, Suggested, Street, City, Zone, House }

    public enum Kind { Coordinates, Village, UrbanPoi, Street, RuralPoi, FullAddress, City }

    public enum PointSource { Suggested, Search, Map, History }

    public Long historyId;
    public Type type;
    /** The sort of place, as the server numbers it (see getKind). */
    public Integer kind;
    public PointSource source;
    public String address;
    public String name;
    public String displayName;
    public String note;
    public String comment;
    public String template;
    public Integer placeId;
    public String placeName;
    public Integer houseId;
    public Double latitude;
    public Double longitude;
    public Integer cityId;
    public String cityName;
    public Integer countryId;
    public String countryName;
    public String color;
    /** Where the search screen points the map for this result (e.g. the entrance); null for none. */
    public Highlight highlight;
    public String meetPoint;
    public String meetPointName;
    /** The map point a link names (the "mp" parameter). */
    public String mapPoint;
    /** How precise the location of a suggested point was, in metres. */
    public Integer accuracy;
    public PlaceMeta meta;

    public RoutePointResponse() {
    }

    public Type getType() {
        return type;
    }

    /** The sort of place: kind's number read as a Kind (1 street, 2 full address, 3 rural and 4 urban place, 6 city, 7 village, 9 coordinates). */
    @Nullable
    public Kind getKind() {
        if (kind == null) return null;
        switch (kind) {
            case 1: return Kind.Street;
            case 2: return Kind.FullAddress;
            case 3: return Kind.RuralPoi;
            case 4: return Kind.UrbanPoi;
            case 6: return Kind.City;
            case 7: return Kind.Village;
            case 9: return Kind.Coordinates;
            default: return null;
        }
    }

    /** Where the point came from (obfuscated name kept by the analytics). */
    public PointSource y() {
        return source;
    }

    public Integer getHouseId() {
        return houseId;
    }

    public String getTemplate() {
        return template;
    }

    /** Its id in the address history; 0 when it is not from history. */
    public long getHistoryId() {
        return historyId == null ? 0L : historyId;
    }

    public Double latitude() {
        return latitude;
    }

    public Double longitude() {
        return longitude;
    }

    public Double getLat() {
        return latitude;
    }

    public Double getLon() {
        return longitude;
    }

    /** The city id (obfuscated name kept by the analytics). */
    public Integer n() {
        return cityId;
    }

    /** The point's location (obfuscated name kept by the analytics). */
    public Location z() {
        return getLocation();
    }

    @Nullable
    public Location getLocation() {
        if (latitude == null || longitude == null) return null;
        Location location = new Location("");
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        return location;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public void setMeetPoint(String meetPoint) {
        this.meetPoint = meetPoint;
    }

    /** The name shown for the point: its display name, its place name or its address. */
    public String getName(@Nullable Integer index) {
        if (!TextUtils.isEmpty(displayName)) return displayName;
        if (!TextUtils.isEmpty(name)) return name;
        return address;
    }

    /** The title; with the city added when the point is in another city than cityId. */
    public String getTitle(@Nullable Integer cityId) {
        String title = getName(0);
        if (this.cityId != null && !this.cityId.equals(cityId) && !TextUtils.isEmpty(cityName)) {
            return TextUtils.isEmpty(title) ? cityName : title + ", " + cityName;
        }
        return title;
    }

    /** The short address: the title, which names the city only when it is not cityId. */
    public String shortAddress(@Nullable Integer cityId) {
        return getTitle(cityId);
    }

    /** The second line: the address under a named place, with the city when full. */
    public String getSubtitle(boolean full) {
        String line = !TextUtils.isEmpty(name) && !Objects.equals(name, address) ? address : null;
        if (full && !TextUtils.isEmpty(cityName)) {
            return TextUtils.isEmpty(line) ? cityName : line + ", " + cityName;
        }
        return line;
    }

    /** The address line, with the city when full. */
    public String getDescription(boolean full) {
        if (full && !TextUtils.isEmpty(cityName)) {
            return TextUtils.isEmpty(address) ? cityName : address + ", " + cityName;
        }
        return address;
    }

    /** The comment of the point; at the pickup (isFrom) the meet point comes first. */
    public String getComment(boolean isFrom) {
        if (isFrom && !TextUtils.isEmpty(meetPointName)) {
            return TextUtils.isEmpty(comment) ? meetPointName : meetPointName + ", " + comment;
        }
        return comment;
    }

    /** The same place: the same address at the same coordinates. */
    public boolean isSameAs(@Nullable RoutePointResponse other) {
        return other != null && isSameAddress(other)
                && Objects.equals(latitude, other.latitude) && Objects.equals(longitude, other.longitude);
    }

    /** The same address text in the same city. */
    public boolean isSameAddress(@Nullable RoutePointResponse other) {
        return other != null && Objects.equals(address, other.address) && Objects.equals(cityId, other.cityId);
    }

    /** Drops what only the search screen needs before the point goes into an order. */
    public void normalize() {
        displayName = null;
        highlight = null;
    }

    /** Rebuilds the address text from the coordinates when a point has none. */
    public void refreshAddress() {
        if (TextUtils.isEmpty(address) && latitude != null && longitude != null) {
            address = latitude + ", " + longitude;
        }
    }

    /** A spot on the map: latitude and longitude. */
    public static class Highlight {
        public Double lat;
        public Double lon;
    }

    /** Details of the place the point is in (e.g. a hint for the meet point). */
    public static class PlaceMeta {
        public String placeHint;
    }

    public static final Creator<RoutePointResponse> CREATOR = new Creator<>(RoutePointResponse.class);
}
