/*
 * Shows one hospital branch's details, read from local databases using the orgBranchId, location
 * and distance text passed in the launching Intent, and loads that branch's promotions from a web
 * service into a list. onCreate binds the views and toolbar. Each onResume fills the text fields
 * and, when a location is present and the device is online, queues the Volley request built by
 * getPromotionsFromServer. That request's listener parses the JSON into promotionsVOArrayList and
 * sets the list adapter, while responseFailed shows the empty-state text. The filter dialog reads
 * the same promotion list and the tag list rebuilt in onResume, and TagsAdapter callbacks toggle
 * the tag selection flags.
 */
package com.com.g1health.activities;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.beloo.widget.chipslayoutmanager.ChipsLayoutManager;
import com.beloo.widget.chipslayoutmanager.SpacingItemDecoration;
import com.beloo.widget.chipslayoutmanager.gravity.IChildGravityResolver;
import com.com.g1health.Adapters.NearbyPromotionsListAdapter;
import com.com.g1health.Adapters.TagsAdapter;
import com.com.g1health.utils.BaseLogAnalyticsEvents;
import com.google.android.gms.maps.model.LatLng;
import com.torbedex.VO.AvailabilityCapabilityVO;
import com.torbedex.VO.OrgBranchVO;
import com.torbedex.VO.PromotionsListVO;
import com.torbedex.VO.PromotionsVO;
import com.torbedex.VO.TagsVO;
import com.torbedex.activity.R;
import com.torbedex.databases.DatabaseHandler;
import com.torbedex.databases.DatabaseHandlerAssetHelper;
import com.torbedex.utils.AppUtil;
import com.torbedex.utils.AppVolley;
import com.torbedex.utils.DividerItemDecoration;
import com.torbedex.utils.Log;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * NearbyHospitalDetails Activity
 * This class is responsible for fetching the details of a hospital from local database
 */
public class NearbyHospitalDetailsActivity extends AppCompatActivity implements View.OnClickListener, TagsAdapter.itemClickListner {
    private Button btnReport;
    private static String TAG = NearbyHospitalDetailsActivity.class.getSimpleName();
    private Intent mIntent;
    private TextView tvHospitalName, tvHospitalAddress, tvHospitalPhoneNumber, tvSpecialities, tvTimings;
    private TextView tvHospitalDistanceAndTime;
    /**
     * Loaded again in every onResume from the asset database; onClick reads its coordinates and
     * phone numbers, so the click listeners are registered only after it is set.
     */
    private OrgBranchVO mOrgBranchVO;
    /**
     * Taken from the "orgBranchId" extra, with 0 when the extra is missing; it is sent as a query
     * parameter and forwarded to ReportIssueActivity.
     */
    private long mOrgBranchId;
    private DatabaseHandler mDatabaseHandler;
    private String mhospitalDistanceAndTime;
    private TextView tvFacilities;
    /**
     * Replaced by a new Dialog each time the filter row is tapped.
     */
    private Dialog mDialog = null;
    /**
     * Replaced with a fresh list each time a promotions request is built, then filled by that
     * request's response listener; the same object is handed to the adapter and read by the filter
     * dialog's Apply button.
     */
    private List<PromotionsVO> promotionsVOArrayList = new ArrayList<>();
    /**
     * Comes from the "latlng" extra; when it is null, no promotions request is made and the list
     * keeps its initial state.
     */
    private LatLng currentLocation;
    private RecyclerView recyclerView;
    private NearbyPromotionsListAdapter promotionListAdapter;
    private TextView emptyRecyclerViewText;
    private LinearLayout progressBar, layoutFilter;
    private RecyclerView recyclerViewTags;
    private TagsAdapter tagsAdapter;
    /**
     * Rebuilt in every onResume from the tagsnames string array, so selections reset whenever the
     * activity resumes; the adapter callbacks and the Reset button change the selection flags on
     * these same objects.
     */
    private ArrayList<TagsVO> tagsVOArrayList = null;

    /**
     * Needs the layout inflated by setContentView, so onCreate calls it afterwards; it sets up the
     * promotions list as a vertical list with dividers and makes the filter row open the dialog.
     */
    private void findViews() {
        tvHospitalName = (TextView) findViewById(R.id.tv_hospital_name);
        tvHospitalAddress = (TextView) findViewById(R.id.tv_hospital_address);
        tvHospitalDistanceAndTime = (TextView) findViewById(R.id.tv_hospital_distance);
        tvHospitalPhoneNumber = (TextView) findViewById(R.id.tv_hospital_phone_number);
        tvFacilities = (TextView) findViewById(R.id.tv_facilities);
        tvSpecialities = (TextView) findViewById(R.id.tv_specialities);
        tvTimings = (TextView) findViewById(R.id.tv_timings);
        btnReport = (Button) findViewById(R.id.bt_report_issue);

        progressBar = (LinearLayout) findViewById(R.id.progress_bar);
        layoutFilter = (LinearLayout) findViewById(R.id.layoutFilter);
        emptyRecyclerViewText = (TextView) findViewById(R.id.tvEmptyPromotions);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view_promotions);

        // Tells RecyclerView that adapter content changes do not change the view's own size, which
        // lets it skip a relayout.
        recyclerView.setHasFixedSize(true);
        recyclerView.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL));

        LinearLayoutManager layoutManager
                = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        layoutFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showFilterDialog();
            }
        });
    }

    /**
     * onCreate Method which handles the initialization
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.nearby_hospital_details);
        BaseLogAnalyticsEvents.createPageEvent(this);
        // The toolbar's navigation icon closes this screen directly.
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.label_details);
        toolbar.setNavigationIcon(R.drawable.back_grey);
        toolbar.setTitleTextColor(getResources().getColor(R.color.black));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NearbyHospitalDetailsActivity.this.finish();
            }
        });
        setSupportActionBar(toolbar);
        final ImageView img_back= (ImageView) findViewById(R.id.imgBack);
        img_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The separate back image runs the normal back handling and then also calls
                // finish.
                onBackPressed();
                finish();
            }
        });

        // Must come after setContentView, because findViewById only finds views in the inflated
        // layout.
        findViews();
        mIntent = getIntent();
        mIntent.getStringExtra("ORG_TYPE");

        // The speciality, facility and timing helpers use this handler from onResume; onCreate
        // always runs before onResume, so it is set by then.
        mDatabaseHandler = DatabaseHandler.dbInit(getApplicationContext());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home item finishes the activity, and the item is still passed on to the superclass.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * OnResume Method
     * This method is used to fetch the hospital details from local database
     */
    @Override
    protected void onResume() {
        // Runs every time the screen comes to the foreground, so the details are re-read and the
        // promotions re-requested on each return to this screen.
        super.onResume();
        Intent intent = getIntent();
        currentLocation = intent.getParcelableExtra("latlng");
        mOrgBranchId = intent.getLongExtra("orgBranchId", 0);
        mhospitalDistanceAndTime = intent.getStringExtra("hospitalDistanceAndTime");

        DatabaseHandlerAssetHelper mLocalDb = DatabaseHandlerAssetHelper.dbInit(getApplicationContext());
        // The branch is looked up with the current location and the fixed type "Hospital"; the
        // returned object feeds every field filled below.
        mOrgBranchVO = mLocalDb.getOrgBranchDetails(getApplicationContext(),
                currentLocation, intent.getLongExtra("orgBranchId", 0),
                "Hospital");

        tvHospitalName.setText(mOrgBranchVO.getDisplayName());
        // When the additional address is empty only the street is shown; otherwise the two are
        // joined by a comma with no space, e.g. "12 Main St" and "Block B" give "12 Main St,Block
        // B".
        tvHospitalAddress.setText(TextUtils.isEmpty(mOrgBranchVO.getAdditionalAddress()) ? mOrgBranchVO.getStreetAddress()
                : mOrgBranchVO.getStreetAddress() + "," + mOrgBranchVO.getAdditionalAddress());
        tvHospitalDistanceAndTime.setText(intent.getStringExtra("hospitalDistanceAndTime"));
        // The emergency number is preferred and the plain telephone number is the fallback;
        // onClick makes the same choice, so the dialed number matches the one shown.
        String mTelephone = TextUtils.isEmpty(mOrgBranchVO.getEmergencyPhoneNumber()) ? mOrgBranchVO.getTelephone() : mOrgBranchVO.getEmergencyPhoneNumber();
        tvHospitalPhoneNumber.setText(mTelephone);

        tvSpecialities.setText(getSpecialitiesList(intent.getLongExtra("orgBranchId", 0)));
        tvFacilities.setText(getFacilitiesList(intent.getLongExtra("orgBranchId", 0)));
        String mTimingDetails = "";
        // Each weekly timing row adds a line of the form "day start-end"; if the database returns
        // no rows the string stays empty and the no-timings message is shown instead.
        for (AvailabilityCapabilityVO mAvailabilityCapabilityVO : getBranchTimings(intent.getLongExtra("orgBranchId", 0))) {
            mTimingDetails = mTimingDetails + mAvailabilityCapabilityVO.getDayOfWeek() + " " + mAvailabilityCapabilityVO.getStartTime() + "-" + mAvailabilityCapabilityVO.getEndTime() + "\n";
        }
        tvTimings.setText(mTimingDetails.isEmpty() ? getString(R.string.no_timings_found) : mTimingDetails);

        // These are registered after mOrgBranchVO is loaded because onClick dereferences it.
        tvHospitalDistanceAndTime.setOnClickListener(this);
        tvHospitalPhoneNumber.setOnClickListener(this);
        btnReport.setOnClickListener(this);

        // Fetch the promotions of hospital using volley net call
        if (currentLocation != null) {
            RequestQueue requestQueue = AppVolley.getRequestQueue();

            // When offline, only a toast is shown and no request is queued, so the progress bar
            // stays hidden.
            if(AppUtil.isOnline(this)) {
                showProgress(true);
                requestQueue.add(getPromotionsFromServer());
            }else{
                AppUtil.showToast(this, getString(R.string.network_error));
            }
        }

        tagsVOArrayList = new ArrayList<>();
        String[] tagsnames = getResources().getStringArray(R.array.tagsnames);
        // Tag ids are one-based positions in the string array: with three names, index 0 gets id 1
        // and index 2 gets id 3.
        for (int i = 0; i < tagsnames.length; i++) {
            TagsVO tagsVO = new TagsVO();
            int tagID = i + 1;
            tagsVO.setTagId(tagID);
            tagsVO.setTagName(tagsnames[i]);
            tagsVOArrayList.add(tagsVO);
        }
    }

    /**
     * @param mOrgBRanchId OrgBranch id of hospital
     * @return String
     */
    public String getSpecialitiesList(long mOrgBRanchId) {
        // Fetches the branch's capability rows of type "SPECIALITY" and looks up each speciality's
        // display name. The names are joined with a bare comma, e.g. "Cardiology,Neurology", and
        // an empty result gives the no-specialities message.
        ArrayList<AvailabilityCapabilityVO> orgBranchSpecialtyList = mDatabaseHandler.getOrgBranchCapabilityAvailabilityList(mOrgBRanchId, "SPECIALITY");
        ArrayList<String> mList = new ArrayList<>();
        for (AvailabilityCapabilityVO orgBranchSpecilityMapVO : orgBranchSpecialtyList) {
            mList.add(mDatabaseHandler.getSpecialityDetails(orgBranchSpecilityMapVO.getSpecialityId()).getDisplayName());
        }
        return mList.size() > 0 ? TextUtils.join(",", mList) : getString(R.string.no_specialities_found);
    }

    /**
     * @param mOrgBRanchId OrgBranch id of hospital
     * @return String
     */
    public String getFacilitiesList(long mOrgBRanchId) {
        // Works like getSpecialitiesList but uses "FACILITY" rows and facility names, falling back
        // to the no-facilities message.
        ArrayList<AvailabilityCapabilityVO> orgBranchFacilityList = mDatabaseHandler.getOrgBranchCapabilityAvailabilityList(mOrgBRanchId, "FACILITY");
        ArrayList<String> mList = new ArrayList<>();
        for (AvailabilityCapabilityVO orgBranchSpecilityMapVO : orgBranchFacilityList) {
            mList.add(mDatabaseHandler.getFacilityDetails(orgBranchSpecilityMapVO.getFacilityId()).getDisplayName());
        }
        return mList.size() > 0 ? TextUtils.join(",", mList) : getString(R.string.no_facilities_found);
    }

    /**
     * @param mOrgBRanchId OrgBranch id of hospital
     * @return ArrayList<AvailabilityCapabilityVO>
     */
    public ArrayList<AvailabilityCapabilityVO> getBranchTimings(long mOrgBRanchId) {
        // Returns the weekly timing rows that onResume formats, one line per row.
        return mDatabaseHandler.getOrgBranchWeeklyTimings(mOrgBRanchId);
    }

    @Override
    public void onClick(View v) {
        // Only the three views registered in onResume route here, distinguished by their ids.
        switch (v.getId()) {

            case R.id.tv_hospital_distance:
                // Opens directions to the branch's stored latitude and longitude.
                AppUtil.showDirections(getApplicationContext(), mOrgBranchVO.getLatitude(), mOrgBranchVO.getLongitude());

                break;

            case R.id.tv_hospital_phone_number:
                String mTelephone = TextUtils.isEmpty(mOrgBranchVO.getEmergencyPhoneNumber()) ? mOrgBranchVO.getTelephone() : mOrgBranchVO.getEmergencyPhoneNumber();
                AppUtil.callNew(this, mTelephone);
                break;

            case R.id.bt_report_issue:
                Log.d("Report Issue::::", " Clicked:::Hospital");
                // Forwards the branch id, location and distance text this screen received, plus a
                // fixed tab position of 1 and the type "Hospital".
                Intent mReprotIssueIntent = new Intent(this, ReportIssueActivity.class);
                mReprotIssueIntent.putExtra("orgBranchId", mOrgBranchId);
                mReprotIssueIntent.putExtra("tab_position", 1);
                mReprotIssueIntent.putExtra("latlng", currentLocation);
                mReprotIssueIntent.putExtra("orgType", "Hospital");
                mReprotIssueIntent.putExtra("hospitalDistanceAndTime", mhospitalDistanceAndTime);
                startActivity(mReprotIssueIntent);
                break;

        }
    }

    /**
     * This method is used to initialize and show the filter dialog
     */
    private void showFilterDialog() {

        // A new dialog is built on every call. setCancelable(false) stops the back key and outside
        // taps from dismissing it, so only Close and Apply do.
        mDialog = new Dialog(this, android.R.style.Theme_DeviceDefault_Dialog_NoActionBar_MinWidth);
        mDialog.setCancelable(false);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setContentView(R.layout.filter_layout);

        recyclerViewTags = (RecyclerView) mDialog.findViewById(R.id.recyclerViewTags);
        recyclerViewTags.setHasFixedSize(true);

        LinearLayoutManager layoutManager
                = new LinearLayoutManager(this);
        // The tag chips use the flow layout from getChipLayoutManager.
        recyclerViewTags.setLayoutManager(getChipLayoutManager());
        recyclerViewTags.setItemAnimator(new DefaultItemAnimator());
        recyclerViewTags.addItemDecoration(new SpacingItemDecoration(getResources().getDimensionPixelOffset(R.dimen.chip_horizontal_margin),
                getResources().getDimensionPixelOffset(R.dimen.chip_vertical_margin)));

        Button btnApply = (Button) mDialog.findViewById(R.id.btnApply);
        Button btnReset = (Button) mDialog.findViewById(R.id.btnReset);
        final SeekBar mySeekBar = (SeekBar) mDialog.findViewById(R.id.seekBar);
        final TextView tvDistance = (TextView) mDialog.findViewById(R.id.tvDistance);

        ImageView btnClose = (ImageView) mDialog.findViewById(R.id.btnClose);
        // The adapter gets the shared tagsVOArrayList and this activity as its listener, so chip
        // taps land in tagSelection and tagRemove.
        tagsAdapter = new TagsAdapter(this, tagsVOArrayList, this);
        recyclerViewTags.setAdapter(tagsAdapter);

        // Apply closes the dialog, joins the selected tag names and rebuilds the promotions list
        // from that selection.
        btnApply.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                mDialog.dismiss();

                StringBuilder stringBuilder = new StringBuilder();

                // A comma is written before every selected tag except the one at index 0, e.g.
                // selecting indexes 0 and 2 of "A","B","C" gives "A,C".
                for (int i = 0; i < tagsVOArrayList.size(); i++) {
                    TagsVO tagsVO = tagsVOArrayList.get(i);
                    if (tagsVO.isTagSlection()) {
                        if (i == 0)
                            stringBuilder.append(tagsVO.getTagName());
                        else {
                            stringBuilder.append(",");
                            stringBuilder.append(tagsVO.getTagName());
                        }
                    }
                }

                List<PromotionsVO> filteredList = new ArrayList<>();
                boolean dataFound = false;


                // A promotion is kept when its tags string appears inside the joined selection,
                // e.g. selection "A,C" keeps tags "A" or "A,C" but not "B". Since an empty string
                // is contained in any string, the isEmpty check stops untagged promotions from
                // always matching.
                if (!stringBuilder.toString().isEmpty()) {
                    for (int i = 0; i < promotionsVOArrayList.size(); i++) {
                        if (stringBuilder.toString().contains(promotionsVOArrayList.get(i).getPromotionsListVO().getTags())) {
                            if (!promotionsVOArrayList.get(i).getPromotionsListVO().getTags().isEmpty()) {
                                filteredList.add(promotionsVOArrayList.get(i));
                                dataFound = true;
                            }
                        }
                    }
                } else {
                    // With no tag selected, the unfiltered list is shown again.
                    filteredList = promotionsVOArrayList;
                    dataFound = true;
                }

                if (dataFound) {
                    emptyRecyclerViewText.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);

                    promotionListAdapter
                            = new NearbyPromotionsListAdapter(NearbyHospitalDetailsActivity.this, filteredList, currentLocation);
                    recyclerView.setAdapter(promotionListAdapter);
                } else {
                    // When nothing matched, the empty-state message replaces the list.
                    responseFailed();
                }
            }
        });

        btnClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                mDialog.dismiss();
            }
        });

        // Reset clears every selection flag, redraws the chips and puts the slider and its label
        // back to 5 km; the promotions list changes only when Apply is pressed.
        btnReset.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                for (int i = 0; i < tagsVOArrayList.size(); i++) {
                    TagsVO tagsVO = tagsVOArrayList.get(i);
                    tagsVO.setTagSlection(false);
                    tagsVOArrayList.set(i, tagsVO);
                }
                tagsAdapter.notifyDataSetChanged();
                mySeekBar.setProgress(5);
                tvDistance.setText("5 KM");
            }
        });

        // The label follows the slider while it is dragged and is set again when the touch ends.
        mySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

                tvDistance.setText(seekBar.getProgress() + " KM");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
                tvDistance.setText(progress + " KM");
            }
        });


        mDialog.show();
    }

    /**
     * Builds a horizontal, scrollable chip layout in which every chip is left-aligned.
     */
    private ChipsLayoutManager getChipLayoutManager() {
        ChipsLayoutManager.Builder builder = ChipsLayoutManager.newBuilder(this);
        builder.setScrollingEnabled(true);
        builder.setGravityResolver(new IChildGravityResolver() {
            @Override
            public int getItemGravity(int position) {
                return Gravity.LEFT;
            }
        });
        builder.setOrientation(ChipsLayoutManager.HORIZONTAL);

        return builder.build();
    }


    /**
     * Marks the tapped chip as selected and redraws all chips; position must be a valid index into
     * tagsVOArrayList.
     */
    @Override
    public void tagSelection(int position) {
        TagsVO tagsVO = tagsVOArrayList.get(position);
        tagsVO.setTagSlection(true);
        tagsVOArrayList.set(position, tagsVO);
        tagsAdapter.notifyDataSetChanged();
    }

    /**
     * Clears the tapped chip's selection and redraws all chips.
     */
    @Override
    public void tagRemove(int position) {
        TagsVO tagsVO = tagsVOArrayList.get(position);
        tagsVO.setTagSlection(false);
        tagsVOArrayList.set(position, tagsVO);
        tagsAdapter.notifyDataSetChanged();
    }


    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
    private void showProgress(final boolean show) {
        if (show) {
            progressBar.setVisibility(View.VISIBLE);
        } else {
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Construct the request parameters and pass to the method.
     *
     * @return request
     */
    private StringRequest getPromotionsFromServer() {
        showProgress(true);
        // A fresh list is created for every request. The filter dialog reads this list, and it
        // stays empty until a request has been built.
        promotionsVOArrayList = new ArrayList<>();

        String params = null;
        try {
             // Sends latitude, longitude and orgBranchId, each URL-encoded as UTF-8; an encoding
             // failure is only printed.
             params = "latitude" + "=" + URLEncoder.encode("" + currentLocation.latitude, "UTF-8") +
                    "&" + "longitude" + "=" + URLEncoder.encode("" + currentLocation.longitude, "UTF-8") +
                    "&" + "orgBranchId" + "=" + URLEncoder.encode("" + mOrgBranchId, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // The parameters are appended after '?' for a GET request.
        String url = "https://api.clinic.example/rest/orgBranch/getNearOrgBranchPromotion?" + params;

        Log.d(TAG, "Webservice:getPromotionsFromServer:params" + params);
        Log.d("Webservice:getPromotionsFromServer:url ", url);
        // The request pairs a response listener that parses and shows the promotions with an error
        // listener that shows the empty state, and overrides getHeaders.
        StringRequest httpRequest
                = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {


                        Log.d(TAG, "Webservice:getPromotionsFromServer:response" + response);

                        try {

                            // The progress bar is hidden before parsing, so it is gone whether
                            // parsing succeeds or throws.
                            showProgress(false);
                            boolean dataFound = false;
                            // The body is parsed as a JSON array of branch objects, each of which
                            // may carry a "promotions" array.
                            JSONArray jsonArray = new JSONArray(response);
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);

                                // Branch objects whose "promotions" value reads as an empty string
                                // are skipped.
                                if (!AppUtil.getJsonString(jsonObject, "promotions").isEmpty()) {
                                    JSONArray jsonArrayLink = jsonObject.getJSONArray("promotions");
                                    for (int j = 0; j < jsonArrayLink.length(); j++) {
                                        // One PromotionsVO is made per promotion entry, and the
                                        // branch-level fields are copied from the outer object
                                        // each time, so a branch with three promotions yields
                                        // three items with identical branch data.
                                        PromotionsVO promotionsVO = new PromotionsVO();
                                        promotionsVO.setOrgId(AppUtil.getJsonLong(jsonObject, "orgId"));
                                        promotionsVO.setOrgDisplayName(AppUtil.getJsonString(jsonObject, "orgDisplayName"));
                                        promotionsVO.setOrgImgId(AppUtil.getJsonLong(jsonObject, "orgImgId"));
                                        promotionsVO.setOrgBranchId(AppUtil.getJsonLong(jsonObject, "orgBranchId"));
                                        promotionsVO.setOrgBranchName(AppUtil.getJsonString(jsonObject, "orgBranchName"));
                                        promotionsVO.setEmergencyPhoneNumber(AppUtil.getJsonString(jsonObject, "emergencyPhoneNumber"));
                                        promotionsVO.setOrgBranchAddressId(AppUtil.getJsonLong(jsonObject, "orgBranchAddressId"));
                                        promotionsVO.setOrgBranchLatitude(AppUtil.getJsonString(jsonObject, "orgBranchLatitude"));
                                        promotionsVO.setOrgBranchLongitude(AppUtil.getJsonString(jsonObject, "orgBranchLongitude"));
                                        promotionsVO.setOrgBranchStreetAddress(AppUtil.getJsonString(jsonObject, "orgBranchStreetAddress"));
                                        promotionsVO.setOrgBranchZone(AppUtil.getJsonString(jsonObject, "orgBranchZone"));
                                        promotionsVO.setOrgBranchCity(AppUtil.getJsonString(jsonObject, "orgBranchCity"));
                                        promotionsVO.setOrgBranchPostalCode(AppUtil.getJsonString(jsonObject, "orgBranchPostalCode"));


                                        JSONObject jsonObjectDetails = jsonArrayLink.getJSONObject(j);
                                        PromotionsListVO promotionsListVO = new PromotionsListVO();
                                        promotionsListVO.setId(AppUtil.getJsonInt(jsonObjectDetails, "id"));
                                        promotionsListVO.setTitle(AppUtil.getJsonString(jsonObjectDetails, "title"));
                                        promotionsListVO.setDescription(AppUtil.getJsonString(jsonObjectDetails, "description"));
                                        promotionsListVO.setPromoStartDate(AppUtil.getJsonString(jsonObjectDetails, "promoStartDate"));
                                        promotionsListVO.setPromoEndDate(AppUtil.getJsonString(jsonObjectDetails, "promoEndDate"));
                                        promotionsListVO.setStartDate(AppUtil.getJsonString(jsonObjectDetails, "startDate"));
                                        promotionsListVO.setEndDate(AppUtil.getJsonString(jsonObjectDetails, "endDate"));
                                        promotionsListVO.setDiscount(AppUtil.getJsonInt(jsonObjectDetails, "discount"));
                                        promotionsListVO.setUpdatedById(AppUtil.getJsonLong(jsonObjectDetails, "updatedById"));
                                        promotionsListVO.setDisplayFlag(AppUtil.getJsonBoolean(jsonObjectDetails, "displayFlag"));
                                        promotionsListVO.setTags(AppUtil.getJsonString(jsonObjectDetails, "tags"));


                                        promotionsListVO.setPrice(AppUtil.getJsonInt(jsonObjectDetails, "price"));
                                        promotionsListVO.setCouponPrice(AppUtil.getJsonInt(jsonObjectDetails, "couponPrice"));
                                        promotionsListVO.setProCouponCode(AppUtil.getJsonString(jsonObjectDetails, "proCouponCode"));


                                        // Only entries with displayFlag true are kept, so an empty
                                        // array or all-hidden entries leave dataFound false and
                                        // lead to responseFailed.
                                        if (promotionsListVO.isDisplayFlag()) {
                                            promotionsVO.setPromotionsListVO(promotionsListVO);
                                            promotionsVOArrayList.add(promotionsVO);
                                            dataFound = true;
                                        }
                                    }
                                }


                            }


                            if (dataFound) {
                                emptyRecyclerViewText.setVisibility(View.GONE);
                                recyclerView.setVisibility(View.VISIBLE);

                                // The adapter receives the same list object that the filter dialog
                                // later reads when nothing is selected.
                                promotionListAdapter
                                        = new NearbyPromotionsListAdapter(NearbyHospitalDetailsActivity.this, promotionsVOArrayList, currentLocation);
                                recyclerView.setAdapter(promotionListAdapter);
                            } else {
                                responseFailed();
                            }


                        } catch (Exception e) {
                            e.printStackTrace();
                            responseFailed();
                        }


                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d(TAG, "loadAmbulancesFromLocal" + error.networkResponse);
                responseFailed();
            }
        }) {
            // App headers are added to each request.
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = super.getHeaders();
                return AppUtil.addHeadersForApp(NearbyHospitalDetailsActivity.this, headers);
            }
        };

        // A 15000 ms timeout with zero retries means a single timeout goes straight to the error
        // listener.
        httpRequest.setRetryPolicy(new DefaultRetryPolicy(15000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        return httpRequest;
    }


    /**
     * Hides the progress bar, shows the no-promotion message and hides the list; it is used for
     * request errors, parse failures, empty results and empty filter results.
     */
    private void responseFailed() {
        showProgress(false);
        emptyRecyclerViewText.setText(getString(R.string.text_no_promotion_available));
        emptyRecyclerViewText.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
    }
}
