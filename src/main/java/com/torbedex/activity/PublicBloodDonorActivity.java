/*
 * Shows a paged list of public blood donors for a chosen blood group near a saved place, fetched
 * from a REST endpoint with Volley. onCreate fills the request summary from shared preferences,
 * picks the starting group from the intent extra or the stored user info, and wires the radio
 * group, sign checkbox, place picker and scroll listener, each of which can trigger
 * setContactsData, which queues a request built by searchBloodDonorsList. Offset, the accumulated
 * donor list and the last parsed response are shared fields: a change of group or place cancels
 * requests tagged with this activity and resets offset and list before fetching, while scrolling
 * only advances offset. recylerList sorts the rows and either installs a new adapter or refreshes
 * the one in place.
 */
package com.torbedex.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DividerItemDecoration;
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
import com.com.g1health.utils.BaseLogAnalyticsEvents;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.widget.Autocomplete;
import com.google.android.libraries.places.widget.model.AutocompleteActivityMode;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.torbedex.VO.DemographicsVO;
import com.torbedex.VO.PublicDonorLocalVo;
import com.torbedex.VO.UserInfoVO;
import com.torbedex.adapters.PublicBloodDonorAdapter;
import com.torbedex.databases.DatabaseHandler;
import com.torbedex.utils.AppUtil;
import com.torbedex.utils.AppVolley;
import com.torbedex.utils.CommonUtils;
import com.torbedex.utils.EndlessRecyclerViewScrollListener;
import com.torbedex.utils.Log;
import com.zenrazo.Utils.LineDividerDecor;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class PublicBloodDonorActivity extends AppCompatActivity {
    TextView switchUserName,tv_time,tv_address,tv_empty,edit_address,tv_no_of_units,tv_date_of_request;
    RadioGroup rGroup;
    RadioButton rb_a,rb_ab,rb_b,rb_o;
    CheckBox toggle_pos_neg;
    RadioButton checkedRadioButton;
    /**
     * Sign appended to the checked button's label to form the group string; the checkbox listener
     * sets it to "+" when checked and "-" when unchecked.
     */
    String toggle_value = "+";
    /**
     * Read from AppUtil in onCreate and used to load this patient's user info, which supplies the
     * blood group when the intent carries none.
     */
    long currentSelectedPatientId;
    private PublicBloodDonorAdapter mAdpter;
    private RequestQueue mRequestQueue;
    private ProgressDialog progressDialog;
    private RecyclerView recyclerView;
    String blood_group;
    DatabaseHandler dh;
    UserInfoVO infoVO = new UserInfoVO();
    /**
     * Last parsed server page; its total count decides whether scrolling fetches another page, so
     * it stays null until the first response arrives.
     */
    PublicDonorLocalVo publicDonorLocalVo;
    /**
     * Page size sent as the max query parameter and added to offset on each load-more.
     */
    int max = 20;
    /**
     * Index of the first donor requested; 0 means the first page, which recylerList uses to decide
     * whether to build a new adapter.
     */
    int offset = 0;
    /**
     * Donors from every page loaded so far for the current group and place; the adapter holds this
     * same list, so pages appended to it show up after notifyDataSetChanged.
     */
    ArrayList<DemographicsVO> demographicsVOS = new ArrayList<>();
    /**
     * Builds the screen, restores the group and sign controls from the starting blood group,
     * attaches listeners after those controls are set so restoring them does not start extra
     * fetches, then loads the first page.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.public_blood_donor_activity);
        BaseLogAnalyticsEvents.createPageEvent(this);
        final Toolbar toolbar = findViewById(R.id.toolbar);
        View view = toolbar.findViewById(R.id.back);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PublicBloodDonorActivity.this.finish();
            }
        });
        dh = DatabaseHandler.dbInit(this);
        switchUserName = toolbar.findViewById(R.id.switch_user_name);
        tv_no_of_units = (TextView) findViewById(R.id.tv_no_of_units);
        tv_date_of_request = (TextView) findViewById(R.id.tv_date_of_request);
        tv_time = (TextView) findViewById(R.id.tv_time);
        tv_address = (TextView) findViewById(R.id.tv_address);
        tv_empty = (TextView) findViewById(R.id.tv_empty);
        edit_address = (TextView) findViewById(R.id.edit_address);
        rGroup = (RadioGroup)findViewById(R.id.rg_bg);
        rb_a = (RadioButton)findViewById(R.id.rb_a);
        rb_ab = (RadioButton)findViewById(R.id.rb_ab);
        rb_b = (RadioButton)findViewById(R.id.rb_b);
        rb_o = (RadioButton)findViewById(R.id.rb_o);
        //get selected radio button from radioGroup
        int selectedId = rGroup.getCheckedRadioButtonId();
        // Taken before the group is restored, so it is read again further down once the matching
        // button is checked.
        checkedRadioButton = (RadioButton)rGroup.findViewById(selectedId);
        toggle_pos_neg = (CheckBox) findViewById(R.id.toggle_pos_neg);
        recyclerView = (RecyclerView) findViewById(R.id.donorRecyclerView);
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager llm = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(llm);
        recyclerView.addItemDecoration(new LineDividerDecor(this, DividerItemDecoration.VERTICAL, 14));
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        // This second manager replaces llm as the list's layout manager, and the scroll listener
        // below is built on it.
        recyclerView.setLayoutManager(linearLayoutManager);
        if (AppUtil.getCurrentSelectedPatientName(PublicBloodDonorActivity.this, AppUtil.getCurrentSelectedPatientId(PublicBloodDonorActivity.this)) != null) {
            switchUserName.setText("" + AppUtil.getCurrentSelectedPatientName(PublicBloodDonorActivity.this, AppUtil.getCurrentSelectedPatientId(PublicBloodDonorActivity.this)));
        } else {
            switchUserName.setText("");
        }
        // The four summary fields come from preferences keyed BF_*; a missing value shows as
        // empty, so the units line reads " Units".
        tv_no_of_units.setText(CommonUtils.getSP(PublicBloodDonorActivity.this).getString("BF_BloodUnits","")+" Units");
        tv_date_of_request.setText(CommonUtils.getSP(PublicBloodDonorActivity.this).getString("BF_Date",""));
        tv_time.setText(CommonUtils.getSP(PublicBloodDonorActivity.this).getString("BF_Time",""));
        tv_address.setText(CommonUtils.getSP(PublicBloodDonorActivity.this).getString("BF_Place",""));
        edit_address.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openPlacesActivity();
            }
        });
        // Setting BF_Place in onActivityResult is what changes the city sent with later searches.
        AppUtil.setArea(edit_address);
            currentSelectedPatientId = AppUtil.getCurrentSelectedPatientId(PublicBloodDonorActivity.this);
            Log.d("ID::::", "~~~~~" + currentSelectedPatientId);
            try {
                infoVO = dh.getUserInfo(currentSelectedPatientId);
            } catch (Exception e) {
                e.printStackTrace();
            }
        // An explicit blood_group extra takes precedence over the group stored for the selected
        // patient.
        if (getIntent() != null && getIntent().hasExtra("blood_group")) {
            blood_group = getIntent().getStringExtra("blood_group");
        }else{
            blood_group = infoVO.getBloodGroup();
        }
        // Only the eight exact strings below select a button and sign; any other non-empty value
        // leaves the radio group as laid out.
        if(blood_group.length()>0){
        if(blood_group.equals("A+")){
            rGroup.check(rb_a.getId());
            toggle_pos_neg.setChecked(true);
        }else if (blood_group.equals("B+")){
            rGroup.check(rb_b.getId());
            toggle_pos_neg.setChecked(true);
        }else if (blood_group.equals("O+")){
            rGroup.check(rb_o.getId());
            toggle_pos_neg.setChecked(true);
        }else if (blood_group.equals("AB+")){
            rGroup.check(rb_ab.getId());
            toggle_pos_neg.setChecked(true);
        }else if(blood_group.equals("A-")){
            rGroup.check(rb_a.getId());
            toggle_pos_neg.setChecked(false);
        }else if (blood_group.equals("B-")){
            rGroup.check(rb_b.getId());
            toggle_pos_neg.setChecked(false);
        }else if (blood_group.equals("O-")){
            rGroup.check(rb_o.getId());
            toggle_pos_neg.setChecked(false);
        }else if (blood_group.equals("AB-")){
            rGroup.check(rb_ab.getId());
            toggle_pos_neg.setChecked(false);
        }
        }
        // Re-read after restoring, so the listeners that build the group from this button's label
        // see the restored choice.
        checkedRadioButton = (RadioButton)rGroup.findViewById(rGroup.getCheckedRadioButtonId());
            Log.e("bloodgroup ---> ", blood_group);
            toggle_pos_neg.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        toggle_value = "+";
                        Log.e("value@@@", toggle_value);
                    } else {
                        toggle_value = "-";
                        Log.e("value@@@", toggle_value);
                    }
                    // Combines the current letter button with the new sign, e.g. a button labelled
                    // B with the box unchecked gives "B-".
                    blood_group = checkedRadioButton.getText()+toggle_value;
                    Log.e("blood group @@@",blood_group);
                    // Cancelling requests tagged with this activity keeps a late page for the old
                    // group from being appended after the list is reset below.
                    mRequestQueue.cancelAll(PublicBloodDonorActivity.this);
                    offset = 0;
                    demographicsVOS = new ArrayList<>();
                    setContactsData(blood_group);
                }
            });
        rGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // The new letter keeps the current sign, so switching buttons while toggle_value
                // is "-" searches the negative group.
                checkedRadioButton = (RadioButton) group.findViewById(checkedId);
                blood_group = checkedRadioButton.getText()+toggle_value;
                Log.e("blood group @@@",blood_group);
                mRequestQueue.cancelAll(PublicBloodDonorActivity.this);
                offset = 0;
                demographicsVOS = new ArrayList<>();
                setContactsData(blood_group);
            }
        });
        recyclerView.setOnScrollListener(new EndlessRecyclerViewScrollListener(linearLayoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                // Triggered only when new data needs to be appended to the list
                offset +=max;
                // Before any response publicDonorLocalVo is null, so no further page is requested.
                if (publicDonorLocalVo != null && publicDonorLocalVo.getTotBloodDonorsCount()> offset) {
                    setContactsData(blood_group);
                }else {
                    recyclerView.stopScroll();
                }
            }
        });
        // The first page is loaded with whatever group was resolved above, even if no radio button
        // matched it.
        setContactsData(blood_group);
    }
    /**
     * Queues a search only when AppUtil reports the device online, falling back to "A+" for an
     * empty group; offline it shows the network error toast and the list keeps its current rows.
     */
    private void setContactsData(String blood_group) {
        mRequestQueue = AppVolley.getRequestQueue();
        if(AppUtil.isOnline(this)){
            if(blood_group.length()!=0) {
                mRequestQueue.add(searchBloodDonorsList(blood_group));
            }else{
                mRequestQueue.add(searchBloodDonorsList("A+"));
            }
        }else
            AppUtil.showToast(this,getString(R.string.network_error));
    }
    /**
     * Builds a GET request for one page using the current max and offset, with both group and
     * place URL-encoded so signs and spaces survive the query string; the response appends donors
     * or shows the empty view, and errors show a dialog.
     */
    private StringRequest searchBloodDonorsList(final String blood_group) {
        // A dialog is created only when none is held, so overlapping page requests share one and
        // the first response to finish dismisses it.
        if (progressDialog == null)
            progressDialog = CommonUtils.showProgressDialogWithCustomMsg(this, "Loading..");
        String szServerUrl = null;
        try {
            String bloodGroupURL = URLEncoder.encode(""+blood_group, "UTF-8");
            String placeURL = URLEncoder.encode(""+CommonUtils.getSP(PublicBloodDonorActivity.this).getString("BF_Place",""), "UTF-8");
            // The offset read here is the value at the moment the request is built; later changes
            // to the field do not affect a request already queued.
            szServerUrl = "https://www.donorapp.example/rest/publicBloodDonorRequest/searchBloodDonorsList?bloodGroup="+bloodGroupURL+"&city="+placeURL+"&max="+max+"&offset="+offset;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        Log.e("szServerUrl",szServerUrl);
        StringRequest strReq =  new StringRequest(Request.Method.GET,szServerUrl,new Response.Listener<String>() {
            @Override
            public void onResponse(String response1) {
                if(!isFinishing() && progressDialog!= null) {
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                        progressDialog = null;
                    }
                }
                String response = response1;
                Log.e("searchBloodDonorsList response- ", response);
                // An empty body leaves the list and empty view as they were.
                if (response!=null && response.length()!=0){
                    Type type = new TypeToken<PublicDonorLocalVo>() {
                    }.getType();
                    publicDonorLocalVo = (PublicDonorLocalVo) new Gson().fromJson(response, type);

                    // A zero total shows the empty view and clears the adapter, since recylerList
                    // drops the adapter for an empty list.
                    if (publicDonorLocalVo.getTotBloodDonorsCount() > 0){
                        Log.e("getTotBloodDonorsCount", ""+publicDonorLocalVo.getTotBloodDonorsCount());
                        Log.e("publicDonorLocalVo", ""+publicDonorLocalVo.getBloodDonorsList().size());
                        // Each page is appended to the list; the first page gets a new adapter,
                        // and a next page is shown by the adapter already on the list.
                        demographicsVOS.addAll(publicDonorLocalVo.getBloodDonorsList());
                        recylerList(demographicsVOS);
                        recyclerView.setVisibility(View.VISIBLE);
                        tv_empty.setVisibility(View.GONE);
                    }else {
                        recylerList(new ArrayList<DemographicsVO>());
                        recyclerView.setVisibility(View.GONE);
                        tv_empty.setVisibility(View.VISIBLE);
                    }
                }
            }
        },new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if(!isFinishing() && progressDialog!= null) {
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                        progressDialog = null;
                    }
                }
                // Any error carrying an HTTP response other than 503 shows nothing; errors with no
                // response at all go to AppUtil's error dialog.
                if (error.networkResponse != null) {
                    if (error.networkResponse.statusCode == 503) {
                        // The busy dialog cannot be dismissed by back or outside taps, only by its
                        // done button.
                        final AlertDialog.Builder builder = new AlertDialog.Builder(PublicBloodDonorActivity.this);
                        builder.setCancelable(false);
                        final View v = getLayoutInflater().inflate(R.layout.fragment_server_busy_dialog, null);
                        builder.setView(v);
                        final TextView doneButton = v.findViewById(R.id.bt_done);
                        final AlertDialog mAlertDialog = builder.create();
                        doneButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                mAlertDialog.dismiss();
                            }
                        });
                        mAlertDialog.show();
                    }
                } else {
                    AppUtil.showErrorDialog(PublicBloodDonorActivity.this,error);
                }
            }
        }){
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Starts from Volley's default headers and lets AppUtil add the app's own before
                // sending.
                return AppUtil.addHeadersForApp(PublicBloodDonorActivity.this,super.getHeaders());
            }
        };
        // Each attempt waits up to 30 seconds; Volley retries twice, doubling the timeout each
        // time.
        strReq.setRetryPolicy(new DefaultRetryPolicy(30000,
                2,
                (float) 2));
        // The activity is the tag that cancelAll uses when the group, sign or place changes.
        strReq.setTag(this);
        return strReq;
    }
    /**
     * Sorts the given list in place, reversing the natural order of dateCreated so later values
     * come first when that order is chronological, with rows lacking a date placed before all
     * dated rows.
     */
    private void recylerList(ArrayList<DemographicsVO> demographicsVOS) {
        Collections.sort(demographicsVOS, new Comparator<DemographicsVO>() {
            public int compare(DemographicsVO o1, DemographicsVO o2) {
                // Two null dates compare equal; a null on the left sorts before any dated row.
                if (o1.getDateCreated() == null)
                    return (o2.getDateCreated() == null) ? 0 : -1;
                if (o2.getDateCreated() == null) {
                    return 1;
                }
                return o2.getDateCreated().compareTo(o1.getDateCreated());
            }
        });
        // An empty list removes the adapter instead of showing a blank one.
        if (demographicsVOS != null && demographicsVOS.size() > 0) {
            // A next page keeps the adapter, so the list stays where the user scrolled it.
            if (offset > 0 && mAdpter != null) {
                mAdpter.notifyDataSetChanged();
            } else {
                mAdpter = new PublicBloodDonorAdapter(this, demographicsVOS);
                recyclerView.setAdapter(mAdpter);
            }
        } else {
            recyclerView.setAdapter(null);
        }
    }
    /**
     * Opens the full-screen place search asking for every place field, under request code 1208 so
     * onActivityResult can tell its result apart.
     */
    private void openPlacesActivity() {
        // Set the fields to specify which types of place data to return.
        List<Place.Field> fields = Arrays.asList(Place.Field.values());
        Intent intent = new Autocomplete.IntentBuilder(
                AutocompleteActivityMode.FULLSCREEN, fields)
                .build(this);
        startActivityForResult(intent, 1208);
    }
    @Override
    @SuppressLint("LongLogTag")
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d("PublicBloodDonorActivity", "onActivityResult" + requestCode + " " + resultCode);
        // Cancelled searches and other request codes leave the place and list unchanged.
        if (requestCode == 1208) {
            if (resultCode == Activity.RESULT_OK) {
                Log.d("PublicBloodDonorActivity", "REQUEST_CODE_LOCATION_SEARCH_RESULT");
                Place place = Autocomplete.getPlaceFromIntent(data);
                Log.i("PublicBloodDonorActivity", "Place: " + place.getName() + ", " + place.getId());
                // A place without coordinates is ignored, so the stored place and the list stay as
                // they were.
                if (place.getLatLng() != null) {
                    edit_address.setText(place.getAddress());
                    Log.e("PublicBloodDonorActivity", "LOCATION:::::getAddress"+place.getAddress());
                    // The trimmed address becomes the city for every later search, since
                    // searchBloodDonorsList reads BF_Place on each request.
                    CommonUtils.getSP(this).edit().putString("BF_Place",place.getAddress().trim()).apply();
                    // A new place restarts the search at the first page with an empty list,
                    // cancelling pages still pending for the old place.
                    mRequestQueue.cancelAll(this);
                    offset = 0;
                    demographicsVOS = new ArrayList<>();
                    setContactsData(blood_group);

                }
            }
        }
    }
}
