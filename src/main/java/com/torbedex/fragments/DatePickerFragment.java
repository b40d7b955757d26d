package com.torbedex.fragments;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.widget.DatePicker;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * The TextView is passed through the constructor rather than arguments, so a picker the system
 * recreates has no TextView and ignores the pick; lint's check is suppressed.
 */
@SuppressLint("ValidFragment")
public class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

    TextView editdate;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the current date as the default date in the picker
        final Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);

        // Create a new instance of DatePickerDialog and return it
        DatePickerDialog datePicker = new DatePickerDialog(getActivity(), DatePickerDialog.THEME_HOLO_LIGHT, this, year, month, day);
        // The minimum is the current moment, so today can still be picked but no earlier day.
        datePicker.getDatePicker().setMinDate(c.getTimeInMillis());

        return datePicker;
    }

    public DatePickerFragment() {
    }

    @SuppressLint("ValidFragment")
    public DatePickerFragment(TextView editdate) {
        this.editdate = editdate;
    }

    @SuppressLint("SimpleDateFormat")
    public void onDateSet(DatePicker view, int year, int month, int day){
        Calendar cal = Calendar.getInstance();
        // month is zero-based, as the picker delivers it. The time-of-day fields keep the current
        // time.
        cal.set(year,month,day);

        formattedDate = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(cal.getTime());
        if (editdate != null) {
            editdate.setText(formattedDate);
        }
    }

    /**
     * Static, so it holds the last date picked in any instance, formatted as yyyy-MM-dd.
     */
    static String formattedDate;
}
