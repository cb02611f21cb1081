/*
 * Lets the user pick a birth date on three wheels and reports it to the host activity as a
 * Gregorian year, month and day. The starting values come from saved state, then the arguments,
 * then a default of 1 January 25 years back. With a "fa" locale, the start values are converted to
 * Persian and the year wheel spans Persian years. The wheel listeners update the year, month and
 * day fields, and updateMonths and updateDays shrink the month and day ranges so no date after
 * today can be chosen, clamping the selection. OK converts Persian values back and calls
 * onBirthdaySet; Cancel and cancelling call onBirthdayCancel.
 */
package com.priravik.priravik.ui.fragments;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.orderacar.R;
import com.priravik.priravik.util.AppLocale;
import com.priravik.priravik.widget.adapters.ArrayWheelAdapter;
import com.priravik.priravik.widget.adapters.NumericWheelAdapter;
import com.priravik.priravik.widget.listeners.BirthdayListener;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;

import kankan.wheel.widget.WheelView;

import ru.priravik.tools.PersianCalendar;

public class BirthdayDialogFragment extends BaseDialogFragment {

    private Locale locale;
    /**
     * year, month and day hold the selected date in the calendar on screen. month and day start at
     * 1, while wheel positions start at 0.
     */
    private int year;
    private int month;
    private int day;
    private NumericWheelAdapter yearAdapter;
    private ArrayWheelAdapter monthAdapter;
    private NumericWheelAdapter dayAdapter;
    private WheelView yearWheel;
    private WheelView monthWheel;
    private WheelView dayWheel;
    /**
     * The number of rows each wheel shows; it defaults to 9 and can be set through the arguments.
     */
    private int visibleItems;
    /**
     * The year at wheel position 0: 1940 for Gregorian and 1318 for Persian.
     */
    private int minYear;
    /**
     * Today's date. Every "not after today" limit in updateMonths and updateDays is measured from
     * it.
     */
    private Calendar calendar;
    /**
     * Inflated once in onCreate and reused by every onCreateDialog call.
     */
    private View contentView;

    private kankan.wheel.widget.d yearChangedListener = new kankan.wheel.widget.d() {

        @Override
        public void a(WheelView wheel) {
            // The wheel position is an offset from minYear. Months are clamped before days because
            // the day limit depends on the month.
            year = minYear + wheel.getCurrentItem();
            updateMonths();
            updateDays();
        }

        @Override
        public void b(WheelView wheel) {

        }
    };

    private kankan.wheel.widget.d monthChangedListener = new kankan.wheel.widget.d() {

        @Override
        public void a(WheelView wheel) {
            // Wheel position 0 is month 1.
            month = wheel.getCurrentItem() + 1;
            updateDays();
        }

        @Override
        public void b(WheelView wheel) {
        }
    };

    private kankan.wheel.widget.d dayChangedListener = new kankan.wheel.widget.d() {

        @Override
        public void a(WheelView wheel) {
            day = wheel.getCurrentItem() + 1;
        }

        @Override
        public void b(WheelView wheel) {
        }
    };

    private void updateDays() {
        int maxDay;
        // For a "fa" locale both the day count and the today limit use Persian dates; otherwise
        // the Gregorian calendar gives both.
        if (locale.getLanguage().equalsIgnoreCase("fa")) {
            // Persian calendar: months 1-6 have 31 days, 7-11 have 30, month 12 has 30 only in leap years of the 33-year cycle
            float year33th = year % 33;
            if (month >= 7) {
                if (month == 12) {
                    maxDay = (year33th == 1 || year33th == 5 || year33th == 9 || year33th == 13 || year33th == 17 || year33th == 22 || year33th == 26 || year33th == 30) ? 30 : 29;
                } else {
                    maxDay = 30;
                }
            } else {
                maxDay = 31;
            }
            // In the current Persian month, days after today are cut off.
            PersianCalendar today = PersianCalendar.from(calendar);
            if (year == today.getYear() && month == today.getMonth()) {
                maxDay = today.getDay();
            }
        } else {
            int currentYear = calendar.get(Calendar.YEAR);
            int currentMonth = calendar.get(Calendar.MONTH) + 1;
            Calendar tmp = Calendar.getInstance();
            // Setting the day to 1 first stops a rollover. On the 31st, setting February would
            // otherwise move the date into March and give the wrong maximum.
            tmp.set(Calendar.DAY_OF_MONTH, 1);
            tmp.set(Calendar.YEAR, year);
            tmp.set(Calendar.MONTH, month - 1);
            // For example, February of a leap year gives 29 and April gives 30.
            maxDay = tmp.getActualMaximum(Calendar.DAY_OF_MONTH);
            if (year == currentYear && month == currentMonth) {
                maxDay = calendar.get(Calendar.DAY_OF_MONTH);
            }
        }
        // Keeps the chosen day valid. For example, day 31 becomes 30 when the user moves to April.
        day = Math.min(maxDay, day);
        dayAdapter.setRange(1, maxDay);
        dayWheel.setCurrentItem(day - 1);
        dayAdapter.notifyDataChanged();
    }

    private void updateMonths() {
        int lastMonth = 12;
        int currentYear = calendar.get(Calendar.YEAR);
        int currentMonth = calendar.get(Calendar.MONTH) + 1;
        if (locale.getLanguage().equalsIgnoreCase("fa")) {
            PersianCalendar persianDate = PersianCalendar.from(calendar);
            currentYear = persianDate.getYear();
            currentMonth = persianDate.getMonth();
        }
        // Only the current year is cut short. If today is in month 6, a chosen month 9 of this
        // year drops to 6.
        if (currentYear == year) {
            lastMonth = currentMonth;
        }
        month = Math.min(month, lastMonth);
        // The wheel shows only the first lastMonth of the twelve short names.
        monthAdapter.setItemsCount(lastMonth);
        monthWheel.setCurrentItem(month - 1);
        monthAdapter.notifyDataChanged();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Only the context is checked here; the button handlers later cast getActivity() to
        // BirthdayListener.
        if (!(context instanceof BirthdayListener)) {
            throw new RuntimeException("activity must implement BirthdayListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Calendar.getInstance with Locale.US yields a Gregorian calendar, so the YEAR and MONTH
        // reads below are Gregorian.
        calendar = Calendar.getInstance(Locale.US);

        minYear = 1940;
        // The default date is today minus 25 years, moved to 1 January.
        Calendar tmp = Calendar.getInstance();
        tmp.add(Calendar.YEAR, -25);
        tmp.set(Calendar.MONTH, 0);
        tmp.set(Calendar.DAY_OF_MONTH, 1);
        int defaultYear = tmp.get(Calendar.YEAR);
        // The year wheel ends at the current year, so no future year can be chosen.
        int maxYear = calendar.get(Calendar.YEAR);
        int defaultMonth = tmp.get(Calendar.MONTH) + 1;
        int defaultDay = tmp.get(Calendar.DAY_OF_MONTH);

        // Saved state comes before the arguments, so a restored dialog keeps the user's choice
        // instead of the caller's start values.
        if (savedInstanceState != null) {
            year = savedInstanceState.getInt("year", defaultYear);
            month = savedInstanceState.getInt("month", defaultMonth);
            day = savedInstanceState.getInt("day", defaultDay);
            visibleItems = savedInstanceState.getInt("visible", 9);
        } else if (getArguments() != null) {
            year = getArguments().getInt("year", defaultYear);
            month = getArguments().getInt("month", defaultMonth);
            day = getArguments().getInt("day", defaultDay);
            visibleItems = getArguments().getInt("visible", 9);
        } else {
            year = defaultYear;
            month = defaultMonth;
            day = defaultDay;
            visibleItems = 9;
        }

        locale = AppLocale.LanguageProvider.getInstance().getLocale();

        // Argument and default values are Gregorian; saved values are already Persian. Gregorian
        // values are converted to Persian for display, and the year range switches to Persian years.
        if (locale.getLanguage().equalsIgnoreCase("fa")) {
            if (savedInstanceState == null) {
                PersianCalendar persianDate = PersianCalendar.from(new GregorianCalendar(year, month - 1, day));
                year = persianDate.getYear();
                month = persianDate.getMonth();
                day = persianDate.getDay();
            }

            minYear = 1318;
            maxYear = PersianCalendar.from(calendar).getYear();
        }

        Context ctx = new ContextThemeWrapper(getActivity(), R.style.PriravikDialogTheme);
        LayoutInflater inflater = LayoutInflater.from(ctx);
        contentView = inflater.inflate(R.layout.birthday_dialog, null);
        final View foreground = contentView.findViewById(R.id.foreground_gradient);
        // Runs after layout, when contentView has a real height, so the gradient overlay can be
        // sized to cover it.
        contentView.post(new Runnable() {

            @Override
            public void run() {
                foreground.getLayoutParams().height = contentView.getHeight();
                foreground.requestLayout();
            }
        });
        yearAdapter = new NumericWheelAdapter(getActivity(), minYear, maxYear);
        // Starts with all twelve months; updateMonths cuts the count later.
        monthAdapter = new ArrayWheelAdapter(getActivity(), getResources().getStringArray(R.array.months_short), 12);
        // A placeholder range until updateDays sets the real one in onCreateDialog.
        dayAdapter = new NumericWheelAdapter(getActivity(), 1, 30);

        String language = AppLocale.LanguageProvider.getInstance().getLocale().getLanguage();
        byte languageIndex = -1;
        // Only an exact match on "ar", "en" or "mn" sets an index; any other language leaves -1.
        switch (language.hashCode()) {
            case 3121:
                if (language.equals("ar")) {
                    languageIndex = 1;
                    break;
                }
                break;
            case 3241:
                if (language.equals("en")) {
                    languageIndex = 0;
                    break;
                }
                break;
            case 3489:
                if (language.equals("mn")) {
                    languageIndex = 2;
                    break;
                }
                break;
        }
        // For those three languages the year wheel is wheel1 and the day wheel is wheel3; for all
        // others the two are swapped. The month wheel is always wheel2.
        boolean useCustomWheelOrder = languageIndex == 0 || languageIndex == 1 || languageIndex == 2;

        yearWheel = (WheelView) contentView.findViewById(useCustomWheelOrder ? R.id.wheel1 : R.id.wheel3);
        monthWheel = (WheelView) contentView.findViewById(R.id.wheel2);
        dayWheel = (WheelView) contentView.findViewById(useCustomWheelOrder ? R.id.wheel3 : R.id.wheel1);

        yearWheel.setVisibleItems(visibleItems);
        monthWheel.setVisibleItems(visibleItems);
        dayWheel.setVisibleItems(visibleItems);

        dayWheel.setViewAdapter(dayAdapter);
        monthWheel.setViewAdapter(monthAdapter);
        yearWheel.setViewAdapter(yearAdapter);

        dayWheel.a(dayChangedListener);
        monthWheel.a(monthChangedListener);
        yearWheel.a(yearChangedListener);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Sets the year position first, then clamps months and days against it, which also sets
        // their wheel positions.
        yearWheel.setCurrentItem(year - minYear);
        updateMonths();
        updateDays();
        androidx.appcompat.app.c.a builder = new androidx.appcompat.app.c.a(getActivity(), R.style.PriravikDialogTheme);
        // contentView outlives the dialog. A view can have only one parent, so it is removed from
        // the old dialog before a new dialog is built.
        if (contentView.getParent() instanceof ViewGroup) {
            ((ViewGroup) contentView.getParent()).removeView(contentView);
        }
        builder.b(contentView);
        builder.a(true);
        builder.c(getString(R.string.Ok), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The listener always receives Gregorian values, so the Persian selection is
                // converted first.
                if (locale.getLanguage().equalsIgnoreCase("fa")) {
                    GregorianCalendar date = new PersianCalendar(year, month, day).toGregorian();
                    year = date.get(Calendar.YEAR);
                    month = date.get(Calendar.MONTH) + 1;
                    day = date.get(Calendar.DAY_OF_MONTH);
                }
                ((BirthdayListener) getActivity()).onBirthdaySet(year, month, day);
            }
        });
        builder.a(getString(R.string.Cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ((BirthdayListener) getActivity()).onBirthdayCancel();
            }
        });
        builder.a(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                ((BirthdayListener) getActivity()).onBirthdayCancel();
            }
        });
        builder.a(R.string.date_birth);
        return builder.a();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These are saved in the calendar on screen (Persian for "fa"), which is why onCreate
        // skips the conversion when it restores them.
        outState.putInt("year", year);
        outState.putInt("month", month);
        outState.putInt("day", day);
    }
}
