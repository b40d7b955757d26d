package com.torbedex.activity;
import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.view.View;
import android.widget.TextView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import com.android.volley.RequestQueue;
import com.bosch.phyd.sdk.SdkContext;
import com.bosch.service.ConnectionService;
import com.bosch.utils.Utils;
import com.com.g1health.utils.BaseLogAnalyticsEvents;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.material.snackbar.Snackbar;
import com.torbedex.dashboard.adapters.PopularFeaturesAdapter;
import com.torbedex.dashboard.adapters.StayHealthAdapter;
import com.torbedex.fragments.LocationFragment;
import com.torbedex.utils.AppUtil;
import com.torbedex.utils.CommonUtils;
import java.util.HashMap;
import java.util.Map;

/**
 * Lint's ValidFragment check is suppressed for this class, so problems with how the system
 * re-creates this fragment are not reported.
 */
@SuppressLint("ValidFragment")
public class DashBoardFragment extends LocationFragment implements
        View.OnClickListener, OnMapReadyCallback,
        StayHealthAdapter.OnItemTileClickListener, PopularFeaturesAdapter.OnItemTileClickListener {

    /**
     * Held as an Activity rather than a plain Context because ActivityCompat.requestPermissions
     * needs an Activity. It is also used for colour lookups, toasts, preferences and starting the
     * service.
     */
    private Activity mContext;

    /**
     * This field has the same name as its type. Inside this class, a simple name such as
     * PopularFeaturesAdapter.x in an expression is read as this field first, so static members of
     * the adapter type need the fully qualified name here.
     */
    private PopularFeaturesAdapter PopularFeaturesAdapter;
    /**
     * Must be set before the online paths of updatePatientBloodGroup and NearBy run, since both
     * add to it without a null check.
     */
    private RequestQueue mRequestQueue;

    /**
     * The four positive tiles use the red drawables and the four negative tiles below use the blue
     * ones.
     */
    private TextView a_pos_tv;
    private TextView b_pos_tv;
    private TextView o_pos_tv;

    private TextView ab_pos_tv;

    private TextView a_neg_tv;
    private TextView b_neg_tv;
    private TextView o_neg_tv;

    private TextView ab_neg_tv;

    private Snackbar mSnackbar;

    // Highlights the tile of the selected blood group and resets all others
    private void setSelectedBloodGroupBG(String bloodGroup) {
        // Only an exact, case-sensitive match of one of the eight labels changes anything. An
        // empty string or an unmatched value such as "a+" or "AB +" leaves the previous highlight
        // in place, and a null bloodGroup throws here before any tile is touched.
        if (bloodGroup.length() > 0) {
            // Every branch writes all eight tiles, so the result never depends on what was
            // highlighted before. The chosen tile gets the solid drawable and white text, and the
            // other seven get their selector drawable and outer_space text. A new group must
            // follow the same pattern, or a stale highlight will survive.
            if (bloodGroup.equals("A+")) {
                a_pos_tv.setBackgroundResource(R.drawable.bloodgroup_bg_red);
                b_pos_tv.setBackgroundResource(R.drawable.bloodgroup_bg_selector_red);
                o_pos_tv.setBackgroundResource(R.drawable.bloodgroup_bg_selector_red);

                ab_pos_tv.setBackgroundResource(R.drawable.bloodgroup_bg_selector_red);

                a_neg_tv.setBackgroundResource(R.drawable.bloodgroup_bg_selector_blue);
                b_neg_tv.setBackgroundResource(R.drawable.bloodgroup_bg_selector_blue);
                o_neg_tv.setBackgroundResource(R.drawable.bloodgroup_bg_selector_blue);

                ab_neg_tv.setBackgroundResource(R.drawable.bloodgroup_bg_selector_blue);

                a_pos_tv.setTextColor(ContextCompat.getColor(mContext, R.color.white));
                b_pos_tv.setTextColor(ContextCompat.getColor(mContext, R.color.outer_space));
                o_pos_tv.setTextColor(ContextCompat.getColor(mContext, R.color.outer_space));

                ab_pos_tv.setTextColor(ContextCompat.getColor(mContext, R.color.outer_space));

                a_neg_tv.setTextColor(ContextCompat.getColor(mContext, R.color.outer_space));
                b_neg_tv.setTextColor(ContextCompat.getColor(mContext, R.color.outer_space));
                o_neg_tv.setTextColor(ContextCompat.getColor(mContext, R.color.outer_space));

                ab_neg_tv.setTextColor(ContextCompat.getColor(mContext, R.color.outer_space));
            } else if (bloodGroup.equals("B+")) {
                a_pos_tv.setBackgroundResource(R.drawable.bloodgroup_bg_selector_red);
                b_pos_tv.setBackgroundResource(R.drawable.bloodgroup_bg_red);
                o_pos_tv.setBackgroundResource(R.drawable.bloodgroup_bg_selector_red);

                ab_pos_tv.setBackgroundResource(R.drawable.bloodgroup_bg_selector_red);

                a_neg_tv.setBackgroundResource(R.drawable.bloodgroup_bg_selector_blue);
                b_neg_tv.setBackgroundResource(R.drawable.bloodgroup_bg_selector_blue);
                o_neg_tv.setBackgroundResource(R.drawable.bloodgroup_bg_selector_blue);

                ab_neg_tv.setBackgroundResource(R.drawable.bloodgroup_bg_selector_blue);

                a_pos_tv.setTextColor(ContextCompat.getColor(mContext, R.color.outer_space));
                b_pos_tv.setTextColor(ContextCompat.getColor(mContext, R.color.white));
                o_pos_tv.setTextColor(ContextCompat.getColor(mContext, R.color.outer_space));

                ab_pos_tv.setTextColor(ContextCompat.getColor(mContext, R.color.outer_space));

                a_neg_tv.setTextColor(ContextCompat.getColor(mContext, R.color.outer_space));
                b_neg_tv.setTextColor(ContextCompat.getColor(mContext, R.color.outer_space));
                o_neg_tv.setTextColor(ContextCompat.getColor(mContext, R.color.outer_space));

                ab_neg_tv.setTextColor(ContextCompat.getColor(mContext, R.color.outer_space));
            } else if (bloodGroup.equals("O+")) {
                a_pos_tv.setBackgroundResource(R.drawable.bloodgroup_bg_selector_red);
                b_pos_tv.setBackgroundResource(R.drawable.bloodgroup_bg_selector_red);
                o_pos_tv.setBackgroundResource(R.drawable.bloodgroup_bg_red);

                ab_pos_tv.setBackgroundResource(R.drawable.bloodgroup_bg_selector_red);

                a_neg_tv.setBackgroundResource(R.drawable.bloodgroup_bg_selector_blue);
                b_neg_tv.setBackgroundResource(R.drawable.bloodgroup_bg_selector_blue);
                o_neg_tv.setBackgroundResource(R.drawable.bloodgroup_bg_selector_blue);

                ab_neg_tv.setBackgroundResource(R.drawable.bloodgroup_bg_selector_blue);

                a_pos_tv.setTextColor(ContextCompat.getColor(mContext, R.color.outer_space));
                b_pos_tv.setTextColor(ContextCompat.getColor(mContext, R.color.outer_space));
                o_pos_tv.setTextColor(ContextCompat.getColor(mContext, R.color.white));

                ab_pos_tv.setTextColor(ContextCompat.getColor(mContext, R.color.outer_space));

                a_neg_tv.setTextColor(ContextCompat.getColor(mContext, R.color.outer_space));
                b_neg_tv.setTextColor(ContextCompat.getColor(mContext, R.color.outer_space));
                o_neg_tv.setTextColor(ContextCompat.getColor(mContext, R.color.outer_space));

                ab_neg_tv.setTextColor(ContextCompat.getColor(mContext, R.color.outer_space));
            } else if (bloodGroup.equals("AB+")) {
                a_pos_tv.setBackgroundResource(R.drawable.bloodgroup_bg_selector_red);
                b_pos_tv.setBackgroundResource(R.drawable.bloodgroup_bg_selector_red);
                o_pos_tv.setBackgroundResource(R.drawable.bloodgroup_bg_selector_red);

                ab_pos_tv.setBackgroundResource(R.drawable.bloodgroup_bg_red);

                a_neg_tv.setBackgroundResource(R.drawable.bloodgroup_bg_selector_blue);
                b_neg_tv.setBackgroundResource(R.drawable.bloodgroup_bg_selector_blue);
                o_neg_tv.setBackgroundResource(R.drawable.bloodgroup_bg_selector_blue);

                ab_neg_tv.setBackgroundResource(R.drawable.bloodgroup_bg_selector_blue);

                a_pos_tv.setTextColor(ContextCompat.getColor(mContext, R.color.outer_space));
                b_pos_tv.setTextColor(ContextCompat.getColor(mContext, R.color.outer_space));
                o_pos_tv.setTextColor(ContextCompat.getColor(mContext, R.color.outer_space));

                ab_pos_tv.setTextColor(ContextCompat.getColor(mContext, R.color.white));

                a_neg_tv.setTextColor(ContextCompat.getColor(mContext, R.color.outer_space));
                b_neg_tv.setTextColor(ContextCompat.getColor(mContext, R.color.outer_space));
                o_neg_tv.setTextColor(ContextCompat.getColor(mContext, R.color.outer_space));

                ab_neg_tv.setTextColor(ContextCompat.getColor(mContext, R.color.outer_space));
            } else if (bloodGroup.equals("A-")) {
                a_pos_tv.setBackgroundResource(R.drawable.bloodgroup_bg_selector_red);
                b_pos_tv.setBackgroundResource(R.drawable.bloodgroup_bg_selector_red);
                o_pos_tv.setBackgroundResource(R.drawable.bloodgroup_bg_selector_red);

                ab_pos_tv.setBackgroundResource(R.drawable.bloodgroup_bg_selector_red);

                // Negative groups use the blue drawable pair and positive groups use the red pair,
                // so the highlight for A- is bloodgroup_bg_blue, not bloodgroup_bg_red.
                a_neg_tv.setBackgroundResource(R.drawable.bloodgroup_bg_blue);
                b_neg_tv.setBackgroundResource(R.drawable.bloodgroup_bg_selector_blue);
                o_neg_tv.setBackgroundResource(R.drawable.bloodgroup_bg_selector_blue);

                ab_neg_tv.setBackgroundResource(R.drawable.bloodgroup_bg_selector_blue);

                a_pos_tv.setTextColor(ContextCompat.getColor(mContext, R.color.outer_space));
                b_pos_tv.setTextColor(ContextCompat.getColor(mContext, R.color.outer_space));
                o_pos_tv.setTextColor(ContextCompat.getColor(mContext, R.color.outer_space));

                ab_pos_tv.setTextColor(ContextCompat.getColor(mContext, R.color.outer_space));

                a_neg_tv.setTextColor(ContextCompat.getColor(mContext, R.color.white));
                b_neg_tv.setTextColor(ContextCompat.getColor(mContext, R.color.outer_space));
                o_neg_tv.setTextColor(ContextCompat.getColor(mContext, R.color.outer_space));

                ab_neg_tv.setTextColor(ContextCompat.getColor(mContext, R.color.outer_space));
            } else if (bloodGroup.equals("B-")) {
                a_pos_tv.setBackgroundResource(R.drawable.bloodgroup_bg_selector_red);
                b_pos_tv.setBackgroundResource(R.drawable.bloodgroup_bg_selector_red);
                o_pos_tv.setBackgroundResource(R.drawable.bloodgroup_bg_selector_red);

                ab_pos_tv.setBackgroundResource(R.drawable.bloodgroup_bg_selector_red);

                a_neg_tv.setBackgroundResource(R.drawable.bloodgroup_bg_selector_blue);
                b_neg_tv.setBackgroundResource(R.drawable.bloodgroup_bg_blue);
                o_neg_tv.setBackgroundResource(R.drawable.bloodgroup_bg_selector_blue);

                ab_neg_tv.setBackgroundResource(R.drawable.bloodgroup_bg_selector_blue);

                a_pos_tv.setTextColor(ContextCompat.getColor(mContext, R.color.outer_space));
                b_pos_tv.setTextColor(ContextCompat.getColor(mContext, R.color.outer_space));
                o_pos_tv.setTextColor(ContextCompat.getColor(mContext, R.color.outer_space));

                ab_pos_tv.setTextColor(ContextCompat.getColor(mContext, R.color.outer_space));

                a_neg_tv.setTextColor(ContextCompat.getColor(mContext, R.color.outer_space));
                b_neg_tv.setTextColor(ContextCompat.getColor(mContext, R.color.white));
                o_neg_tv.setTextColor(ContextCompat.getColor(mContext, R.color.outer_space));

                ab_neg_tv.setTextColor(ContextCompat.getColor(mContext, R.color.outer_space));
            } else if (bloodGroup.equals("O-")) {
                a_pos_tv.setBackgroundResource(R.drawable.bloodgroup_bg_selector_red);
                b_pos_tv.setBackgroundResource(R.drawable.bloodgroup_bg_selector_red);
                o_pos_tv.setBackgroundResource(R.drawable.bloodgroup_bg_selector_red);

                ab_pos_tv.setBackgroundResource(R.drawable.bloodgroup_bg_selector_red);

                a_neg_tv.setBackgroundResource(R.drawable.bloodgroup_bg_selector_blue);
                b_neg_tv.setBackgroundResource(R.drawable.bloodgroup_bg_selector_blue);
                o_neg_tv.setBackgroundResource(R.drawable.bloodgroup_bg_blue);

                ab_neg_tv.setBackgroundResource(R.drawable.bloodgroup_bg_selector_blue);

                a_pos_tv.setTextColor(ContextCompat.getColor(mContext, R.color.outer_space));
                b_pos_tv.setTextColor(ContextCompat.getColor(mContext, R.color.outer_space));
                o_pos_tv.setTextColor(ContextCompat.getColor(mContext, R.color.outer_space));

                ab_pos_tv.setTextColor(ContextCompat.getColor(mContext, R.color.outer_space));

                a_neg_tv.setTextColor(ContextCompat.getColor(mContext, R.color.outer_space));
                b_neg_tv.setTextColor(ContextCompat.getColor(mContext, R.color.outer_space));
                o_neg_tv.setTextColor(ContextCompat.getColor(mContext, R.color.white));

                ab_neg_tv.setTextColor(ContextCompat.getColor(mContext, R.color.outer_space));
            } else if (bloodGroup.equals("AB-")) {
                a_pos_tv.setBackgroundResource(R.drawable.bloodgroup_bg_selector_red);
                b_pos_tv.setBackgroundResource(R.drawable.bloodgroup_bg_selector_red);
                o_pos_tv.setBackgroundResource(R.drawable.bloodgroup_bg_selector_red);

                ab_pos_tv.setBackgroundResource(R.drawable.bloodgroup_bg_selector_red);

                a_neg_tv.setBackgroundResource(R.drawable.bloodgroup_bg_selector_blue);
                b_neg_tv.setBackgroundResource(R.drawable.bloodgroup_bg_selector_blue);
                o_neg_tv.setBackgroundResource(R.drawable.bloodgroup_bg_selector_blue);

                ab_neg_tv.setBackgroundResource(R.drawable.bloodgroup_bg_blue);

                a_pos_tv.setTextColor(ContextCompat.getColor(mContext, R.color.outer_space));
                b_pos_tv.setTextColor(ContextCompat.getColor(mContext, R.color.outer_space));
                o_pos_tv.setTextColor(ContextCompat.getColor(mContext, R.color.outer_space));

                ab_pos_tv.setTextColor(ContextCompat.getColor(mContext, R.color.outer_space));

                a_neg_tv.setTextColor(ContextCompat.getColor(mContext, R.color.outer_space));
                b_neg_tv.setTextColor(ContextCompat.getColor(mContext, R.color.outer_space));
                o_neg_tv.setTextColor(ContextCompat.getColor(mContext, R.color.outer_space));

                ab_neg_tv.setTextColor(ContextCompat.getColor(mContext, R.color.white));
            }
        }
    }
    private void updatePatientBloodGroup(final String bloodGroup) {

        // The event is logged before the online check, so a tap made while offline is counted too.
        BaseLogAnalyticsEvents.createCustomEvent(mContext,"DASHBOARD_BLOODGROUP_CLICKED");

        if (AppUtil.isOnline(mContext)) {
            Map<String, String> params = new HashMap<>();

            // patientId is sent as the decimal string of the currently selected patient id.
            params.put("patientId", String.valueOf(AppUtil.getCurrentSelectedPatientId(mContext)));
            params.put("bloodGroup", bloodGroup);

            // bloodGroup is sent in params and also handed to patientBloodGroupSave. The tiles are
            // not re-highlighted here, and when offline only the toast is shown and no request is
            // queued.
            mRequestQueue.add(patientBloodGroupSave(params, bloodGroup));
        } else {
            AppUtil.showToast(mContext, mContext.getString(R.string.network_error));
        }
    }

    private void openBoschActivity() {
        // With no Bluetooth hardware nothing else is tried, and the permission, enable and service
        // steps are all skipped.
        if (!Utils.isBluetoothAvailable()) {
            showAlertDialog(getString(R.string.bluetooth_unavailable), getString(R.string.bluetooth_unavailable_message), false);
            return;
        }

        // Runtime permissions are checked only from API 23 (M). Below that, this block is skipped
        // and the checks below decide on their own. While mSnackbar is on screen, the permission
        // request is not repeated.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Utils.arePermissionsGranted(mContext)) {
            if (mSnackbar == null || !mSnackbar.isShown()) {
                requestRequiredPermissions();
            }
        }
        // None of the later steps return early. Each one re-tests the permissions when it runs, so
        // the Bluetooth prompt and the location prompt can both be raised in one call, and
        // leadToActivity runs only when all three conditions hold at that moment.
        if (Utils.arePermissionsGranted(mContext) && !Utils.isBleEnabled()) {
            askToEnableBluetooth();
        }
        if (Utils.arePermissionsGranted(mContext) && !Utils.isLocationEnabled(mContext)) {
            askToEnableLocation();
        }
        if (Utils.arePermissionsGranted(mContext) && Utils.isLocationEnabled(mContext) && Utils.isBleEnabled()) {

            if (CommonUtils.getSP(mContext).getBoolean("IS_BOSCH_RUNNING", false)){

                // The service is touched only when the IS_BOSCH_RUNNING preference is true; a
                // missing key counts as false. The activity is still opened either way.
                if (!ConnectionService.isRunning()) {
                    ConnectionService.startService(mContext);
                }
                // Restart the service when the SDK has not been initialized
                if (!SdkContext.isInitialized()) {
                    ConnectionService.stopService();
                    ConnectionService.startService(mContext);
                }
            }
            leadToActivity();
        }
    }

    private void NearBy(String currentLocation) {

        // Only ACCESS_FINE_LOCATION is checked; holding only coarse location still leads to the
        // permission request.
        if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {

            if (AppUtil.isOnline(mContext)) {
                mRequestQueue.add(getCurrentAmbulanceRequest(currentLocation));
            } else {
                AppUtil.showToast(mContext, mContext.getString(R.string.network_error));
            }
        } else {
            // 131 is the request code that comes back in the permission result callback, so any
            // handler for it must use the same value. On this path no request is queued and
            // currentLocation is not kept.
            ActivityCompat.requestPermissions(mContext,
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                    131);
        }
    }

}
