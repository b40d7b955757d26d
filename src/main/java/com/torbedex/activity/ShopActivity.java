/*
 * Shows a shop screen of health services and devices, where tapping a tile logs an analytics event
 * and opens the screen for that offer. onCreate binds the views and, when online, runs one
 * Firebase Remote Config fetch. Its callback decides which tiles and coupon banners are visible
 * and builds the insurance price text from chargesAmount, insuracnePermium and totalAmount. The
 * coin balance is shown in two steps: onCreate writes the value CallAmbulance returns at that
 * moment, and every onResume sends a Volley GET whose response stores a new balance through
 * CallAmbulance and rewrites the balance text. onCreate must run first, because the request queue
 * and views it sets are used by onResume and by both callbacks.
 */
package com.torbedex.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.bosch.activities.BoschDeviceBuyActivity;
import com.com.g1health.utils.BaseLogAnalyticsEvents;
import com.sellerex.G1HomeDeviceBuyActivity;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.velrovik.MedicineOrders;
import com.torbedex.R;
import com.torbedex.VO.G1UserCashLocal;
import com.torbedex.insurance.ProfileInsuranceActivity;
import com.torbedex.utils.AppUtil;
import com.torbedex.utils.AppVolley;
import com.torbedex.utils.CommonUtils;
import com.torbedex.utils.Log;
import com.zenrazo.activitys.SpecialityActivity;
import com.torleza.activities.TorlezaProductsListActivity;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.Map;

/**
 * Implements View.OnClickListener, so one onClick method serves every tile registered in onCreate
 * and tells them apart by view id.
 */
public class ShopActivity extends AppCompatActivity implements View.OnClickListener {

    private Toolbar toolbar;

    /**
     * All of these except layoutMedicineBlock get this activity as their click listener in
     * onCreate. layoutMedicineBlock is only shown or hidden by the is_medicine_order_display flag.
     */
    private LinearLayout iotHomeDeviceLay, medicineOrderLayout, layoutMedicineBlock, boschLay, insuranceLay
            , teleConsultLay, teleNutriConsultLay, labLayout, labLayoutPrepaidAmbPack, elderCareOnePerson, elderCareTwoPersons, wallet_layout;
    /**
     * Section containers that the remote config callback only shows or hides; none of them gets a
     * click listener.
     */
    private LinearLayout layoutEldrlyCare, layoutTeleConsult, layoutLabTest, layoutInsurance, layoutBosch;
    /**
     * text_balance shows the coin count, and tapping text_history opens PaymentsHistory.
     */
    TextView text_balance, text_history;
    private TextView insuranceDescription;

    /**
     * amount_display holds the last value read for the amount_display key and is reset to "0" when
     * that key is empty. couponCode stays null unless promo_code is non-empty.
     */
    private String amount_display = "0", couponCode;
    /**
     * Price inputs for the insurance description. totalAmount starts as 89 + 160 = 249 and is
     * recomputed in the fetch callback, where amount_discount may lower chargesAmount first.
     */
    private double chargesAmount = 89.00;
    private double insuracnePermium = 160.00;
    private double totalAmount = 249.00;

    /**
     * Set in fetchRemoteInfoHelp and read again inside its completion callback, so it is non-null
     * whenever that callback runs.
     */
    private FirebaseRemoteConfig mFirebaseRemoteConfig;
    private String TAG = "ShopActivity";
    /**
     * Shared queue from AppVolley, taken in onCreate so that onResume can add the balance request
     * to it.
     */
    private RequestQueue mRequestQueue;

    /**
     * Coupon banners and their text views, filled from the percentage and valid-until strings in
     * remote config.
     */
    private LinearLayout layout_tele_health_coupon, layout_tele_nutri_coupon, layout_med_coupon;
    private TextView tv_tele_health_coupon_per, tv_tele_health_coupon_valid_upto;
    private TextView tv_tele_nutri_coupon_per, tv_tele_nutri_coupon_valid_upto;
    private TextView tv_med_coupon_per, tv_med_coupon_valid_upto;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.shop_layout);
        BaseLogAnalyticsEvents.createPageEvent(ShopActivity.this);
        // Taken here because onResume, which always runs after onCreate, adds the balance request
        // to this queue.
        mRequestQueue = AppVolley.getRequestQueue();

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("Shop");
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        // Tapping the navigation arrow finishes this activity, which returns to whatever screen
        // lies below it on the back stack.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        text_history = findViewById(R.id.text_history);
        text_balance = findViewById(R.id.text_balance);
        iotHomeDeviceLay = findViewById(R.id.iotHomeDeviceLay);
        medicineOrderLayout = findViewById(R.id.medicineOrderLayout);
        layoutMedicineBlock = findViewById(R.id.layoutMedicine);
        boschLay = findViewById(R.id.boschLay);
        insuranceLay = findViewById(R.id.insuranceLay);
        teleConsultLay = findViewById(R.id.teleConsultLay);
        teleNutriConsultLay = findViewById(R.id.teleNutriConsultLay);
        labLayout = findViewById(R.id.labLayout);
        insuranceDescription = findViewById(R.id.insuranceDescription);
        labLayoutPrepaidAmbPack = findViewById(R.id.labLayoutPrepaidAmbPack);
        elderCareOnePerson = findViewById(R.id.elderCareOnePerson);
        elderCareTwoPersons = findViewById(R.id.elderCareTwoPersons);
        wallet_layout = findViewById(R.id.wallet_layout);

        layoutEldrlyCare = findViewById(R.id.layoutEldrlyCare);
        layoutTeleConsult = findViewById(R.id.layoutTeleConsult);
        layoutLabTest = findViewById(R.id.layoutLabTest);
        layoutInsurance = findViewById(R.id.layoutInsurance);
        layoutBosch = findViewById(R.id.layoutBosch);

        layout_tele_health_coupon = findViewById(R.id.layout_tele_health_coupon);
        tv_tele_health_coupon_per = findViewById(R.id.tv_tele_health_coupon_per);
        tv_tele_health_coupon_valid_upto = findViewById(R.id.tv_tele_health_coupon_valid_upto);

        layout_tele_nutri_coupon = findViewById(R.id.layout_tele_nutri_coupon);
        tv_tele_nutri_coupon_per = findViewById(R.id.tv_tele_nutri_coupon_per);
        tv_tele_nutri_coupon_valid_upto = findViewById(R.id.tv_tele_nutri_coupon_valid_upto);

        layout_med_coupon = findViewById(R.id.layout_med_coupon);
        tv_med_coupon_per = findViewById(R.id.tv_med_coupon_per);
        tv_med_coupon_valid_upto = findViewById(R.id.tv_med_coupon_valid_upto);

        teleConsultLay.setOnClickListener(this);
        wallet_layout.setOnClickListener(this);
        text_history.setOnClickListener(this);
        teleNutriConsultLay.setOnClickListener(this);
        boschLay.setOnClickListener(this);
        insuranceLay.setOnClickListener(this);
        labLayout.setOnClickListener(this);
        iotHomeDeviceLay.setOnClickListener(this);
        elderCareOnePerson.setOnClickListener(this);
        elderCareTwoPersons.setOnClickListener(this);
        labLayoutPrepaidAmbPack.setOnClickListener(this);
        medicineOrderLayout.setOnClickListener(this);

        // When offline, no fetch runs. The tiles keep their initial visibility, the insurance
        // description is not filled, and a toast is the only sign of the problem.
        if (AppUtil.isOnline(ShopActivity.this)) {
            fetchRemoteInfoHelp();
        } else {
            AppUtil.showToast(getApplicationContext(), getString(R.string.network_error));
        }
        // Shows the balance CallAmbulance returns at this point. onResume then asks the server for
        // a fresh value.
        CallAmbulance callAmbulance = new CallAmbulance();
        text_balance.setText(callAmbulance.getG1Cash() + " Coins Available");
    }

    @Override
    public void onClick(View v) {

        // Each case logs a named analytics event before opening its screen, except text_history,
        // which opens PaymentsHistory without an event.
        switch (v.getId()) {
            case R.id.teleConsultLay:
                BaseLogAnalyticsEvents.createCustomEvent(ShopActivity.this, "SHOP_TELE_CONSULT_CLICKED");
                // TELE_HEALTH_TYPE is written before the next screen starts. apply() updates the
                // in-memory preferences at once, so a reader in the next screen sees the new type
                // even though the disk write happens asynchronously.
                CommonUtils.getSP(ShopActivity.this).edit().putString("TELE_HEALTH_TYPE", "TELE_CONSULANT").apply();
                startActivity(new Intent(this, SpecialityActivity.class));
                break;
            case R.id.teleNutriConsultLay:
                BaseLogAnalyticsEvents.createCustomEvent(ShopActivity.this, "SHOP_TELE_NUTRI_CONSULT_CLICKED");
                CommonUtils.getSP(ShopActivity.this).edit().putString("TELE_HEALTH_TYPE", "NUTRI_CONSULANT").apply();
                // Besides storing the nutrition type, this case passes the entry at index 4 of
                // AppUtil.getSpecList as the SPECIALITY extra, cast to Serializable so it fits
                // putExtra.
                startActivity(new Intent(this, SpecialityActivity.class).putExtra("SPECIALITY", (Serializable) AppUtil.getSpecList(this).get(4)));
                break;
            case R.id.medicineOrderLayout:
                BaseLogAnalyticsEvents.createCustomEvent(ShopActivity.this, "SHOP_MEDICINE_ORDERS");
                startActivity(new Intent(this, MedicineOrders.class));
                break;
            case R.id.labLayout:
                BaseLogAnalyticsEvents.createCustomEvent(ShopActivity.this, "SHOP_lAB_BOOK_CLICKED");
                startActivity(new Intent(this, TorlezaProductsListActivity.class));
                break;
            case R.id.iotHomeDeviceLay:
                BaseLogAnalyticsEvents.createCustomEvent(ShopActivity.this, "SHOP_HRD_BUY_CLICKED");
                // Four tiles open G1HomeDeviceBuyActivity and differ only in the "type" extra,
                // which is a label string resource. This one passes label_home_raksha.
                Intent iotIntent = new Intent(this, G1HomeDeviceBuyActivity.class);
                iotIntent.putExtra("type", getString(R.string.label_home_raksha));
                startActivity(iotIntent);
                break;
            case R.id.boschLay:
                BaseLogAnalyticsEvents.createCustomEvent(ShopActivity.this, "SHOP_BOSCH_BUY_CLICKED");
                startActivity(new Intent(this, BoschDeviceBuyActivity.class));
                break;
            case R.id.elderCareOnePerson:
                BaseLogAnalyticsEvents.createCustomEvent(ShopActivity.this, "SHOP_ECOP_CLICKED");
                Intent bootListenerServiceIntent = new Intent(this, G1HomeDeviceBuyActivity.class);
                bootListenerServiceIntent.putExtra("type", getString(R.string.label_elderly_care_one_person));
                startActivity(bootListenerServiceIntent);
                break;
            case R.id.elderCareTwoPersons:
                BaseLogAnalyticsEvents.createCustomEvent(ShopActivity.this, "SHOP_ECTP_CLICKED");
                Intent intent = new Intent(this, G1HomeDeviceBuyActivity.class);
                intent.putExtra("type", getString(R.string.label_elderly_care_both_person));
                startActivity(intent);
                break;
            case R.id.labLayoutPrepaidAmbPack:
                BaseLogAnalyticsEvents.createCustomEvent(ShopActivity.this, "SHOP_PPABTP_CLICKED");
                Intent iotAmbulanceIntent = new Intent(this, G1HomeDeviceBuyActivity.class);
                iotAmbulanceIntent.putExtra("type", getString(R.string.label_pre_paid_ambulance_trip));
                startActivity(iotAmbulanceIntent);

                break;
            case R.id.insuranceLay:
                BaseLogAnalyticsEvents.createCustomEvent(ShopActivity.this, "SHOP_INSURANCE_BUY_CLICKED");
                startActivity(new Intent(this, ProfileInsuranceActivity.class));
                break;
            case R.id.text_history:
                startActivity(new Intent(this, PaymentsHistory.class));
                break;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflates shop_menu. Returning true makes the menu appear.
        getMenuInflater().inflate(R.menu.shop_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Only myOrders is handled here. Every other item, including home, falls through to
            // the superclass.
            case R.id.myOrders:
                startActivity(new Intent(ShopActivity.this, MyTransactionsActivity.class));
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Reads feature flags, prices and coupon texts from Firebase Remote Config and applies them to
     * the views once the fetch finishes. The XML defaults are installed before the fetch, so every
     * getString in the callback has a value even if nothing was ever fetched. A key missing from
     * both the defaults and the server returns an empty string.
     */
    private void fetchRemoteInfoHelp() {

        mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder().build();
        mFirebaseRemoteConfig.setConfigSettings(configSettings);

        mFirebaseRemoteConfig.setDefaults(R.xml.remote_config_defaults);

        // fetch(0) accepts no cached values older than zero seconds, so it goes to the server. The
        // listener is bound to this activity, so the Tasks API removes it when the activity stops,
        // and the callback does not update a stopped screen.
        mFirebaseRemoteConfig.fetch(0)
                .addOnCompleteListener(this, new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(Task<Void> task) {
                        // The fetched values are activated before the reads below. The reads run
                        // even when the fetch failed, and then see the config active at this
                        // moment, whether that is an earlier activation or the XML defaults.
                        if (task.isSuccessful()) {
                            Log.d("fetch", "fetch:" + "successful");
                            // Without this call the fetched values would stay pending, and the
                            // reads below would still see the previous config.
                            mFirebaseRemoteConfig.activateFetched();
                        }
                        try {
                            String isEnableHomeRakshakHomeDevice = mFirebaseRemoteConfig.getString("is_enable_home_rakshak_device");
                            String isEnablePrepaidAmbTripPackage = mFirebaseRemoteConfig.getString("is_enable_prepaid_amb_trip_package");
                            String isEnableElderCareOnePerson = mFirebaseRemoteConfig.getString("is_enable_elder_care_one_person");
                            String isEnableElderCareBothParents = mFirebaseRemoteConfig.getString("is_enable_elder_care_both_parents");
                            String isMedicineOrderDisplay = mFirebaseRemoteConfig.getString("is_medicine_order_display");
                            String isTeleConsultDisplay = mFirebaseRemoteConfig.getString("is_tele_consult_display");
                            String isLabTestsDisplay = mFirebaseRemoteConfig.getString("is_lab_tests_display");
                            String isBoschBuyDisplay = mFirebaseRemoteConfig.getString("is_bosch_buy_display");
                            String isInsuranceBuyDisplay = mFirebaseRemoteConfig.getString("is_insurance_buy_display");

                            // Each flag shows its view only for the exact string "1"; any other
                            // value, including an empty one, hides it. The first four checks use
                            // equals and the later five use equalsIgnoreCase, which behave the
                            // same for "1".
                            if (isEnableHomeRakshakHomeDevice.equals("1")) {
                                iotHomeDeviceLay.setVisibility(View.VISIBLE);
                            } else {
                                iotHomeDeviceLay.setVisibility(View.GONE);
                            }
                            if (isEnablePrepaidAmbTripPackage.equals("1")) {
                                labLayoutPrepaidAmbPack.setVisibility(View.VISIBLE);
                            } else {
                                labLayoutPrepaidAmbPack.setVisibility(View.GONE);
                            }
                            if (isEnableElderCareOnePerson.equals("1")) {
                                elderCareOnePerson.setVisibility(View.VISIBLE);
                            } else {
                                elderCareOnePerson.setVisibility(View.GONE);
                            }
                            if (isEnableElderCareBothParents.equals("1")) {
                                elderCareTwoPersons.setVisibility(View.VISIBLE);
                            } else {
                                elderCareTwoPersons.setVisibility(View.GONE);
                            }
                            // hide the whole elderly care block when none of its items is enabled
                            if (isEnableHomeRakshakHomeDevice.equals("1") || isEnablePrepaidAmbTripPackage.equals("1") || isEnableElderCareOnePerson.equals("1") || isEnableElderCareBothParents.equals("1")) {

                            } else {
                                // This block is only ever hidden here, never set visible, so it
                                // keeps its initial visibility whenever at least one of the four
                                // items is on.
                                layoutEldrlyCare.setVisibility(View.GONE);
                            }

                            if (isMedicineOrderDisplay.equalsIgnoreCase("1")) {
                                layoutMedicineBlock.setVisibility(View.VISIBLE);
                            } else {
                                layoutMedicineBlock.setVisibility(View.GONE);
                            }
                            if (isTeleConsultDisplay.equalsIgnoreCase("1")) {
                                layoutTeleConsult.setVisibility(View.VISIBLE);
                            } else {
                                layoutTeleConsult.setVisibility(View.GONE);
                            }
                            if (isLabTestsDisplay.equalsIgnoreCase("1")) {
                                layoutLabTest.setVisibility(View.VISIBLE);
                            } else {
                                layoutLabTest.setVisibility(View.GONE);
                            }
                            if (isInsuranceBuyDisplay.equalsIgnoreCase("1")) {
                                layoutInsurance.setVisibility(View.VISIBLE);
                            } else {
                                layoutInsurance.setVisibility(View.GONE);
                            }
                            if (isBoschBuyDisplay.equalsIgnoreCase("1")) {
                                layoutBosch.setVisibility(View.VISIBLE);
                            } else {
                                layoutBosch.setVisibility(View.GONE);
                            }

                        } catch (NullPointerException e) {
                            e.printStackTrace();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // With amount_discount "10", chargesAmount becomes 89 − 10 = 79 and
                        // totalAmount becomes 79 + 160 = 239. With an empty value, totalAmount is
                        // 89 + 160 − 9 = 240.
                        try {
                            String amountDiscount = mFirebaseRemoteConfig.getString("amount_discount");
                            if (!amountDiscount.isEmpty()) {
                                chargesAmount = chargesAmount - Double.parseDouble(amountDiscount);
                                totalAmount = chargesAmount + insuracnePermium;
                            } else {
                                totalAmount = chargesAmount + insuracnePermium - 9;
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                            // parseDouble throws before the subtraction is stored, so
                            // chargesAmount is unchanged here. A non-numeric discount therefore
                            // gives the same 240 as the empty case.
                            totalAmount = chargesAmount + insuracnePermium - 9;
                        }

                        // When promo_code is empty, couponCode keeps its earlier value, which is
                        // null at start.
                        String couponCode1 = mFirebaseRemoteConfig.getString("promo_code");
                        if (!couponCode1.isEmpty()) {
                            couponCode = couponCode1;
                        }

                        amount_display = mFirebaseRemoteConfig.getString("amount_display");

                        // "0" shows the monthly amount, "1" the daily amount
                        if (!amount_display.isEmpty()) {
                            // Both branches round to cents by scaling by 100. For totalAmount 240,
                            // the monthly case gives round(20 × 100) / 100 = 20.0, and the daily
                            // case gives round(0.6557 × 100) / 100 = 0.66. A non-empty value other
                            // than "0" or "1" leaves the description text unchanged.
                            if (amount_display.equalsIgnoreCase("0")) {
                                double amountOneDay = Math.round((totalAmount / 12) * 100);
                                insuranceDescription.setText(getString(R.string.text_coverage_upto_1_lac_value, (amountOneDay / 100)));
                            } else if (amount_display.equalsIgnoreCase("1")) {
                                double amountOneDay = Math.round((totalAmount / 366) * 100);
                                insuranceDescription.setText(getString(R.string.text_coverage_upto_1_lac_day, (amountOneDay / 100)));
                            }
                        } else {
                            // An empty amount_display is stored as "0" and takes the same monthly
                            // path as above.
                            amount_display = "0";
                            double amountOneDay = Math.round((totalAmount / 12) * 100);
                            insuranceDescription.setText(getString(R.string.text_coverage_upto_1_lac_value, (amountOneDay / 100)));
                        }

                        // An empty percentage hides its banner. Only the medicine banner is also
                        // set visible when a percentage exists; the other two banners keep their
                        // current visibility.
                        String med_coupon_per = mFirebaseRemoteConfig.getString("medicine_coupon_percentage");
                        String med_coupon_valid = mFirebaseRemoteConfig.getString("medicine_coupon_valid_upto");
                        String nutri_coupon_per = mFirebaseRemoteConfig.getString("nutrihealth_coupon_percentage");
                        String nutri_coupon_valid = mFirebaseRemoteConfig.getString("nutrihealth_coupon_valid_upto");
                        String tele_coupon_per = mFirebaseRemoteConfig.getString("telehealth_coupon_percentage");
                        String tele_coupon_valid = mFirebaseRemoteConfig.getString("telehealth_coupon_valid_upto");

                        if (!med_coupon_per.isEmpty()) {
                            tv_med_coupon_per.setText(med_coupon_per);
                            layout_med_coupon.setVisibility(View.VISIBLE);
                        } else {
                            layout_med_coupon.setVisibility(View.GONE);
                        }
                        // A valid-until text is written only when it is non-empty; otherwise the
                        // text view keeps its current content.
                        if (!med_coupon_valid.isEmpty()) {
                            tv_med_coupon_valid_upto.setText(med_coupon_valid);
                        }
                        if (!tele_coupon_per.isEmpty()) {
                            tv_tele_health_coupon_per.setText(tele_coupon_per);
                        } else {
                            layout_tele_health_coupon.setVisibility(View.GONE);
                        }
                        if (!tele_coupon_valid.isEmpty()) {
                            tv_tele_health_coupon_valid_upto.setText(tele_coupon_valid);
                        }
                        if (!nutri_coupon_per.isEmpty()) {
                            tv_tele_nutri_coupon_per.setText(nutri_coupon_per);
                        } else {
                            layout_tele_nutri_coupon.setVisibility(View.GONE);
                        }
                        if (!nutri_coupon_valid.isEmpty()) {
                            tv_tele_nutri_coupon_valid_upto.setText(nutri_coupon_valid);
                        }


                    }
                });
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs after onCreate and on every return to this screen, so the balance is requested each
        // time. When offline, the request is skipped without any message.
        if (AppUtil.isOnline(getApplicationContext())) {

            mRequestQueue.add(getG1UserCash());

        }
    }

    /**
     * Builds, but does not enqueue, a GET request for the user's coin balance; the caller adds it
     * to the queue.
     */
    private StringRequest getG1UserCash() {

        String url = "https://api.example/v1.0/getG1UserCash";

        StringRequest strRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The TypeToken yields the Type for G1UserCashLocal. That class is not generic, so
                // this Type is the same as G1UserCashLocal.class.
                Type listType = new TypeToken<G1UserCashLocal>() {
                }.getType();
                G1UserCashLocal mG1UserCashLocal = null;

                // Gson returns null for an empty body, and a body that is not JSON leaves it null.
                // The null check below covers both cases.
                try {
                    mG1UserCashLocal = AppUtil.getGson().fromJson(response, listType);
                } catch (JsonParseException e) {
                    e.printStackTrace();
                }

                // The balance text changes only when the body parsed, the code is 0 and the cash
                // object is present. Any other response leaves the old text in place.
                if (mG1UserCashLocal != null) {
                    if (mG1UserCashLocal.getCode() == 0) {
                        if (null != mG1UserCashLocal.getG1UserCash()) {
                            // The int cast drops the fraction, so an available cash of 12.9 shows
                            // as 12 coins.
                            int g1Cash = (int) mG1UserCashLocal.getG1UserCash().getAvailableCash();
                            android.util.Log.e("g1UserCash", "" + g1Cash);
                            android.util.Log.e("getUserProfileId", "" + mG1UserCashLocal.getG1UserCash().getUserProfileId());
                            android.util.Log.e("getModuleType", "" + mG1UserCashLocal.getG1UserCash().getModuleType());
                            // The new value is stored through a fresh CallAmbulance and then read
                            // back from that same instance to build the text.
                            CallAmbulance callAmbulance = new CallAmbulance();
                            callAmbulance.setG1Cash(g1Cash);

                            text_balance.setText(callAmbulance.getG1Cash() + " Coins Available");
                        }
                    }
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // on failure the previously shown balance is kept
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {

                // Volley's default headers are passed to AppUtil.addHeadersForApp, and the map it
                // returns is the one sent with the request.
                return AppUtil.addHeadersForApp(getApplicationContext(), super.getHeaders());
            }
        };
        // Sets a 15000 ms timeout for each attempt and uses Volley's default retry count and
        // backoff multiplier.
        strRequest.setRetryPolicy(new
                DefaultRetryPolicy(15000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        return strRequest;
    }

}
