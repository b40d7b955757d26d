package com.torbedex.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.ResultReceiver;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.com.g1health.utils.BaseLogAnalyticsEvents;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.torbedex.VO.CovidAssessmentVO;
import com.torbedex.VO.CovidAssessmentVOLocal;
import com.torbedex.VO.FMOPTIONS;
import com.torbedex.VO.HealthRecordVO;
import com.torbedex.VO.PatientUserVO;
import com.torbedex.VO.VitalsVO;
import com.torbedex.VO.VitalsVOList;
import com.torbedex.adapters.MembersAdapter;
import com.torbedex.adapters.MembersOptionsAdapter;
import com.torbedex.dashboard.adapters.PopularFeaturesAdapter;
import com.torbedex.dashboard.adapters.StayHealthAdapter;
import com.torbedex.databases.DatabaseHandler;
import com.torbedex.fragments.LocationFragment;
import com.torbedex.utils.AppUtil;
import com.torbedex.utils.CircleTransform;
import com.torbedex.utils.CommonUtils;
import com.meldera.CovidSelfCheck;
import com.squareup.picasso.Picasso;
import com.zenrazo.activitys.DoctorsListActivity;
import com.torleza.activities.TorlezaProductsListActivity;

import java.io.File;
import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

@SuppressLint ("ValidFragment")
public class DashBoardFragment extends LocationFragment implements View.OnClickListener, OnMapReadyCallback, StayHealthAdapter.OnItemTileClickListener, PopularFeaturesAdapter.OnItemTileClickListener {
    // This static token is shared by saveDestHospRecord so the stored JSON always uses the
    // CovidAssessmentVOLocal type.
    private static Type entityType = new TypeToken<CovidAssessmentVOLocal>() {
    }.getType();
    private PopularFeaturesAdapter PopularFeaturesAdapter;
    private Activity mContext;
    private String TAG = "DashBoardFragment";
    private DatabaseHandler mDatabaseHandler;
    private RequestQueue mRequestQueue;
    private ImageView iv_profile_image;
    private long speciailtyId = 0;
    private double doctorsFee = 0;
    ListView members_list;
    private long patientId = 0;

    private void setProfileImage(PatientUserVO patientUserVO) {
        // A null patient leaves whatever image is already shown.
        if (patientUserVO != null) {
            boolean isImageExist = AppUtil.checkIfFileExists(mContext, patientUserVO.getPicName());
            com.torbedex.utils.Log.d(TAG, "File Exists ???" + isImageExist);
            if (!isImageExist) {
                // The picture is downloaded only when a positive picId exists and the device is
                // online. Otherwise the default image is shown.
                if (patientUserVO.getPicId() > 0 && AppUtil.isOnline(mContext)) {
                    final String PROFILE_IMAGE_URL = "webservices/getPatientAttachment?id=" + patientUserVO.getPicId() + "&patientId=" + patientUserVO.getPatientId() + "&moduleType=1";
                    com.torbedex.utils.Log.d(TAG, "PROFILE_IMAGE_URL=" + PROFILE_IMAGE_URL);
                    AppUtil.downloadImage(mContext, PROFILE_IMAGE_URL, iv_profile_image, patientUserVO.getPicName());
                } else {
                    Picasso.with(mContext).load(R.drawable.default_profile).transform(new CircleTransform()).into(iv_profile_image);
                }
            } else {
                // The resource path and picName are joined with no separator added, so the
                // resource string has to provide it.
                String filePath = Environment.getExternalStorageDirectory().getPath() + getString(R.string.profileImagePath);
                File imageFile = new File(filePath + patientUserVO.getPicName());
                String fileExists = "Image::::File Path ???" + imageFile;
                Picasso.with(mContext).load(imageFile).placeholder(R.drawable.default_profile).transform(new CircleTransform()).into(iv_profile_image);
            }
        }
    }

    private StringRequest getVitalsSchema(final int steps) {
        StringRequest stringRequest;
        String url = "https://www.api-host.example/patientWebservices/getVitals?" + "patientId=" + AppUtil.getCurrentSelectedPatientId(getActivity());
        com.torbedex.utils.Log.d(TAG, "getVitals url = " + url);
        stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                com.torbedex.utils.Log.d(TAG, "getVitals response = " + response);
                ArrayList<VitalsVOList> vitalsVOListFromDB = new ArrayList<VitalsVOList>();
                // An empty or null body is ignored, so neither the database nor the server is
                // updated.
                if (response == null || response.length() == 0) {

                } else {
                    try {

                        VitalsVO vitalsVO = new Gson().fromJson(response, new TypeToken<VitalsVO>() {
                        }.getType());

                        // Only a response code of 0 goes on to the database writes and the
                        // follow-up post. Any other code is dropped without notice.
                        if (vitalsVO.getCode() == 0) {
                            List<VitalsVOList> vitalsVOList = vitalsVO.getVitalsVOList();
                            if (vitalsVOList != null && vitalsVOList.size() > 0) {
                                for (VitalsVOList vitalsVO1 : vitalsVOList) {
                                    if (vitalsVOList.size() > 0) {
                                        mDatabaseHandler.updateVitalParam(vitalsVO1, AppUtil.getCurrentSelectedPatientId(getActivity()));
                                    }
                                }
                                //do post call

                                LinkedHashMap<String, String> restingvitaldata = new LinkedHashMap<>();

                                for (VitalsVOList vitalsVO1 : vitalsVOList) {
                                    restingvitaldata.put(vitalsVO1.getAttributekey(), vitalsVO1.getAttributeValue());
                                    // The key was already put from the server value just above, so
                                    // this put replaces it. LinkedHashMap keeps the key in its
                                    // original position. A steps value of -1 or lower leaves the
                                    // server's stepCount as it is.
                                    if (vitalsVO1.getAttributekey().equalsIgnoreCase("stepCount") && steps > -1) {
                                        restingvitaldata.put(vitalsVO1.getAttributekey(), String.valueOf(steps));

                                    }
                                }

                                HealthRecordVO healthRecordVO = new HealthRecordVO();
                                healthRecordVO.setStartDate(Calendar.getInstance().getTime());
                                healthRecordVO.setHealthRecord(restingvitaldata);
                                healthRecordVO.setRole(16);
                                healthRecordVO.setPatientId(AppUtil.getCurrentSelectedPatientId(getActivity()));
                                healthRecordVO.setRecordType("FitnessVitals");
                                healthRecordVO.setId(0L);

                                String healthRecordJson = getHealthRecordJson(healthRecordVO);
                                Map<String, String> params = new HashMap<String, String>();
                                params.put("record", healthRecordJson);
                                params.put("patientId", String.valueOf(AppUtil.getCurrentSelectedPatientId(getActivity())));
                                // The addRecord post is queued only after every vital in the list
                                // has been written to the database for the selected patient.
                                mRequestQueue.add(updateVitals(params));
                            }
                        }
                    } catch (Exception e) {
                        // Any parse or processing failure ends here. Nothing is posted in that
                        // case, and any database writes already done stay in place.
                        e.printStackTrace();
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {

                return AppUtil.addHeadersForApp(mContext, super.getHeaders());
            }
        };
        // A 30 s timeout with a backoff multiplier of 1.0 keeps every retry at the same timeout
        // instead of growing it.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, 1.0f));

        return stringRequest;
    }

    private String getHealthRecordJson(HealthRecordVO healthRecordVO) {
        Gson gson = new Gson();
        GsonBuilder gsonBuilder = new GsonBuilder();
        // Dates are serialized as day name, month name, day, time, zone offset and year. The
        // receiving side has to parse this exact pattern.
        gsonBuilder.setDateFormat("EEE MMM d HH:mm:ss Z yyyy");
        gson = gsonBuilder.create();
        Type type = new TypeToken<HealthRecordVO>() {
        }.getType();
        String healthRecordStr = gson.toJson(healthRecordVO, type);
        return healthRecordStr;
    }

    private StringRequest updateVitals(final Map<String, String> params) {
        String URL = "https://www.api-host.example/webservices/" + "addRecord";
        StringRequest stringRequest;
        com.torbedex.utils.Log.d(TAG, "addUpdateHealthRecord url = " + URL);
        stringRequest = new StringRequest(Request.Method.POST, URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                com.torbedex.utils.Log.d(TAG, "addUpdateHealthRecord response = " + response);
                if (response != null) {
                    if (response.length() != 0) {

                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                com.torbedex.utils.Log.d(TAG, "addUpdateHealthRecord error message =" + error.getMessage());
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // This logs every form field, including the full health record JSON.
                Log.e(TAG, "addUpdateHealthRecord REQUEST DATA" + String.valueOf(params.entrySet()));
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {

                return AppUtil.addHeadersForApp(mContext, super.getHeaders());
            }
        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, 1.0f));
        return stringRequest;
    }

    class AddressResultReceiver extends ResultReceiver {

        @SuppressLint ("RestrictedApi")
        public AddressResultReceiver(Handler handler) {
            super(handler);
        }

        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {

        }
    }

    private StringRequest getAssessmentDetails() {
        PatientUserVO loggedPatientVO = AppUtil.getLoggedPatientVO(mContext);
        long userProfileId = 0;
        // If no logged-in patient is available, the request still goes out with userProfileId 0.
        try {
            userProfileId = loggedPatientVO.getUserProfileId();
        } catch (Exception e) {
            e.printStackTrace();
        }
        String GET_ASSESSMENT_DETAILS = "https://www.api-host.example/v1.0/getAssessmentDetails?" + "sendMembersList=true&userProfileId=" + userProfileId;

        com.torbedex.utils.Log.d(TAG, "getAssessmentDetails url : " + GET_ASSESSMENT_DETAILS);
        StringRequest stringRequest = new StringRequest(Request.Method.GET, GET_ASSESSMENT_DETAILS, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                ArrayList<CovidAssessmentVO> covidAssessmentVOS = new ArrayList<>();
                com.torbedex.utils.Log.d(TAG, "getAssessmentDetails response : " + response);
                if (response != null) {
                    Type entityType = new TypeToken<CovidAssessmentVOLocal>() {
                    }.getType();
                    CovidAssessmentVOLocal covidAssessmentVOLocal = (CovidAssessmentVOLocal) new Gson().fromJson(response, entityType);
                    // This is saved before the null check below. A null parse result is stored as
                    // the JSON text "null".
                    saveDestHospRecord(covidAssessmentVOLocal);
                    if (covidAssessmentVOLocal != null && covidAssessmentVOLocal.getAssesmentDetailsVOList() != null && covidAssessmentVOLocal.getAssesmentDetailsVOList().size() > 0) {
                        com.torbedex.utils.Log.d(TAG, "getAssessmentDetails size : " + covidAssessmentVOLocal.getAssesmentDetailsVOList().size());

                        covidAssessmentVOS.addAll(covidAssessmentVOLocal.getAssesmentDetailsVOList());

                    }
                }
                com.torbedex.utils.Log.d(TAG, "covidAssessmentVOS size - " + covidAssessmentVOS.size());

                // The member list is rebuilt from the database on each successful response. When
                // the request fails, the list keeps its previous adapter.
                ArrayList<PatientUserVO> patientUserVOS = mDatabaseHandler.getUserListByRole("Owner");
                MembersAdapter membersAdapter = new MembersAdapter(mContext, patientUserVOS, covidAssessmentVOS);


                members_list.setAdapter(membersAdapter);

                // This must run after setAdapter, because the height helper returns early when
                // there is no adapter.
                setListViewHeightBasedOnChildren(members_list);
                members_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        com.torbedex.utils.Log.d(TAG, "getFirstName size - " + patientUserVOS.get(position).getFirstName());
                        com.torbedex.utils.Log.d(TAG, "getPatientId size - " + patientUserVOS.get(position).getPatientId());
                        // The member row is resolved by position in patientUserVOS, which is the
                        // same list given to the adapter, so positions line up.
                        showOptionsDialog(patientUserVOS.get(position).getPatientId(), checkCovidStatusNew(covidAssessmentVOS, patientUserVOS.get(position).getPatientId()));

                    }
                });

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                com.torbedex.utils.Log.d(TAG, "ERROR MESSAGE=" + error.getMessage());


            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return AppUtil.addHeadersForApp(mContext, super.getHeaders());
            }
        };
        // This uses the same fixed-timeout retry as the vitals calls, but with a 20 s timeout.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(20000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, 1.0f));
        return stringRequest;
    }

    public void saveDestHospRecord(CovidAssessmentVOLocal covidAssessmentVOLocal) {
        String response = new Gson().toJson(covidAssessmentVOLocal, entityType);
        CommonUtils.getSP(mContext).edit().putString("CovidAssessmentVOLocal", response).apply();
    }

    // Returns -1 when no assessment matches the patient. If several match, the last one in the
    // list wins.
    private int checkCovidStatusNew(ArrayList<CovidAssessmentVO> covidAssessmentVOS, long patientId1) {
        int status = -1;
        for (int i = 0; i < covidAssessmentVOS.size(); i++) {
            if (covidAssessmentVOS.get(i).getPatientId() == patientId1) {
                status = covidAssessmentVOS.get(i).getStatus();
            }
        }
        return status;
    }

    private void showOptionsDialog(final long patientIdIntrl, final int status) {
        // The member is stored in the field because goToNextScreen reads patientId rather than
        // taking a parameter.
        patientId = patientIdIntrl;
        final Dialog dialogpopup = new Dialog(getActivity(), android.R.style.Theme_DeviceDefault_Dialog_MinWidth);
        dialogpopup.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogpopup.setContentView(R.layout.dialog_options);
        ListView listView = dialogpopup.findViewById(R.id.listoptions);
        dialogpopup.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        final ArrayList<FMOPTIONS> units = new ArrayList<>();


        // The status picks the menu. Each FMOPTIONS id selects a case in the click switch below,
        // so ids and cases must stay in step. Status -1 or any unknown value offers only the self
        // check.
        if (status == 0) {
            units.add(new FMOPTIONS(getString(R.string.update_covid_checker), 0));
            units.add(new FMOPTIONS(getString(R.string.track_vitals), 3));

        } else if (status == 1) {
            units.add(new FMOPTIONS(getString(R.string.update_covid_checker), 0));

            units.add(new FMOPTIONS(getString(R.string.book_tele_consult), 2));
            units.add(new FMOPTIONS(getString(R.string.track_vitals), 3));

        } else if (status == 2) {
            units.add(new FMOPTIONS(getString(R.string.update_covid_checker), 0));
            units.add(new FMOPTIONS(getString(R.string.book_lab_test), 1));
            units.add(new FMOPTIONS(getString(R.string.book_tele_consult), 2));
            units.add(new FMOPTIONS(getString(R.string.track_vitals), 3));
        } else {
            // no assessment found for this member
            units.add(new FMOPTIONS(getString(R.string.covid_self_check), 0));
        }
        MembersOptionsAdapter membersOptionsAdapter = new MembersOptionsAdapter(mContext, units);

        listView.setAdapter(membersOptionsAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Bundle bundle = new Bundle();
                bundle.putString("patient_id", String.valueOf(patientIdIntrl));
                bundle.putString("option", String.valueOf(units.get(position).getName()));
                bundle.putString("status", String.valueOf(status));
                BaseLogAnalyticsEvents.createCustomEventWithParams("COVID_FAMILYMEMBER_SELECTED", bundle);


                // Id 4 is handled here but is never added to the options by the status branches
                // above.
                switch (units.get(position).getId()) {

                    case 0:
                        if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                            if (AppUtil.isOnline(mContext)) {
                                mContext.startActivity(new Intent(mContext, CovidSelfCheck.class).putExtra("patientId", patientIdIntrl));
                            } else {
                                AppUtil.showToast(mContext, getString(R.string.network_error));
                            }

                        } else {
                            // Without location permission, the user is only asked for it. The self
                            // check does not open, and the dialog still closes below. Request code
                            // 131 is also used for the storage request in goToNextScreen.
                            ActivityCompat.requestPermissions(mContext, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 131);
                        }

                        break;

                    case 1:
                        BaseLogAnalyticsEvents.createCustomEvent(mContext, "DASHBOARD_DIAGNOSTICS_CLICKED");
                        AppUtil.setFromFCMValue(mContext, false);
                        mContext.startActivity(new Intent(mContext, TorlezaProductsListActivity.class).putExtra("patientId", patientIdIntrl));

                        break;

                    case 2:
                        patientId = patientIdIntrl;
                        // The first specialty in the list is always used. This assumes the list is
                        // not empty.
                        speciailtyId = AppUtil.getSpecList(mContext).get(0).getKey();
                        goToNextScreen();
                        break;
                    case 3:
                        AppUtil.setFromFCMValue(mContext, false);
                        mContext.startActivity(new Intent(getActivity(), VitalsNewActivity.class).putExtra("patientId", patientIdIntrl));

                        break;
                    case 4:
                        BaseLogAnalyticsEvents.createCustomEvent(mContext, "COVID_SELFIE_TRACK_CLICKEDED");
                        mContext.startActivity(new Intent(mContext, TakeSelfieActivity.class)
                                .putExtra("patientId", patientIdIntrl));
                        break;
                }
                // The dialog closes after every option, including the permission-request paths.
                dialogpopup.dismiss();
            }
        });

        dialogpopup.show();
    }

    public static void setListViewHeightBasedOnChildren(ListView listView) {
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null) {
            // pre-condition
            return;
        }

        int totalHeight = 0;
        View listItem = null;
        // The list's current width is wrapped in an UNSPECIFIED spec, so rows are measured without
        // a width limit. If the list has not been laid out yet, that width is 0.
        int desiredWidth = View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.UNSPECIFIED);
        for (int i = 0; i < listAdapter.getCount(); i++) {
            // The previous row view is passed back as the convertView, so the adapter may reuse
            // one view for every position. That works because only the measured height is read
            // from it before the next call.
            listItem = listAdapter.getView(i, listItem, listView);
            // Layout params are set only on the first row. Later rows rely on the adapter handing
            // back that same view, or on params it sets itself.
            if (i == 0)
                listItem.setLayoutParams(new ViewGroup.LayoutParams(desiredWidth, ViewGroup.LayoutParams.WRAP_CONTENT));

            listItem.measure(desiredWidth, View.MeasureSpec.UNSPECIFIED);
            totalHeight += listItem.getMeasuredHeight();
        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // Total height is the sum of the item heights, plus one divider between each pair of rows,
        // plus a fixed 30 px. For example, three rows of 100 px with a 2 px divider give 300 + 2 *
        // 2 + 30 = 334. With no rows this works out to 30 minus one divider height.
        params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1)) + 30;
        listView.setLayoutParams(params);
        listView.requestLayout();
    }



    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 111) {
            if (resultCode == Activity.RESULT_OK) {
                try {
                    // Only a successful result for request 111 reaches this point. A preparedness
                    // score below 100 opens the improvement dialog.
                    if (AppUtil.getEmergencyPreparednessStatus(getActivity()) < 100) {

                        Intent prepareInad = new Intent(getActivity(), ImproveScorePreparednessDialog.class);
                        startActivity(prepareInad);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

    }

    private void goToNextScreen() {
        if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(mContext, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {


            // A patientId of 0 means no member has been chosen.
            if (patientId == 0) {
                AppUtil.showToast(mContext, getString(R.string.msg_select_the_member));
                return;
            }

            // A speciailtyId of 0 means no specialty has been chosen.
            if (speciailtyId == 0) {
                AppUtil.showToast(mContext, getString(R.string.msg_please_select_speciality));
                return;
            }
            BaseLogAnalyticsEvents.createCustomEvent(mContext, "TELE_CONSULTATION_TYPE_" + AppUtil.getSpecList(mContext).get(0));
            Intent intent = new Intent(mContext, DoctorsListActivity.class);
            intent.putExtra("SPECIALITY", (Serializable) AppUtil.getSpecList(mContext).get(0));
            intent.putExtra("patientId", patientId);
            // The fee is stored as String.valueOf of a double, for example "0.0", not as an
            // integer string.
            CommonUtils.getSP(mContext).edit().putString("doctorFee", String.valueOf(doctorsFee)).apply();
            startActivity(intent);
        } else {
            // Without both storage permissions, this requests them and returns. The doctor list
            // does not open on this tap.
            ActivityCompat.requestPermissions(mContext, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, 131);
        }
    }

}
