/*
 * Static helpers for date checks, parsing and formatting in the default locale, plus activity
 * slide transitions and a styled Snackbar. checkCurrentTime builds both strings in the pattern
 * that getDate parses, so the comparison runs on values parsed by getDate.
 */
package com.zenrazo.Utils;

import android.app.Activity;
import android.content.Context;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.google.android.material.snackbar.Snackbar;
import com.torbedex.activity.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class Utils {
    public static boolean isTomorrow(Date tomorrow) {
        // Moves the time back 24 hours and checks whether that lands today; 10:00 tomorrow becomes
        // 10:00 today and gives true.
        return DateUtils.isToday(tomorrow.getTime() - 24 * 60 * 60 * 1000);
    }

    public static String getDateFormat(String format, Date date) {
        return new SimpleDateFormat(format, Locale.getDefault()).format(date);
    }

    public static Date getDate(String date) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd-MM-yyyy h:mm a", Locale.getDefault());
        Date selectedDate = null;

        try {
            // Returns null when the text does not match dd-MM-yyyy h:mm a, so callers get no
            // exception.
            selectedDate = simpleDateFormat.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return selectedDate;
    }

    // True if the slot starts later than 30 minutes from now; the slot time is read in GMT.
    public static boolean checkCurrentTime(long startTimeMinute, Date dateSlot) {
        SimpleDateFormat simpleDateFormat1 = new SimpleDateFormat("h:mm a", Locale.getDefault());
        SimpleDateFormat simpleDateFormat12 = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault());

        Calendar calendar = Calendar.getInstance();
        // Now plus 30 minutes, formatted in the default time zone before GMT is set on the shared
        // time formatter below.
        calendar.setTime(new Date(calendar.getTimeInMillis() + 30 * 60 * 1000));

        String currentTime = simpleDateFormat12.format(calendar.getTime()) + " " + simpleDateFormat1.format(calendar.getTime());
        Log.e("current_date==>", currentTime);

        simpleDateFormat1.setTimeZone(TimeZone.getTimeZone("GMT"));
        // startTimeMinute is read as milliseconds in GMT, so 34200000 renders as 9:30 AM; the date
        // part comes from dateSlot in the default zone.
        String slotTime = DateFormat.format("dd-MM-yyyy", dateSlot.getTime()) + " " + simpleDateFormat1.format(startTimeMinute);

        // Both strings drop seconds, so a slot in the same minute as the threshold is not counted
        // as later.
        return getDate(currentTime).before(getDate(slotTime));
    }

    public static void animForward(Activity _activity) {
        // Takes effect only when called right after startActivity or finish on this activity.
        _activity.overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
    }

    public static void animBackWard(Activity _activity) {
        _activity.overridePendingTransition(R.anim.slide_in_down, R.anim.slide_out_down);
    }

    public static void SnackBarMsg(View view, String msg, Context applicationContext) {
        Snackbar snackBar = Snackbar.make(view, msg, Snackbar.LENGTH_LONG);
        View snackbarView = snackBar.getView();
        snackbarView.setBackgroundColor(ContextCompat.getColor(applicationContext, R.color.book_appintment_heading_color));
        TextView textView = snackbarView.findViewById(R.id.snackbar_text);
        textView.setTextSize(16);
        textView.setTextColor(ContextCompat.getColor(applicationContext, R.color.white));
        snackBar.show();
    }


}
