package com.torbedex.activity;

import android.animation.IntEvaluator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.location.Location;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.com.g1health.Emergency.EmergencyActivity;
import com.com.g1health.fragments.AmbulanceBookingInfoActivity;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.GroundOverlay;
import com.google.android.gms.maps.model.GroundOverlayOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.torbedex.VO.HealthRecordVO;
import com.torbedex.VO.InsuranceVO;
import com.torbedex.VO.UserInfoVO;
import com.torbedex.community.activity.fragments.CommunityFragment;
import com.torbedex.dashboard.adapters.PopularFeaturesAdapter;
import com.torbedex.dashboard.adapters.StayHealthAdapter;
import com.torbedex.databases.DatabaseHandler;
import com.torbedex.fragments.LocationFragment;
import com.torbedex.insurance.ProfileInsuranceActivity;
import com.torbedex.notifications.NotificationFragment;
import com.torbedex.service.IntentServiceFetchAddress;
import com.torbedex.utils.AppUtil;
import com.torbedex.utils.CommonUtils;
import com.torbedex.utils.Log;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

@SuppressLint("ValidFragment")
public class DashBoardFragment extends LocationFragment implements View.OnClickListener, OnMapReadyCallback, StayHealthAdapter.OnItemTileClickListener, PopularFeaturesAdapter.OnItemTileClickListener {
    private String TAG = DashBoardFragment.class.getSimpleName();
    private Activity mContext;
    private AddressResultReceiver mResultReceiver;
    private PopularFeaturesAdapter PopularFeaturesAdapter;
    private GoogleMap googleMap;
    private LatLng mapCenterLatLng;
    private Dialog progressDialog = null;
    private TextView tv_loc_name, tv_ec_status,tv_ehd_status,tv_bg_status,tv_ins_status,tvBadgeInsurance,tv_ep_status,tv_improve_score,tv_score_preparedness;;
    private DatabaseHandler mDatabaseHandler;

    private ImageView icon1_image, icon2_image, icon3_image, icon4_image, icon5_image;
    private Button icon1_contact, icon2_bloodgroup, icon3_emhr, icon4_empro, icon5_ins;
    private ProgressBar progressEmergencyPreparedness;
    private LinearLayout ll_prepare_layout;

    /**
     * Builds the request but does not queue it, yet the progress dialog is shown right away. The
     * caller must add the result to a request queue, or the dialog stays up. An empty response
     * means there is no current ambulance request. A non-empty one is passed on unparsed as the
     * emergencyInfoJson extra.
     */
    private StringRequest getCurrentAmbulanceRequest(String from) {
        Log.d("Webservice:getCurrentAmbulanceRequest:url ", "https://www.service.example/ambulanceDetails/getCurrentAmbulanceRequest");
        if (progressDialog == null) {
            progressDialog = CommonUtils.showProgressDialog(mContext);
        } else {
            progressDialog.show();
        }
        StringRequest stringRequest = new StringRequest(  "https://www.service.example/ambulanceDetails/getCurrentAmbulanceRequest",

                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d(TAG, "Webservice:getCurrentAmbulanceRequest:response" + response);

                        // Setting the field to null after dismissing makes the next call create a
                        // fresh dialog rather than reshow this one.
                        if (!mContext.isFinishing() && progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                            progressDialog = null;
                        }
                        if (TextUtils.isEmpty(response)) {
                            if (from.equals("nearBy")) {
                                Intent mIntent = new Intent(mContext, NearbyOrgsActivity.class);
                                mIntent.putExtra("from", from);
                                mContext.startActivity(mIntent);
                            } else {
                                //If pre defined ambulance is not ther then go to here
                                if (CommonUtils.getSP(mContext).getString("ambulance_new_phone", "0").equals("0")) {
                                    Intent mIntent = new Intent(mContext, NearbyOrgsActivity.class);
                                    mIntent.putExtra("from", from);
                                    mContext.startActivity(mIntent);
                                } else {
                                    startAmbulanceNewFlow();
                                }

                            }
                        } else {
                            try {
                                if (CommonUtils.getSP(mContext).getString("ambulance_new_phone", "0").equals("0")) {
                                    Intent mIntent = new Intent(mContext, AmbulanceBookingInfoActivity.class);
                                    mIntent.putExtra("emergencyInfoJson", response);
                                    startActivity(mIntent);
                                } else {
                                    Intent mIntent = new Intent(mContext, AmbulanceNewFlowConfirmActivity.class);
                                    mIntent.putExtra("emergencyInfoJson", response);
                                    startActivity(mIntent);

                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                try {
                    if (!mContext.isFinishing() && progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                        progressDialog = null;
                    }
                } catch (NullPointerException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // A network error takes the same route as an empty response. A failed lookup
                // therefore sends the user to book a new ambulance instead of showing an existing
                // booking.
                if (from.equals("nearBy")) {
                    Intent mIntent = new Intent(mContext, NearbyOrgsActivity.class);
                    mIntent.putExtra("from", from);
                    mContext.startActivity(mIntent);
                } else {

                    if (CommonUtils.getSP(mContext).getString("ambulance_new_phone", "0").equals("0")) {
                        Intent mIntent = new Intent(mContext, NearbyOrgsActivity.class);
                        mIntent.putExtra("from", from);
                        mContext.startActivity(mIntent);
                    } else {
                        startAmbulanceNewFlow();
                    }
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Keeps Volley's default headers and adds the app's own headers on top.
                Map<String, String> headers = super.getHeaders();
                return AppUtil.addHeadersForApp(mContext, headers);
            }
        };

        // Volley's DefaultRetryPolicy grows the timeout by the backoff multiplier on each retry.
        // With the default multiplier of 1, the first attempt waits 40000 ms and the single retry
        // waits 80000 ms, so the callbacks can take about two minutes to fire.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(40000, 1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // The shared tag lets a caller cancel this request along with others carrying the same tag
        // through RequestQueue.cancelAll.
        stringRequest.setTag("cancelVolleyRequest");
        return stringRequest;
    }

    private void startAmbulanceNewFlow() {
        if (mContext != null) {
            Intent mIntent = new Intent(mContext, AmbulanceNewFlowStartActivity.class);
            mContext.startActivity(mIntent);
        }
    }

    private void loadInsuranceBuyFragment() {
        if (mContext != null) {
            mContext.startActivity(new Intent(mContext, ProfileInsuranceActivity.class));
        }
    }

    /**
     * Five tasks each add one point, so score runs from 0 to 5 and is shown as score * 20 percent.
     * For example, three tasks done gives "3 of 5" and 60. Any exception is swallowed, so views
     * set before the failure keep their new state and later ones are left as they were.
     */
    private void preparednessData() {

        try {

            long currentSelectedPatientId = AppUtil.getCurrentSelectedPatientId(mContext);
            UserInfoVO userInfoVO = mDatabaseHandler.getUserInfo(currentSelectedPatientId);
            ArrayList<InsuranceVO> insurances = mDatabaseHandler.getAllInsurances(currentSelectedPatientId);
            HealthRecordVO emergencyHealthRecordVO = mDatabaseHandler.getUserHealthRecord("EHR", currentSelectedPatientId);
            ArrayList<UserInfoVO> emergencyContacts = mDatabaseHandler.getEmergencyContacts(currentSelectedPatientId, "Emergency Contact");
            ArrayList<UserInfoVO> careGiverList = mDatabaseHandler.getEmergencyContacts(currentSelectedPatientId, "Care Giver");
            int score = 0;
            // When there is no health record, the record status text is left untouched and scores
            // nothing.
            if (emergencyHealthRecordVO.getHealthRecord() != null) {
                LinkedHashMap<String, String> emhrHealthRecord = emergencyHealthRecordVO.getHealthRecord();
                // the emergency health record counts as one task only when all three fields are filled
                int emhrCount = 0;
                if (emhrHealthRecord.get("Medicine_Allergies") != null && !emhrHealthRecord.get("Medicine_Allergies").isEmpty()) {
                    emhrCount = emhrCount + 1;
                }
                if (emhrHealthRecord.get("Allergies") != null && !emhrHealthRecord.get("Allergies").isEmpty()) {
                    emhrCount = emhrCount + 1;
                }
                if (emhrHealthRecord.get("Medical_Condition") != null && !emhrHealthRecord.get("Medical_Condition").isEmpty()) {
                    emhrCount = emhrCount + 1;
                }

                if (emhrCount == 3) {
                    score = score + 1;
                    tv_ehd_status.setText(getString(R.string.text_updated));
                    icon3_emhr.setVisibility(View.GONE);
                    icon3_image.setVisibility(View.VISIBLE);

                } else if (emhrCount == 0) {
                    tv_ehd_status.setText(getString(R.string.text_not_updated));
                } else {
                    tv_ehd_status.setText(getString(R.string.text_partly_updated));
                }
            }

            if (!TextUtils.isEmpty(userInfoVO.getBloodGroup())) {
                score = score + 1;
                tv_bg_status.setText(getString(R.string.text_updated));
                icon2_bloodgroup.setVisibility(View.GONE);
                icon2_image.setVisibility(View.VISIBLE);
            } else {
                tv_bg_status.setText(getString(R.string.text_not_updated));
            }
            if (insurances.size() > 0) {
                score = score + 1;
                tv_ins_status.setText(getString(R.string.text_updated));
                icon5_ins.setVisibility(View.GONE);
                icon5_image.setVisibility(View.VISIBLE);
                tvBadgeInsurance.setVisibility(View.GONE);
            } else {
                tvBadgeInsurance.setVisibility(View.VISIBLE);
                tv_ins_status.setText(getString(R.string.text_not_updated));
            }
            int totalUserCount = 0;
            ArrayList<String> items = new ArrayList<>();
            items.add("Family");
            items.add("Friend");
            for (int i = 0; i < items.size(); i++) {
                int userCount = mDatabaseHandler.getUserListByRelationship(items.get(i));
                totalUserCount += userCount;
            }

            // Family and Friend members are added together. For example, one of each reaches the
            // required 2.
            if (totalUserCount >= 2) {
                tv_ep_status.setText(getString(R.string.text_updated));
                score = score + 1;
                icon4_image.setVisibility(View.VISIBLE);
                icon4_empro.setVisibility(View.GONE);

            } else {
                tv_ep_status.setText("Add atleast 2 members");
                icon4_image.setVisibility(View.GONE);
                icon4_empro.setVisibility(View.VISIBLE);

            }

            // Four emergency contacts are needed for the point. With 1 contact the text reads "1
            // added, 3 pending", and with none it reads "4 pending". Only the four-or-more case
            // swaps the button for the done icon.
            if (emergencyContacts.size() > 0) {
                if (emergencyContacts.size() >= 4) {
                    score = score + 1;
                    tv_ec_status.setText(emergencyContacts.size() + " " + getString(R.string.text_added));
                    icon1_contact.setVisibility(View.GONE);
                    icon1_image.setVisibility(View.VISIBLE);
                } else {
                    tv_ec_status.setText((emergencyContacts.size() + " " + getString(R.string.text_added) + ", \n" + (4 - emergencyContacts.size()) + " " +
                            getString(R.string.pending)));
                }
            } else {
                tv_ec_status.setText(4 + " " + getString(R.string.pending));
            }
            tv_improve_score.setText(score + " of 5 " + getString(R.string.text_tasks));
            progressEmergencyPreparedness.setProgress(score * 20);



            tv_score_preparedness.setText(getString(R.string.title_preparedness1) + " " + (score * 20) + getResources().getString(R.string.title_preparedness2));

            // The whole preparedness section disappears only when all five tasks are complete.
            if (score == 5) {
                ll_prepare_layout.setVisibility(View.GONE);
            } else {
                ll_prepare_layout.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void loadEmergencyFlow() {
        // Clears any earlier IoT trigger flag and prunes the emergency table before the emergency
        // screen starts, so it does not begin with stale state.
        CommonUtils.getSP(mContext).edit().putBoolean("iotTriggered", false).apply();
        mDatabaseHandler.deleteUsersNotInEmergencyFromEmergencyTbl();

        mContext.startActivity(new Intent(mContext, EmergencyActivity.class));
    }

    private void loadCommunityFragment() {
        if (getActivity() != null) {
            Fragment fragment = new CommunityFragment();
            FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
            // The transaction is added to the back stack, so pressing back returns to this
            // dashboard.
            fragmentTransaction.replace(R.id.fragmentContainer, fragment);
            fragmentTransaction.addToBackStack(CommunityFragment.class.getSimpleName());
            fragmentTransaction.commit();
        }
    }
    private void notificationFragment() {
        if (getActivity() != null) {
            Fragment fragment = new NotificationFragment();
            FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
            fragmentTransaction.replace(R.id.fragmentContainer, fragment);
            fragmentTransaction.addToBackStack(NotificationFragment.class.getSimpleName());
            fragmentTransaction.commit();
        }
    }



    @Override
    public void OnReceivedLocation(Location location) {
        super.OnReceivedLocation(location);
        // A null location is ignored. The address lookup still runs when the map is not ready yet,
        // but the marker and rings need googleMap.
        if (location != null) {
            startIntentServiceFetchAddress(location);
            if (googleMap != null) {
                // Clearing first removes the earlier marker and rings, so each location fix draws
                // only one set.
                googleMap.clear();
                mapCenterLatLng = new LatLng(location.getLatitude(), location.getLongitude());
                updateUserLocation();
                googleMap.addMarker(new MarkerOptions().position(mapCenterLatLng).icon(BitmapDescriptorFactory.fromResource(R.drawable.current_location_pin)));
                googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(mapCenterLatLng, 16));
                // The three rings start 0, 1000 and 2000 ms apart and each pulse lasts 3000 ms. So
                // they run a third of a cycle out of step and form a continuous ripple.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The 500 passed here is the overlay width in metres. The animator then
                        // resizes it from 0 on its first frame.
                        GroundOverlay mgroundOverlay = googleMap.addGroundOverlay(new GroundOverlayOptions()
                                .position(mapCenterLatLng, 500)
                                .transparency(0.5f)
                                .image(BitmapDescriptorFactory.fromResource(R.drawable.ring_1)));
                        OverLay(mgroundOverlay);

                    }
                }, 0);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        GroundOverlay mgroundOverlay = googleMap.addGroundOverlay(new GroundOverlayOptions()
                                .position(mapCenterLatLng, 500)
                                .transparency(0.5f)
                                .image(BitmapDescriptorFactory.fromResource(R.drawable.ring_2)));
                        OverLay(mgroundOverlay);
                    }
                }, 1000);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        GroundOverlay mgroundOverlay = googleMap.addGroundOverlay(new GroundOverlayOptions()
                                .position(mapCenterLatLng, 500)
                                .transparency(0.5f)
                                .image(BitmapDescriptorFactory.fromResource(R.drawable.ring_3)));
                        OverLay(mgroundOverlay);
                    }
                }, 2000);
            }
        }
    }

    private void updateUserLocation() {
        // The coordinates are saved as decimal strings under covidLati and covidLongi whether or
        // not an address was found. A null address keeps the previous label.
        String locName = AppUtil.getAddressFromLatLang(mapCenterLatLng.latitude, mapCenterLatLng.longitude, mContext);
        CommonUtils.getSP(mContext).edit().putString("covidLati", mapCenterLatLng.latitude + "").putString("covidLongi", mapCenterLatLng.longitude + "").apply();
        if (locName != null) {
            tv_loc_name.setText(locName);
        }
    }

    /**
     * Grows the overlay's width from 0 to 500 metres every 3000 ms. 99999 repeats give 100000
     * cycles, about 83 hours. The animator is not kept anywhere, so nothing here can stop it once
     * started.
     */
    public void OverLay(final GroundOverlay overlay) {
        ValueAnimator vAnimator = ValueAnimator.ofInt(0, 500);
        vAnimator.setRepeatCount(99999);
        vAnimator.setDuration(3000);
        vAnimator.setEvaluator(new IntEvaluator());
        vAnimator.setInterpolator(new LinearInterpolator());
        vAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float fractionAnim = (float) animation.getAnimatedFraction();
                Integer value = (Integer) animation.getAnimatedValue();
                overlay.setDimensions(value);
            }
        });
        vAnimator.start();
    }


    protected void startIntentServiceFetchAddress(Location mCurrentLocation) {
        Intent intent = new Intent(mContext, IntentServiceFetchAddress.class);
        // The service must read the same keys, built as package_name + ".." + the suffix.
        intent.putExtra(getString(R.string.package_name) + ".." + "RECEIVER", mResultReceiver);
        intent.putExtra(getString(R.string.package_name) + ".." + "LOCATION_DATA_EXTRA", mCurrentLocation);
        mContext.startService(intent);
    }




}
