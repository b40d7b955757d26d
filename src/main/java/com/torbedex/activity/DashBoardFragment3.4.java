package com.torbedex.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentTransaction;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.bosch.phyd.sdk.SdkContext;
import com.bosch.service.ConnectionService;
import com.bosch.utils.Utils;
import com.com.g1health.Emergency.EmergencyActivity;
import com.com.g1health.fragments.AmbulanceBookingInfoActivity;
import com.google.android.material.snackbar.Snackbar;
import com.torbedex.VO.HealthRecordVO;
import com.torbedex.VO.InsuranceVO;
import com.torbedex.VO.UserInfoVO;
import com.torbedex.community.activity.fragments.CommunityFragment;
import com.torbedex.dashboard.adapters.PopularFeaturesAdapter3;
import com.torbedex.dashboard.adapters.StayHealthAdapter;
import com.torbedex.databases.DatabaseHandler;
import com.torbedex.fragments.LocationFragment;
import com.torbedex.insurance.ProfileInsuranceActivity;
import com.torbedex.notifications.NotificationFragment;
import com.torbedex.service.IntentServiceFetchAddress;
import com.torbedex.utils.AppUtil;
import com.torbedex.utils.CommonUtils;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

@SuppressLint("ValidFragment")
public class DashBoardFragment3 extends LocationFragment implements View.OnClickListener, StayHealthAdapter.OnItemTileClickListener, PopularFeaturesAdapter3.OnItemTileClickListener {

    private String TAG = "DashBoardFragment";

    private Activity mContext;
    private RequestQueue mRequestQueue;

    private ImageView icon1_image, icon2_image, icon3_image, icon4_image, icon5_image;
    private Button icon1_contact, icon2_bloodgroup, icon3_emhr, icon4_empro, icon5_ins;
    private TextView tv_ec_status, tv_ehd_status, tv_bg_status, tv_ep_status, tv_ins_status, tv_loc_name;
    private ProgressBar progressEmergencyPreparedness;
    private TextView tv_score_preparedness, tv_improve_score, tvBadgeInsurance;
    private LinearLayout ll_prepare_layout;

    private Dialog progressDialog = null;
    private DatabaseHandler mDatabaseHandler;


    private AddressResultReceiver mResultReceiver;

    private Snackbar mSnackbar;

    /**
     * Each check runs in sequence, and the activity opens only once permissions, Bluetooth and
     * location are all available; otherwise the user is prompted and must tap again.
     */
    private void openBoschActivity() {


        if (!Utils.isBluetoothAvailable()) 
        {
            showAlertDialog(getString(R.string.bluetooth_unavailable), getString(R.string.bluetooth_unavailable_message), false);
            return;
        }


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Utils.arePermissionsGranted(mContext)) 
        {

            // A visible snackbar means a permission prompt is already on screen, so another
            // request is not stacked on top of it.
            if (mSnackbar == null || !mSnackbar.isShown()) {
                requestRequiredPermissions();
            }
        }
        // Permissions are re-checked rather than assumed, because the request above is
        // asynchronous and has not been answered yet.
        if (Utils.arePermissionsGranted(mContext) && !Utils.isBleEnabled()) {
            askToEnableBluetooth();
        }

        if (Utils.arePermissionsGranted(mContext) && !Utils.isLocationEnabled(mContext)) {
            askToEnableLocation();
        }

        if (Utils.arePermissionsGranted(mContext) && Utils.isLocationEnabled(mContext) && Utils.isBleEnabled()) {

            // The connection service is managed only when the stored flag says it was running
            // before.
            boolean boschIsRunning = CommonUtils.getSP(mContext).getBoolean("IS_BOSCH_RUNNING", false);
            if (boschIsRunning) {
                if (!ConnectionService.isRunning()) {
                    ConnectionService.startService(mContext);
                }
                // A running service whose SDK is not initialized is restarted so that
                // initialization runs again.
                if (!SdkContext.isInitialized()) {
                    ConnectionService.stopService();
                    ConnectionService.startService(mContext);
                }
            }
            leadToActivity();
        }
    }


    /**
     * Without fine location permission this only asks for it; the ambulance request is not sent in
     * that call.
     */
    private void NearBy(String from) {
        if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {

            if (AppUtil.isOnline(mContext)) {
                mRequestQueue.add(getCurrentAmbulanceRequest(from));
            } else {
                AppUtil.showToast(mContext, mContext.getString(R.string.network_error));
            }

        } else {
            // The request code 131 identifies this permission request when the result comes back
            // to the activity.
            ActivityCompat.requestPermissions(mContext, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 131);
        }
    }

    private StringRequest getCurrentAmbulanceRequest(final String from) {
        String url = "https://www.ambulance-service.example/ambulanceDetails/getCurrentAmbulanceRequest";
        com.torbedex.utils.Log.d("Webservice:getCurrentAmbulanceRequest:url ", url);

        // One dialog is reused across calls; it is set to null after dismissal so the next call
        // builds a fresh one.
        if (progressDialog == null) {
            progressDialog = CommonUtils.showProgressDialog(mContext);
        } else {
            progressDialog.show();
        }

        StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                com.torbedex.utils.Log.d(TAG, "Webservice:getCurrentAmbulanceRequest:response" + response);
                // Dismiss the progress dialog
                if (!mContext.isFinishing() && progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
                // A non-empty body is treated as an existing ambulance request and opens its
                // details; an empty body falls through to the booking flows below.
                if (!TextUtils.isEmpty(response)) {
                    Intent i = null;
                    try {
                        // The preference defaults to "0", so an unset value selects the booking
                        // info screen rather than the new confirm flow.
                        boolean ambulance_new_phone = CommonUtils.getSP(mContext).getString("ambulance_new_phone", "0").equals("0");
                        if (ambulance_new_phone) {
                            i = new Intent(mContext, AmbulanceBookingInfoActivity.class);
                            i.putExtra("emergencyInfoJson", response);
                        } else {
                            i = new Intent(mContext, AmbulanceNewFlowConfirmActivity.class);
                            i.putExtra("emergencyInfoJson", response);
                        }

                        startActivity(i);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // "nearBy" always opens the nearby list; other sources choose between that
                    // list and the new ambulance flow using the same preference.
                    if (from.equals("nearBy")) {
                        Intent i1 = new Intent(mContext, NearbyOrgsActivity.class);
                        i1.putExtra("from",from);
                        mContext.startActivity(i1);
                    }else{
                        boolean ambulance_new_phone = CommonUtils.getSP(mContext).getString("ambulance_new_phone", "0").equals("0");
                        if (ambulance_new_phone) {
                            Intent i1 = new Intent(mContext, NearbyOrgsActivity.class);
                            i1.putExtra("from",from);
                            mContext.startActivity(i1);
                        } else {
                            startAmbulanceNewFlow();
                        }

                    }

                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                try {
                    // Dismiss the progress dialog
                    if (!mContext.isFinishing() && progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                        progressDialog = null;
                    }
                } catch (NullPointerException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // A failed request gets the same routing as an empty response, so the user still
                // reaches a booking screen.
                if (from.equals("nearBy")) {
                    Intent i1 = new Intent(mContext, NearbyOrgsActivity.class);
                    i1.putExtra("from",from);
                    mContext.startActivity(i1);
                }else{
                    boolean ambulance_new_phone = CommonUtils.getSP(mContext).getString("ambulance_new_phone", "0").equals("0");
                    if (ambulance_new_phone) {
                        Intent i1 = new Intent(mContext, NearbyOrgsActivity.class);
                        i1.putExtra("from",from);
                        mContext.startActivity(i1);
                    } else {
                        startAmbulanceNewFlow();
                    }

                }

            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError
            {
                // The app headers are merged into Volley's default headers instead of replacing
                // them.
                return AppUtil.addHeadersForApp( mContext,super.getHeaders());
            }
        };


        // Each attempt waits 40000 ms; with a backoff multiplier of 1.0 the timeout stays at 40 s
        // on retries instead of growing.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(40000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, 1.0f));
        // The tag lets pending requests be cancelled together through the queue.
        stringRequest.setTag("cancelVolleyRequest");
        return stringRequest;

    }

    private void startAmbulanceNewFlow() {

        if (mContext != null) {
            Intent in = new Intent(mContext, AmbulanceNewFlowStartActivity.class);
            mContext.startActivity(in);
        }
    }

    private void loadInsuranceBuyFragment() {

        if (mContext != null) {
            mContext.startActivity(new Intent(mContext, ProfileInsuranceActivity.class));
        }


    }

    // health score
    private void preparednessData() {

        try {
            long mCurrentUserId = AppUtil.getCurrentSelectedPatientId(mContext);

            UserInfoVO userInfoVO = mDatabaseHandler.getUserInfo(mCurrentUserId);
            ArrayList<InsuranceVO> insuranceVOArrayList = mDatabaseHandler.getAllInsurances(mCurrentUserId);
            HealthRecordVO emergencyHealthRecordVO = mDatabaseHandler.getUserHealthRecord("EHR", mCurrentUserId);
            ArrayList emergencyContactsList = mDatabaseHandler.getEmergencyContacts(mCurrentUserId, "Emergency Contact");
            mDatabaseHandler.getEmergencyContacts(mCurrentUserId, "Care Giver");

            int score = 0;
            int j = 0;

            // When the record map is null, the health record status and icons are left as they are
            // and no point is given.
            if (emergencyHealthRecordVO.getHealthRecord() != null) {
                LinkedHashMap<String, String> editMap = emergencyHealthRecordVO.getHealthRecord();
                if (editMap.get("Medicine_Allergies") != null && !editMap.get("Medicine_Allergies").isEmpty()) {
                    j++;
                    String ss = "EMHR EXISTS " + j;
                }


                if (editMap.get("Allergies") != null && !editMap.get("Allergies").isEmpty()) {
                    j++;
                    String ss = "EMHR EXISTS " + j;
                }

                if (editMap.get("Medical_Condition") != null && !editMap.get("Medical_Condition").isEmpty()) {
                    j++;
                    String ss = "EMHR EXISTS " + j;
                }


                //increase score if all the 3 tags for ehr are updated
                if (j == 3) {
                    score += 1;
                    tv_ehd_status.setText(getString(R.string.text_updated));
                    icon3_emhr.setVisibility(View.GONE);
                    icon3_image.setVisibility(View.VISIBLE);
                } else {
                    if (j == 0) {
                        tv_ehd_status.setText(getString(R.string.text_not_updated));
                    } else {
                        tv_ehd_status.setText(getString(R.string.text_partly_updated));
                    }

                }
            }

            //add score if blood group exists
            if (!TextUtils.isEmpty(userInfoVO.getBloodGroup())) {
                score += 1;
                tv_bg_status.setText(getString(R.string.text_updated));
                icon2_bloodgroup.setVisibility(View.GONE);
                icon2_image.setVisibility(View.VISIBLE);
            } else {
                tv_bg_status.setText(getString(R.string.text_not_updated));
            }

            //add score if any insurance added
            if (insuranceVOArrayList.size() > 0) {
                score += 1;
                tv_ins_status.setText(getString(R.string.text_updated));
                icon5_ins.setVisibility(View.GONE);
                icon5_image.setVisibility(View.VISIBLE);
                tvBadgeInsurance.setVisibility(View.GONE);

            } else {
                tvBadgeInsurance.setVisibility(View.VISIBLE);
                tv_ins_status.setText(getString(R.string.text_not_updated));
            }

            ArrayList<String> relationshipDetails = new ArrayList<>();
            relationshipDetails.add("Family");
            relationshipDetails.add("Friend");

            int k = 0;
            for (int i = 0; i < relationshipDetails.size(); i++) {
                // The count is summed over both relationships, so one family member and one friend
                // together reach the threshold of 2.
                int size = mDatabaseHandler.getUserListByRelationship(relationshipDetails.get(i));
                k += size;
            }

            //increase score if at least 2 family and friend members are added
            if (k >= 2) {
                tv_ep_status.setText(getString(R.string.text_updated));
                score += 1;
                icon4_image.setVisibility(View.VISIBLE);
                icon4_empro.setVisibility(View.GONE);
            } else {
                tv_ep_status.setText("Add atleast 2 members");
                icon4_image.setVisibility(View.GONE);
                icon4_empro.setVisibility(View.VISIBLE);
            }

            //increase score if 4 emergency contacts added
            if (emergencyContactsList.size() > 0) {
                // Four contacts are needed for the point; with 1 contact the text reads "1 added,
                // 3 pending".
                if (emergencyContactsList.size() >= 4) {
                    score += 1;
                    tv_ec_status.setText(emergencyContactsList.size() + " " + getString(R.string.text_added));
                    icon1_contact.setVisibility(View.GONE);
                    icon1_image.setVisibility(View.VISIBLE);
                } else {
                    int sum = 4 - emergencyContactsList.size();
                    tv_ec_status.setText(emergencyContactsList.size() + " " + getString(R.string.text_added) + ", \n" + sum + " " + getString(R.string.pending));
                }
            } else {
                int sum = 4;
                tv_ec_status.setText(sum + " " + getString(R.string.pending));
            }
            tv_improve_score.setText(score + " of 5 " + getString(R.string.text_tasks));
            // Each task is worth 20 percent, so 3 completed tasks show 60 on the bar and in the
            // title.
            progressEmergencyPreparedness.setProgress(score * 20);

            tv_score_preparedness.setText(getString(R.string.title_preparedness1) + " " + score * 20 + getResources().getString(R.string.title_preparedness2));

            // The improvement prompt stays visible until all five tasks are done.
            if (score != 5)
                ll_prepare_layout.setVisibility(View.VISIBLE);
            else
                ll_prepare_layout.setVisibility(View.GONE);

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private void loadEmergencyFlow() {

        // The flag is cleared before the emergency screen starts, so that screen does not see a
        // value from an earlier trigger.
        CommonUtils.getSP(mContext).edit().putBoolean("iotTriggered", false).apply();
        mDatabaseHandler.deleteUsersNotInEmergencyFromEmergencyTbl();
        mContext.startActivity(new Intent(mContext, EmergencyActivity.class));
    }

    /* Community Fragment for scores and badge clicked */
    private void loadCommunityFragment() {

        if (getActivity() != null) {
            CommunityFragment communityFragment = new CommunityFragment();
            FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
            // Replace whatever is in the fragment_container view with this fragment,
            transaction.replace(R.id.fragmentContainer, communityFragment);
            // Added to the back stack so Back returns to the dashboard instead of leaving the
            // activity.
            transaction.addToBackStack(CommunityFragment.class.getSimpleName());
            transaction.commit();
        }
    }

    private void notificationFragment() {
        if (getActivity() != null) {
            NotificationFragment notificationFragment = new NotificationFragment();
            FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
            // Replace whatever is in the fragment_container view with this fragment,
            transaction.replace(R.id.fragmentContainer, notificationFragment);
            // Added to the back stack so Back returns to the dashboard instead of leaving the
            // activity.
            transaction.addToBackStack(NotificationFragment.class.getSimpleName());
            transaction.commit();
        }
    }


    @Override
    public void OnReceivedLocation(Location location) {
        // The parent handler runs first; a null location is then ignored, so neither the address
        // lookup nor the stored coordinates change.
        super.OnReceivedLocation(location);
        if (location != null) {
            startIntentServiceFetchAddress(location);
            updateUserLocation(location);
        }
    }


    private void updateUserLocation(final Location location) {
        String address = AppUtil.getAddressFromLatLang(location.getLatitude(), location.getLongitude(), mContext);
        // Coordinates are stored as strings, e.g. "12.97", and are written even when no address
        // could be resolved; the label changes only for a non-null address.
        CommonUtils.getSP(mContext).edit()
                .putString("covidLati", "" + location.getLatitude())
                .putString("covidLongi", "" + location.getLongitude())
                .apply();

        if (address != null) {
            tv_loc_name.setText(address);
        }
    }



    protected void startIntentServiceFetchAddress(Location location) {

        Intent intent = new Intent(mContext, IntentServiceFetchAddress.class);
        // The extra keys are built from the package_name string, so whatever reads them has to
        // compose the same keys to get the receiver and location.
        intent.putExtra(getString(R.string.package_name) + "..RECEIVER", mResultReceiver);
        intent.putExtra(getString(R.string.package_name) + "..LOCATION_DATA_EXTRA", location);
        mContext.startService(intent);
    }
}
