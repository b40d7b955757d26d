package com.bosch.phyd.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import com.bosch.utils.LogEntryUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DrivingEventMessageTest {

    @Test
    public void aPublishedEventIsDecodedWithItsUnsignedHeavinessAndOtherDataIsRefused() {
        DrivingEventMessage braking = new DrivingEventMessage(new byte[]{0x30, 3, 'P', (byte) DrivingEventType.BRAKING.getValue(), (byte) 200});
        assertEquals(DrivingEventType.BRAKING, braking.getEventType());
        assertEquals(200, braking.getEventHeaviness());
        assertEquals("Breaking", braking.getEventTypeString());
        assertEquals("Braking [200] ", LogEntryUtils.getDrivingEventInfo(RuntimeEnvironment.getApplication(), braking));

        assertThrows(InvalidInputException.class, () -> new DrivingEventMessage(new byte[]{0x30, 3, 'P', 1}));
        assertThrows(InvalidInputException.class, () -> new DrivingEventMessage(new byte[]{0x30, 3, 'V', 1, 20}));
    }
}
