/*
 * Shows open public blood-donation requests for one blood group and lets the user post a new
 * request. The group comes from the launching intent, else a stored preference, else "A+". A radio
 * group picks the letter part and a checkbox picks the sign, and every change calls
 * setContactsData, which queues a Volley GET built by getOpenBloodRequestedList. The reply is
 * parsed with Gson, sorted and shown in a RecyclerView, or an empty view appears instead. The send
 * form is a Dialog whose location field opens the Places autocomplete screen; onActivityResult
 * writes the chosen address back, and sendBloodRequest sends the form. Both requests share the
 * progressDialog field.
 */
package com.torbedex.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.com.g1health.utils.BaseLogAnalyticsEvents;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.widget.Autocomplete;
import com.google.android.libraries.places.widget.model.AutocompleteActivityMode;
import com.google.gson.reflect.TypeToken;
import com.torbedex.VO.PatientUserVO;
import com.torbedex.VO.PublicBloodDonorRequest;
import com.torbedex.VO.UserInfoVO;
import com.torbedex.adapters.BloodyFriendsRequestsAdapter;
import com.torbedex.databases.DatabaseHandler;
import com.torbedex.fragments.DatePickerFragment;
import com.torbedex.fragments.TimePickerFragment;
import com.torbedex.utils.AppUtil;
import com.torbedex.utils.AppVolley;
import com.torbedex.utils.CommonUtils;
import com.torbedex.utils.DividerItemDecoration;
import com.torbedex.utils.Log;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * Implements View.OnClickListener so the sort label can register the activity itself as its click
 * listener.
 */
public class BloodyFriendsBloodRequestsActivity extends BaseActivity implements View.OnClickListener {
    private RecyclerView mRecyclerView;

    private RecyclerView.LayoutManager mLayoutManager;
    RadioButton rb_a,rb_ab,rb_b,rb_o;
    TextView tv_contacts_count,tv_sort;
    TextView fab;
    /**
     * Sign half of the group string, "+" or "-"; the checkbox listener updates it and the radio
     * listener appends it to the letter.
     */
    String toggle_value="+";
    LinearLayout empty_view;
    RadioGroup rGroup;
    CheckBox toggle_pos_neg;
    DatabaseHandler dh;
    Button button_sync;
    TextView switchUserName;
    PatientUserVO patientUserVO = null;
    RequestQueue mRequestQueue;
    ProgressDialog progressDialog = null;
    /**
     * Radio button whose text forms the letter half of the group; the checkbox listener reads it,
     * so it must be set before the checkbox first changes.
     */
    RadioButton checkedRadioButton;
    /**
     * Current group such as "AB-"; the list reply compares against it, and the send dialog's title
     * and request both read it.
     */
    String blood_group;
    Button btn_blood_request;
    TextView empty_text_desc;
    /**
     * Kept as a field so onActivityResult can write the picked address into the form after the
     * Places screen returns; it points at the field of the most recently opened dialog.
     */
    TextView editLocation;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_blood_requests);
        Log.d("EXTRAS-", getIntent().getExtras().toString());
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mRequestQueue = AppVolley.getRequestQueue();
        // Order of precedence: a non-empty "blood_group" intent extra, then a non-empty stored
        // "bloodGroup" preference, then "A+". For example, with no extra and "O-" stored, the
        // screen opens on "O-".
        if(getIntent()!=null&&getIntent().getStringExtra("blood_group")!=null&&getIntent().getStringExtra("blood_group").length()>0) {
            blood_group = getIntent().getStringExtra("blood_group");
        }else if(CommonUtils.getSP(this).getString("bloodGroup","").length()>0){
            blood_group = CommonUtils.getSP(this).getString("bloodGroup","");
        }else {
            blood_group = "A+";
        }
        Log.e("blood group ###", blood_group);
        dh = DatabaseHandler.dbInit(this);
        UserInfoVO userInfo = new UserInfoVO();
        long patientId = AppUtil.getCurrentSelectedPatientId(this);
        Log.d("ID::::", "~~~~~"+patientId);
        // A failed profile lookup is only printed; patientUserVO stays null and the screen still
        // loads.
        try {
            patientUserVO= dh.getProfile(patientId);
            userInfo = dh.getUserInfo(patientUserVO.getPatientId());

        } catch (Exception e1) {
            e1.printStackTrace();
        }
        empty_view = (LinearLayout) findViewById(R.id.empty_view);
        btn_blood_request = (Button) findViewById(R.id.btn_blood_request);
        switchUserName = (TextView)toolbar.findViewById(R.id.switch_user_name);
        rGroup  = (RadioGroup)findViewById(R.id.rg_bg);
        rb_a = (RadioButton)findViewById(R.id.rb_a);
        rb_ab = (RadioButton)findViewById(R.id.rb_ab);
        rb_b = (RadioButton)findViewById(R.id.rb_b);
        rb_o = (RadioButton)findViewById(R.id.rb_o);
        // Starts from whatever button the layout marks as checked; the radio listener replaces it
        // on every selection change.
        int selectedId = rGroup.getCheckedRadioButtonId();
        checkedRadioButton = (RadioButton)rGroup.findViewById(selectedId);
        toggle_pos_neg = (CheckBox)findViewById(R.id.toggle_pos_neg);
        button_sync = (Button)findViewById(R.id.button_sync);
        fab = (TextView)findViewById(R.id.fab);
        tv_contacts_count = (TextView)findViewById(R.id.tv_contacts_count);
        tv_sort = (TextView) findViewById(R.id.tv_sort);
        empty_text_desc = (TextView)findViewById(R.id.empty_text_desc);
        // The toolbar shows the selected patient's name, or stays blank when no name is found for
        // the current id.
        if((AppUtil.getCurrentSelectedPatientName(this, AppUtil.getCurrentSelectedPatientId(this))) != null) {
            switchUserName.setText("" + AppUtil.getCurrentSelectedPatientName(this, AppUtil.getCurrentSelectedPatientId(this)));
        }else {
            switchUserName.setText("");
        }
        mRecyclerView = findViewById(R.id.recycler_view);
        mRecyclerView.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(this);

        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.addItemDecoration(new DividerItemDecoration(this,
                1));
        tv_sort.setOnClickListener(this);
        // Checked means positive. The group is rebuilt from the current radio text plus the new
        // sign; for example, radio "AB" with the box cleared gives "AB-". The list is then fetched
        // again for that group.
        toggle_pos_neg.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {

                if(b){
                    toggle_value = "+";
                    Log.e("value@@@", "+");
                }else {
                    toggle_value = "-";
                    Log.e("value@@@", "-");
                }
                blood_group = checkedRadioButton.getText()+toggle_value+"";
                Log.e("blood group ###", blood_group);

                setContactsData(blood_group);
            }
        });
        // Stores the newly checked button so later sign toggles use it, keeps the current sign,
        // and refetches the list.
        rGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                checkedRadioButton = (RadioButton)group.findViewById(checkedId);

                blood_group = checkedRadioButton.getText()+toggle_value+"";
                Log.e("blood group ###", blood_group);

                setContactsData(blood_group);

            }
        });

        btn_blood_request.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendBloodRequestPopup();
            }
        });
        // Maps each of the eight known values onto a radio and the checkbox. rGroup.check runs
        // before setChecked so that the radio listener has already set checkedRadioButton when the
        // checkbox listener reads it. A value outside the eight leaves the controls untouched but
        // is still fetched below.
        if(blood_group.length()>0){
            if(blood_group.equals("A+")){
                rGroup.check(rb_a.getId());
                toggle_pos_neg.setChecked(true);
            }else if(blood_group.equals("B+")){
                rGroup.check(rb_b.getId());
                toggle_pos_neg.setChecked(true);
            }else if(blood_group.equals("O+")){
                rGroup.check(rb_o.getId());
                toggle_pos_neg.setChecked(true);
            }else if(blood_group.equals("AB+")){
                rGroup.check(rb_ab.getId());
                toggle_pos_neg.setChecked(true);
            }else if(blood_group.equals("A-")){
                rGroup.check(rb_a.getId());
                toggle_pos_neg.setChecked(false);
            }else if(blood_group.equals("B-")){
                rGroup.check(rb_b.getId());
                toggle_pos_neg.setChecked(false);
            }else if(blood_group.equals("O-")){
                rGroup.check(rb_o.getId());
                toggle_pos_neg.setChecked(false);
            }else if(blood_group.equals("AB-")){
                rGroup.check(rb_ab.getId());
                toggle_pos_neg.setChecked(false);
            }
            // The check and setChecked calls above fire their listeners when they change state, so
            // the same group can be requested more than once here. The group check in the reply
            // handler keeps a late reply from replacing a newer list.
            setContactsData(blood_group);
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Builds the list request but does not queue it; setContactsData does that. A progress dialog
     * is created only when none is held, so overlapping requests share one. The group is
     * URL-encoded, so "A+" is sent as "A%2B"; otherwise the server would read the plus sign as a
     * space.
     */
    private StringRequest getOpenBloodRequestedList(final String blood_group){
        if (progressDialog == null)
            progressDialog = CommonUtils.showProgressDialog(BloodyFriendsBloodRequestsActivity.this);
        String url =  null;
        try {
            url = "https://www.service.example/rest/publicBloodDonorRequest/getOpenBloodRequestedList?" +
                    "bloodGroup="+ URLEncoder.encode(""+blood_group, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        Log.d("BloodyFriendsActivity", "getOpenBloodRequestedList url = "+url);

        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d("BloodyFriendsActivity", "getOpenBloodRequestedList response = "+response);
                        // Drops any reply for a group that is no longer selected, for example
                        // after a fast A+ to A- toggle. The shared progress dialog is then left
                        // for the reply for the current group to close.
                        if (!blood_group.equals(BloodyFriendsBloodRequestsActivity.this.blood_group)) {
                            return;
                        }
                        if(response==null||response.length()==0){
                            empty_view.setVisibility(View.VISIBLE);
                            mRecyclerView.setVisibility(View.GONE);
                            mRecyclerView.setAdapter(null);
                            empty_text_desc.setText(getString(R.string.nocontactfound)+" "+blood_group+" "+getString(R.string.label_blood_group));
                        } else{
                            // A TypeToken is needed because Gson cannot see the element type of a
                            // generic collection at run time.
                            Type type = new TypeToken<Collection<PublicBloodDonorRequest>>(){}.getType();
                            ArrayList<PublicBloodDonorRequest> bloodRequests = AppUtil.getGson().fromJson(response, type);
                            // Newest requests first, requests without a date at the end
                            Collections.sort(bloodRequests, new Comparator<PublicBloodDonorRequest>() {
                                // dr2 is compared to dr1, so later values sort first. When dr1 has
                                // no date and dr2 has one, the result is -1, which puts the
                                // undated entry ahead. For dates 1, 3 and none, the order becomes
                                // none, 3, 1.
                                public int compare(PublicBloodDonorRequest dr1, PublicBloodDonorRequest dr2) {
                                    if (dr1.getRequestedDate() == null) {
                                        return (dr2.getRequestedDate() == null)
                                                ? 0 : -1;
                                    }
                                    if (dr2.getRequestedDate() == null) {
                                        return 1;
                                    }
                                    return dr2.getRequestedDate().compareTo(dr1.getRequestedDate());
                                }
                            });

                            // A body that parses to an empty list also shows the empty view.
                            if(bloodRequests.size()!=0) {
                                Log.d("BloodyFriendsActivity", "bloodRequests size = "+bloodRequests.size());
                                // A new adapter over the sorted list replaces the old one on every
                                // reply for the current group.
                                BloodyFriendsRequestsAdapter bloodyFriendsBloodRequestAdapter = new BloodyFriendsRequestsAdapter(BloodyFriendsBloodRequestsActivity.this, bloodRequests);
                                mRecyclerView.setAdapter(bloodyFriendsBloodRequestAdapter);
                                mRecyclerView.setVisibility(View.VISIBLE);
                                empty_view.setVisibility(View.GONE);
                            } else {
                                empty_view.setVisibility(View.VISIBLE);
                                mRecyclerView.setVisibility(View.GONE);
                                mRecyclerView.setAdapter(null);
                                empty_text_desc.setText(getString(R.string.nocontactfound)+" "+blood_group+" "+getString(R.string.label_blood_group));
                            }
                        }
                        // The dialog is closed on every response path for the current group,
                        // including an empty or unparsable list.
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                            // Clearing the reference makes the next request create a new dialog
                            // instead of testing a dismissed one.
                            progressDialog = null;
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // On failure the list already on screen stays as it is; only the progress
                        // dialog is closed.
                        Log.d("BloodyFriendsActivity", "Error responsecode - " + error.getMessage());
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                            progressDialog = null;
                        }
                    }
                }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Adds the app's headers to Volley's default header map on every attempt.
                return  AppUtil.addHeadersForApp(getApplicationContext(), super.getHeaders());
            }

        };
        // Allows 30 seconds per attempt, with Volley's default retry count and backoff multiplier.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                30000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        return stringRequest;
    }

    /**
     * Queues the fetch only when a network is available. When offline, a toast appears, no
     * progress dialog is shown, and the current list stays unchanged.
     */
    private void setContactsData(String bloodGroup) {

        if (AppUtil.isOnline(getApplicationContext())){
            Log.e("bloodgroup ---> ", bloodGroup + "");
            mRequestQueue.add(getOpenBloodRequestedList(bloodGroup));
        }else{
            AppUtil.showToast(getApplicationContext(),getString(R.string.network_error));
        }

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.bloody_contacts, menu);
        // Returning true makes the inflated menu show in the action bar.
        return true;
    }
    @Override
    public void onBackPressed(){
        // When the "from" extra equals "goback", ignoring case, the dashboard activity is started
        // first. When the extra is absent, the activity finishes. In every case the default back
        // handling runs afterwards.
        if(getIntent()!=null&&getIntent().getStringExtra("from")!=null){
            if(getIntent().getStringExtra("from").equalsIgnoreCase("goback")){
                startActivity(new Intent(BloodyFriendsBloodRequestsActivity.this, G1DashBoardActivity.class));
            }
        }else{
            finish();
        }
        super.onBackPressed();
    }
    /**
     * Logs an analytics event, then builds the send form and fills in the name and phone from the
     * selected profile.
     */
    private void sendBloodRequestPopup() {
        BaseLogAnalyticsEvents.createCustomEvent(this,"BF_SEND_BLOOD_REQUEST_FIND_DONOR_CLICKED");
        final Dialog dialogpopup = new Dialog(this,android.R.style.Theme_DeviceDefault_Dialog_NoActionBar_MinWidth);
        dialogpopup.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogpopup.setContentView(R.layout.dialog_blood_friends_send_request);
        // A transparent window background lets the layout's own background shape show around the
        // form.
        dialogpopup.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        long patientId = AppUtil.getCurrentSelectedPatientId(this);
        String id =""+patientId;
        // This local copy shadows the field and is read again from the database, so the form uses
        // the patient selected when the dialog opens.
        PatientUserVO patientUserVO = null;
        DatabaseHandler dh=DatabaseHandler.dbInit(this);
        try{
            patientUserVO= dh.getProfile(patientId);
        }catch (Exception e1){
            e1.printStackTrace();
        }

        TextView tvBloodGroup = (TextView) dialogpopup.findViewById(R.id.tv_blood_group);
        final EditText editName = (EditText) dialogpopup.findViewById(R.id.edit_name);
        final EditText edit_phno = (EditText) dialogpopup.findViewById(R.id.edit_phno);
        final EditText edit_purpose = (EditText) dialogpopup.findViewById(R.id.edit_purpose);
        Spinner spinner_noofunits = (Spinner) dialogpopup.findViewById(R.id.spinner_noofunits);
        final TextView text_date = (TextView) dialogpopup.findViewById(R.id.text_date);
        final TextView text_time = (TextView) dialogpopup.findViewById(R.id.text_time);
        editLocation = (TextView) dialogpopup.findViewById(R.id.edit_location);
        final Button tvAcceptButton = (Button) dialogpopup.findViewById(R.id.tv_accept_button);
        Button tvCancelButton = (Button) dialogpopup.findViewById(R.id.tv_cancel_button);

        editLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openPlacesActivity();
            }
        });
        // The title uses the blood group selected at the moment the dialog opens.
        tvBloodGroup.setText(getString(R.string.str_blood_donation_required_for)+" "+blood_group+" blood");

        if (patientUserVO != null) {
            if (patientUserVO.getPhoneNumber() != null) {
                edit_phno.setText(patientUserVO.getPhoneNumber());
            }
            if (patientUserVO.getFirstName() != null) {
                editName.setText(patientUserVO.getFirstName());
            }
        }
        // Offers 1 to 10 units. A spinner with a non-empty adapter starts on its first item, so
        // getSelectedItem has a value even if the user never opens the list.
        List<Integer> units = new ArrayList<>();
        units.add(1);
        units.add(2);
        units.add(3);
        units.add(4);
        units.add(5);
        units.add(6);
        units.add(7);
        units.add(8);
        units.add(9);
        units.add(10);

        ArrayAdapter<Integer> dataAdapter = new ArrayAdapter<Integer>(this, android.R.layout.simple_dropdown_item_1line, units);
        spinner_noofunits.setAdapter(dataAdapter);

        text_time.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker is given the text view to fill; the accept check below only reads
                // that text, so its format is whatever the picker writes.
                TimePickerFragment newFragment = new TimePickerFragment(text_time);
                newFragment.show(getFragmentManager(), "timePicker");
            }
        });

        text_date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DatePickerFragment newFragment = new DatePickerFragment(text_date);
                newFragment.show(getFragmentManager(), "datePicker");
            }
        });

        // A final copy lets the click listener below read the profile looked up above.
        final PatientUserVO finalPatientUserVO = patientUserVO;
        tvAcceptButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Every empty field gets its own error in a single pass, so one click marks all
                // missing fields instead of only the first one.
                ArrayList<TextView> errorList= new ArrayList<TextView>();

                Boolean NoErrors= true;

                if(editName.getText().toString().trim().length()==0)
                {
                    NoErrors=false;
                    editName.setError("Please enter required patient name");
                    errorList.add(editName);
                }
                if(edit_phno.getText().toString().trim().length()==0)
                {
                    NoErrors=false;
                    edit_phno.setError("Please enter phone number");
                    errorList.add(edit_phno);
                }
                if(text_date.getText().toString().trim().length()==0)
                {
                    NoErrors=false;
                    text_date.setError("Please enter required date");
                    errorList.add(text_date);
                }
                if(text_time.getText().toString().trim().length()==0)
                {
                    NoErrors=false;
                    text_time.setError("Please enter required time");
                    errorList.add(text_time);
                }
                if(editLocation.getText().toString().trim().length()==0)
                {
                    NoErrors=false;
                    editLocation.setError("Please enter where should the donor come");
                    errorList.add(editLocation);
                }
                if(NoErrors){
                    // The request needs the profile id, so when no profile was loaded nothing is
                    // sent and the form stays open.
                    if (finalPatientUserVO != null) {

                        PublicBloodDonorRequest publicBloodDonorRequest = new PublicBloodDonorRequest();
                        publicBloodDonorRequest.setPhoneNumber(edit_phno.getText().toString().trim());
                        publicBloodDonorRequest.setBloodGroup(blood_group);
                        publicBloodDonorRequest.setBloodUnits(spinner_noofunits.getSelectedItem().toString().trim());
                        publicBloodDonorRequest.setName(editName.getText().toString().trim());
                        publicBloodDonorRequest.setPlace(editLocation.getText().toString().trim());
                        publicBloodDonorRequest.setRequestedProfileId(finalPatientUserVO.getUserProfileId());
                        publicBloodDonorRequest.setRemarks(edit_purpose.getText().toString().trim());

                        String date = text_date.getText().toString().trim();
                        String time = text_time.getText().toString().trim();
                        // The date and time texts are joined with one space; date D and time T are
                        // sent as "D T".
                        String send_date = date + " " + time;
                        Log.e("send_date", send_date + "");

                        AppUtil.convertToJsonString(publicBloodDonorRequest);

                        // The place is saved under "BF_Place" before the network check, so it is
                        // stored whether or not the request goes out.
                        CommonUtils.getSP(BloodyFriendsBloodRequestsActivity.this).edit().putString("BF_Place", editLocation.getText().toString().trim()+"").apply();
                        if (AppUtil.isOnline(BloodyFriendsBloodRequestsActivity.this)) {
                            // The dialog is passed in so the success callback can close the form.
                            mRequestQueue.add(sendBloodRequest(publicBloodDonorRequest, dialogpopup, send_date, tvAcceptButton));
                        } else {
                            AppUtil.showToast(BloodyFriendsBloodRequestsActivity.this, getString(R.string.network_error));

                            // Offline, the form closes after the toast. Online, it stays open
                            // until the success callback closes it, so a failed send can be
                            // tried again.
                            if (dialogpopup != null && dialogpopup.isShowing()) {
                                dialogpopup.dismiss();
                            }
                        }
                    }
                }
            }
        });

        tvCancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialogpopup.dismiss();
            }
        });

        dialogpopup.show();

    }
    /**
     * Sends every form field as a URL-encoded query parameter of a GET request, with consent fixed
     * to "false". The "" prefix turns a null value into the text "null" before encoding. As with
     * the list request, a progress dialog is made only when none is held.
     */
    private StringRequest sendBloodRequest(final PublicBloodDonorRequest publicBloodDonorRequest, final Dialog dialogpopup, String date, final Button tvAcceptButton){
        if (progressDialog == null)
            progressDialog = CommonUtils.showProgressDialog(this);
        String url =  null;
        try {
            url = "https://www.service.example/rest/publicBloodDonorRequest/sendBloodRequest?" +
                    "bloodGroup="+ URLEncoder.encode(""+publicBloodDonorRequest.getBloodGroup(), "UTF-8")+"" +
                    "&phoneNumber="+URLEncoder.encode(""+publicBloodDonorRequest.getPhoneNumber(), "UTF-8")+"" +
                    "&consent="+ URLEncoder.encode("false", "UTF-8")+"" +
                    "&place="+ URLEncoder.encode(""+publicBloodDonorRequest.getPlace(), "UTF-8")+"" +
                    "&name="+ URLEncoder.encode(""+publicBloodDonorRequest.getName(), "UTF-8")+"" +
                    "&bloodUnits="+ URLEncoder.encode(""+publicBloodDonorRequest.getBloodUnits(), "UTF-8")+"" +
                    "&requestedProfileId="+ URLEncoder.encode(""+publicBloodDonorRequest.getRequestedProfileId(), "UTF-8")+"" +
                    "&requestedDate="+ URLEncoder.encode(""+date, "UTF-8")+ "" +
                    "&remarks="+ URLEncoder.encode(""+publicBloodDonorRequest.getRemarks(), "UTF-8")+ "";
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        Log.d("BloodyFriendsActivity", "sendBloodRequest url = "+url);

        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d("BloodyFriendsActivity", "sendBloodRequest response = "+response);

                        // The progress dialog is touched only while the activity is not finishing.
                        if (!BloodyFriendsBloodRequestsActivity.this.isFinishing()) {
                            // Dismiss the progress dialog.
                            if (progressDialog != null && progressDialog.isShowing()) {
                                progressDialog.dismiss();
                                progressDialog = null;
                            }
                        }
                        // An empty body does nothing more, and the form stays open. A body
                        // containing "BloodRequest" counts as success, so a toast appears and the
                        // form closes. Any other body leaves the form open with no message.
                        if(response==null||response.length()==0){


                        } else if(response.contains("BloodRequest")){

                            AppUtil.showToast(BloodyFriendsBloodRequestsActivity.this,"Blood Request Sent");
                            if (dialogpopup != null && dialogpopup.isShowing()) {
                                dialogpopup.dismiss();
                            }
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.d("BloodyFriendsActivity", "sendBloodRequest Error responsecode - " + error.getMessage());
                        // Shows the network toast and closes the progress dialog only while the
                        // activity is alive; the form itself stays open.
                        if (!BloodyFriendsBloodRequestsActivity.this.isFinishing()) {
                            AppUtil.showToast(BloodyFriendsBloodRequestsActivity.this, getString(R.string.network_error));
                            // Dismiss the progress dialog.
                            if (progressDialog != null && progressDialog.isShowing()) {
                                progressDialog.dismiss();
                                progressDialog = null;
                            }
                        }
                    }
                }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Same header merge as the list request, here using the activity as the context.
                return  AppUtil.addHeadersForApp(BloodyFriendsBloodRequestsActivity.this, super.getHeaders());
            }

        };

        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                30000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        return stringRequest;
    }

    /**
     * openPlacesActivity starts the Places screen with this code and onActivityResult matches it,
     * so only that result is handled there.
     */
    private static final int REQUEST_CODE_LOCATION_SEARCH_RESULT = 1208;



    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d("BloodyFriendsActivity", "onActivityResult"+requestCode+" "+resultCode);

        // Other request codes, and any result other than OK such as a cancel, leave the location
        // text as it was.
        if (requestCode == REQUEST_CODE_LOCATION_SEARCH_RESULT) {
            if (resultCode == Activity.RESULT_OK) {
                Log.d("BloodyFriendsActivity", "REQUEST_CODE_LOCATION_SEARCH_RESULT");

                Place selectedAddress = Autocomplete.getPlaceFromIntent(data);
                android.util.Log.i("BloodyFriendsActivity", "Place: " + selectedAddress.getName() + ", " + selectedAddress.getId());

                // The address is written only when the chosen place carries coordinates; otherwise
                // the field keeps its previous text.
                if(selectedAddress.getLatLng()!=null) {

                    editLocation.setText(selectedAddress.getAddress());
                    Log.e("BloodyFriendsActivity", "LOCATION:::::getAddress" + selectedAddress.getAddress());
                }
            }
        }
    }

    private void openPlacesActivity() {
        // Requests every Place field, so the returned place can carry the address and coordinates
        // read in onActivityResult.
        List<Place.Field> fields = Arrays.asList(Place.Field.values());

        //create an autocompleteIntent  where you pass the current activity and the fields
        Intent intent = new Autocomplete.IntentBuilder(AutocompleteActivityMode.FULLSCREEN, fields)
                .build(this);

        //startActivityForResult with the autocompleteIntent
        startActivityForResult(intent, REQUEST_CODE_LOCATION_SEARCH_RESULT);
    }
}
