package com.velrovik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.torbedex.AppTestSupport;
import com.torbedex.activity.AddNewAddressMap;
import com.torbedex.activity.G1DashBoardActivity;
import com.torbedex.activity.MyAddressMapActivity;
import com.torbedex.activity.MyTransactionsActivity;
import com.torbedex.activity.R;
import com.torbedex.databases.DatabaseHandler;
import com.torbedex.services.CallAmbulanceSyncService;
import com.torbedex.stub.StubHttpsServer;
import com.torbedex.utils.AppUtil;
import com.velvarex.MedicineReminderTest;
import com.zenrazo.activitys.TeleConsultTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = TeleConsultTest.RefusingCheckout.class)
public class MedicineOrderTest {

    /** Lays out a list as the screen would and returns its row. */
    public static View row(RecyclerView list, int position) {
        AppTestSupport.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > position);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, 4000);
        return list.getChildAt(position);
    }

    /** The user picks (adding it first when there is none) an address with a pincode that is served. */
    public static Intent pickAddress(Activity from) {
        Intent pick = MedicineReminderTest.nextScreen();
        MyAddressMapActivity map = AppTestSupport.start(pick, MyAddressMapActivity.class);
        RecyclerView list = map.findViewById(R.id.recyclerView);
        AppTestSupport.idleUntil(() -> StubHttpsServer.requests().stream().anyMatch(r -> r.get("path").endsWith("getPatientAddressList")));
        row(list, 0).performClick();
        Intent add = MedicineReminderTest.nextScreen();
        AddNewAddressMap form = AppTestSupport.start(add, AddNewAddressMap.class);
        ((EditText) form.findViewById(R.id.et_name)).setText("Asha Rao");
        ((EditText) form.findViewById(R.id.et_street_address)).setText("12 MG Road");
        ((EditText) form.findViewById(R.id.et_additional_address)).setText("Flat 4");
        ((EditText) form.findViewById(R.id.et_pincode)).setText("560001");
        form.findViewById(R.id.btn_save_address).performClick();
        AppTestSupport.idleUntil(form::isFinishing);
        shadowOf(map).receiveResult(add, shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
        AppTestSupport.idleUntil(() -> list.getAdapter().getItemCount() == 2);
        row(list, 0).performClick();
        map.findViewById(R.id.submitAddress).performClick();
        AppTestSupport.idleUntil(map::isFinishing);
        shadowOf(from).receiveResult(pick, shadowOf(map).getResultCode(), shadowOf(map).getResultIntent());
        return pick;
    }

    @Test
    public void ordersBySearchToASavedAddress() throws Exception {
        MedicineOrderBySearch search = searchAndTapTheFirstMedicine();
        Dialog quantity = ShadowDialog.getLatestDialog();
        quantity.findViewById(R.id.iv_image_plus).performClick();
        quantity.findViewById(R.id.btnAdd).performClick();
        search.findViewById(R.id.tab_proceed).performClick();
        MedicineCart cart = AppTestSupport.start(MedicineReminderTest.nextScreen(), MedicineCart.class);
        assertEquals(cart.getString(R.string.indian_rupee_symbol) + " 40.0", ((TextView) cart.findViewById(R.id.total_price)).getText().toString());
        cart.findViewById(R.id.tv_place_order).performClick();
        pickAddress(cart);
        cart.findViewById(R.id.tv_place_order).performClick();
        RecyclerView mine = ordersShown();
        assertEquals(1, mine.getAdapter().getItemCount());
        // the order is titled by its medicine and dated
        assertEquals("Paracetamol 500", ((TextView) row(mine, 0).findViewById(R.id.orderType)).getText().toString());
        assertTrue(((TextView) row(mine, 0).findViewById(R.id.orderedDate)).getText().toString()
                .endsWith(new java.text.SimpleDateFormat("dd MMM yyyy", java.util.Locale.getDefault()).format(new java.util.Date())));

        // reorders it: the reorder goes to the payment gateway for the order's amount
        row(mine, 0).findViewById(R.id.btnReOrder).performClick();
        ReOrderMedicine reorder = AppTestSupport.start(MedicineReminderTest.nextScreen(), ReOrderMedicine.class);
        reorder.findViewById(R.id.btnProcced).performClick();
        // the order's medicine by name, and the total that its lines make
        assertEquals("Paracetamol 500", ((TextView) reorder.findViewById(R.id.tvMedicineName)).getText().toString());
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertEquals(reorder.getString(R.string.indian_rupee_symbol) + " 40.0", ((TextView) sheet.findViewById(R.id.tv_total_mrp_price)).getText().toString());
        sheet.findViewById(R.id.btnProcced).performClick();
        AppTestSupport.idleUntil(() -> StubHttpsServer.requests().stream().anyMatch(r -> r.get("path").endsWith("prepareRazorPayment")
                && r.get("body").contains("amount=40.0") && r.get("body").contains("Paracetamol")));
        // the gateway refuses the payment: the app records the reorder as failed (status 2)
        AppTestSupport.idleUntil(() -> StubHttpsServer.requests().stream().anyMatch(r -> r.get("path").endsWith("serviceOrders/saveOrder")));
    }

    @Test
    public void clearedQuantitiesAndAnOfflineOrderLeaveTheScreensUsable() throws Exception {
        MedicineOrderBySearch search = searchAndTapTheFirstMedicine();
        // the user clears the quantity and taps minus and plus, then closes the dialog: the item stays in the cart
        Dialog quantity = ShadowDialog.getLatestDialog();
        ((EditText) quantity.findViewById(R.id.edit_quamtity)).setText("");
        quantity.findViewById(R.id.iv_image_minus).performClick();
        quantity.findViewById(R.id.iv_image_plus).performClick();
        quantity.findViewById(R.id.iv_close).performClick();
        assertEquals(View.VISIBLE, search.findViewById(R.id.tab_proceed).getVisibility());
        search.findViewById(R.id.tab_proceed).performClick();
        MedicineCart cart = AppTestSupport.start(MedicineReminderTest.nextScreen(), MedicineCart.class);
        View item = row(cart.findViewById(R.id.medicinesRecyclerView), 0);
        ((EditText) item.findViewById(R.id.edit_quamtity)).setText("");
        item.findViewById(R.id.iv_image_minus).performClick();
        item.findViewById(R.id.iv_image_plus).performClick();
        cart.findViewById(R.id.tv_place_order).performClick();
        pickAddress(cart);
        // offline, placing the order leaves no spinner over the cart
        ConnectivityManager network = cart.getSystemService(ConnectivityManager.class);
        shadowOf(network).setActiveNetworkInfo(null);
        cart.findViewById(R.id.tv_place_order).performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    /** Confirms the placed order and returns the order list of the screen the app then opens. */
    static RecyclerView ordersShown() {
        AppTestSupport.idleUntil(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AppTestSupport.start(MedicineReminderTest.nextScreen(), G1DashBoardActivity.class);
        MyTransactionsActivity mine = AppTestSupport.start(MedicineReminderTest.nextScreen(), MyTransactionsActivity.class);
        RecyclerView list = mine.findViewById(R.id.myOrdersRecyclerView);
        AppTestSupport.idleUntil(() -> list.getAdapter().getItemCount() > 0);
        return list;
    }

    /** Opens the order-by-search screen from the medicines screen and taps its first medicine, which asks for a quantity. */
    static MedicineOrderBySearch searchAndTapTheFirstMedicine() throws Exception {
        MedicineOrders orders = openOrders();
        orders.findViewById(R.id.layoutOptionsOrders).performClick();
        MedicineOrderBySearch search = AppTestSupport.start(MedicineReminderTest.nextScreen(), MedicineOrderBySearch.class);
        row(search.findViewById(R.id.medicinesRecyclerView), 0).findViewById(R.id.iv_image).performClick();
        return search;
    }

    /** The medicines screen, opened from its dashboard tile, with the signed-in user picked. */
    static MedicineOrders openOrders() throws Exception {
        G1DashBoardActivity dashboard = AppTestSupport.signIn();
        // the host runs the sync service that the dashboard started, which stores the user's record
        Robolectric.buildService(CallAmbulanceSyncService.class).create().startCommand(0, 1);
        AppTestSupport.idleUntil(() -> DatabaseHandler.dbInit(dashboard).getUserInfo(AppUtil.getCurrentSelectedPatientId(dashboard)) != null);
        MedicineReminderTest.clickTile(dashboard, R.string.order_medicine);
        MedicineOrders orders = AppTestSupport.start(MedicineReminderTest.nextScreen(), MedicineOrders.class);
        ShadowDialog.getShownDialogs().stream().map(d -> (ListView) d.findViewById(R.id.custom_list))
                .filter(l -> l != null).findFirst().get().performItemClick(null, 0, 0);
        return orders;
    }

    @Test
    public void ordersByPrescription() throws Exception {
        MedicineOrders orders = openOrders();
        orders.findViewById(R.id.layoutViaPriscription).performClick();
        UploadPrescription upload = AppTestSupport.start(MedicineReminderTest.nextScreen(), UploadPrescription.class);
        shadowOf(upload.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        upload.findViewById(R.id.layoutGallery).performClick();
        // the gallery (the host's part) hands back the picked image
        Intent gallery = shadowOf(upload).getNextStartedActivityForResult().intent;
        File image = new File(upload.getCacheDir(), "prescription.png");
        try (FileOutputStream out = new FileOutputStream(image)) {
            Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(upload).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));
        upload.findViewById(R.id.btnContin).performClick();
        pickAddress(upload);
        upload.findViewById(R.id.btnContin).performClick();
        AppTestSupport.idleUntil(() -> StubHttpsServer.requests().stream().anyMatch(r -> r.get("path").endsWith("saveMedicineOrder")));
        assertEquals(1, ordersShown().getAdapter().getItemCount());
    }
}
