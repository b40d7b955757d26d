package com.torbedex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.com.g1health.fragments.ConfirmAmbulanceBookingNewFlow;
import com.com.g1health.fragments.ConfirmAmbulanceBookingOldFlow;
import com.com.g1health.fragments.NearbyAmbulanceListFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.material.tabs.TabLayout;
import com.google.android.libraries.places.api.Places;
import com.google.android.libraries.places.widget.Autocomplete;
import com.razorpay.PaymentData;
import com.razorpay.PaymentResultWithDataListener;
import com.torbedex.AppTestSupport;
import com.torbedex.databases.DatabaseHandler;
import com.torbedex.services.CallAmbulanceSyncService;
import com.torbedex.stub.StubHttpsServer;
import com.torbedex.utils.AppUtil;
import com.torbedex.utils.CommonUtils;
import com.torbedex.utils.SharedPreferencesManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class AmbulanceBookingTest {
    private G1DashBoardActivity dashboard;

    /** The signed-in user, at a point, taps the dashboard's ambulance tile and confirms. */
    private Intent tapAmbulanceTile() throws Exception {
        if (dashboard == null) {
            dashboard = AppTestSupport.signIn();
            // The host runs the record sync that the dashboard started: it stores the user's info.
            Intent sync = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
            Robolectric.buildService(CallAmbulanceSyncService.class, sync).create().startCommand(0, 1);
            AppTestSupport.idleUntil(() -> DatabaseHandler.dbInit(dashboard).getUserInfo(AppUtil.getCurrentSelectedPatientId(dashboard)) != null);
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
            PreferenceManager.getDefaultSharedPreferences(dashboard).edit().putString("LAST_KNOWN_LOCATION_LAT", "17.385")
                    .putString("LAST_KNOWN_LOCATION_LON", "78.4867").apply();
            AppTestSupport.idleUntil(() -> dashboard.findViewById(R.id.tab_book_an_amb) != null);
        }
        dashboard.findViewById(R.id.tab_book_an_amb).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        return AppTestSupport.nextStarted();
    }

    private static void pick(Activity screen, int field, double lat, double lng, String address) {
        screen.findViewById(field).performClick();
        shadowOf(screen).receiveResult(AppTestSupport.nextStarted(), Activity.RESULT_OK, new Intent()
                .putExtra(Autocomplete.EXTRA_LAT, lat).putExtra(Autocomplete.EXTRA_LNG, lng)
                .putExtra(Autocomplete.EXTRA_ADDRESS, address).putStringArrayListExtra(Autocomplete.EXTRA_ADDRESS_COMPONENTS,
                        new ArrayList<>(Arrays.asList("Hyderabad|locality,political", "Telangana|administrative_area_level_1,political"))));
    }

    /** From the tile to the confirmation screen, with an ALS medium ambulance between two points (from 17.46: a 5.9 km trip; the ambulance is 7.6 km from the pick-up). */
    private ConfirmAmbulanceBookingNewFlow chooseTrip(double pickUpLatitude) throws Exception {
        AmbulanceNewFlowStartActivity start = AppTestSupport.start(tapAmbulanceTile(), AmbulanceNewFlowStartActivity.class);
        pick(start, R.id.et_pickuplocation, pickUpLatitude, 78.4867, "Station Road, Hyderabad");
        pick(start, R.id.et_droplocation, 17.42, 78.45, "Lake Road, Hyderabad");
        AppTestSupport.idleUntil(() -> start.findViewById(R.id.tv_distance).getTag() != null);
        bookAlsMedium(start);
        ConfirmAmbulanceBookingNewFlow confirm = AppTestSupport.start(AppTestSupport.nextStarted(), ConfirmAmbulanceBookingNewFlow.class);
        // The booking package's price (stand-in seed) replaces the booking charge once it is read.
        AppTestSupport.idleUntil(() -> "500.0".equals(((TextView) confirm.findViewById(R.id.conCharge)).getText().toString()));
        confirm.findViewById(R.id.confirm_booking).performClick();
        try {
            // The order is handed to the checkout, which shows no payment screen in this host.
            AppTestSupport.idleUntil(() -> requested("prepareRazorPayment") > 0 && !ShadowDialog.getLatestDialog().isShowing());
        } catch (LinkageError e) {
            // The checkout's set-up fails in this host, and after a first failure its class stays unusable.
        }
        return confirm;
    }

    /** An emergency trip, its prices asked for, and an ALS medium ambulance booked. */
    private static void bookAlsMedium(AmbulanceNewFlowStartActivity start) {
        start.findViewById(R.id.requesttype).performClick();
        ListView types = ShadowDialog.getLatestDialog().findViewById(R.id.custom_list);
        types.getAdapter().getView(0, null, types).performClick();
        start.findViewById(R.id.sel_service_button).performClick();
        AppTestSupport.idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.rb_als_medium) != null);
        Dialog prices = ShadowDialog.getLatestDialog();
        ((RadioButton) prices.findViewById(R.id.rb_als_medium)).setChecked(true);
        prices.findViewById(R.id.proceedToBook).performClick();
    }

    private static long requested(String path) {
        return StubHttpsServer.requests().stream().filter(r -> r.get("path").contains(path)).count();
    }

    /** The test plays the payment gateway: the order handed to it is paid. */
    private static Intent pay(PaymentResultWithDataListener confirm) {
        StubHttpsServer.answer("razorPay/razorPayPaymentStatus", () -> {
            List<Map<String, Object>> orders = StubHttpsServer.state("orders");
            return "{\"code\":0,\"paymentStatus\":1,\"orderId\":" + orders.get(orders.size() - 1).get("id") + "}";
        });
        confirm.onPaymentSuccess("pay_1", new PaymentData());
        return AppTestSupport.nextStarted();
    }

    @Test
    public void bookedAmbulanceIsUnderWayOnReturnToTheDashboard() throws Exception {
        Intent booked = pay(chooseTrip(17.46));
        assertEquals(AmbulanceNewFlowConfirmActivity.class.getName(), booked.getComponent().getClassName());
        List<Map<String, Object>> requests = StubHttpsServer.state("ambulanceRequests");
        assertEquals("17.46,78.4867", requests.get(0).get("initiatedAddress"));
        assertEquals("17.42,78.45", requests.get(0).get("conversationAddress"));
        Intent again = tapAmbulanceTile();
        assertEquals(AmbulanceNewFlowConfirmActivity.class.getName(), again.getComponent().getClassName());
        assertTrue(again.getStringExtra("emergencyInfoJson").contains("open"));
        AmbulanceNewFlowConfirmActivity booking = AppTestSupport.start(again, AmbulanceNewFlowConfirmActivity.class);
        // an ambulance of the booked type and size; the trip's price less what was paid online is left for the driver (the
        // whole price is paid, or only the booking charge when the package answers before the coupon setting is read)
        double trip = ((List<?>) requests.get(0).get("tripPriceVOs")).stream().mapToDouble(p -> Double.parseDouble(String.valueOf(((Map<?, ?>) p).get("price")))).sum();
        double paid = Double.parseDouble(String.valueOf(StubHttpsServer.state("orders").get(0).get("txnAmount")));
        AppTestSupport.idleUntil(() -> ("₹ " + (trip - paid)).equals(((TextView) booking.findViewById(R.id.payToDriverAmount)).getText().toString()));
        assertEquals("ALS - MEDIUM", ((TextView) booking.findViewById(R.id.ambulanceTransportType)).getText().toString());
        // the assigned ambulance's provider confirms the booking, with its driver
        assertEquals(booking.getString(R.string.booking_confirmed), ((TextView) booking.findViewById(R.id.bookingStatus)).getText().toString());
        assertEquals(requests.get(0).get("driverName"), ((TextView) booking.findViewById(R.id.ambDriverName)).getText().toString());
        assertEquals("₹ " + trip, ((TextView) booking.findViewById(R.id.totalAmt)).getText().toString());
    }

    @Test
    public void aBookingWithNoAmbulanceNearIsPendingAndNamesItsType() throws Exception {
        // the pick-up lies over 50 km from every ambulance: none is assigned
        AmbulanceNewFlowConfirmActivity booking = AppTestSupport.start(pay(chooseTrip(18.2)), AmbulanceNewFlowConfirmActivity.class);
        // the screen shows the request once it has fetched it
        AppTestSupport.idleUntil(() -> booking.getString(R.string.text_booking_pending).equals(((TextView) booking.findViewById(R.id.bookingStatus)).getText().toString()));
        assertEquals("ALS - MEDIUM", ((TextView) booking.findViewById(R.id.ambulanceTransportType)).getText().toString());
        // the time the trip was booked at, as the app posted it
        String query = StubHttpsServer.requests().stream().filter(r -> r.get("path").contains("requestAmbulance")).findFirst().get().get("query");
        Date booked = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).parse(URLDecoder.decode(query.replaceAll(".*scheduleDateTime=([^&]*).*", "$1"), "UTF-8"));
        assertEquals(new SimpleDateFormat("hh:mm a,E,dd MMMM,yyyy", Locale.ENGLISH).format(booked), ((TextView) booking.findViewById(R.id.ambulanceDate)).getText().toString());
    }

    @Test
    public void theOldFlowOpensOnTheNearbyAmbulances() throws Exception {
        tapAmbulanceTile();
        // the remote setting turns to the old flow
        CommonUtils.getSP(dashboard).edit().putString("ambulance_new_phone", "0").apply();
        NearbyOrgsActivity nearby = AppTestSupport.start(tapAmbulanceTile(), NearbyOrgsActivity.class);
        assertEquals(0, ((TabLayout) nearby.findViewById(R.id.tabs)).getSelectedTabPosition());
        assertTrue(nearby.getSupportFragmentManager().findFragmentById(R.id.tab_container) instanceof NearbyAmbulanceListFragment);
    }

    @Test
    public void aTripWhoseDistanceWasNotFoundIsNotBooked() throws Exception {
        AmbulanceNewFlowStartActivity start = AppTestSupport.start(tapAmbulanceTile(), AmbulanceNewFlowStartActivity.class);
        pick(start, R.id.et_pickuplocation, 17.46, 78.4867, "Station Road, Hyderabad");
        // the network drops while the drop point is chosen, so no distance is found for the trip
        ConnectivityManager network = start.getSystemService(ConnectivityManager.class);
        NetworkInfo online = network.getActiveNetworkInfo();
        shadowOf(network).setActiveNetworkInfo(null);
        pick(start, R.id.et_droplocation, 17.42, 78.45, "Lake Road, Hyderabad");
        shadowOf(network).setActiveNetworkInfo(online);
        bookAlsMedium(start);
        assertEquals("Distance not available, please select the locations again", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    /** The old flow's booking screen for a nearby ALS medium ambulance on a 5.9 km trip. */
    private ConfirmAmbulanceBookingOldFlow openOldFlow() throws Exception {
        tapAmbulanceTile();
        SharedPreferencesManager.getInstance(dashboard).setVehicleTypeID(2);
        // the booking screen before it has started Places
        Places.initialize(dashboard, dashboard.getString(R.string.API_KEY));
        return AppTestSupport.start(new Intent(dashboard, ConfirmAmbulanceBookingOldFlow.class)
                .putExtra("PLOCATION", "Station Road, Hyderabad").putExtra("DLOCATION", "Lake Road, Hyderabad")
                .putExtra("PLATLANG", new LatLng(17.46, 78.4867)).putExtra("DLATLANG", new LatLng(17.42, 78.45))
                .putExtra("REQTYPE", 1).putExtra("AMBULANCETYPE", 1).putExtra("DISTANCE", 5900L).putExtra("distanceKM", "5.9 km")
                .putExtra("city", "Hyderabad").putExtra("district", "Hyderabad").putExtra("state", "Telangana"), ConfirmAmbulanceBookingOldFlow.class);
    }

    @Test
    public void theOldFlowSavesTheTripAtItsShownPrice() throws Exception {
        // a nearby ALS medium ambulance is booked for a trip with a facility
        ConfirmAmbulanceBookingOldFlow confirm = openOldFlow();
        RecyclerView facilities = confirm.findViewById(R.id.recyclerViewFacilities);
        AppTestSupport.idleUntil(() -> facilities.getAdapter() != null && facilities.findViewHolderForAdapterPosition(0) != null
                && "500.0".equals(((TextView) confirm.findViewById(R.id.conCharge)).getText().toString()));
        ((CheckBox) facilities.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.chkfacilityCheck)).performClick();
        String shown = ((TextView) confirm.findViewById(R.id.tv_total_rate)).getText().toString();
        confirm.findViewById(R.id.confirm_booking).performClick();
        try {
            AppTestSupport.idleUntil(() -> requested("prepareRazorPayment") > 0 && !ShadowDialog.getLatestDialog().isShowing());
        } catch (LinkageError e) {
            // the checkout can't open in this host
        }
        pay(confirm);
        assertEquals(shown, "\u20b9 " + StubHttpsServer.state("ambulanceTrips").get(0).get("price"));
    }

    /** A drop point changed on the old flow's booking screen is measured and priced again. */
    @Test
    public void theOldFlowPricesAChangedDropPointAgain() throws Exception {
        ConfirmAmbulanceBookingOldFlow confirm = openOldFlow();
        TextView base = confirm.findViewById(R.id.tv_base_price_rate);
        AppTestSupport.idleUntil(() -> "\u20b9 918.0".equals(base.getText().toString()));
        // ALS medium over the new 17.8 km: 600 + 200 + 20 per km
        pick(confirm, R.id.tv_drop_location_edit, 17.30, 78.4867, "Ring Road, Hyderabad");
        AppTestSupport.idleUntil(() -> "\u20b9 1156.0".equals(base.getText().toString()));
        assertEquals("17.8 km", ((TextView) confirm.findViewById(R.id.distanceTV)).getText().toString());
    }

    @Test
    public void unpaidOrRefusedPaymentBooksNothing() throws Exception {
        ConfirmAmbulanceBookingNewFlow confirm = chooseTrip(17.46);
        confirm.onPaymentSuccess("pay_1", new PaymentData());
        // the stand-in answers unpaid: the shared server-error toast
        AppTestSupport.idleUntil(() -> confirm.getString(R.string.server_error_msg).equals(ShadowToast.getTextOfLatestToast()));
        confirm.onPaymentError(0, "Payment Failed", new PaymentData());
        AppTestSupport.idleUntil(() -> "Your Transaction Failed".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, requested("requestAmbulance"));
    }
}
