package com.velvarex;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class MedicineReminderRulesTest {

    static Date at(int day, int hour, int minute) {
        Calendar c = Calendar.getInstance();
        c.set(2026, Calendar.MARCH, day, hour, minute, 0);
        return c.getTime();
    }

    /** Dose days run from the start date through the end date's day, whatever the time each was picked at. */
    @Test
    public void doseDaysBetweenStartAndEnd() {
        assertEquals(3, AddMedicineActivityLatest.getDatesBetweenTwoDates(at(1, 10, 0), at(3, 10, 5)).size());
        assertEquals(3, AddMedicineActivityLatest.getDatesBetweenTwoDates(at(1, 10, 0), at(3, 9, 55)).size());
        assertEquals(1, AddMedicineActivityLatest.getDatesBetweenTwoDates(at(1, 10, 0), at(1, 10, 0)).size());
    }
}
