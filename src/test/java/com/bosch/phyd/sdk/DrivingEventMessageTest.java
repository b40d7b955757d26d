package com.bosch.phyd.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.bosch.service.ConnectionService;
import com.bosch.utils.LogEntryUtils;
import com.torbedex.AppTestSupport;
import com.torbedex.stub.StubHttpsServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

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

    @Test
    public void aFirmwareUpdateSucceedsOnlyAfterItsSecondPartition() {
        SdkContext.init(new SdkConfiguration(RuntimeEnvironment.getApplication(), true));
        List<String> heard = new ArrayList<>();
        FirmwareUpdate update = new FirmwareUpdate(new Connection(new Device("PHYD", "00:11:22:33:44:55", null), null),
                new byte[128], new byte[256], new FirmwareUpdateListener() {
                    public void onUpdateProgress(FirmwareUpdate u, double progress, FirmwarePartition partition) {
                    }

                    public void onInstalledUpdateOnPartition(FirmwareUpdate u, FirmwarePartition partition) {
                        heard.add("installed " + partition.getValue());
                    }

                    public void onSuccessfullyFinishedUpdate(FirmwareUpdate u) {
                        heard.add("finished");
                    }

                    public void onFailedToInstallUpdateOnPartition(FirmwareUpdate u, FirmwarePartition partition, PublishResponseReturnCode code) {
                        heard.add("failed");
                    }

                    public void onWillStartInstallationOnPartition(FirmwareUpdate u, FirmwarePartition partition) {
                    }
                });
        for (FirmwarePartition partition : FirmwarePartition.values()) {
            update.startUpdatingPartition(partition);
            while (update.hasNextMessage()) {
                update.nextMessage();
            }
            update.finalizePartitionUpdate();
        }
        assertEquals(Arrays.asList("installed 0", "installed 1", "finished"), heard);
    }

    @Test
    public void aHeavyEventDuringAPendingUploadDoesNotPostTheEarlierEventAgain() {
        AppTestSupport.startServer();
        ConnectionService service = Robolectric.buildService(ConnectionService.class).create().get();
        DrivingEventMessage braking = new DrivingEventMessage(new byte[]{0x30, 3, 'P', (byte) DrivingEventType.BRAKING.getValue(), (byte) 200});
        service.onDrivingEventMessage(braking);
        service.onDrivingEventMessage(braking);
        AppTestSupport.idleUntil(() -> !StubHttpsServer.state("boschEvents").isEmpty());
        long settled = System.currentTimeMillis() + 2000;
        AppTestSupport.idleUntil(() -> System.currentTimeMillis() > settled);
        assertEquals(1, StubHttpsServer.state("boschEvents").size());
    }
}
