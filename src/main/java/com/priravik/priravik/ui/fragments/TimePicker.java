/*
 * Lets the user pick a future order time on three wheels for day, hour and minute, or choose to
 * order now, and reports the choice to callbacks from the target fragment or the host. onCreate
 * builds the wheels before any dialog exists. It finds the earliest allowed time in the user's
 * time zone, sets the adapters' ranges from it, and places the wheels at the starting date if that
 * date is later. The scroll listeners narrow the hour and minute ranges on the first day and first
 * hour, and they reset the lower wheels. onCreateDialog wraps the prepared view and, on OK, turns
 * the wheel positions back into a date.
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
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.orderacar.R;
import com.priravik.priravik.models.GeoPoint;
import com.priravik.priravik.utils.AppLocale;
import com.priravik.priravik.utils.AuthNavigator;
import com.priravik.priravik.utils.DateUtils;
import com.priravik.priravik.utils.ui.DialogStyler;
import com.priravik.priravik.view.adapters.DayWheelAdapter;
import com.priravik.priravik.view.adapters.HourWheelAdapter;
import com.priravik.priravik.view.adapters.MinuteWheelAdapter;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import kankan.wheel.widget.WheelView;

public class TimePicker extends BaseDialogFragment {

    /**
     * Initial date from the arguments; the wheels never change it, so after recreation they are
     * placed from this value again.
     */
    private Date date;
    /**
     * Built in onCreate and reused by onCreateDialog, so it can outlive a single dialog.
     */
    private View contentView;

    private WheelView wheel1;
    private WheelView wheel2;
    private WheelView wheel3;
    private DayWheelAdapter adapter1;
    private HourWheelAdapter adapter2;
    private MinuteWheelAdapter adapter3;
    private TimePickerCallbacks callbacks;

    /**
     * Reads the three wheels' current texts as "day hour:minute" for screen readers. onStart and
     * the scroll listener post it with a delay, and onDismiss removes it.
     */
    private final Runnable announceRunnable = new Runnable() {
        @Override
        public void run() {
            contentView.announceForAccessibility(adapter1.getItemText(wheel1.getCurrentItem())
                    + " " + adapter2.getItemText(wheel2.getCurrentItem())
                    + ":" + adapter3.getItemText(wheel3.getCurrentItem()));
        }
    };

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        Fragment targetFragment = getTargetFragment();
        // The target fragment wins over the host; if neither implements the interface, attaching
        // fails immediately.
        if (targetFragment instanceof TimePickerCallbacks)
            callbacks = (TimePickerCallbacks) targetFragment;
        else if (context instanceof TimePickerCallbacks)
            callbacks = (TimePickerCallbacks) context;
        else
            throw new IllegalArgumentException("must implement TimePicker.Callbacks interface");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reads the arguments on first creation and the saved state afterwards; both carry the
        // "date" and "cancelable" keys.
        if (savedInstanceState == null)
            savedInstanceState = getArguments();

        setCancelable(savedInstanceState.getBoolean("cancelable"));
        date = (Date) savedInstanceState.getSerializable("date");

        // Inflating through a themed wrapper gives the wheels the dialog theme even though no
        // dialog exists yet.
        Context themeWrapper = new ContextThemeWrapper(getActivity(), R.style.PriravikDialogTheme);
        LayoutInflater inflater = LayoutInflater.from(themeWrapper);

        contentView = inflater.inflate(R.layout.three_wheel_dialog, null);

        wheel1 = (WheelView) contentView.findViewById(R.id.wheel1);
        wheel2 = (WheelView) contentView.findViewById(R.id.wheel2);
        wheel3 = (WheelView) contentView.findViewById(R.id.wheel3);

        wheel1.setVisibleItems(9);
        wheel2.setVisibleItems(9);
        wheel3.setVisibleItems(9);

        wheel1.setDisableRightBorder(true);
        wheel2.setDisableRightBorder(true);

        final View shader = contentView.findViewById(R.id.foreground_gradient);
        // Posted so it runs after layout, when contentView has a real height; before that,
        // getHeight returns 0. The gradient is then stretched to cover the whole content.
        contentView.post(new Runnable() {
            @Override
            public void run() {
                shader.getLayoutParams().height = contentView.getHeight();
                shader.requestLayout();
            }
        });

        // use user time zone
        Calendar calendar = null;
        // When the stored point names a time zone other than the device default, the subtitle
        // shows that zone's name in the app locale and all times use that zone; otherwise the
        // device zone is used. An unknown ID becomes GMT through TimeZone.getTimeZone.
        GeoPoint geoPoint = AuthNavigator.getCurrentGeoPoint();
        if (geoPoint != null) {
            String deviceTimeZone = geoPoint.timeZone;
            if (deviceTimeZone != null) {
                TimeZone userTimeZone = TimeZone.getTimeZone(deviceTimeZone);
                if (!TimeZone.getDefault().equals(userTimeZone)) {
                    TextView header = (TextView) contentView.findViewById(R.id.time_subtitle);
                    header.setText(getString(R.string.time_zone_text, userTimeZone.getDisplayName(AppLocale.LanguageProvider.getInstance().getLocale())));
                    header.setVisibility(View.VISIBLE);

                    calendar = Calendar.getInstance(userTimeZone, Locale.US);
                }
            }
        }
        if (calendar == null)
            calendar = Calendar.getInstance(Locale.US);

        // The earliest time is now plus the point's order offset when that offset is positive,
        // else now plus 10 minutes: an offset of 30 at 13:02 gives 13:32 before the adjustment
        // below.
        int minutesOffset = 10;
        if (geoPoint != null && geoPoint.orderTimeOffset != null && geoPoint.orderTimeOffset > 0)
            minutesOffset = geoPoint.orderTimeOffset;
        calendar.add(Calendar.MINUTE, minutesOffset);

        int remainder = calendar.get(Calendar.MINUTE) % 5;
        if (remainder > 0)
            calendar.add(Calendar.MINUTE, 5);

        Date date1 = date == null ? null : (Date) date.clone();

        // The hour and minute wheels start at the earliest hour and minute and end at 23 and 55,
        // with the minute wheel stepping by 5; the day adapter receives the same calendar.
        adapter1 = new DayWheelAdapter(themeWrapper, calendar, 6);
        adapter2 = new HourWheelAdapter(themeWrapper, calendar.get(Calendar.HOUR_OF_DAY), 23);
        adapter3 = new MinuteWheelAdapter(themeWrapper, calendar.get(Calendar.MINUTE), 55, 5);

        wheel1.setViewAdapter(adapter1);
        wheel2.setViewAdapter(adapter2);
        wheel3.setViewAdapter(adapter3);

        // With no date, or a date not later than the earliest time, every wheel selects its first
        // item, which is the earliest time.
        if (date1 == null || date1.compareTo(calendar.getTime()) <= 0) {
            wheel2.setCurrentItem(0);
            wheel3.setCurrentItem(0);
            wheel1.setCurrentItem(0);
        } else {
            // Uses the same zone as the earliest time so that day differences and hours line up
            // with the wheels.
            Calendar c = Calendar.getInstance(calendar.getTimeZone(), Locale.US);
            c.setTime(date1);

            int diff = DateUtils.daysBetween(calendar, c);
            int selectedHour = c.get(Calendar.HOUR_OF_DAY);
            int currentHour = calendar.get(Calendar.HOUR_OF_DAY);

            wheel1.setCurrentItem(diff);
            // On the first day the hour wheel begins at currentHour, so the index is the
            // difference. With an earliest time of 14:25 and a date of 16:40, the hour index is 2;
            // because the hours differ, the minute wheel gets the full range and index 40/5 = 8.
            // Only within the same hour does the index subtract adapter3.minIndex, the first
            // minute slot shown.
            if (diff == 0) {
                wheel2.setCurrentItem(selectedHour - currentHour);

                if (selectedHour == currentHour) {
                    wheel3.setCurrentItem(c.get(Calendar.MINUTE) / 5 - adapter3.minIndex);
                } else {
                    adapter3.setRange(0, 55);
                    wheel3.setCurrentItem(c.get(Calendar.MINUTE) / 5);
                }

            } else {
                // On later days every hour and minute is open, so the indexes equal the hour and
                // the minute divided by 5.
                adapter2.setRange(0, 23);
                adapter3.setRange(0, 55);
                wheel2.setCurrentItem(c.get(Calendar.HOUR_OF_DAY));
                wheel3.setCurrentItem(c.get(Calendar.MINUTE) / 5);
            }

        }

        adapter2.notifyDataChanged();
        adapter3.notifyDataChanged();
        adapter1.notifyDataChanged();

        wheel1.a(dayScrollListener);
        wheel2.a(hourScrollListener);
        // Each scroll restarts a 1000 ms delay before the announcement, so the time is spoken once
        // the wheels come to rest rather than on every step.
        kankan.wheel.widget.b wheelScrollListener = new kankan.wheel.widget.b() {
            @Override
            public void a(WheelView wheel, int oldValue, int newValue) {
                contentView.removeCallbacks(announceRunnable);
                contentView.postDelayed(announceRunnable, 1000);
            }
        };
        wheel1.a(wheelScrollListener);
        wheel2.a(wheelScrollListener);
        wheel3.a(wheelScrollListener);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.PriravikDialogTheme);
        // A view can have only one parent, so when the dialog is rebuilt while the fragment lives
        // on, contentView is first detached from the old dialog.
        if (contentView.getParent() instanceof ViewGroup) {
            ((ViewGroup) contentView.getParent()).removeView(contentView);
        }
        builder.b(contentView);
        builder.b(contentView);
        builder.b(R.string.advanceOrder);
        builder.c(R.string.Ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Calendar calendar = adapter1.getCalendar();

                // Wheel indexes map back through the adapters' minIndex values: day item 1, hour
                // item 3 with minIndex 14, and minute item 2 with minIndex 5 give the next day at
                // 17:35.
                int i1 = wheel1.getCurrentItem();
                int i2 = adapter2.minIndex + wheel2.getCurrentItem();
                int i3 = (adapter3.minIndex + wheel3.getCurrentItem()) * 5;
                calendar.add(Calendar.DAY_OF_YEAR, i1);
                calendar.set(Calendar.HOUR_OF_DAY, i2);
                calendar.set(Calendar.MINUTE, i3);

                callbacks.onTimeSelected(adapter1.getCalendar(), calendar.getTime());
            }
        });
        builder.b(R.string.orderTimeNow, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // A null selected date means order now; the day adapter's calendar is still
                // passed.
                callbacks.onTimeSelected(adapter1.getCalendar(), null);
            }
        });
        builder.a(R.string.Cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                callbacks.onCancelled();
            }
        });
        AlertDialog dialog = builder.a();

        DialogStyler.applyStyle(dialog);

        return dialog;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        // Cancelling the dialog reports the same onCancelled as the Cancel button does.
        if (callbacks != null)
            callbacks.onCancelled();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Drops any pending announcement so nothing is spoken after the dialog closes.
        if (contentView != null)
            contentView.removeCallbacks(announceRunnable);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the initial date and the cancelable flag are kept; wheel positions are not saved.
        outState.putSerializable("date", date);
        outState.putBoolean("cancelable", isCancelable());
    }

    @Override
    public void onStart() {
        super.onStart();
        if (contentView != null) {
            contentView.removeCallbacks(announceRunnable);
            // Announces the initial selection 2000 ms after the dialog starts.
            contentView.postDelayed(announceRunnable, 2000);
        }
    }

    private kankan.wheel.widget.b dayScrollListener = new kankan.wheel.widget.b() {
        @Override
        public void a(WheelView wheel, int oldValue, int newValue) {
            // On a return to the first day, the hour and minute ranges are set from the day
            // adapter's calendar up to 23 and 55; on any other day they open fully. Either way
            // both lower wheels go back to their first item, because their old indexes would point
            // into a different range.
            if (newValue == 0) {
                Calendar calendar = adapter1.getCalendar();

                int maxHour = 23;
                int maxMinute = 60 - 5;
                adapter2.setRange(calendar, maxHour);
                adapter3.setRange(calendar, maxMinute);
            } else {
                adapter2.setRange(0, 23);
                adapter3.setRange(0, 60 - 5);
            }
            wheel2.setCurrentItem(0);
            wheel3.setCurrentItem(0);

            adapter2.notifyDataChanged();
            adapter3.notifyDataChanged();
        }
    };

    private kankan.wheel.widget.b hourScrollListener = new kankan.wheel.widget.b() {
        @Override
        public void a(WheelView wheel, int oldValue, int newValue) {
            // Only on the first day does the first hour limit the minutes, and any other hour
            // there opens 0 to 55; on later days the minute range is already full. The minute
            // wheel always returns to its first item.
            if (wheel1.getCurrentItem() == 0) {
                if (newValue == 0) {
                    Calendar calendar = adapter1.getCalendar();
                    int maxMinute = 60 - 5;
                    adapter3.setRange(calendar, maxMinute);
                } else {
                    adapter3.setRange(0, 60 - 5);
                }
            }

            wheel3.setCurrentItem(0);
            adapter3.notifyDataChanged();
        }
    };

    /**
     * initialDate may be null, which starts the wheels at the earliest time; onCreate applies
     * cancelable through setCancelable.
     */
    public static TimePicker newInstance(Date initialDate, boolean cancelable) {
        Bundle args = new Bundle();
        args.putSerializable("date", initialDate);
        args.putBoolean("cancelable", cancelable);
        TimePicker fragment = new TimePicker();
        fragment.setArguments(args);
        return fragment;
    }

    public interface TimePickerCallbacks {
        /**
         * date is the day adapter's calendar; selectedDate is the picked time, or null for the
         * order-now choice.
         */
        void onTimeSelected(Calendar date, Date selectedDate);

        void onCancelled();
    }
}
