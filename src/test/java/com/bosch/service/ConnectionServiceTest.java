package com.bosch.service;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.bosch.model.BoschEventLog;
import com.bosch.model.BoschTripDetails;
import com.bosch.model.logEntry.LogEntry;
import com.bosch.model.logEntry.LogEntryType;
import com.bosch.phyd.sdk.ConnectionConfiguration;
import com.bosch.phyd.sdk.ConnectionMode;
import com.bosch.phyd.sdk.DeviceManager;
import com.torbedex.AppTestSupport;
import com.torbedex.activity.CallAmbulance;
import com.torbedex.databases.DatabaseHandler;
import com.torbedex.stub.StubHttpsServer;
import com.torbedex.utils.CommonUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ConnectionServiceTest {

    @Test
    public void aSensorThatDropsTheConnectionEndsTheTripWhichTheNextUploadSends() throws Exception {
        AppTestSupport.signIn();
        ConnectionService service = Robolectric.buildService(ConnectionService.class).create().get();
        DeviceManager devices = DeviceManager.getInstance();
        AppTestSupport.idleUntil(() -> !devices.getAvailableDevices().isEmpty());
        if (devices.getCurrentConnection() == null && !devices.isConnecting()) {
            service.tryToConnect(devices.getAvailableDevices().get(0), new ConnectionConfiguration(ConnectionMode.COMBINED, 10, null));
        }
        List<LogEntry> log = CallAmbulance.getInstance().getLogEntryManager().getAllLogEntries();
        AppTestSupport.idleUntil(() -> !log.isEmpty() && log.get(0).getLogEntryType() == LogEntryType.DISCONNECTED);
        assertNull(devices.getCurrentConnection());

        // The trip's end stays stored until the next upload sends it.
        String tripId = CommonUtils.getSP(service).getString("BOSCH_TRIP_ID", null);
        boolean ended = false;
        for (BoschTripDetails trip : DatabaseHandler.dbInit(service).getNotUploadedBoschTripDetails()) {
            ended |= tripId.equals(trip.getTripId()) && trip.getTripEndDate() != null;
        }
        assertTrue(ended);
        Robolectric.buildService(UploadService.class, new Intent()).create().startCommand(0, 1);
        AppTestSupport.idleUntil(() -> StubHttpsServer.state("boschTrips").stream()
                .anyMatch(t -> tripId.equals(t.get("tripId")) && t.get("tripEndDate") != null));
    }

    @Test
    public void aStoredTripWithoutPlateOrVehicleIsStillUploaded() {
        AppTestSupport.startServer();
        DatabaseHandler db = DatabaseHandler.dbInit(RuntimeEnvironment.getApplication());
        db.insertBoschLogEntries(new BoschEventLog());
        BoschTripDetails trip = new BoschTripDetails();
        trip.setTripId("trip-without-plate");
        trip.setTripStartDate(new Date());
        db.insertBoschTripDetails(trip);
        Robolectric.buildService(UploadService.class, new Intent()).create().startCommand(0, 1);
        AppTestSupport.idleUntil(() -> StubHttpsServer.state("boschTrips").stream()
                .anyMatch(t -> "trip-without-plate".equals(t.get("tripId"))));
    }

    @Test
    public void aDestroyedServiceNoLongerHearsScreenOrBluetoothChanges() {
        Robolectric.buildService(ConnectionService.class).create().destroy();
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().stream()
                .noneMatch(r -> r.intentFilter.hasAction(Intent.ACTION_SCREEN_ON)));
    }
}
