package com.torleza.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.torbedex.AppTestSupport;
import com.torbedex.activity.G1DashBoardActivity;
import com.torbedex.activity.MyAddressMapActivity;
import com.torbedex.activity.MyTransactionsActivity;
import com.torbedex.activity.R;
import com.torbedex.databases.DatabaseHandler;
import com.torbedex.services.CallAmbulanceSyncService;
import com.torbedex.stub.StubHttpsServer;
import com.torbedex.utils.AppUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class LabTestBookingTest {

    /** Lays a list out and taps its row at position. */
    private static void tap(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    @Test
    public void userBooksALabTestWithASlotAndSeesTheOrder() throws Exception {
        pickAddress(details());
        book(summary());
    }

    /** The lab accepts the order but our server fails to take its reply: a second tap retries that, not the lab order. */
    @Test
    public void bookNowAfterAFailedWriteBackDoesNotOrderFromTheLabAgain() throws Exception {
        pickAddress(details());
        PostTorlezaOrderDetailsActivity summary = summary();
        StubHttpsServer.answer("diagnosticRequestDetails/updateDiagnosticRequestDetails", () -> {
            throw new IllegalStateException("server down");
        });
        View bookNow = summary.findViewById(R.id.btBookNow);
        bookNow.performClick();
        AppTestSupport.idleUntil(() -> bookNow.isEnabled());
        bookNow.performClick();
        AppTestSupport.idleUntil(() -> bookNow.isEnabled());
        assertEquals(1, StubHttpsServer.state("labOrders").size());
        assertEquals(2, StubHttpsServer.requests().stream().filter(r -> r.get("path").endsWith("updateDiagnosticRequestDetails")).count());
    }

    /** The lab's pincode check fails: the user is told so, and stays on the test's page. */
    @Test
    public void aFailedPincodeCheckTellsTheUser() throws Exception {
        TorlezaProductDetailsActivity details = details();
        StubHttpsServer.answer("PincodeAvailability", () -> {
            throw new IllegalStateException("server down");
        });
        pickAddress(details);
        View shown = details.getWindow().getDecorView();
        AppTestSupport.idleUntil(() -> shown.findViewById(R.id.snackbar_text) != null);
        assertEquals(details.getString(R.string.server_error_msg), ((TextView) shown.findViewById(R.id.snackbar_text)).getText().toString());
        assertFalse(details.isFinishing());
    }

    /** A signed-in user with one address opens the second lab test's page from the dashboard. */
    private static TorlezaProductDetailsActivity details() throws Exception {
        G1DashBoardActivity dashboard = AppTestSupport.signIn();
        AppTestSupport.runStarted(CallAmbulanceSyncService.class);
        long me = AppUtil.getCurrentSelectedPatientId(dashboard);
        AppTestSupport.idleUntil(() -> DatabaseHandler.dbInit(dashboard).getUserInfo(me) != null);
        AppTestSupport.post("https://www.clinic-portal.example/rest/address/savePatientAddress", "patientId=" + me
                + "&additionalAddress=Flat 2&streetAddress=MG Road&city=Bengaluru&postalCode=560001&mobileNumber=919876543210"
                + "&email=asha@mail.example&latitude=12.97&longitude=77.59&addressType=Home");

        RecyclerView tiles = dashboard.findViewById(R.id.recyclerViewStayHealth);
        for (int i = 0; i < tiles.getAdapter().getItemCount(); i++) {
            tap(tiles, i);
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null && next.getComponent().getClassName().equals(TorlezaProductsListActivity.class.getName())) {
                while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) ;
                TorlezaProductsListActivity list = AppTestSupport.start(next, TorlezaProductsListActivity.class);
                return details(list);
            }
        }
        throw new AssertionError("no lab tests tile");
    }

    /** A high-risk member's COVID option "Book lab test": the lab's COVID test opens first, in place of the list. */
    @Test
    public void covidOptionOpensTheCovidTest() throws Exception {
        android.widget.ListView options = AppTestSupport.covidOptions(2);
        options.performItemClick(null, 1, 1);
        TorlezaProductsListActivity list = AppTestSupport.start(AppTestSupport.nextStarted(), TorlezaProductsListActivity.class);
        RecyclerView profiles = list.findViewById(R.id.recyclerView);
        AppTestSupport.idleUntil(() -> profiles.getAdapter() != null);
        profiles.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        profiles.layout(0, 0, 1080, 1920);
        TorlezaProductDetailsActivity details = AppTestSupport.start(AppTestSupport.nextStarted(), TorlezaProductDetailsActivity.class);
        assertTrue(list.isFinishing());
        assertEquals("COVID-19 RT-PCR", ((TextView) details.findViewById(R.id.tvName)).getText().toString());
    }

    private static TorlezaProductDetailsActivity details(TorlezaProductsListActivity list) throws Exception {
        RecyclerView profiles = list.findViewById(R.id.recyclerView);
        AppTestSupport.idleUntil(() -> profiles.getAdapter() != null);
        assertEquals(3, profiles.getAdapter().getItemCount());
        profiles.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        profiles.layout(0, 0, 1080, 1920);
        profiles.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.btViewDetails).performClick();
        TorlezaProductDetailsActivity details = AppTestSupport.start(AppTestSupport.nextStarted(), TorlezaProductDetailsActivity.class);
        assertEquals("2 Tests in Total", ((TextView) details.findViewById(R.id.tvNoOfTests)).getText().toString());
        return details;
    }

    /** Book now on the test's page, and the user's first address picked. */
    private static TorlezaProductDetailsActivity pickAddress(TorlezaProductDetailsActivity details) throws Exception {
        details.findViewById(R.id.btBookNow).performClick();

        Intent pick = AppTestSupport.nextStarted();
        MyAddressMapActivity addresses = AppTestSupport.start(pick, MyAddressMapActivity.class);
        RecyclerView rows = addresses.findViewById(R.id.recyclerView);
        AppTestSupport.idleUntil(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() == 2);
        tap(rows, 0);
        addresses.findViewById(R.id.submitAddress).performClick();
        shadowOf(details).receiveResult(pick, shadowOf(addresses).getResultCode(), shadowOf(addresses).getResultIntent());
        return details;
    }

    /** The second time slot picked on the date screen that the address leads to: the order summary. */
    private static PostTorlezaOrderDetailsActivity summary() throws Exception {
        TorlezaSampleCollectionDateActivity date = AppTestSupport.start(AppTestSupport.nextStarted(), TorlezaSampleCollectionDateActivity.class);
        RecyclerView slots = date.findViewById(R.id.recyclerViewTimeSlots);
        AppTestSupport.idleUntil(() -> slots.getAdapter() != null);
        assertEquals(2, slots.getAdapter().getItemCount());
        slots.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        slots.layout(0, 0, 1080, 1920);
        slots.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.radioButton).performClick();
        date.findViewById(R.id.btBookNow).performClick();

        PostTorlezaOrderDetailsActivity summary = AppTestSupport.start(AppTestSupport.nextStarted(), PostTorlezaOrderDetailsActivity.class);
        String when = ((TextView) summary.findViewById(R.id.tvDateTime)).getText().toString();
        assertTrue(when, when.startsWith("08:30 AM | "));
        return summary;
    }

    private static void book(PostTorlezaOrderDetailsActivity summary) throws Exception {
        summary.findViewById(R.id.btBookNow).performClick();

        G1DashBoardActivity back = AppTestSupport.start(AppTestSupport.nextStarted(), G1DashBoardActivity.class);
        Map<String, Object> labOrder = StubHttpsServer.state("labOrders").get(0);
        assertEquals("stub-lab-key", labOrder.get("api_key"));
        assertEquals("560001", labOrder.get("pincode"));
        assertTrue(String.valueOf(labOrder.get("appt_date")).contains(" 08:30:"));
        Map<String, Object> request = StubHttpsServer.state("diagnosticRequests").get(0);
        assertEquals("LD" + labOrder.get("id"), request.get("leadId"));
        assertEquals("Asha", request.get("orderBy"));
        assertEquals("12.97,77.59", request.get("geoLocation"));

        MyTransactionsActivity transactions = AppTestSupport.start(AppTestSupport.nextStarted(), MyTransactionsActivity.class);
        RecyclerView orders = transactions.findViewById(R.id.myOrdersRecyclerView);
        AppTestSupport.idleUntil(() -> orders.getAdapter() != null && orders.getAdapter().getItemCount() == 1);
    }
}
