/*
 * Shows how a patient's emergency was notified, in three rows: the emergency provider or ambulance
 * number, the first responders, and the emergency contacts with caregivers. onCreateView reads the
 * patient's emergency record from the local database and fills the rows. When online it lists SMS
 * recipients; when offline it shows a disclaimer. onResume starts a Handler loop that sends the
 * emergency token to a search service at once and then every 30 seconds. Each parsed response
 * rewrites the responder and driver rows and rebinds their call buttons. onPause ends the loop and
 * cancels pending searches. When "isTestEmergency" is true, call buttons only show a drill toast.
 */
package com.torbedex.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.torbedex.VO.EmergencyContactsVO;
import com.torbedex.VO.EmergencySearchResponseVO;
import com.torbedex.VO.EmergencyVO;
import com.torbedex.VO.OrgBranchVO;
import com.torbedex.activity.R;
import com.torbedex.databases.DatabaseHandler;
import com.torbedex.databases.DatabaseHandlerAssetHelper;
import com.torbedex.utils.AppUtil;
import com.torbedex.utils.AppVolley;
import com.torbedex.utils.Log;
import com.torbedex.webservices.WebServiceUrls;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class NotifiedFragment extends BaseFragment {

    // Members

    private ImageView ivCall1, ivCall2, ivCall3;
    /**
     * A TextView, not an image. It shows the provider number in place of ivHospital when no
     * emergency provider id is stored.
     */
    private TextView image_ambulance;
    private ImageView ivHospital;
    private TextView tvName1, tvName2, tvName3, tvNotified1, tvNotified2, tvNotified3, tvDriverStatus;
    /**
     * Loaded in onCreateView and read by onResume, the polling runnable and the call handlers. Its
     * token is the search text sent to the server.
     */
    EmergencyVO mEmergencyVO;
    /**
     * Assigned in onResume and in each poll. onPause uses it to cancel requests tagged with this
     * fragment, which relies on onResume having run first.
     */
    RequestQueue mRequestQueue;
    /**
     * A disclaimer shown only when offline, in place of the three notified texts.
     */
    LinearLayout ll_desclimr;
    private DatabaseHandler mDatabaseHandler;
    /**
     * Defaults to the app's currently selected patient, but the "patientId" argument replaces it
     * when given.
     */
    private long patientId;
    /**
     * The fragment arguments. The row 1 and row 2 call handlers treat a null bundle as a real
     * emergency and place the call.
     */
    private Bundle mBundle;

    // Constructor
    public NotifiedFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {

        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_notified, container, false);

        // Sets a thread policy that permits everything on the calling thread, so the local
        // database reads in this method pass StrictMode checks.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
        mDatabaseHandler = DatabaseHandler.dbInit(getActivity());

        tvName1 = (TextView) view.findViewById(R.id.text_name);
        tvNotified1 = (TextView) view.findViewById(R.id.text_notified);
        ivCall1 = (ImageView) view.findViewById(R.id.image_call);
        tvName2 = (TextView) view.findViewById(R.id.text_name2);
        tvNotified2 = (TextView) view.findViewById(R.id.text_notified2);
        image_ambulance = (TextView) view.findViewById(R.id.image_ambulance);
        ivCall2 = (ImageView) view.findViewById(R.id.image_call2);
        ivHospital = (ImageView) view.findViewById(R.id.image_icon);

        tvName3 = (TextView) view.findViewById(R.id.text_name3);
        tvNotified3 = (TextView) view.findViewById(R.id.text_notified3);
        ivCall3 = (ImageView) view.findViewById(R.id.image_call3);

        ll_desclimr = (LinearLayout) view.findViewById(R.id.ll_desclimr);
        tvDriverStatus = (TextView) view.findViewById(R.id.tv_driver_status);

        patientId = AppUtil.getCurrentSelectedPatientId(getActivity());
        mBundle = getArguments();
        if (mBundle != null) {
            // In a drill, all three notified texts start with the drill message. Later, an online
            // contact list or a poll response can overwrite rows 3, 2 and 1.
            if (mBundle.getBoolean("isTestEmergency")) {
                tvNotified1.setText(getString(R.string.drill_not_notified));
                tvNotified2.setText(getString(R.string.drill_not_notified));
                tvNotified3.setText(getString(R.string.drill_not_notified));
            }
            // The string must be a decimal number, or Long.parseLong throws NumberFormatException.
            // The override happens before the emergency record is read, so the record belongs to
            // this patient.
            if (mBundle.getString("patientId") != null) {
                patientId = Long.parseLong(mBundle.getString("patientId"));
                Log.e("PATIENT_ID", "PATIENT_ID - " + mBundle.getString("patientId"));

            }

        }
        // The contacts row has no call action: outside a drill a tap does nothing, and in a drill
        // it shows the drill toast.
        ivCall3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mBundle != null) {
                    if (mBundle.getBoolean("isTestEmergency")) {
                        if (mBundle.getBoolean("isTestEmergency")) {
                            AppUtil.showToast(getActivity(), getString(R.string.drill_can_not_makea_call));
                        }
                    }
                }
            }
        });

        mDatabaseHandler = DatabaseHandler.dbInit(getActivity());
        String ec_names = "";
        Log.e("patientId @@@", "" + patientId);
        // The result must not be null, because the provider id is read from it below and its token
        // is read in onResume.
        mEmergencyVO = mDatabaseHandler.getEmergencyDetails(patientId);
        Log.e("mEmergencyVO", AppUtil.convertToJsonString(mEmergencyVO));

        // When online, the disclaimer is hidden and the three status texts are shown. When offline
        // it is the reverse, and no SMS list is built.
        if (AppUtil.isOnline(getActivity())) {
            ll_desclimr.setVisibility(View.GONE);
            tvNotified1.setVisibility(View.VISIBLE);
            tvNotified2.setVisibility(View.VISIBLE);
            tvNotified3.setVisibility(View.VISIBLE);


            try {
                // The two lists are fetched with different type strings. Any exception in this
                // block is printed, and row 3 keeps its earlier text.
                ArrayList<EmergencyContactsVO> ecList = mDatabaseHandler.getEmergencyContacts(patientId, "Emergency Contact");
                ArrayList<EmergencyContactsVO> careTeamList = mDatabaseHandler.getEmergencyContacts(patientId, "Care Giver");
                Log.e("ecList", "" + ecList.size());
                Log.e("careTeamList", "" + careTeamList.size());
                // Caregivers are added only when at least one emergency contact exists. For
                // example, contact X Y and caregiver Z W give "\nSMS sent to - X Y\nSMS sent to -
                // Z W\n", because each caregiver pass puts a newline before the whole text.
                if (ecList.size() > 0) {
                    for (int i = 0; i < ecList.size(); i++) {
                        ec_names = ec_names + "SMS sent to - " + ecList.get(i).getFirstName() + " " + ecList.get(i).getLastName() + "\n";
                    }
                    if (careTeamList.size() > 0) {
                        for (int i = 0; i < careTeamList.size(); i++) {
                            ec_names = "\n" + ec_names + "SMS sent to - " + careTeamList.get(i).getFirstName() + " " + careTeamList.get(i).getLastName() + "\n";
                        }
                    }
                    Log.e("ec_names", ec_names);
                    tvNotified3.setText(ec_names);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {
            ll_desclimr.setVisibility(View.VISIBLE);
            tvNotified1.setVisibility(View.GONE);
            tvNotified2.setVisibility(View.GONE);
            tvNotified3.setVisibility(View.GONE);

        }
        // A non-zero provider id means a hospital: its branch is read from the asset database and
        // its display name is shown with the hospital icon. With id 0, the ambulance view replaces
        // the icon.
        if (mEmergencyVO.getEmergencyProviderId() != 0) {

            DatabaseHandlerAssetHelper databaseHandlerAssetHelper = DatabaseHandlerAssetHelper.dbInit(getActivity());

            OrgBranchVO orgBranchVO = databaseHandlerAssetHelper.getPreferredOrgBranch(mEmergencyVO.getEmergencyProviderId());
            tvName1.setText(orgBranchVO.getDisplayName());
            ivHospital.setImageResource(R.drawable.emergency_hospital);
            image_ambulance.setVisibility(View.GONE);
            ivHospital.setVisibility(View.VISIBLE);
            // Outside a drill, or with no arguments, a tap dials the stored provider number; in a
            // drill it only shows a toast. A driver response can later replace this listener.
            ivCall1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.e("ph no - ", "@@ - " + mEmergencyVO.getEmergencyProviderPhoneNumber());
                    if (mBundle != null) {
                        if (!mBundle.getBoolean("isTestEmergency")) {
                            AppUtil.callNew(getActivity(), mEmergencyVO.getEmergencyProviderPhoneNumber());
                        } else {
                            AppUtil.showToast(getActivity(), getString(R.string.drill_can_not_makea_call));
                        }
                    } else {
                        AppUtil.callNew(getActivity(), mEmergencyVO.getEmergencyProviderPhoneNumber());
                    }
                }
            });
        } else {
            ivHospital.setVisibility(View.GONE);
            image_ambulance.setVisibility(View.VISIBLE);

            // TextUtils.isEmpty covers both null and "", and in either case both views show "108".
            tvName1.setText(!TextUtils.isEmpty(mEmergencyVO.getEmergencyProviderPhoneNumber()) ? mEmergencyVO.getEmergencyProviderPhoneNumber() : "108");
            image_ambulance.setText(!TextUtils.isEmpty(mEmergencyVO.getEmergencyProviderPhoneNumber()) ? mEmergencyVO.getEmergencyProviderPhoneNumber() : "108");

            Log.e("ph no - ", "@@ - " + mEmergencyVO.getEmergencyProviderPhoneNumber());
            // Follows the same call rule as the hospital branch.
            ivCall1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.e("ph no - ", "@@ - " + mEmergencyVO.getEmergencyProviderPhoneNumber());
                    if (mBundle != null) {
                        if (!mBundle.getBoolean("isTestEmergency")) {
                            AppUtil.callNew(getActivity(), mEmergencyVO.getEmergencyProviderPhoneNumber());
                        } else {
                            AppUtil.showToast(getActivity(), getString(R.string.drill_can_not_makea_call));
                        }
                    } else {
                        AppUtil.callNew(getActivity(), mEmergencyVO.getEmergencyProviderPhoneNumber());
                    }
                }
            });
        }

        // Default titles. The row 2 title is replaced by the responder's name once a response says
        // one is assigned.
        tvName2.setText(getString(R.string.first_responders));
        tvName3.setText(getString(R.string.text_emergency_contacts_caregivers));

        // Return the layout
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Posting with zero delay runs timerRunnable on the Handler's next loop pass, and it then
        // reschedules itself. The search below is sent in addition, straight away, when a token
        // exists and the device is online.
        timerHandler.postDelayed(timerRunnable, 0);
        mRequestQueue = AppVolley.getRequestQueue();
        if (!TextUtils.isEmpty(mEmergencyVO.getEmergencyToken())) {
            if (AppUtil.isOnline(getActivity())) {
                mRequestQueue.add(getEmergencyInfoSearch(mEmergencyVO.getEmergencyToken()));
            } else {
                AppUtil.showToast(getActivity(), getActivity().getString(R.string.network_error));
            }
        }
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    @Override
    public void onPause() {
        super.onPause();
        // Removing the callbacks ends the self-rescheduling loop; without it, polling would
        // continue after the fragment is paused. A search still on the way is dropped too, as its
        // answer may come after the fragment is detached; onResume searches again.
        if (timerHandler != null) {
            timerHandler.removeCallbacks(timerRunnable);
        }
        mRequestQueue.cancelAll(this);
    }

    /**
     * Created with the no-argument constructor, so it is bound to the Looper of the thread that
     * constructs the fragment, and timerRunnable runs there.
     */
    Handler timerHandler = new Handler();

    // Polls the emergency status every 30 seconds
    Runnable timerRunnable = new Runnable() {

        @Override
        public void run() {
            // Each run sends one search when mEmergencyVO exists and the device is online, and
            // shows a network toast when offline. It always reschedules itself, and only
            // removeCallbacks in onPause stops it.
            if (mEmergencyVO != null) {
                Log.e("EMERGENCY_JSON_VO", "" + mEmergencyVO.toString());
                Log.e("getEmergencyToken", "" + mEmergencyVO.getEmergencyToken());
                mRequestQueue = AppVolley.getRequestQueue();
                if (AppUtil.isOnline(getActivity())) {
                    mRequestQueue.add(getEmergencyInfoSearch(mEmergencyVO.getEmergencyToken()));
                } else {
                    AppUtil.showToast(getActivity(), getActivity().getString(R.string.network_error));
                }
            }
            // 30000 ms is 30 s, counted from the end of this run rather than from when the
            // previous response arrives.
            timerHandler.postDelayed(this, 30000);
        }
    };

    /*--------------------------------------------------------------------------------------------------
               ##########       Volley Interface       ##########
    ----------------------------------------------------------------------------------------------------*/


    private StringRequest getEmergencyInfoSearch(final String searchText) {
        // Builds a POST to the emergency search endpoint whose only form field is searchText, the
        // emergency token. A success updates rows 1 and 2. A failure is ignored, so the next poll
        // acts as the retry.
        String url = "https://www.app-server.example/" + WebServiceUrls.emergencyInfoSearch;
        Log.d("getEmergencyInfoSearch>>", url);

        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                Log.e("NotifiedFragment", "getEmergencyInfoSearch>>response" + response);

                Gson gson = new Gson();
                // Gson returns null for an empty body, which the check below skips. Otherwise the
                // JSON fields fill an EmergencySearchResponseVO.
                final EmergencySearchResponseVO emergencyInfoVO = gson.fromJson(response, new TypeToken<EmergencySearchResponseVO>() {
                }.getType());

                if (emergencyInfoVO != null) {

                    // Row 2 changes only once a first responder is assigned. The name replaces the
                    // title, and statuses 4, 5 and 6 each pick a message; any other status leaves
                    // the previous text.
                    if (emergencyInfoVO.isFirstResponderAssigned()) {
                        tvName2.setText(emergencyInfoVO.getFirstResponderName());

                        if (emergencyInfoVO.getFirstResponderStatus() == 4) {
                            tvNotified2.setText(getString(R.string.text_on_tha_way));
                        } else if (emergencyInfoVO.getFirstResponderStatus() == 5) {
                            tvNotified2.setText(getString(R.string.arrived_at_location));
                        } else if (emergencyInfoVO.getFirstResponderStatus() == 6) {
                            tvNotified2.setText(getString(R.string.addressed_the_issue));
                        }

                        // This listener is bound only after a responder is assigned, and it is
                        // rebound on every response, so it uses the latest phone number. Outside a
                        // drill, an empty number gives a toast instead of a call.
                        ivCall2.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (mBundle != null) {
                                    if (!mBundle.getBoolean("isTestEmergency")) {
                                        if (!TextUtils.isEmpty(emergencyInfoVO.getFirstResponderPhoneNo()))
                                            AppUtil.callNew(getActivity(), emergencyInfoVO.getFirstResponderPhoneNo());
                                        else
                                            AppUtil.showToast(getActivity(), getString(R.string.toast_msg_no_phone_number));
                                    } else {
                                        AppUtil.showToast(getActivity(), getString(R.string.drill_can_not_makea_call));
                                    }
                                } else {
                                    if (!TextUtils.isEmpty(emergencyInfoVO.getFirstResponderPhoneNo()))
                                        AppUtil.callNew(getActivity(), emergencyInfoVO.getFirstResponderPhoneNo());
                                    else
                                        AppUtil.showToast(getActivity(), getString(R.string.toast_msg_no_phone_number));
                                }
                            }
                        });
                    }

                    // The driver status is mapped the same way and written to row 1.
                    // tvDriverStatus is made visible even for other statuses, in which case it
                    // keeps its earlier text.
                    if (emergencyInfoVO.isDriverAssigned()) {

                        tvDriverStatus.setVisibility(View.VISIBLE);

                        if (emergencyInfoVO.getDriverStatus() == 4) {
                            tvNotified1.setText(getString(R.string.ambulance_on_the_way));
                            tvDriverStatus.setText(getString(R.string.text_driver) + " " + emergencyInfoVO.getDriverName());
                        } else if (emergencyInfoVO.getDriverStatus() == 5) {
                            tvNotified1.setText(getString(R.string.picked_up_by));
                            tvDriverStatus.setText(getString(R.string.text_driver) + " " + emergencyInfoVO.getDriverName());
                        } else if (emergencyInfoVO.getDriverStatus() == 6) {
                            tvNotified1.setText(getString(R.string.dropped_at_hospital));
                            tvDriverStatus.setText(getString(R.string.text_driver) + " " + emergencyInfoVO.getDriverName());
                        }


                        // Once a driver is assigned, row 1 dials the driver instead of the
                        // emergency provider; in a drill it only shows a toast, as the other
                        // buttons do.
                        ivCall1.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (mBundle != null && mBundle.getBoolean("isTestEmergency"))
                                    AppUtil.showToast(getActivity(), getString(R.string.drill_can_not_makea_call));
                                else if (!TextUtils.isEmpty(emergencyInfoVO.getDriverPhoneNo()))
                                    AppUtil.callNew(getActivity(), emergencyInfoVO.getDriverPhoneNo());
                                else
                                    AppUtil.showToast(getActivity(), getString(R.string.toast_msg_no_phone_number));
                            }
                        });
                    }
                }
            }
        }, new Response.ErrorListener() {
            // Errors, including a timeout after the retry, are dropped with no change to the
            // screen; the next poll sends a new search.
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Volley form-encodes this map into the POST body as searchText followed by the
                // token.
                final Map<String, String> params = new HashMap<>();
                params.put("searchText", searchText);

                Log.d("NotifiedFragment", "REQUEST DATA=" + params.toString());

                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Starts from Volley's base headers and passes them to AppUtil, which returns the
                // map that is sent.
                return AppUtil.addHeadersForApp(getActivity(), super.getHeaders());
            }
        };

        // The first attempt waits 20000 ms, and there is one retry with multiplier 1.0. Volley
        // grows the retry timeout by 20000 × 1.0 to 40000 ms, so one search can take about 60 s,
        // longer than the 30 s poll gap, and searches may overlap.
        request.setRetryPolicy(new DefaultRetryPolicy(20000, 1, 1.0f));
        // The tag lets cancelAll(this) in onPause find and drop this request, and Volley does not
        // deliver responses for cancelled requests.
        request.setTag(this);
        return request;
    }

}
