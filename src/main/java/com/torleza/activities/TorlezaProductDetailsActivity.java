/*
 * Shows the details of one diagnostic package and then walks the user through booking it. onCreate
 * parses the package JSON stored under "profile" in the "SharedPreferenceFile" preferences, and
 * setData binds it to the views. The book button picks a patient: directly when the local database
 * holds one user, through a role-grouped dialog when it holds more. goToNextScreen saves the order
 * fields to the same preferences and opens the address picker for a result. onActivityResult
 * stores the chosen address, checks whether the package can be served there (a remote pincode
 * check or a city match), and opens the sample collection date screen.
 */
package com.torleza.activities;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.com.g1health.utils.BaseLogAnalyticsEvents;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.torbedex.VO.AddressVO;
import com.torbedex.VO.PatientUserVO;
import com.torbedex.activity.ActivityAddMember;
import com.torbedex.activity.MyAddressMapActivity;
import com.torbedex.activity.R;
import com.torbedex.databases.DatabaseHandler;
import com.torbedex.utils.AppUtil;
import com.torbedex.utils.AppVolley;
import com.torbedex.utils.CircleTransform;
import com.torbedex.utils.CommonUtils;
import com.squareup.picasso.Picasso;
import com.torleza.adapters.TorlezaProductDetailsAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TorlezaProductDetailsActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Request code for the address picker; onActivityResult acts only on results that carry this
     * code.
     */
    private int ADDRESS_RESULT = 1001;
    private TextView btBookNow;
    private TextView tvName, tvActualPrice, tvOfferPrice, tvNoOfTests, tvfasting, tvTests, tvBookedCount;
    /**
     * Package JSON parsed once in onCreate, then read by setData, goToNextScreen and
     * onActivityResult. It is never null after onCreate, because a parse failure leaves an empty
     * object.
     */
    private JSONObject profile;
    /**
     * Handle on the same named preferences file that other methods reopen with
     * getSharedPreferences. Android returns one shared instance per file name, so writes through
     * either handle are visible through the other.
     */
    private SharedPreferences torlezaSharedPreference;
    private LinearLayout rootLayout;
    /**
     * Member chooser dialog, held as a field so the row click listener in CustomListAdapterDialog
     * can dismiss it before moving on.
     */
    private Dialog dialog;
    private RecyclerView recyclerView;

    /**
     * Must run after setContentView, since it looks the views up in the inflated layout. The book
     * button is the only view that routes clicks to this activity's onClick.
     */
    private void findViews() {
        tvName = findViewById(R.id.tvName);
        tvNoOfTests = findViewById(R.id.tvNoOfTests);
        tvActualPrice = findViewById(R.id.tvActualPrice);
        tvBookedCount = findViewById(R.id.tvBookedCount);
        btBookNow = findViewById(R.id.btBookNow);
        btBookNow.setOnClickListener(this);
        tvOfferPrice = findViewById(R.id.tvOfferPrice);
        tvfasting = findViewById(R.id.tvfasting);
        tvTests = findViewById(R.id.tvTests);
        recyclerView = findViewById(R.id.recyclerView);
        // The list content is set once in setData and does not change size. Nested scrolling is
        // off so the list scrolls with its parent instead of on its own.
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        recyclerView.setNestedScrollingEnabled(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_torleza_product_details);
        BaseLogAnalyticsEvents.createPageEvent(this);
        TextView tvToolbarTitle = findViewById(R.id.tvToolbarTitle);
        ImageView ivBack = findViewById(R.id.back);
        rootLayout = findViewById(R.id.rootLayout);
        // Kept for onActivityResult and checkPincodeAvailability, which read and write the address
        // fields here.
        torlezaSharedPreference = getSharedPreferences("SharedPreferenceFile", MODE_PRIVATE);
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tvToolbarTitle.setText(getString(R.string.title_activity_torleza_products));
        // Views must be bound before setData writes into them, and profile must be parsed before
        // setData runs.
        findViews();
        try {
            // An empty or malformed stored profile is logged, and profile is set to an empty object.
            profile = new JSONObject(getSharedPreferences("SharedPreferenceFile", MODE_PRIVATE).getString("profile", ""));
        } catch (JSONException e) {
            e.printStackTrace();
            profile = new JSONObject();
        }
        // Moves initial focus to the root layout so that no child view takes it when the screen
        // opens.
        rootLayout.requestFocus();
        setData();
    }


    /**
     * Reads the test group names, stored as a JSON string list, and the package profile, then
     * fills the views. When no group names are stored it only shows an error toast and binds
     * nothing. Any JSONException stops binding at the failing step, and the views after that step
     * keep their layout defaults.
     */
    private void setData() {
        Gson gson = new Gson();
        String gsonTestName = getSharedPreferences("SharedPreferenceFile", MODE_PRIVATE).getString("testGroupNames", "");
        if (gsonTestName != null && gsonTestName.isEmpty()) {
            Toast.makeText(this, getString(R.string.msg_something_error), Toast.LENGTH_LONG).show();
        } else {
            // Gson turns the stored JSON array into a list of strings. The list is passed to the
            // adapter together with the child tests.
            ArrayList<String> testGroupNames = gson.fromJson(gsonTestName, new TypeToken<List<String>>() {
            }.getType());
            try {
                // Only the value "CF" (any case) shows the fasting label. Any other value, or a
                // missing key, hides it.
                if ("CF".equalsIgnoreCase(AppUtil.getJsonString(profile, "fasting"))) {
                    tvfasting.setVisibility(View.VISIBLE);
                } else {
                    tvfasting.setVisibility(View.GONE);
                }
                tvName.setText(AppUtil.setTorlezaProfileName(profile));
                // The test count is shown only when the key has text and that text is not the
                // literal word "null".
                if (!TextUtils.isEmpty(AppUtil.getJsonString(profile, "testCount")) && !profile.getString("testCount").equalsIgnoreCase("null")) {
                    tvNoOfTests.setText(profile.getString("testCount") + " Tests in Total");
                }

                String rupees = "\u20B9 ";
                // For example, ratePayAmt "1200" gives "₹ 1200".
                String productPrice = rupees + AppUtil.getJsonString(profile, "ratePayAmt");
                tvActualPrice.setText(productPrice);


                // getJSONArray throws when "childs" is missing or is not an array. Control then
                // jumps to the catch, and the test count and booked count are left as they are.
                JSONArray childArray = profile.getJSONArray("childs");
                // An empty child array sets no adapter, so the list stays blank.
                if (childArray != null && childArray.length() > 0) {
                    TorlezaProductDetailsAdapter testAdapter = new TorlezaProductDetailsAdapter(this, testGroupNames, childArray);
                    recyclerView.setAdapter(testAdapter);
                }
                // Replaces any text set from testCount with the number of child tests. For
                // example, 5 children give "5 Tests in Total", whatever testCount holds.
                tvNoOfTests.setText(childArray.length() + " Tests in Total");

                if (!TextUtils.isEmpty(AppUtil.getJsonString(profile, "bookedCount"))) {
                    tvBookedCount.setVisibility(View.VISIBLE);
                    // bookedCount is parsed to an int and formatted into the string resource. For
                    // example, "12" fills the placeholder with 12.
                    tvBookedCount.setText(getString(R.string.text_people_booked_this_week, Integer.parseInt(profile.getString("bookedCount"))));
                } else {
                    // INVISIBLE rather than GONE, so the label keeps its space and the layout does
                    // not shift.
                    tvBookedCount.setVisibility(View.INVISIBLE);
                }


            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

    @Override
    public void onClick(View v) {
        // Book button flow: more than one local user opens the member dialog; exactly one goes
        // straight to goToNextScreen with that user; with no users nothing happens.
        if (v.getId() == R.id.btBookNow) {
            try {
                DatabaseHandler dbHandler = DatabaseHandler.dbInit(getApplicationContext());
                ArrayList<PatientUserVO> patientUserVOArrayList = dbHandler.getAllUser();
                if (patientUserVOArrayList.size() > 1) {
                    showMembersList(patientUserVOArrayList);
                } else {
                    try {
                        if (!patientUserVOArrayList.isEmpty()) {
                            goToNextScreen(patientUserVOArrayList.get(0));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            } catch (IndexOutOfBoundsException ioe) {
                ioe.printStackTrace();
            }
        }
    }

    /**
     * Logs the continue event, then writes the order fields that later screens read from the
     * shared preferences. It then opens the address picker for the chosen patient, with editing
     * enabled. apply() updates the in-memory values at once and writes to disk in the background.
     */
    private void goToNextScreen(PatientUserVO patientUserVO) throws JSONException {
        Bundle bundle = new Bundle();
        bundle.putString("CODE", AppUtil.getJsonString(profile, "code"));
        bundle.putString("TESTNAME", AppUtil.setTorlezaProfileName(profile));
        BaseLogAnalyticsEvents.createCustomEventWithParams("DIAGNOSTICS_PACKAGE_CONTINUE_CLICKED", bundle);
        SharedPreferences.Editor torlezaSharedPreferenceEditor = getSharedPreferences("SharedPreferenceFile", MODE_PRIVATE).edit();
        torlezaSharedPreferenceEditor.putLong("patientId", patientUserVO.getPatientId());
        // The orderer is the logged-in patient's first name, which can differ from the patient the
        // order is for.
        torlezaSharedPreferenceEditor.putString("orderBy", AppUtil.getLoggedPatientVO(getApplicationContext()).getFirstName());
        torlezaSharedPreferenceEditor.putString("product", AppUtil.getJsonString(profile, "name"));
        torlezaSharedPreferenceEditor.putString("margin", AppUtil.getJsonString(profile, "margin"));
        // Discount is always stored as "0".
        torlezaSharedPreferenceEditor.putString("discount", "0");
        torlezaSharedPreferenceEditor.putString("code", AppUtil.getJsonString(profile, "code"));
        torlezaSharedPreferenceEditor.putString("rate", AppUtil.getJsonString(profile, "ratePayAmt"));
        torlezaSharedPreferenceEditor.apply();

        Intent diagnosisAddBook = new Intent(this, MyAddressMapActivity.class);
        diagnosisAddBook.putExtra("edit", true);
        diagnosisAddBook.putExtra("patient_id", patientUserVO.getPatientId());//setting patientId to get all Address Under that patientID
        // The result comes back in onActivityResult, matched on ADDRESS_RESULT.
        startActivityForResult(diagnosisAddBook, ADDRESS_RESULT);

    }

    // The street address is appended whether or not an additional address is present
    private String getAddress(AddressVO address) {
        // e.g. additional "Flat 2" with street "MG Road" gives "Flat 2 , MG Road". Additional
        // "Flat 2" with no street gives "Flat 2 , ", and no additional address gives "MG Road".
        String streetAddress = "";
        if (!TextUtils.isEmpty(address.getAdditionalAddress())) {
            streetAddress = address.getAdditionalAddress() + " , ";
        }
        if (!TextUtils.isEmpty(address.getStreetAddress())) {
            streetAddress += address.getStreetAddress();
        }
        return streetAddress;
    }

    /**
     * Acts only on a successful address-picker result that carries data. It copies the chosen
     * address into the preferences, then decides whether booking can go on. A zero address id
     * shows the address-required snackbar. Otherwise a sourceId of 1 starts the remote pincode
     * check, and any other sourceId uses a city-name match.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == ADDRESS_RESULT) {
                if (data == null) {
                    return;
                } else {
                    BaseLogAnalyticsEvents.createCustomEvent(this, "DIAGNOSTICS_ADDRESS_SELECTED");
                    // The picker returns the chosen address as a serializable extra under
                    // "book_now_address".
                    AddressVO addressVO = (AddressVO) data.getSerializableExtra("book_now_address");
                    SharedPreferences.Editor torlezaSharedPreferenceEditor = torlezaSharedPreference.edit();
                    torlezaSharedPreferenceEditor.putString("address", getAddress(addressVO));
                    torlezaSharedPreferenceEditor.putString("pincode", addressVO.getPostalCode());
                    // The mobile number is stored without its ISD code, as produced by
                    // AppUtil.getPhNoWithoutIsdCode.
                    torlezaSharedPreferenceEditor.putString("mobile", AppUtil.getPhNoWithoutIsdCode(addressVO.getMobileNumber()));
                    torlezaSharedPreferenceEditor.putString("email", addressVO.getEmail());
                    torlezaSharedPreferenceEditor.putLong("addressId", addressVO.getId());
                    // Stored as "latitude,longitude", for example 12.5 and 77.25 give
                    // "12.5,77.25".
                    torlezaSharedPreferenceEditor.putString("geoLocation", addressVO.getLatitude() + "," + addressVO.getLongitude());
                    torlezaSharedPreferenceEditor.apply();
                    // Reads back the id written just above. apply() has already updated the
                    // in-memory map, so this sees the new value. An id of 0 counts as no address
                    // chosen.
                    if (torlezaSharedPreference.getLong("addressId", 0) == 0) {
                        AppUtil.showSnackBar(rootLayout, getString(R.string.address_mandatory), Toast.LENGTH_SHORT, ContextCompat.getColor(getApplicationContext(), R.color.liteOrange), ContextCompat.getColor(getApplicationContext(), R.color.white));
                    } else {
                        if (AppUtil.getJsonInt(profile, "sourceId") == 1) {
                            // The request runs asynchronously. Its listener either moves to the
                            // date screen or shows a toast.
                            AppVolley.getRequestQueue().add(checkPincodeAvailability());
                        } else {
                            // The city is compared case-insensitively against two city names. Any
                            // other city gets the not-serviceable toast and stays on this screen.
                            if (addressVO.getCity().equalsIgnoreCase("Hyderabad") || addressVO.getCity().equalsIgnoreCase("Secunderabad")) {
                                startActivity(new Intent(this, TorlezaSampleCollectionDateActivity.class));
                                // finish() removes this screen, so pressing back on the date
                                // screen does not come back here.
                                finish();
                            } else {
                                AppUtil.showToast(this, "We regret to inform, that currently our services are not available for the given address");
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Builds a flat list for the dialog by querying the database per role, in the fixed order
     * Owner, Care Giver, Emergency Contact. Each role that has members adds its role string as a
     * header, followed by its PatientUserVO entries. For example, one owner and two care givers
     * give ["Owner", o1, "Care Giver", c1, c2]. Any exception while building or showing the dialog
     * is logged, and no dialog appears.
     */
    private void showMembersList(ArrayList<PatientUserVO> patientUserListByRole) {
        String headerText = getString(R.string.text_select_the_member_diagnostic);
        try {
            DatabaseHandler dbHandler = DatabaseHandler.dbInit(this);
            ArrayList<PatientUserVO> ownerList;
            ArrayList<PatientUserVO> careGiverList;
            ArrayList<PatientUserVO> emergencyContactList;
            ownerList = dbHandler.getUserListByRole("Owner");
            careGiverList = dbHandler.getUserListByRole("Care Giver");
            emergencyContactList = dbHandler.getUserListByRole("Emergency Contact");
            ArrayList<Object> objectArrayList = new ArrayList<>();
            if (ownerList.size() > 0) {
                objectArrayList.add("Owner");
                for (PatientUserVO patientUserVO : ownerList) {
                    objectArrayList.add(patientUserVO);
                }
            }
            if (careGiverList.size() > 0) {
                objectArrayList.add("Care Giver");
                for (PatientUserVO patientUserVO : careGiverList) {
                    objectArrayList.add(patientUserVO);
                }
            }
            if (emergencyContactList.size() > 0) {
                objectArrayList.add("Emergency Contact");
                for (PatientUserVO patientUserVO : emergencyContactList) {
                    objectArrayList.add(patientUserVO);
                }
            }


            dialog = new Dialog(this);
            View view = getLayoutInflater().inflate(R.layout.dialog_main, null);
            ListView lv = view.findViewById(R.id.custom_list);
            TextView addMemBtn = view.findViewById(R.id.member_add);
            TextView memText = view.findViewById(R.id.mem);

            // Role of the currently selected user, read from the default preferences. It decides
            // whether the add-member button can appear.
            SharedPreferences prefCurrentSelUserRole = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            String mCurretSelectedUserRole = prefCurrentSelUserRole.getString("current_selected_user_role", "");
            String roleLog = "ProfileInuranceFragment~~Role~~~~~~~ " + mCurretSelectedUserRole;

            // An Emergency Contact never sees the add button. For other roles, a non-empty header
            // string replaces the button with the header text.
            if ("Emergency Contact".equalsIgnoreCase(mCurretSelectedUserRole)) {
                addMemBtn.setVisibility(View.GONE);
            } else {
                addMemBtn.setVisibility(View.VISIBLE);
                if (headerText.length() > 0) {
                    addMemBtn.setVisibility(View.GONE);
                    memText.setVisibility(View.VISIBLE);
                    memText.setText(headerText);
                }
            }

            // The adapter inflates rows using the application context.
            CustomListAdapterDialog adapter = new CustomListAdapterDialog(getApplicationContext(), objectArrayList);
            lv.setAdapter(adapter);
            if (objectArrayList.size() > 1) {
                dialog.dismiss();
            }

            // Opens the add-member screen while leaving the dialog open.
            addMemBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    BaseLogAnalyticsEvents.createCustomEvent(getApplicationContext(), "ADD_MEMBER_CLICKED");
                    startActivity(new Intent(getApplicationContext(), ActivityAddMember.class));
                }
            });

            // The Android Dialog API requires requestWindowFeature before setContentView.
            // Reversing these two calls throws at runtime.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(view);
            dialog.show();

        } catch (Exception exce) {
            exce.printStackTrace();
        }


    }

    /**
     * ListView adapter over a mixed list: String items are role headers (view type 1) and
     * PatientUserVO items are member rows (view type 0).
     */
    public class CustomListAdapterDialog extends BaseAdapter {

        private ArrayList<Object> objectArrayList;
        private LayoutInflater layoutInflater;

        public CustomListAdapterDialog(Context context, ArrayList<Object> objectArrayList) {
            this.objectArrayList = objectArrayList;
            layoutInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return objectArrayList.size();
        }

        @Override
        public Object getItem(int position) {
            return objectArrayList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Two view types let ListView recycle a row only into a position of the same type. That
         * guarantees the holder read from a recycled view has the fields this type needs.
         */
        @Override
        public int getViewTypeCount() {
            return 2;
        }

        // Role headers are stored as strings, members as PatientUserVO
        @Override
        public int getItemViewType(int position) {
            if ((getItem(position) instanceof String)) {
                return 1;
            } else {
                return 0;
            }
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            int type = getItemViewType(position);

            // A new holder is filled per type. Header rows get their tag in the bind switch
            // further down, not here.
            if (convertView == null) {
                holder = new ViewHolder();
                switch (type) {
                    case 0:
                        convertView = layoutInflater.inflate(R.layout.custom_spinner_items, null);
                        holder.nameView = convertView.findViewById(R.id.mName);
                        holder.iv_proView = convertView.findViewById(R.id.mImage);
                        convertView.setTag(holder);
                        break;
                    case 1:
                        convertView = layoutInflater.inflate(R.layout.profileheader, null);
                        holder.tvHeader = convertView.findViewById(R.id.tvProfileHeader);
                        break;
                }
            } else {
                // A recycled view arrives only for positions of the same view type, so its tagged
                // holder matches.
                holder = (ViewHolder) convertView.getTag();
            }
            switch (type) {
                case 0:
                    final PatientUserVO patientUserVO = (PatientUserVO) getItem(position);
                    if (patientUserVO != null) {
                        // Owner rows get a star drawable on the right of the name. Other rows have
                        // drawables cleared, because a recycled row may still carry the star.
                        if (patientUserVO.getRole().equals("Owner")) {
                            holder.nameView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_star, 0);
                            holder.nameView.setCompoundDrawablePadding(8);
                        } else {
                            holder.nameView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                        }
                    }
                    if (patientUserVO.getPicName() != null) {
                        // The image file is the external storage root plus the profile image path
                        // resource plus the picture name.
                        String mPath = Environment.getExternalStorageDirectory().getPath() + getString(R.string.profileImagePath);
                        File imgFile = new File(mPath + patientUserVO.getPicName());
                        String imgPathname = "" + patientUserVO.getPicName();
                        // Picasso loads the file with a circular crop and shows the default
                        // profile image while loading and on error.
                        Picasso.with(getApplicationContext()).load(imgFile).placeholder(R.drawable.default_profile)
                                .error(R.drawable.default_profile).transform(new CircleTransform()).into(holder.iv_proView);

                    } else {
                        // Cancels any load still pending for this recycled ImageView, so an
                        // earlier image cannot land on this row after the default is set.
                        Picasso.with(getApplicationContext()).cancelRequest(holder.iv_proView);
                        holder.iv_proView.setImageResource(R.drawable.default_profile);
                    }
                    holder.nameView.setText(patientUserVO.getFirstName() + " " + patientUserVO.getLastName());
                    // Clicking a member dismisses the dialog, logs the selection with the patient
                    // id and name, then continues to goToNextScreen with that member.
                    convertView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            System.out.println("Profile Dataaaa::::" + patientUserVO.getProfilePicVO());
                            Log.i("Clicked on", "patient:::" + patientUserVO.getPatientId());
                            dialog.dismiss();
                            try {
                                Bundle params = new Bundle();
                                params.putString("PATIENT ID", "" + patientUserVO.getPatientId());
                                params.putString("NAME", patientUserVO.getFirstName() + " " + patientUserVO.getLastName());
                                BaseLogAnalyticsEvents.createCustomEventWithParams("DIAGNOSTICS_MEMBER_SELECTED", params);
                                goToNextScreen(patientUserVO);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }
                    });
                    convertView.setTag(holder);
                    break;
                case 1:
                    String role = (String) getItem(position);
                    // Maps roles to header labels: Owner shows "Members", Care Giver shows "Care
                    // Receiver", Emergency Contact keeps its name. Any other string is set but
                    // hidden.
                    if (role.equalsIgnoreCase("Owner")) {
                        holder.tvHeader.setText("Members");
                        holder.tvHeader.setVisibility(View.VISIBLE);
                    } else if (role.equalsIgnoreCase("Care Giver")) {
                        holder.tvHeader.setText("Care Receiver");
                        holder.tvHeader.setVisibility(View.VISIBLE);
                    } else if (role.equalsIgnoreCase("Emergency Contact")) {
                        holder.tvHeader.setText("Emergency Contact");
                        holder.tvHeader.setVisibility(View.VISIBLE);
                    } else {
                        holder.tvHeader.setText(role);
                        holder.tvHeader.setVisibility(View.GONE);
                    }
                    convertView.setTag(holder);
                    break;
            }
            return convertView;
        }

        class ViewHolder {
            TextView nameView;
            TextView tvHeader;
            ImageView iv_proView;
        }
    }

    /**
     * Builds, but does not send, a GET request that checks the stored pincode. It fills the URL
     * placeholders with the stored API key and pincode, the pincode defaulting to "0". A "status"
     * of "Y" opens the date screen and closes this one. Any other status shows the not-serviceable
     * toast. A response that fails to parse is only logged, and a network error shows a
     * server-error snackbar.
     */
    @SuppressLint("LongLogTag")
    private StringRequest checkPincodeAvailability() {
        String url = "https://www.torleza.com/APIS/order.svc/API_KEY/PIN_CODE/PincodeAvailability".replace("API_KEY", CommonUtils.getSP(getApplicationContext()).getString("apiKey", ""));
        url = url.replace("PIN_CODE", torlezaSharedPreference.getString("pincode", "0"));
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (response != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        // getString throws when "status" is missing. The catch below handles that,
                        // and the user sees no message.
                        if (jsonObject.getString("status") != null && jsonObject.getString("status").equals("Y")) {
                            startActivity(new Intent(TorlezaProductDetailsActivity.this, TorlezaSampleCollectionDateActivity.class));
                            finish();
                        } else {
                            AppUtil.showToast(TorlezaProductDetailsActivity.this, "We regret to inform, that currently our services are not available for the given address");
                        }
                    } catch (JSONException jsone) {
                        jsone.printStackTrace();
                    }

                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                String error_message = "" + error.getMessage();
                AppUtil.showSnackBar(rootLayout, getString(R.string.server_error_msg), Toast.LENGTH_SHORT, ContextCompat.getColor(getApplicationContext(), R.color.liteOrange), ContextCompat.getColor(getApplicationContext(), R.color.white));
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                return new HashMap<>();
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Starts from Volley's own headers and lets AppUtil.addHeadersForApp add the app's
                // headers.
                Map<String, String> params = super.getHeaders();
                return AppUtil.addHeadersForApp(getApplicationContext(), params);
            }
        };
        // Sets a 20-second initial timeout and keeps Volley's default retry count and backoff
        // multiplier.
        int socketTimeout = 20000;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        stringRequest.setRetryPolicy(policy);
        return stringRequest;
    }


}
