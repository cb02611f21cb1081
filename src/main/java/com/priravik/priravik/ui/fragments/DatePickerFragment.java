/*
 * Shows a date picker dialog whose result goes straight to the host activity, which must implement
 * DatePickerDialog.OnDateSetListener. The starting year, month and day come from saved state or
 * fragment arguments, with -1 meaning unset. Any unset part falls back to the current date when
 * the dialog is built.
 */
package com.priravik.priravik.ui.fragments;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import java.util.Calendar;
import java.util.Locale;

public class DatePickerFragment extends BaseDialogFragment {

    /**
     * Year, zero-based month (matching Calendar.MONTH and DatePickerDialog) and day of month; -1
     * marks a part with no preset value.
     */
    private int year;
    private int month;
    private int day;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Активность должна быть "слушателем" для ответа на наш диалог
        if(!(context instanceof DatePickerDialog.OnDateSetListener)) {
            // The unchecked cast of getActivity() in onCreateDialog relies on this check, so a
            // wrong host fails at attach time rather than when the dialog opens.
            throw new RuntimeException("activity must implement OnDateSetListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Saved state takes priority over arguments, so a recreated dialog reopens on the same
        // values. A stored -1 is kept as-is, so an unset part stays unset.
        if(savedInstanceState != null) {
            year = savedInstanceState.getInt("year", -1);
            month = savedInstanceState.getInt("month", -1);
            day = savedInstanceState.getInt("day", -1);
        }  else {
            if(getArguments() != null) {
                year = getArguments().getInt("year",-1);
                month = getArguments().getInt("month",-1);
                day = getArguments().getInt("day",-1);
            } else {
                year = month = day = -1;
            }

        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Предоставим сегодняшний день как день по умолчанию
        final Calendar c = Calendar.getInstance(Locale.US);
        // Each part falls back on its own: with only the year preset, the month and day come from
        // the current date.
        int year = this.year == -1 ? c.get(Calendar.YEAR) : this.year;
        int month = this.month == -1 ? c.get(Calendar.MONTH) : this.month;
        int day = this.day == -1 ? c.get(Calendar.DAY_OF_MONTH) : this.day;
        return new DatePickerDialog(getActivity(), (DatePickerDialog.OnDateSetListener)getActivity(), year, month,
                day);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The fields are written as they are, -1 included, so onCreate restores the same fallback
        // behaviour.
        outState.putInt("year", year);
        outState.putInt("month", month);
        outState.putInt("day", day);
    }


}
