package com.bosch.phyd.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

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

    @Test
    public void bluetoothTurnedOffBeforeAnAvailabilityCallbackIsSetDoesNotCrash() {
        Context app = RuntimeEnvironment.getApplication();
        new AdapterImpl(app, Log.getInstance());
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
