package com.torleza.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.torbedex.activity.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class TorlezaSampleCollectionDateTest {

    /** A lab other than the partner: half-hourly one-hour slots from 05:30 to 18:00; a slot is booked 30 minutes after it starts. */
    @Test
    public void ownLabOffersFixedSlotsAndBookingNeedsOne() {
        SharedPreferences order = RuntimeEnvironment.getApplication().getSharedPreferences("SharedPreferenceFile", Context.MODE_PRIVATE);
        order.edit().putString("profile", "{\"sourceId\":2,\"code\":\"MT01\"}").apply();
        TorlezaSampleCollectionDateActivity date = Robolectric.buildActivity(TorlezaSampleCollectionDateActivity.class).setup().get();
        RecyclerView slots = date.findViewById(R.id.recyclerViewTimeSlots);
        assertEquals(26, slots.getAdapter().getItemCount());
        date.findViewById(R.id.btBookNow).performClick();
        assertNull(shadowOf(date).getNextStartedActivity());

        slots.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        slots.layout(0, 0, 1080, 1920);
        TextView first = slots.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.radioButton);
        assertEquals("05:30 AM - 06:30 AM", first.getText().toString());
        first.performClick();
        date.findViewById(R.id.btBookNow).performClick();
        assertTrue(order.getString("apptDate", ""), order.getString("apptDate", "").contains(" 06:00:"));
        assertEquals(PostTorlezaOrderDetailsActivity.class.getName(), shadowOf(date).getNextStartedActivity().getComponent().getClassName());
    }

    /** With no booked date, the default day is still two days ahead when the screen comes back. */
    @Test
    public void defaultDayStaysTwoDaysAheadAfterTheScreenComesBack() {
        SharedPreferences order = RuntimeEnvironment.getApplication().getSharedPreferences("SharedPreferenceFile", Context.MODE_PRIVATE);
        order.edit().putString("profile", "{\"sourceId\":2,\"code\":\"MT01\"}").apply();
        ActivityController<TorlezaSampleCollectionDateActivity> screen = Robolectric.buildActivity(TorlezaSampleCollectionDateActivity.class).setup();
        screen.pause().stop().restart().start().resume();
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DATE, 2);
        assertEquals(new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(day.getTime()),
                ((TextView) screen.get().findViewById(R.id.etSelectDate)).getText().toString());
    }
}
