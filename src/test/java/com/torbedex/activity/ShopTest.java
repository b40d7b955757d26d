package com.torbedex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.razorpay.Checkout;
import com.razorpay.PaymentData;
import com.razorpay.PaymentResultWithDataListener;
import com.torbedex.AppTestSupport;
import com.torbedex.databases.DatabaseHandler;
import com.torbedex.services.CallAmbulanceSyncService;
import com.torbedex.utils.AppUtil;
import com.torbedex.stub.StubHttpsServer;
import com.velrovik.MedicineOrderTest;
import com.velvarex.MedicineReminderTest;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShopTest.OpenedCheckout.class)
public class ShopTest {

    /** The payment gateway's sheet opens and waits for the user; the test then gives its answer. */
    @Implements(Checkout.class)
    public static class OpenedCheckout {
        @Implementation
        protected static void clearUserData(Context context) {
        }

        @Implementation
        protected void open(Activity activity, JSONObject options) {
        }
    }

    static ShopActivity openShop(G1DashBoardActivity dashboard) {
        // the host runs the sync service that the dashboard started, which stores the user's record
        Robolectric.buildService(CallAmbulanceSyncService.class).create().startCommand(0, 1);
        AppTestSupport.idleUntil(() -> DatabaseHandler.dbInit(dashboard).getUserInfo(AppUtil.getCurrentSelectedPatientId(dashboard)) != null);
        ((BottomNavigationView) dashboard.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.navigation_shop);
        return AppTestSupport.start(AppTestSupport.nextStarted(), ShopActivity.class);
    }

    static long requested(String path) {
        return StubHttpsServer.requests().stream().filter(r -> r.get("path").endsWith(path)).count();
    }

    /** The shown dialog that holds the view, once it shows. */
    static Dialog dialogWith(int view) {
        AppTestSupport.idleUntil(() -> ShadowDialog.getShownDialogs().stream().anyMatch(d -> d.isShowing() && d.findViewById(view) != null));
        return ShadowDialog.getShownDialogs().stream().filter(d -> d.isShowing() && d.findViewById(view) != null).findFirst().get();
    }

    /** From the shop, the user buys the offer with the HEALTH10 coupon, pays (the gateway answers paid) and gives an address. */
    static Dialog buy(ShopActivity shop, int offer, boolean firstAddress) {
        long packages = requested("getPackageDetails");
        shop.findViewById(offer).performClick();
        Activity buy = AppTestSupport.start(MedicineReminderTest.nextScreen(), Activity.class);
        AppTestSupport.idleUntil(() -> requested("getPackageDetails") == packages + 1 && !ShadowDialog.getLatestDialog().isShowing());
        ((EditText) buy.findViewById(R.id.et_promocode)).setText("HEALTH10");
        buy.findViewById(R.id.bt_apply_promocode).performClick();
        AppTestSupport.idleUntil(() -> buy.findViewById(R.id.promoSucessMsg).getVisibility() == View.VISIBLE);
        long prepared = requested("prepareRazorPayment");
        dialogWith(R.id.btnProcced).findViewById(R.id.btnProcced).performClick();
        AppTestSupport.idleUntil(() -> requested("prepareRazorPayment") == prepared + 1);
        AppTestSupport.idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        StubHttpsServer.answer("razorPay/razorPayPaymentStatus", () -> {
            List<Map<String, Object>> orders = StubHttpsServer.state("orders");
            return "{\"code\":0,\"paymentStatus\":1,\"orderId\":" + orders.get(orders.size() - 1).get("id") + ",\"paymentRefId\":\"pay_1\"}";
        });
        ((PaymentResultWithDataListener) buy).onPaymentSuccess("pay_1", new PaymentData());
        if (offer != R.id.labLayoutPrepaidAmbPack) {
            // the paid order ships to an address the user picks
            dialogWith(R.id.bt_ok).findViewById(R.id.bt_ok).performClick();
            if (firstAddress) {
                MedicineOrderTest.pickAddress(buy);
            } else {
                Intent pick = MedicineReminderTest.nextScreen();
                MyAddressMapActivity map = AppTestSupport.start(pick, MyAddressMapActivity.class);
                RecyclerView list = map.findViewById(R.id.recyclerView);
                MedicineOrderTest.row(list, 1);
                MedicineOrderTest.row(list, 0).performClick();
                map.findViewById(R.id.submitAddress).performClick();
                AppTestSupport.idleUntil(map::isFinishing);
                shadowOf(buy).receiveResult(pick, shadowOf(map).getResultCode(), shadowOf(map).getResultIntent());
            }
        }
        return dialogWith(R.id.proceedBt);
    }

    @Test
    public void eachPackageIsBoughtWithACoupon() throws Exception {
        ShopActivity shop = openShop(AppTestSupport.signIn());
        for (int offer : new int[]{R.id.iotHomeDeviceLay, R.id.labLayoutPrepaidAmbPack, R.id.elderCareOnePerson, R.id.elderCareTwoPersons, R.id.boschLay}) {
            Dialog done = buy(shop, offer, offer == R.id.iotHomeDeviceLay);
            // the confirmation with its animation
            LottieAnimationView animation = done.findViewById(R.id.lottiAnim);
            if (offer != R.id.boschLay) {
                AppTestSupport.idleUntil(() -> animation.getComposition() != null);
            }
            done.dismiss();
        }
        assertEquals(5, StubHttpsServer.requests().stream().filter(r -> r.get("path").endsWith("prepareRazorPayment")
                && r.get("body").contains("couponCode%22%3A%22HEALTH10")).count());
        assertEquals(4, requested("serviceOrders/saveAddress"));
    }

    @Test
    public void ordersListShowsEachOrderWithItsTitleAndDate() throws Exception {
        G1DashBoardActivity dashboard = AppTestSupport.signIn();
        buy(openShop(dashboard), R.id.iotHomeDeviceLay, true).findViewById(R.id.proceedBt).performClick();
        MyTransactionsActivity transactions = AppTestSupport.start(MedicineReminderTest.nextScreen(), MyTransactionsActivity.class);
        View row = MedicineOrderTest.row(transactions.findViewById(R.id.myOrdersRecyclerView), 0);
        assertEquals("Home Rakshak panic button device", ((TextView) row.findViewById(R.id.orderType)).getText().toString());
        String today = new SimpleDateFormat("dd MMM yyyy", Locale.getDefault()).format(new Date());
        assertTrue(((TextView) row.findViewById(R.id.orderedDate)).getText().toString().endsWith(today));
    }

    @Test
    public void shopListsItsOffers() throws Exception {
        ShopActivity shop = openShop(AppTestSupport.signIn());
        for (int offer : new int[]{R.id.iotHomeDeviceLay, R.id.labLayoutPrepaidAmbPack, R.id.elderCareOnePerson, R.id.elderCareTwoPersons,
                R.id.layoutBosch, R.id.layoutInsurance, R.id.layoutTeleConsult, R.id.layoutLabTest, R.id.layoutMedicine}) {
            assertEquals(shop.getResources().getResourceEntryName(offer), View.VISIBLE, shop.findViewById(offer).getVisibility());
        }
        assertEquals("0 Coins Available", ((TextView) shop.findViewById(R.id.text_balance)).getText().toString());
    }
}
