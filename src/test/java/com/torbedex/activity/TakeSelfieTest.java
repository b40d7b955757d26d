package com.torbedex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;
import android.widget.ListView;

import com.torbedex.AppTestSupport;
import com.torbedex.VO.FMOPTIONS;
import com.torbedex.utils.AppUtil;
import com.torbedex.stub.StubHttpsServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.OutputStream;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TakeSelfieTest {

    private static String body(String path) {
        for (Map<String, String> r : StubHttpsServer.requests()) {
            if (r.get("path").endsWith(path)) return r.get("body");
        }
        return null;
    }

    @Test
    public void userChecksInWithASelfieAndWhereItWasTaken() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
        // the device's part: a Wi-Fi access point, Bluetooth on, a cell tower below
        ScanResult accessPoint = new ScanResult();
        accessPoint.SSID = "Home";
        accessPoint.BSSID = "aa:bb:cc:dd:ee:ff";
        shadowOf(app.getSystemService(WifiManager.class)).setScanResults(List.of(accessPoint));
        BluetoothAdapter bluetooth = BluetoothAdapter.getDefaultAdapter();
        shadowOf(bluetooth).setEnabled(true);

        // an assessed member's COVID options: the check-in, for that member
        ListView options = AppTestSupport.covidOptions(0);
        assertEquals(app.getString(R.string.selfie_check_in), ((FMOPTIONS) options.getAdapter().getItem(2)).getName());
        options.performItemClick(null, 2, 2);
        Intent selfieScreen = AppTestSupport.nextStarted();
        assertEquals(AppUtil.getCurrentSelectedPatientId(app), selfieScreen.getLongExtra("patientId", 0));
        ActivityController<TakeSelfieActivity> controller = Robolectric.buildActivity(TakeSelfieActivity.class, selfieScreen);
        TelephonyManager telephony = controller.get().getSystemService(TelephonyManager.class);
        shadowOf(telephony).setNetworkOperator("40445");
        GsmCellLocation cell = new GsmCellLocation();
        cell.setLacAndCid(77, 1234);
        shadowOf(telephony).setCellLocation(cell);
        TakeSelfieActivity selfie = controller.setup().get();
        app.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        AppTestSupport.idleUntil(() -> body("/cell/get") != null && selfie.latitude != null);

        // the camera, as the host: it writes the picture through the content URI it was handed and answers OK
        selfie.findViewById(R.id.button_image).performClick();
        Intent camera = shadowOf(selfie).getNextStartedActivity();
        Uri picture = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("content", picture.getScheme());
        assertTrue((camera.getFlags() & Intent.FLAG_GRANT_WRITE_URI_PERMISSION) != 0);
        try (OutputStream out = app.getContentResolver().openOutputStream(picture)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(selfie).receiveResult(camera, Activity.RESULT_OK, new Intent());
        selfie.findViewById(R.id.bt_upload).performClick();
        AppTestSupport.idleUntil(() -> !StubHttpsServer.state("locationTracking").isEmpty());
        Map<String, Object> checkIn = StubHttpsServer.state("locationTracking").get(0);
        assertEquals("12.9716", checkIn.get("latitude"));
        assertEquals("true", checkIn.get("isBluetoothEnabled"));
        assertTrue(String.valueOf(checkIn.get("ssidList")).contains("aa:bb:cc:dd:ee:ff"));
        assertTrue(String.valueOf(checkIn.get("location")).contains("\"cid\":1234"));
        assertEquals(1, StubHttpsServer.state("files").size());
        AppTestSupport.idleUntil(() -> "Uploaded Successfully".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
    }

    /** On Android 13 and later the host refuses the old storage grant that the screen asks for with the camera. */
    @Test
    public void userGrantsTheCameraAndCanTakeASelfie() throws Exception {
        ListView options = AppTestSupport.covidOptions(0);
        options.performItemClick(null, 2, 2);
        TakeSelfieActivity selfie = AppTestSupport.start(AppTestSupport.nextStarted(), TakeSelfieActivity.class);
        assertFalse(selfie.findViewById(R.id.button_image).isEnabled());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        selfie.onRequestPermissionsResult(0, new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        assertTrue(selfie.findViewById(R.id.button_image).isEnabled());
    }
}
