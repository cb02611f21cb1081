package com.priravik.priravik.struct;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;


import java.util.List;

import app.model.OrderView;

/**
 * An extra of an order (child seat, luggage, a note to the driver…). value is what the user chose
 * (empty: not chosen), comment the text typed for it. An option that names tariffs applies only
 * to orders with one of them.
 */
public class Option extends JsonParcelable implements Cloneable {

    public int id;
    public String key;
    public String title;
    public String text;
    public String hint;
    public String description;
    public String value;
    public String comment;
    public Boolean available;
    public Boolean required;
    public Boolean hidden;
    public List<Integer> tariffIds;

    public int id() {
        return id;
    }

    public int getId() {
        return id;
    }

    public String value() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public void updateValue(String value) {
        this.value = value;
    }

    public String label(Context context) {
        return title;
    }

    public String getHint() {
        return hint;
    }

    public String getDescription(Context context) {
        return description;
    }

    /** Can be chosen now (unless the server says otherwise). */
    public boolean isAvailable() {
        return available == null || available;
    }

    public boolean isRequired() {
        return Boolean.TRUE.equals(required);
    }

    /** Applies to one of the given tariffs, or to all when it names none. */
    private boolean appliesTo(List<Integer> tariffs) {
        if (tariffIds == null || tariffIds.isEmpty()) return true;
        if (tariffs == null) return false;
        for (Integer tariff : tariffs) {
            if (tariffIds.contains(tariff)) return true;
        }
        return false;
    }

    /** Hidden when it does not apply to the order's tariffs, disabled when it cannot be chosen. */
    public OptionState stateFor(OrderView order) {
        if (Boolean.TRUE.equals(hidden) || !appliesTo(order.getIndexes())) return OptionState.HIDDEN;
        return isAvailable() ? OptionState.ENABLED : OptionState.DISABLED;
    }

    public OptionVisibility isVisibleFor(OrderView order) {
        return stateFor(order) == OptionState.HIDDEN ? OptionVisibility.HIDDEN : OptionVisibility.VISIBLE;
    }

    /** The same for a favourite, by its tariffs. */
    public OptionVisibility visibilityFor(Template template) {
        return !Boolean.TRUE.equals(hidden) && appliesTo(template.getTariffIds()) ? OptionVisibility.VISIBLE : OptionVisibility.HIDDEN;
    }

    /** Whether the user chose it. */
    public boolean isSelected() {
        return !TextUtils.isEmpty(value);
    }

    /** Required, yet nothing chosen. */
    public boolean isValueMissing() {
        return isRequired() && !isSelected();
    }

    @NonNull
    @Override
    public Option clone() {
        return copy(this);
    }

    public static final Creator<Option> CREATOR = new Creator<>(Option.class);
}
