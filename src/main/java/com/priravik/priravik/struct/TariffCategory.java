package com.priravik.priravik.struct;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import java.util.List;

/**
 * A group of tariffs on the tariffs panel (e.g. CAR, DELIVERY): one of them is chosen, or several
 * when multipleChoice.
 */
public class TariffCategory {

    public Integer id;
    public String code;
    public String type;
    public String categoryName;
    public String description;
    public String iconName;
    public Boolean multipleChoice;
    public List<Tariff> tariffs;

    public boolean isMultiply() {
        return Boolean.TRUE.equals(multipleChoice);
    }

    /** The tariff the category starts with: its first. */
    @Nullable
    public Tariff getTariff() {
        return getFirstTariff();
    }

    @Nullable
    public Tariff getFirstTariff() {
        return tariffs == null || tariffs.isEmpty() ? null : tariffs.get(0);
    }

    public boolean containsTariffId(int tariffId) {
        if (tariffs == null) return false;
        for (Tariff tariff : tariffs) {
            if (tariff.id == tariffId) return true;
        }
        return false;
    }

    /** The code (name kept by the analytics). */
    public String c() {
        return code;
    }

    /** The tariffs (name kept by the analytics). */
    public List<Tariff> k() {
        return tariffs;
    }

    /** The drawable named name, or 0 when there is none. */
    public static int getIconResId(Context context, @Nullable String name) {
        if (context == null || TextUtils.isEmpty(name)) return 0;
        return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
    }

    public static int getIconRes(Context context, @Nullable String name) {
        return getIconResId(context, name);
    }
}
