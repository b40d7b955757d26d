package com.sellerex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bosch.utils.Utils;
import com.google.gson.Gson;
import com.torbedex.AppTestSupport;
import com.torbedex.VO.PatientUserVO;
import com.torbedex.activity.AddNewAddress;
import com.torbedex.activity.G1DashBoardActivity;
import com.torbedex.activity.R;
import com.torbedex.databases.DatabaseHandler;
import com.torbedex.stub.StubHttpsServer;
import com.torbedex.utils.CommonUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = PanicButtonTest.LinkedGatt.class)
public class PanicButtonTest {
    private static final String MAC = "02:11:22:33:44:55";

    /** A GATT link as Android keeps it: asking to connect while connected reports nothing new. */
    @Implements(BluetoothGatt.class)
    public static class LinkedGatt extends ShadowBluetoothGatt {
        @Override
        @Implementation
        protected boolean connect() {
            return isConnected() || super.connect();
        }
    }

    /** The button's part: it answers each command on its first characteristic, with its MAC or the Wi-Fi outcome. */
    private static BluetoothGattService button() {
        BluetoothGattService service = new BluetoothGattService(BluetoothConnectivity.RX_SERVICE_UUID, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        final BluetoothGattCharacteristic reply = new BluetoothGattCharacteristic(UUID.randomUUID(),
                BluetoothGattCharacteristic.PROPERTY_READ, BluetoothGattCharacteristic.PERMISSION_READ);
        service.addCharacteristic(reply);
        service.addCharacteristic(new BluetoothGattCharacteristic(BluetoothConnectivity.TX_CHAR_UUID,
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE) {
            @Override
            public boolean setValue(byte[] value) {
                String command = new String(value);
                reply.setValue(command.substring(0, 2) + (command.startsWith("W@") ? "success" : MAC));
                return super.setValue(value);
            }
        });
        return service;
    }

    private static void layout(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 1920);
    }

    @Test
    public void userPairsTheButtonMapsItToAPersonAndPutsItOnWifi() throws Exception {
        G1DashBoardActivity dashboard = AppTestSupport.signIn();
        Application app = RuntimeEnvironment.getApplication();
        // a family member, as the app keeps the family it syncs
        Object son = AppTestSupport.addFamilyMember("firstName=Ravi&lastName=Rao");
        DatabaseHandler.dbInit(app).insertUser(new Gson().fromJson("{patientId:" + son + ",firstName:Ravi,lastName:Rao,role:Owner}", PatientUserVO.class));
        shadowOf(app).grantPermissions(Utils.getPermissions());
        BluetoothManager bluetooth = (BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE);
        shadowOf(bluetooth.getAdapter()).setEnabled(true);
        shadowOf(app.getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        BluetoothDevice device = bluetooth.getAdapter().getRemoteDevice(MAC);
        shadowOf(device).setName("G1_IoT_Device");
        shadowOf(device).setGattConnectionInterceptor(gatt -> {
            shadowOf(gatt).addDiscoverableService(button());
            gatt.connect();
        });

        dashboard.findViewById(R.id.tab_g1_home_iot).performClick();
        IOTDeviceConfigActivity config = AppTestSupport.start(AppTestSupport.nextStarted(), IOTDeviceConfigActivity.class);
        config.findViewById(R.id.text_config).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_continue).performClick();
        BluetoothConnectivity pairing = AppTestSupport.start(AppTestSupport.nextStarted(), BluetoothConnectivity.class);

        app.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
        ListView found = pairing.findViewById(R.id.devicesListView);
        AppTestSupport.idleUntil(() -> found.getAdapter().getCount() == 1);
        // on the host's screen the found device's row shows whole, its name over its address
        AppTestSupport.idleUntil(() -> found.getChildCount() == 1);
        assertTrue(found.getChildAt(0).getBottom() <= found.getHeight());
        layout(found);
        shadowOf(found).performItemClick(0);
        AppTestSupport.idleUntil(() -> !shadowOf(device).getBluetoothGatts().isEmpty());
        BluetoothGatt gatt = shadowOf(device).getBluetoothGatts().get(0);
        AppTestSupport.idleUntil(() -> shadowOf(gatt).getLatestWrittenBytes() != null);

        // The button's address
        pairing.findViewById(R.id.button_address).performClick();
        Intent addressIntent = AppTestSupport.nextStarted();
        AddNewAddress address = AppTestSupport.start(addressIntent, AddNewAddress.class);
        int[] fields = {R.id.etHouseNo, R.id.etStreet, R.id.etCity, R.id.etDistrict, R.id.etState, R.id.etCountry, R.id.etPincode};
        String[] values = {"12", "MG Road", "Pune", "Pune", "Maharashtra", "India", "411001"};
        for (int i = 0; i < fields.length; i++) {
            ((EditText) address.findViewById(fields[i])).setText(values[i]);
        }
        address.findViewById(R.id.saveAddress).performClick();
        AppTestSupport.idleUntil(address::isFinishing);
        shadowOf(pairing).receiveResult(addressIntent, shadowOf(address).getResultCode(), shadowOf(address).getResultIntent());
        AppTestSupport.idleUntil(() -> ((TextView) pairing.findViewById(R.id.text_address)).getText().toString().contains("MG Road"));

        // The blue button to the user
        pairing.findViewById(R.id.button_blue).performClick();
        ListView members = ShadowDialog.getLatestDialog().findViewById(R.id.custom_list);
        layout(members);
        members.getChildAt(1).performClick();
        TextView blue = pairing.findViewById(R.id.button_1_name);
        AppTestSupport.idleUntil(() -> blue.getText().length() > 0);
        assertEquals("Asha Rao", blue.getText().toString());
        assertEquals(MAC, StubHttpsServer.state("buttonMappings").get(0).get("deviceMacId"));

        // The orange button to the family member
        pairing.findViewById(R.id.button_orange).performClick();
        ListView again = ShadowDialog.getLatestDialog().findViewById(R.id.custom_list);
        layout(again);
        again.getChildAt(2).performClick();
        TextView orange = pairing.findViewById(R.id.button_2_name);
        AppTestSupport.idleUntil(() -> orange.getText().toString().equals("Ravi Rao"));

        // Wi-Fi
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        ScanResult home = new ScanResult();
        home.SSID = "HomeNet";
        shadowOf(wifi).setScanResults(Arrays.asList(home));
        pairing.findViewById(R.id.wifibtn).performClick();
        Intent wifiIntent = AppTestSupport.nextStarted();
        WifiListActivity networks = AppTestSupport.start(wifiIntent, WifiListActivity.class);
        ListView list = networks.findViewById(R.id.wifi_list);
        layout(list);
        shadowOf(list).performItemClick(0);
        android.app.AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(ask).getView()).setText("pw123");
        ask.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        AppTestSupport.idleUntil(networks::isFinishing);
        shadowOf(pairing).receiveResult(wifiIntent, shadowOf(networks).getResultCode(), shadowOf(networks).getResultIntent());
        AppTestSupport.idleUntil(() -> CommonUtils.getSP(app).contains("wifi_connected_at"));
        assertEquals("W@HomeNet~pw123", new String(shadowOf(gatt).getLatestWrittenBytes()));

        // The device list shows both members
        dashboard.findViewById(R.id.tab_g1_home_iot).performClick();
        RecyclerView devices = AppTestSupport.start(AppTestSupport.nextStarted(), IOTDeviceConfigActivity.class).findViewById(R.id.recycler_view);
        AppTestSupport.idleUntil(() -> devices.getAdapter() != null);
        layout(devices);
        assertEquals("Asha Rao", ((TextView) devices.getChildAt(0).findViewById(R.id.text_b1)).getText().toString());
        assertEquals("Ravi Rao", ((TextView) devices.getChildAt(0).findViewById(R.id.text_b2)).getText().toString());
    }

    /** A phone without Bluetooth: the pairing screen opens and says so. */
    @Test
    public void aPhoneWithoutBluetoothIsToldSo() throws Exception {
        AppTestSupport.signIn();
        ShadowBluetoothAdapter.setIsBluetoothSupported(false);
        BluetoothConnectivity pairing = Robolectric.buildActivity(BluetoothConnectivity.class).setup().get();
        assertEquals(pairing.getString(R.string.text_status_bth_notfound), ((TextView) pairing.findViewById(R.id.bluetoothStatus)).getText().toString());
    }
}
