/*
 * Adapts a joint trip to the Trip interface for the trips list, reading a null active flag as
 * false and a null timestamp as 0. getDescription turns the description into display text, putting
 * a plate bitmap in place of the first "#plate#" marker.
 */
package com.priravik.priravik.struct;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;

import androidx.annotation.Nullable;

import java.util.List;

import app.model.Trip;
import app.model.TripType;

/** A joint (intercity) trip as the trips list shows it. */
public class ShortJointTrip implements Trip {

    public long id;
    public Long createTimestamp;
    public Boolean active;
    public String title;
    public String description;
    public List<JointTripPoint> points;
    public Info info;
    public JointTripInfo.Driver driver;

    @Override
    public long getId() {
        return id;
    }

    @Override
    public TripType getType() {
        return TripType.SHORT_JOINT_TRIP;
    }

    @Override
    public boolean isActive() {
        // A null flag counts as inactive.
        return Boolean.TRUE.equals(active);
    }

    @Override
    public long getTimestamp() {
        // A missing timestamp reads as 0, the earliest possible time.
        return createTimestamp == null ? 0L : createTimestamp;
    }

    /** The description; "#plate#" in it becomes the plate picture when one is given. */
    public CharSequence getDescription(Context context, @Nullable Bitmap plateImage) {
        String text = description == null ? "" : description;
        int at = text.indexOf("#plate#");
        if (at < 0) return text;
        // With no picture every marker is dropped, e.g. "A #plate# B" becomes "A  B".
        if (plateImage == null) return text.replace("#plate#", "");
        SpannableString result = new SpannableString(text);
        // The image covers only the first marker's 7 characters, e.g. 2 to 9; any later marker
        // stays as text.
        result.setSpan(new ImageSpan(context, plateImage), at, at + "#plate#".length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return result;
    }

    /** Whom the user may call about the trip. */
    public static class Info {
        public Boolean canCallCompany;
        public Boolean canCallDriver;
    }
}
