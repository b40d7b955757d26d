/*
 * Shows, for one care receiver and one of the last seven days, which scheduled medication doses
 * were taken and which were missed. onCreate binds the views, builds a seven-entry date list
 * (today first) and loads the patient list from the local database; getRequiredData then builds
 * two picker dialogs and sets the default or intent-supplied selection. The dialog adapters write
 * the shared fields selPatientId, selDate and selDateId. Picking a patient refreshes the header
 * through setProfile, and picking either a patient or a date queues a request built by
 * getAllPillReminders. Its response merges scheduled doses with taken ones and hands the merged
 * list to MyRecyclerViewAdapter.
 */
package com.torbedex.careteam;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.torbedex.VO.PatientUserVO;
import com.torbedex.VO.UserInfoVO;
import com.torbedex.activity.BaseActivity;
import com.torbedex.activity.DataModel;
import com.torbedex.activity.R;
import com.torbedex.databases.DatabaseHandler;
import com.torbedex.utils.AppUtil;
import com.torbedex.utils.AppVolley;
import com.torbedex.utils.CircleTransform;
import com.torbedex.utils.Log;
import com.velvarex.vos.MedicationVO;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CareGiverInfoActivity extends BaseActivity {
    /**
     * Log tag used by the Log.d calls in the activity and in both dialog adapters.
     */
    String TAG = "CareGiverInfoFragment";
    LinearLayout switchLayout;
    private RequestQueue mRequestQueue;

    TextView medStatusTitle;

    TextView noDataText;

    TextView selectedPatient;

    TextView selectedDate;

    LinearLayout dateLayout;

    TextView tv_switchUn;

    TextView tv_switch_uAge;

    ImageView iv_profile_image;
    RecyclerView rv_medicineview;
    /**
     * Filled in onCreate with seven DataModel entries: id 1 for today, up to id 7 for six days
     * back. The date dialog adapter holds this same list.
     */
    ArrayList<DataModel> datesList = new ArrayList<>();
    MyRecyclerViewAdapter adapter;
    DatabaseHandler mDatabaseHandler;
    /**
     * Patients read from the database for the "Care Giver" role. Index 0 is the default selection,
     * and an empty list leaves the screen in its no-data state.
     */
    ArrayList<PatientUserVO> patientUserVOS;
    ListView lv_cgs, lv_dates;
    TextView switchUserName;
    /**
     * Id of the patient whose log is shown. It stays 0 until getRequiredData, the intent extras or
     * a patient row click sets it, and every request reads it.
     */
    long selPatientId;
    /**
     * Chosen date in dd/MM/yyyy form, sent unchanged as the date parameter of the medication log
     * request.
     */
    String selDate;
    /**
     * Id of the chosen DataModel entry (1 to 7), or the patient_selDateId extra, which defaults to
     * 1.
     */
    int selDateId;
    ImageView comment_back;
    /**
     * Both dialogs are built once in getRequiredData and shown again on each tap. A row click
     * cancels its dialog.
     */
    Dialog dialog_caregivers, dialog_dates;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.care_giver_info_layout);
        // The navigation icon closes the activity outright, while the separate comment_back image
        // goes through onBackPressed.
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.back_grey);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        setSupportActionBar(toolbar);
        switchLayout = (LinearLayout) findViewById(R.id.switchlayout);
        medStatusTitle = (TextView) findViewById(R.id.tv_status_title);
        dateLayout = (LinearLayout) findViewById(R.id.datelayout);
        noDataText = (TextView) findViewById(R.id.tv_nodata);
        iv_profile_image = (ImageView) findViewById(R.id.iv_profile_image);
        comment_back = (ImageView) toolbar.findViewById(R.id.comment_back);
        rv_medicineview = (RecyclerView) findViewById(R.id.rv_medicineview);
        selectedPatient = (TextView) findViewById(R.id.switchuser);
        selectedDate = (TextView) findViewById(R.id.seldate);
        tv_switchUn = (TextView) findViewById(R.id.tv_uname);
        tv_switch_uAge = (TextView) findViewById(R.id.tv_uage);
        switchUserName = (TextView) toolbar.findViewById(R.id.switch_user_name);


        // Looks up the name stored for the current patient id kept by AppUtil. A null name leaves
        // the toolbar title empty instead of showing the text "null".
        if (AppUtil.getCurrentSelectedPatientName(CareGiverInfoActivity.this, AppUtil.getCurrentSelectedPatientId(CareGiverInfoActivity.this)) != null) {
            switchUserName.setText("" + AppUtil.getCurrentSelectedPatientName(CareGiverInfoActivity.this, AppUtil.getCurrentSelectedPatientId(CareGiverInfoActivity.this)));
        } else {
            switchUserName.setText("");
        }

        // The queue must be set before getRequiredData runs, because that method may enqueue a
        // request right away.
        mRequestQueue = AppVolley.getRequestQueue();
        comment_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });


        /**
         * Calculating the dates of the last 7 days.
         */

        Calendar calendar = Calendar.getInstance();
        // Each add of -1 moves the same calendar back one more day, so Date1 is yesterday and
        // Date6 is six days ago. Calendar.DATE arithmetic rolls across month and year ends: on day
        // 3 of a month, Date3 falls on the last day of the previous month.
        Date currentDate = calendar.getTime();
        calendar.add(Calendar.DATE, -1);
        Date Date1 = calendar.getTime();
        calendar.add(Calendar.DATE, -1);
        Date Date2 = calendar.getTime();
        calendar.add(Calendar.DATE, -1);
        Date Date3 = calendar.getTime();
        calendar.add(Calendar.DATE, -1);
        Date Date4 = calendar.getTime();
        calendar.add(Calendar.DATE, -1);
        Date Date5 = calendar.getTime();
        calendar.add(Calendar.DATE, -1);
        Date Date6 = calendar.getTime();
        // Locale.ENGLISH keeps the digits ASCII whatever the device language is. This matters
        // because the same strings are sent to the server as query values.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH);
        String date = simpleDateFormat.format(currentDate);
        String date1 = simpleDateFormat.format(Date1);
        String date2 = simpleDateFormat.format(Date2);
        String date3 = simpleDateFormat.format(Date3);
        String date4 = simpleDateFormat.format(Date4);
        String date5 = simpleDateFormat.format(Date5);
        String date6 = simpleDateFormat.format(Date6);

        // The list order is today first, so index 0 is today (id 1) and index 1 is yesterday (id
        // 2).
        datesList.add(new DataModel(date, 1));
        datesList.add(new DataModel(date1, 2));
        datesList.add(new DataModel(date2, 3));
        datesList.add(new DataModel(date3, 4));
        datesList.add(new DataModel(date4, 5));
        datesList.add(new DataModel(date5, 6));
        datesList.add(new DataModel(date6, 7));


        // The patient list must be loaded before getRequiredData, which reads its size and its
        // first element.
        mDatabaseHandler = DatabaseHandler.dbInit(getApplicationContext());
        patientUserVOS = mDatabaseHandler.getUserListByRoleWithSelf("Care Giver");
        getRequiredData();
    }

    @SuppressLint("LongLogTag")
    private void getRequiredData() {
        //caregivers
        dialog_caregivers = new Dialog(CareGiverInfoActivity.this);
        LayoutInflater layoutInflaterAndroid = getLayoutInflater();
        View content = layoutInflaterAndroid.inflate(R.layout.dialog_main, null);

        lv_cgs = (ListView) content.findViewById(R.id.custom_list);
        TextView memAddBtn = (TextView) content.findViewById(R.id.member_add);
        TextView tv_header = (TextView) content.findViewById(R.id.mem);
        tv_header.setVisibility(View.VISIBLE);
        memAddBtn.setVisibility(View.GONE);
        tv_header.setText(getResources().getString(R.string.care_receivers_list));

        // requestWindowFeature has to come before setContentView. Android rejects a window feature
        // request once content has been added.
        dialog_caregivers.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog_caregivers.setContentView(content);

        switchLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog_caregivers.show();
            }
        });

        //Dates
        dialog_dates = new Dialog(CareGiverInfoActivity.this);
        LayoutInflater layoutInflaterAndroid1 = getLayoutInflater();
        View content1 = layoutInflaterAndroid1.inflate(R.layout.dialog_main, null);

        lv_dates = (ListView) content1.findViewById(R.id.custom_list);
        TextView memAddBtn1 = (TextView) content1.findViewById(R.id.member_add);
        TextView tv_header1 = (TextView) content1.findViewById(R.id.mem);
        tv_header1.setVisibility(View.VISIBLE);
        memAddBtn1.setVisibility(View.GONE);
        tv_header1.setText(getResources().getString(R.string.select_date));

        dialog_dates.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog_dates.setContentView(content1);

        dateLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog_dates.show();

            }
        });

        // The default date is index 1, one day back, not today. For example, selDateId becomes 2
        // and selDate becomes yesterday's dd/MM/yyyy string. datesList always holds seven entries
        // at this point.
        if (datesList.size() > 0) {
            selectedDate.setText("" + datesList.get(1).getName());
            selDateId = datesList.get(1).getId();
            selDate = datesList.get(1).getName();
            CustomDateListAdapterDialog adapter = new CustomDateListAdapterDialog(this, datesList);
            lv_dates.setAdapter(adapter);
        }

        String selDateLabel = selDateId + ":::" + selectedDate.getText().toString();
        Log.e("CG_Count::", patientUserVOS.size() + "");
        // With at least one patient, the first one's header is shown and the picker list is
        // populated.
        if (patientUserVOS.size() > 0) {
            noDataText.setVisibility(View.GONE);
            medStatusTitle.setVisibility(View.VISIBLE);
            // The first patient in the list is the default. Only the profile header is filled
            // here. The medication request goes out below, for the intent extras or these
            // defaults, or after a pick in one of the dialogs.
            selPatientId = patientUserVOS.get(0).getPatientId();
            String userName = selPatientId + ":::" + selectedPatient.getText().toString();
            setProfile(selPatientId);
            CustomListAdapterDialog adapter = new CustomListAdapterDialog(this, patientUserVOS);
            lv_cgs.setAdapter(adapter);


        } else {
            // With no patients, selPatientId stays 0, so the else-if branch below sends no
            // request.
            noDataText.setVisibility(View.VISIBLE);
            medStatusTitle.setVisibility(View.GONE);
        }

        if (getIntent() != null) {
            String count = ":::" + patientUserVOS.size();
            // Extras override the defaults only when patient_selDate is present and
            // patient_selPatientId is positive; patient_selDateId falls back to 1. For example,
            // extras of date D and patient 42 load the header for 42 and request D for 42. Without
            // those extras, the request uses the defaults set above, provided a patient was found.
            if (getIntent().getStringExtra("patient_selDate") != null && getIntent().getLongExtra("patient_selPatientId", 0) > 0) {
                String date = ":::" + getIntent().getStringExtra("patient_selDate");
                selDate = getIntent().getStringExtra("patient_selDate");
                selDateId = getIntent().getIntExtra("patient_selDateId", 1);
                selPatientId = getIntent().getLongExtra("patient_selPatientId", 0);
                selectedDate.setText("" + selDate);
                String selDateLog = "selDate:::" + selDate;
                String selDateIdLog = "selDateId:::" + selDateId;
                String selPatientIdLog = "selPatientId:::" + selPatientId;
                setProfile(selPatientId);
                mRequestQueue.add(getAllPillReminders(selDate, selPatientId));
            } else if (selPatientId > 0 && !selDate.isEmpty())
                mRequestQueue.add(getAllPillReminders(selDate, selPatientId));
        }

    }

    /**
     * Fills the header from the local database: full name, then "gender, age, blood group", then
     * the profile image. Any exception on the way is caught and printed, so the header can keep
     * older or partly updated text.
     */
    private void setProfile(long selPatientId) {
        try {
            UserInfoVO patientInfoVO = DatabaseHandler.dbInit(CareGiverInfoActivity.this).getUserInfo(selPatientId);
            String userName = selPatientId + ":::" + selectedPatient.getText().toString();
            tv_switchUn.setText(patientInfoVO.getFirstName() + " " + patientInfoVO.getLastName());
            // Gender value 2 maps to the female string, and every other value maps to male. The
            // age comes from AppUtil.convertToAge on the stored date of birth.
            tv_switch_uAge.setText((patientInfoVO.getGender() == 2 ? getString(R.string.female) : getString(R.string.male)) + ", " + AppUtil.convertToAge(patientInfoVO.getDateOfBirth(), CareGiverInfoActivity.this) + ", "
                    + patientInfoVO.getBloodGroup());
            // The image details come from a second lookup, getProfile, not from the UserInfoVO
            // read above.
            PatientUserVO patientUserVO = mDatabaseHandler.getProfile(selPatientId);
            setUpdatedProfileImage(patientUserVO);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Shows the stored profile image, downloads it when missing, or falls back to the default image.
     */
    private void setUpdatedProfileImage(PatientUserVO patientUserVO) {

        // A null record changes nothing, so the image view keeps whatever it last showed.
        if (patientUserVO != null) {
            File timeline_images = null;
            boolean isExists = AppUtil.checkIfFileExists(getApplicationContext(), patientUserVO.getPicName());
            Log.d(TAG, "File Exists ???setUpdatedProfileImage" + isExists);
            if (!isExists) {

                // A download needs both a positive picture id and a network connection. It
                // requests the relative attachment path with moduleType=1 and passes the target
                // view and file name to AppUtil.downloadImage.
                if (patientUserVO.getPicId() > 0 && AppUtil.isOnline(getApplicationContext())) {
                    String IMAGE_URL = "webservices/getPatientAttachment?id=" + patientUserVO.getPicId() + "&patientId=" + patientUserVO.getPatientId() + "&moduleType=1";
                    Log.d(TAG, "PROFILE_IMAGE_URL=" + IMAGE_URL);
                    AppUtil.downloadImage(CareGiverInfoActivity.this, IMAGE_URL, iv_profile_image, patientUserVO.getPicName());
                } else {
                    // With no picture id, or when offline, the default profile drawable is shown,
                    // cropped to a circle.
                    Picasso.with(this)
                            .load(R.drawable.default_profile)
                            .transform(new CircleTransform())
                            .into(iv_profile_image);
                    Log.d(TAG, "File Exists ??? in else setUpdatedProfileImage");
                }
            } else {
                // A stored image is read from external storage at profileImagePath plus the
                // picture name, with the default image as placeholder while Picasso loads it.
                String storage = Environment.getExternalStorageDirectory().getPath() + getResources().getString(R.string.profileImagePath);
                timeline_images = new File(storage + patientUserVO.getPicName());
                String path = "Image::::File Path ???" + timeline_images;
                Picasso.with(this)
                        .load(timeline_images)
                        .placeholder(R.drawable.default_profile)
                        .transform(new CircleTransform())
                        .into(iv_profile_image);
            }
        }
    }

    /**
     * Builds the request for the patient's medication log on the given date.
     */
    private StringRequest getAllPillReminders(String date, long PatientId) {

        // The date and patient id are appended as query parameters; the date uses the dd/MM/yyyy
        // form built in onCreate.
        String MEDICATION_DETAILS_URL = "https://medlog.example/rest/CGWebservices/getPatientMedicationLog?date=" + date + "&patientId=" + PatientId;
        Log.e("DATA::::getPatientMedicationLog", MEDICATION_DETAILS_URL);
        Log.e("DATA::::params", date + "::" + PatientId);
        StringRequest strReq = new StringRequest(Request.Method.GET, MEDICATION_DETAILS_URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d(TAG, "DATA::::RESPONSE getPatientMedicationLog::: \n" + response);
                try {
                    // The body is matched as text against the server's no-data message before any
                    // JSON parsing. Any other non-null body is parsed as a JSON object.
                    if (response != null && !response.contains("No Medication Dairy found")) {

                        noDataText.setVisibility(View.GONE);
                        medStatusTitle.setVisibility(View.VISIBLE);
                        new TypeToken<Collection<MedicationVO>>() {
                        }.getType();

                        ArrayList<MedicineVO> medicineArray = new ArrayList();
                        ArrayList<MedicineVO> medicineDummyArray = new ArrayList();
                        ArrayList<MedicineVO> secondArray = new ArrayList();
                        try {

                            // Both medicationDiaryVOs and medicationVOs must be present.
                            // getJSONArray throws JSONException for a missing key, which the catch
                            // below prints, leaving the previous list on screen.
                            JSONObject jsonObject = new JSONObject(response);
                            JSONArray array = jsonObject.getJSONArray("medicationDiaryVOs");
                            if (array.length() > 0) {
                                // scheduled doses, initially marked as not taken
                                for (int i = 0; i < array.length(); i++) {
                                    JSONObject object = array.getJSONObject(i);
                                    if (object.has("times")) {
                                        JSONArray timesArray = object.getJSONArray("times");
                                        for (int j = 0; j < timesArray.length(); j++) {
                                            MedicineVO medicineVO = new MedicineVO();

                                            medicineVO.setMedicationName(AppUtil.getJsonString(object, "medicationName"));
                                            medicineVO.setDosageType(AppUtil.getJsonString(object, "dosageType"));
                                            medicineVO.setStrengthMeasure(AppUtil.getJsonString(object, "strengthMeasure"));
                                            medicineVO.setStrength(AppUtil.getJsonInt(object, "strength"));
                                            medicineVO.setMealBeforeOrAfter(AppUtil.getJsonString(object, "mealBeforeOrAfter"));
                                            medicineVO.setId(object.getLong("id"));
                                            medicineVO.setTakenTime(timesArray.getInt(j));
                                            medicineVO.setActualTime(timesArray.getInt(j));
                                            medicineVO.setTimeConsumed(false);

                                            medicineArray.add(medicineVO);
                                        }
                                    }
                                }
                                Log.d("DATA::::", "fstArray::::" + array.length());
                                Log.d("DATA::::", "medicineArray::::" + medicineArray.size());

                                // doses that were taken
                                JSONArray array2 = jsonObject.getJSONArray("medicationVOs");
                                if (array2.length() > 0) {
                                    Log.d("DATA::::", "in iif::array2:" + array2.length());
                                    for (int i = 0; i < array2.length(); i++) {
                                        JSONObject object = array2.getJSONObject(i);
                                        MedicineVO medicineVO = new MedicineVO();
                                        medicineVO.setMedicationName(AppUtil.getJsonString(object, "medicationName"));
                                        medicineVO.setDosageType(AppUtil.getJsonString(object, "dosageType"));
                                        medicineVO.setStrengthMeasure(AppUtil.getJsonString(object, "strengthMeasure"));
                                        medicineVO.setStrength(AppUtil.getJsonInt(object, "strength"));
                                        medicineVO.setMealBeforeOrAfter(AppUtil.getJsonString(object, "mealBeforeOrAfter"));
                                        // medicationId and timeConsumed are read as strings and
                                        // parsed to long. This lets a taken row be compared with
                                        // the scheduled rows by id and time.
                                        medicineVO.setId(Long.parseLong(AppUtil.getJsonString(object, "medicationId")));
                                        medicineVO.setTakenTime(Long.parseLong(AppUtil.getJsonString(object, "timeConsumed")));
                                        medicineVO.setActualTime(Long.parseLong(AppUtil.getJsonString(object, "timeConsumed")));
                                        medicineVO.setTimeConsumed(true);
                                        secondArray.add(medicineVO);
                                    }
                                }
                                Log.d("DATA::::", "secondArray::::" + secondArray.size());
                                // drop scheduled doses that have a matching taken entry
                                for (int i = 0; i < secondArray.size(); i++) {
                                    for (int j = 0; j < medicineArray.size(); j++) {
                                        Log.d("DATA::::", "medicineArray.get(i).getActualTime()::::" + medicineArray.get(j).getActualTime());
                                        Log.d("DATA::::", "secondArray.get(j).getActualTime()::::" + secondArray.get(i).getActualTime());

                                        Log.d("DATA::::", "medicineArray.get(i).getId()::::" + medicineArray.get(j).getId());
                                        Log.d("DATA::::", "secondArray.get(j).getId()::::" + secondArray.get(i).getId());

                                        if ((medicineArray.get(j).getActualTime() == secondArray.get(i).getActualTime()) && (medicineArray.get(j).getId() == secondArray.get(i).getId())) {
                                            Log.d("DATA::::", ":::idmatched :" + medicineArray.get(j).getMedicationName());
                                            medicineArray.remove(medicineArray.get(j));
                                        }
                                    }
                                }

                                Log.d("DATA::::", "medicinedummyArray::size :" + medicineArray.size());
                                // Unmatched scheduled doses are appended after the taken ones, so
                                // the list shows taken doses first and missed doses last.
                                if (medicineArray.size() > 0) {
                                    for (int i = 0; i < medicineArray.size(); i++) {
                                        secondArray.add(medicineArray.get(i));
                                    }
                                }

                                Log.d("DATA::::", "final:::array size :" + medicineArray.size() + ":::::+" + secondArray.size());
                                // The title depends on what is left of the scheduled list. If
                                // every scheduled dose was matched, it reads med_taken; otherwise
                                // it reads med_not_taken. For example, three scheduled doses and
                                // two matching taken entries leave one, so the title is not-taken.
                                if (secondArray.size() > 0) {
                                    if (medicineArray.size() == 0) {
                                        medStatusTitle.setText(getResources().getString(R.string.med_taken));
                                    } else {
                                        medStatusTitle.setText(getResources().getString(R.string.med_not_taken));
                                    }

                                    // A new layout manager and adapter are set on each non-empty
                                    // response, replacing the previous list.
                                    LinearLayoutManager mLayoutManager = new LinearLayoutManager(CareGiverInfoActivity.this, LinearLayoutManager.VERTICAL, false);
                                    rv_medicineview.setLayoutManager(mLayoutManager);
                                    adapter = new MyRecyclerViewAdapter(CareGiverInfoActivity.this, secondArray);
                                    rv_medicineview.setAdapter(adapter);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    else {
                        // The no-data path clears the adapter, so rows from an earlier patient or
                        // date do not stay visible.
                        System.out.println("CA:::No data found");
                        noDataText.setVisibility(View.VISIBLE);
                        medStatusTitle.setVisibility(View.GONE);
                        rv_medicineview.setAdapter(null);

                    }
                } catch (JsonParseException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // An HTTP 503 shows the error-code dialog, and any other status code is ignored.
                // An error with no network response, such as a timeout or no connection, shows the
                // general error dialog.
                NetworkResponse response = error.networkResponse;
                if (response != null) {
                    switch (response.statusCode) {

                        case 503:
                            AppUtil.showErrorCodeDialog(CareGiverInfoActivity.this);
                            break;

                        default:
                            break;
                    }
                } else {
                    AppUtil.showErrorDialog(getApplicationContext(), error);
                }

            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // The default request headers are passed to AppUtil.addHeadersForApp, which
                // returns the map the request sends.
                Map<String, String> headers = super.getHeaders();
                return AppUtil.addHeadersForApp(getApplicationContext(), headers);
            }
        };
        // Each attempt waits up to 15000 ms, using Volley's default retry count and backoff
        // multiplier.
        int socketTimeout = 15000;
        strReq.setRetryPolicy(new DefaultRetryPolicy(socketTimeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        return strReq;

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The home item runs the back action and then still falls through to the superclass
            // handler.
            case android.R.id.home:
                onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Backs the patient picker list. Its patientUserVOS is the activity's list passed in, and the
     * holder field points at whichever row was last bound.
     */
    public class CustomListAdapterDialog extends BaseAdapter {
        Activity context;
        ArrayList<PatientUserVO> patientUserVOS;
        CustomListAdapterDialog.Holder holder;

        @Override
        public int getCount() {
            return patientUserVOS.size();
        }

        public CustomListAdapterDialog(Activity ctx, ArrayList<PatientUserVO> patientUserVOS) {
            this.context = ctx;
            this.patientUserVOS = patientUserVOS;

        }

        @Override
        public Object getItem(int i) {
            return patientUserVOS.get(i);
        }

        @Override
        public long getItemId(int i) {
            // The row position doubles as the item id.
            return i;
        }

        @Override
        public View getView(final int pos, View convertView, ViewGroup viewGroup) {
            // A recycled row reuses the views looked up when it was first inflated, through the
            // holder stored in its tag.
            View rowView = convertView;
            if (rowView == null) {
                rowView = context.getLayoutInflater().inflate(R.layout.custom_spinner_items, viewGroup, false);
                holder = new CustomListAdapterDialog.Holder();
                holder.mName = (TextView) rowView.findViewById(R.id.mName);
                holder.mImage = (ImageView) rowView.findViewById(R.id.mImage);
                rowView.setTag(holder);
            } else {
                holder = (CustomListAdapterDialog.Holder) rowView.getTag();
            }

            holder.mName.setText("" + patientUserVOS.get(pos).getFirstName());
            // Owner rows get a star on the right end with 8 pixels of padding. Other rows clear
            // the drawables, because a recycled row may still carry the star.
            if (patientUserVOS.get(pos) != null && patientUserVOS.get(pos).getRole().equals("Owner")) {
                holder.mName.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_star,
                        0);
                holder.mName.setCompoundDrawablePadding(8);
            } else {
                holder.mName.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            }

            // With a picture name, the stored file is loaded, falling back to the default image on
            // error. Without one, any pending load for this recycled view is cancelled first, so a
            // late result cannot replace the default image.
            if (patientUserVOS.get(pos).getPicName() != null) {

                String storage = Environment.getExternalStorageDirectory().getPath() + getResources().getString(R.string.profileImagePath);
                File timeline_images = new File(storage + patientUserVOS.get(pos).getPicName());
                String path = "" + patientUserVOS.get(pos).getPicName();
                Picasso.with(context)
                        .load(timeline_images)
                        .placeholder(R.drawable.default_profile)
                        .error(R.drawable.default_profile)
                        .transform(new CircleTransform())
                        .into(holder.mImage);
            } else {
                Picasso.with(context).cancelRequest(holder.mImage);
                holder.mImage.setImageResource(R.drawable.default_profile);
            }

            // A click sets selPatientId and fills the name and details lines, then calls
            // setProfile, which repeats that lookup and also sets the image. It closes the dialog
            // and requests the log for the current selDate.
            rowView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Log.d(TAG, "clicked on::" + patientUserVOS.get(pos).getFirstName());
                    selPatientId = patientUserVOS.get(pos).getPatientId();
                    try {
                        UserInfoVO patientInfoVO = DatabaseHandler.dbInit(context).getUserInfo(selPatientId);
                        String userName = selPatientId + ":::" + selectedPatient.getText().toString();
                        tv_switchUn.setText(patientInfoVO.getFirstName() + " " + patientInfoVO.getLastName());
                        tv_switch_uAge.setText((patientInfoVO.getGender() == 2 ? getString(R.string.female) : getString(R.string.male)) + ", " + AppUtil.convertToAge(patientInfoVO.getDateOfBirth(), context) + ", "
                                + patientInfoVO.getBloodGroup());
                        setProfile(selPatientId);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    dialog_caregivers.cancel();
                    mRequestQueue.add(getAllPillReminders(selDate, selPatientId));
                }
            });
            return rowView;
        }

        public class Holder {
            TextView mName;
            ImageView mImage;
        }
    }


    /**
     * Backs the date picker list over datesList. The row image is hidden when the row is created,
     * since date rows have no picture.
     */
    public class CustomDateListAdapterDialog extends BaseAdapter {
        Activity context;
        ArrayList<DataModel> dateList;
        CustomDateListAdapterDialog.Holder holder;

        @Override
        public int getCount() {
            return dateList.size();
        }

        public CustomDateListAdapterDialog(Activity ctx, ArrayList<DataModel> datesList) {
            this.context = ctx;
            this.dateList = datesList;
        }

        @Override
        public Object getItem(int i) {
            return dateList.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(final int pos, View convertView, ViewGroup viewGroup) {
            View rowView = convertView;
            if (rowView == null) {
                rowView = context.getLayoutInflater().inflate(R.layout.custom_spinner_items, viewGroup, false);
                holder = new CustomDateListAdapterDialog.Holder();
                holder.mName = (TextView) rowView.findViewById(R.id.mName);
                holder.mImage = (ImageView) rowView.findViewById(R.id.mImage);
                holder.mImage.setVisibility(View.GONE);
                rowView.setTag(holder);
            } else {
                holder = (CustomDateListAdapterDialog.Holder) rowView.getTag();
            }

            holder.mName.setText("" + dateList.get(pos).getName());


            // A click updates the shown date, selDateId and selDate, then requests that date for
            // the current selPatientId. With no patients loaded, that id is still 0.
            rowView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Log.d(TAG, "clicked on::" + dateList.get(pos));
                    selectedDate.setText("" + dateList.get(pos).getName());
                    selDateId = dateList.get(pos).getId();
                    String selDateLabel = selDateId + ":::" + selectedDate.getText().toString();
                    String selDateIdText = "" + dateList.get(pos).getId();
                    selDate = dateList.get(pos).getName();
                    mRequestQueue.add(getAllPillReminders(dateList.get(pos).getName(), selPatientId));
                    dialog_dates.cancel();
                }
            });
            return rowView;
        }

        public class Holder {
            TextView mName;
            ImageView mImage;
        }
    }

    /**
     * Binds the merged dose list from one response. The list is held by reference, as passed in.
     */
    public class MyRecyclerViewAdapter extends RecyclerView.Adapter<MyRecyclerViewAdapter.ViewHolder> {
        private List<MedicineVO> mInformation;
        private LayoutInflater mInflater;

        // data is passed into the constructor
        MyRecyclerViewAdapter(Context context, ArrayList<MedicineVO> information) {
            this.mInflater = LayoutInflater.from(context);
            mInformation = information;
        }

        // inflates the row layout from xml when needed
        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = mInflater.inflate(R.layout.dates_view, parent, false);
            return new ViewHolder(view);
        }

        // binds the data to the views in each row
        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            // The "hh:mm a" pattern gives 12-hour times with AM/PM. Formatting a number with
            // SimpleDateFormat treats it as milliseconds since the epoch, so actual and taken
            // times are read that way.
            SimpleDateFormat sdf = new SimpleDateFormat("hh:mm a", Locale.ENGLISH);
            holder.dateView.setText(mInformation.get(position).getMedicationName() + "  " + mInformation.get(position).getStrength() + " " + mInformation.get(position).getStrengthMeasure());
            holder.tvActualTime.setText(getResources().getString(R.string.actual_time) + ",  " + sdf.format(mInformation.get(position).getActualTime()));
            holder.tvDiscrption.setText(CareGiverInfoActivity.this.getResources().getString(R.string.text_take) + mInformation.get(position).getDosageType() + " "
                    + mInformation.get(position).getMealBeforeOrAfter());

            // Taken rows reset the status icon, text colour and marker background, because a
            // recycled holder may still carry a missed row's styling. Missed rows get the
            // red_wrong icon, the not-taken text and a fixed colour on both the text and the
            // marker view.
            if (mInformation.get(position).isTimeConsumed()) {
                holder.tvTakenTime.setText(getResources().getString(R.string.taken_time) + ",  " + sdf.format(mInformation.get(position).getTakenTime()));
                holder.iv_status_image.setImageDrawable(null);
                holder.tvTakenTime.setTextColor(holder.tvActualTime.getTextColors());
                holder.someView.setBackground(null);
            } else {
                holder.iv_status_image.setImageResource(R.drawable.red_wrong);
                holder.tvTakenTime.setText(CareGiverInfoActivity.this.getResources().getString(R.string.text_pill_not_taken));
                holder.tvTakenTime.setTextColor(Color.parseColor("#d0021b"));
                holder.someView.setBackgroundColor(Color.parseColor("#d0021b"));
            }

        }

        @Override
        public int getItemCount() {
            return mInformation.size();
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            TextView tvActualTime, tvTakenTime, dateView, tvDiscrption;
            ImageView iv_status_image;
            View someView;

            /**
             * Row views are looked up once per holder. The click listener only prints the adapter
             * position.
             */
            ViewHolder(View v) {
                super(v);
                someView = itemView.findViewById(R.id.view);
                iv_status_image = (ImageView) itemView.findViewById(R.id.iv_status_image);
                dateView = (TextView) itemView.findViewById(R.id.date_view);
                tvActualTime = (TextView) itemView.findViewById(R.id.tv_actual_time);
                tvTakenTime = (TextView) itemView.findViewById(R.id.tv_taken_time);
                tvDiscrption = (TextView) itemView.findViewById(R.id.tv_timing);

                v.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        System.out.println("clicked on  ::::::" + getAdapterPosition());
                    }
                });


            }
        }

    }

}
