/*
 * Shows an editable profile form for the currently selected patient, fills it from the local
 * database, and on save validates the fields and posts them to the server with Volley. `init`
 * binds the views and wires the listeners, reads the stored `PatientUserVO` and `UserInfoVO`, and
 * passes the info object to `populateView`. Choice fields are set through list dialogs whose
 * adapters write the tapped entry back into the activity's text views. The Save button runs
 * `validatePatientBasicFields`, then builds the parameter map and queues a POST request. A
 * successful response goes to `responseHandler`, which rewrites the matching patient's rows in the
 * database, starts the sticky notification service and closes the screen.
 */
package com.torbedex.activity;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.com.g1health.utils.BaseLogAnalyticsEvents;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.hbb20.CountryCodePicker;
import com.torbedex.VO.PatientUserVO;
import com.torbedex.VO.ResponseVO;
import com.torbedex.VO.UserInfoVO;
import com.torbedex.databases.DatabaseHandler;
import com.torbedex.services.StickyNotificationForeGroundService;
import com.torbedex.utils.AppUtil;
import com.torbedex.utils.AppVolley;
import com.torbedex.utils.CommonUtils;
import com.torbedex.utils.Constant;
import com.torbedex.utils.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Form fields, pickers and the fixed choice lists live as instance state, because the dialog
 * adapters, date listeners and request callbacks all read and write them after `onCreate` has
 * returned.
 */
public class EditProfileActivity extends BaseActivity {
    String TAG = EditProfileActivity.class.getSimpleName();
    EditText fName;
    EditText lName;
    CountryCodePicker isdCode, isdCodeAlt;
    /**
     * Calendars holding the date last accepted from each date picker. They stay null until the
     * matching picker is opened, and `populateView` does not set them.
     */
    Calendar DateOfBirth, LBloodDonateDate;
    EditText mobileNumber;
    EditText altMobileNum;
    TextView gender;
    TextView dob;
    TextView lbd;
    TextView bloodGroup;
    TextView switchUserName;
    TextView foodHabits;
    EditText familyHistory;
    EditText email;
    EditText address;
    EditText city;
    EditText state;
    TextView country;
    EditText pincode;
    EditText companyNmae;
    TextView financialStatus;
    Button edit;
    TextView title;
    NestedScrollView rootView;
    TextView maritalStatus;
    UserInfoVO infoVO;
    DatabaseHandler mDatabaseHandler;
    PatientUserVO patientUserVO;
    private LinearLayout relationLayout;
    TextView relationShip;
    private String[] relationShipList;


    private RequestQueue mRequestQueue;

    /**
     * The most recently shown choice dialog. Both adapters dismiss whatever this field holds when
     * a row is tapped, so only one choice dialog is expected to be open at a time.
     */
    private Dialog dialog;

    private String[] genderList = new String[]{"Male", "Female",};
    private String[] foodHabitsList = new String[]{"Vegetarian", "Non-Vegetarian", "Egg-tarian", "Vegan"};
    private String[] maritalStatusList = new String[]{"Single", "Married", "Widowed", "Divorced"};
    /**
     * Index-aligned with `countryCodeList`: the country shown at index i sends the code at index
     * i. Both arrays hold nine entries, and this pairing must be kept if either array is edited.
     */
    private String[] countryList = new String[]{"India", "Canada", "United Kingdom", "Australia", "New Zealand", "Singapore", "UAE", "United States", "Other"};
    private int[] countryCodeList = new int[]{103, 40, 86, 14, 160, 201, 235, 237, 300};
    /**
     * Code sent as `country.id`. It is set by `getCountryCode` after loading and by the country
     * dialog on selection, and stays 0 when the country text matches no entry in `countryList`.
     */
    int countryCode;
    private String[] bloodList = new String[]{"A+", "A-", "B+", "B-", "AB+", "AB-", "O+", "O-"};
    private String[] financialList = new String[]{"Well-Off", "Middle Class", "Poor", "Very poor"};

    /**
     * Shared progress dialog for the update request. It is reused while it exists and nulled once
     * dismissed, so the next request builds a new one.
     */
    private ProgressDialog mProgressDialog = null;
    /**
     * Display format for dates: abbreviated weekday, abbreviated month, two-digit day and
     * four-digit year, in English. The same text is parsed back when dates are compared and is
     * sent unchanged to the server.
     */
    private SimpleDateFormat mFormat;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.edit_profile_basicdetails);
        // The formatter must exist before `init`, because `init` calls `populateView`, which
        // formats the stored dates with it.
        mFormat = new SimpleDateFormat("EEE, MMM dd, yyyy", Locale.ENGLISH);
        init();
        // The relationship row is hidden on this screen. The relation sent on save comes from the
        // stored profile, not from this view.
        relationLayout.setVisibility(View.GONE);
        // The relation list is loaded after `init`, which is harmless because the relationship
        // click handler reads the field only when it is tapped.
        relationShipList = getResources().getStringArray(R.array.add_patient_relation_entry);
    }

    private void init() {
        relationLayout = findViewById(R.id.relationLayout);
        rootView = (NestedScrollView) findViewById(R.id.scroll_view);
        isdCode = (CountryCodePicker) findViewById(R.id.isdcode);
        isdCodeAlt = (CountryCodePicker) findViewById(R.id.isdcode_alt);
        fName = (EditText) findViewById(R.id.et_fname);
        lName = (EditText) findViewById(R.id.et_lname);
        gender = (TextView) findViewById(R.id.et_gender);
        maritalStatus = (TextView) findViewById(R.id.et_marital);
        bloodGroup = (TextView) findViewById(R.id.et_bg);
        dob = (TextView) findViewById(R.id.et_dob);
        lbd = (TextView) findViewById(R.id.et_lbd);
        ImageView back = (ImageView) findViewById(R.id.back);
        foodHabits = (TextView) findViewById(R.id.et_foodh);
        familyHistory = (EditText) findViewById(R.id.et_family);
        mobileNumber = (EditText) findViewById(R.id.et_mobilen);
        altMobileNum = (EditText) findViewById(R.id.et_amobilen);
        email = (EditText) findViewById(R.id.et_email);
        address = (EditText) findViewById(R.id.et_address);
        city = (EditText) findViewById(R.id.et_city);
        state = (EditText) findViewById(R.id.et_state);
        country = (TextView) findViewById(R.id.et_country);
        relationShip = (TextView) findViewById(R.id.et_relationship);
        pincode = (EditText) findViewById(R.id.et_pincode);
        companyNmae = (EditText) findViewById(R.id.et_companyn);
        financialStatus = (TextView) findViewById(R.id.et_financialS);
        title = (TextView) findViewById(R.id.title);
        edit = (Button) findViewById(R.id.edit);
        switchUserName = findViewById(R.id.switch_user_name);

        // The patient name is looked up by the current patient id. A null name shows an empty
        // label instead of the text "null".
        if (AppUtil.getCurrentSelectedPatientName(this, AppUtil.getCurrentSelectedPatientId(this)) != null)
            switchUserName.setText("" + AppUtil.getCurrentSelectedPatientName(this, AppUtil.getCurrentSelectedPatientId(this)));
        else
            switchUserName.setText("");

        // A one-shot flag from shared preferences. It is cleared before the blood group dialog
        // opens, so that dialog pops up on entry only once per time the flag is set.
        if (CommonUtils.getSP(EditProfileActivity.this).getBoolean("From_Bloody_Friends", false)) {
            CommonUtils.getSP(EditProfileActivity.this).edit().putBoolean("From_Bloody_Friends", false).apply();
            try {
                showGenderDialog("Blood Group", bloodList);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The request queue is obtained once here and reused for every save.
        mRequestQueue = AppVolley.getRequestQueue();

        // Save handler. Any exception from validation or from building the request is caught and
        // printed, so a failed save leaves the screen open with no message beyond the field
        // errors.
        edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BaseLogAnalyticsEvents.createCustomEvent(EditProfileActivity.this, "PROFILE_SAVE_CLICKED");
                System.out.println("data::::" + country.getText().toString());
                System.out.println("data::::" + dob.getText().toString());
                System.out.println("data::::" + fName.getText().toString());
                System.out.println("data::::" + bloodGroup.getText().toString());
                try {
                    sendDataToWeb();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // Tapping the title closes the screen directly, while the back arrow below goes through
        // `onBackPressed`.
        title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Loads the profile for the currently selected patient, then that patient's info row, then
        // fills the form. If any step throws, the exception is printed and the form keeps whatever
        // the layout shows.
        mDatabaseHandler = DatabaseHandler.dbInit(EditProfileActivity.this);
        long patientId = AppUtil.getCurrentSelectedPatientId(this);
        try {
            patientUserVO = mDatabaseHandler.getProfile(patientId);
            infoVO = mDatabaseHandler.getUserInfo(patientUserVO.getPatientId());
            populateView(infoVO);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Binding the number field to the country picker lets the picker judge whether the digits
        // form a valid full number for the chosen country.
        isdCode.registerCarrierNumberEditText(mobileNumber);
        // Each new country re-binds the number field and clears it, so a number typed for the old
        // country is not kept under the new code.
        isdCode.setOnCountryChangeListener(new CountryCodePicker.OnCountryChangeListener() {
            @Override
            public void onCountrySelected() {
                isdCode.registerCarrierNumberEditText(mobileNumber);

                Log.d("DATA:::adsa::::", "" + mobileNumber.getHint().toString());
                Log.d("DATA:::asdsadas::::", "" + mobileNumber.getHint().length());

                mobileNumber.setText("");

            }
        });


        isdCode.setPhoneNumberValidityChangeListener(new CountryCodePicker.PhoneNumberValidityChangeListener() {
            @Override
            public void onValidityChanged(boolean isValidNumber) {
                Log.d("isValidFullNumber", "" + isdCode.isValidFullNumber());
            }
        });

        // Marks the main number with an error while the picker does not accept it as a valid full
        // number, and records that field in `focusView1`.
        mobileNumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!isdCode.isValidFullNumber()) {
                    mobileNumber.setError(getResources().getString(R.string.phone_validation_valid_error));
                    focusView1 = mobileNumber;
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // The alternate number gets the same picker binding, clearing on country change and live
        // validity check as the main number.
        isdCodeAlt.registerCarrierNumberEditText(altMobileNum);
        isdCodeAlt.setOnCountryChangeListener(new CountryCodePicker.OnCountryChangeListener() {
            @Override
            public void onCountrySelected() {
                isdCodeAlt.registerCarrierNumberEditText(altMobileNum);
                Log.d("DATA:::adsa::::", "" + altMobileNum.getHint().toString());
                Log.d("DATA:::asdsadas::::", "" + altMobileNum.getHint().length());

                altMobileNum.setText("");
            }
        });

        isdCodeAlt.setPhoneNumberValidityChangeListener(new CountryCodePicker.PhoneNumberValidityChangeListener() {
            @Override
            public void onValidityChanged(boolean isValidNumber) {
                Log.d("isValidFullNumber", "" + isdCodeAlt.isValidFullNumber());

            }
        });

        altMobileNum.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!isdCodeAlt.isValidFullNumber()) {
                    altMobileNum.setError(getResources().getString(R.string.phone_validation_valid_error));
                    focusView1 = altMobileNum;
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Each choice field opens the shared list dialog with a title that doubles as the key
        // `CustomListAdapterDialog` uses to decide which view receives the tapped value. Changing
        // a title string here means changing the matching key there.
        relationShip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    showGenderDialog("Relation", relationShipList);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });


        gender.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    showGenderDialog("Gender", genderList);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        country.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    showGenderDialog("Countries", countryList);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        maritalStatus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    showGenderDialog("Marital", maritalStatusList);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        bloodGroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    showGenderDialog("Blood Group", bloodList);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        financialStatus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    showGenderDialog("Financial", financialList);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });


        // Food habits use their own adapter, which always writes into `foodHabits`, so no key is
        // needed.
        foodHabits.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    showFoodHabitsDialog();

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // The date of birth picker opens on the last accepted date, or on today when none has been
        // picked yet in this session.
        dob.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (DateOfBirth == null)
                    DateOfBirth = Calendar.getInstance();
                DatePickerDialog dialog = new DatePickerDialog(EditProfileActivity.this, DatePickerDialog.THEME_HOLO_LIGHT,
                        mDateSetListenerdob, DateOfBirth.get(Calendar.YEAR), DateOfBirth.get(Calendar.MONTH), DateOfBirth.get(Calendar.DAY_OF_MONTH));
                dialog.show();
            }
        });

        // Same pattern for the last blood donation date, with its own calendar so the two pickers
        // do not share a starting date.
        lbd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (LBloodDonateDate == null)
                    LBloodDonateDate = Calendar.getInstance();
                DatePickerDialog dialog = new DatePickerDialog(EditProfileActivity.this, DatePickerDialog.THEME_HOLO_LIGHT,
                        mDateSetListenerlbd, LBloodDonateDate.get(Calendar.YEAR), LBloodDonateDate.get(Calendar.MONTH),
                        LBloodDonateDate.get(Calendar.DAY_OF_MONTH));
                dialog.show();
            }
        });
    }


    /**
     * Accepts a birth date only if it is not after today. The chosen day and today are both cut to
     * midnight, so choosing today passes, because equal calendars are not "after".
     */
    private DatePickerDialog.OnDateSetListener mDateSetListenerdob = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int month, int day) {
            Calendar calendar = Calendar.getInstance();
            // The picker's month is zero-based, as `Calendar.set` expects, so it is passed through
            // unchanged.
            calendar.set(year, month, day);
            // `DateOfBirth` is non-null here because the click handler creates it before the
            // picker is shown.
            Log.d(TAG, "startDateCal3=" + DateOfBirth.getTime());
            Log.d(TAG, "Calendar.getInstance()=" + Calendar.getInstance().getTime());
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);
            Calendar calendar2 = Calendar.getInstance();
            calendar2.set(Calendar.HOUR_OF_DAY, 0);
            calendar2.set(Calendar.MINUTE, 0);
            calendar2.set(Calendar.SECOND, 0);
            calendar2.set(Calendar.MILLISECOND, 0);

            if (calendar.after(calendar2)) {
                AppUtil.showToast(EditProfileActivity.this, getString(R.string.start_date_cannot_b_future_date));
            } else {
                // Only an accepted date is stored and shown. A rejected one leaves both the
                // calendar and the text as they were.
                DateOfBirth = calendar;
                dob.setText(mFormat.format(calendar.getTime()));
            }

        }
    };

    /**
     * Accepts a donation date only if it is not after today and not before the birth date
     * currently in the `dob` field. An empty birth date skips the second check.
     */
    private DatePickerDialog.OnDateSetListener mDateSetListenerlbd = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int month, int day) {
            Calendar calendar = Calendar.getInstance();
            calendar.set(year, month, day);
            Log.d(TAG, "startDateCal3=" + LBloodDonateDate.getTime());
            Log.d(TAG, "Calendar.getInstance()=" + Calendar.getInstance().getTime());
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);
            Calendar calendar2 = Calendar.getInstance();
            calendar2.set(Calendar.HOUR_OF_DAY, 0);
            calendar2.set(Calendar.MINUTE, 0);
            calendar2.set(Calendar.SECOND, 0);
            calendar2.set(Calendar.MILLISECOND, 0);

            // Despite its name, this holds the chosen donation date as formatted text. Formatting
            // and parsing it again drops everything below the day, so the comparison with the
            // parsed birth date is made day against day. For example, a donation on the same day
            // as the birth date is not "before" and is accepted.
            String birthDate = mFormat.format(calendar.getTime());

            try {
                if (calendar.after(calendar2)) {
                    AppUtil.showToast(EditProfileActivity.this, getResources().getString(R.string.text_lastdate_cannot_futuredate));
                } else if (dob.getText().length() != 0 && mFormat.parse(birthDate).before(mFormat.parse(dob.getText().toString()))) {
                    AppUtil.showToast(EditProfileActivity.this, getResources().getString(R.string.text_lastdate_before_birthdate));
                } else {
                    LBloodDonateDate = calendar;
                    lbd.setText(mFormat.format(calendar.getTime()));
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
    };


    /**
     * Finds the country code for the country text by a case-insensitive match against
     * `countryList`. On a match at index j it takes `countryCodeList[j]` and stops. Every miss
     * before that resets the code to 0, so text matching no entry ends as 0. For example, "canada"
     * matches index 1 and yields the entry at index 1 of `countryCodeList`.
     */
    private void getCountryCode() {
        System.out.println("code::::" + countryList.length);
        for (int j = 0; j < countryList.length; j++) {
            if (country.getText().toString().equalsIgnoreCase(countryList[j])) {
                System.out.println("code::::,matched at" + j);
                countryCode = countryCodeList[j];
                break;
            } else {
                System.out.println("code::::,not matchedmatched at" + countryList[j] + ":::" + country.getText().toString());
                countryCode = 0;
            }
        }
    }


    /**
     * Builds a fresh dialog from the shared list layout, shows `Key` as its heading and lists
     * `names`. The new dialog replaces the `dialog` field, which the adapter later dismisses.
     */
    public void showGenderDialog(String Key, String[] names) {
        // custom dialog
        dialog = new Dialog(this);
        View view = getLayoutInflater().inflate(R.layout.dialog_main, null);

        final ListView listView = (ListView) view.findViewById(R.id.custom_list);

        TextView mem = (TextView) view.findViewById(R.id.mem);
        mem.setText(Key);

        TextView textView = (TextView) view.findViewById(R.id.member_add);
        // The add-member action in the shared layout is hidden here, because these lists only
        // offer fixed choices.
        textView.setVisibility(View.GONE);

        // `Key` is passed on as the adapter's status key, so the dialog heading and the routing of
        // the selection are the same string.
        listView.setAdapter(new CustomListAdapterDialog(this, names, Key));


        dialog.setContentView(view);
        dialog.show();
    }


    /**
     * Same dialog as `showGenderDialog`, but headed with the food habits string and backed by
     * `FoodHabitDialog`.
     */
    public void showFoodHabitsDialog() {
        // custom dialog
        dialog = new Dialog(this);
        View view = getLayoutInflater().inflate(R.layout.dialog_main, null);

        final ListView listView = (ListView) view.findViewById(R.id.custom_list);

        TextView mem = (TextView) view.findViewById(R.id.mem);
        mem.setText(getString(R.string.food_habits));

        TextView textView = (TextView) view.findViewById(R.id.member_add);
        textView.setVisibility(View.GONE);

        listView.setAdapter(new FoodHabitDialog(this, foodHabitsList));


        dialog.setContentView(view);
        dialog.show();
    }

    /**
     * Copies a stored info record into the form, converting the numeric gender and the dates to
     * display text. It ends by setting `countryCode` from the restored country, so a save without
     * touching the country still sends a matching code.
     */
    public void populateView(UserInfoVO vo) {
        fName.setText(vo.getFirstName());

        lName.setText(vo.getLastName());
        System.out.println("DATA:::::Lastname" + vo.getLastName());

        // Gender is stored as 1 or 2. Any other value leaves the gender field as it was, and
        // validation then requires a choice.
        if (vo.getGender() == 1) {
            gender.setText(getString(R.string.male));
        } else if (vo.getGender() == 2) {
            gender.setText(getString(R.string.female));
        }

        maritalStatus.setText(vo.getMaritalStatus());
        // Dates are shown only when present, so a missing date leaves its field empty. For the
        // birth date, this makes validation demand one.
        if (vo.getDateOfBirth() != null)
            dob.setText(mFormat.format(vo.getDateOfBirth()));

        if (vo.getLastBloodDonationDate() != null)
            lbd.setText(mFormat.format(vo.getLastBloodDonationDate()));

        bloodGroup.setText(vo.getBloodGroup());
        foodHabits.setText(vo.getFoodHabits());
        familyHistory.setText(vo.getFamilyHistory());
        // The numbers are concatenated with an empty string so that they are shown as text
        // whatever type the getters return.
        mobileNumber.setText("" + vo.getPhoneNumber());
        altMobileNum.setText("" + vo.getAltPhoneNumber());
        Log.e("ISDCODE::::", "" + vo.getPhoneNumber());
        Log.e("ISDCODE::::", "" + vo.getPhoneNumberIsdCode());
        System.out.println("ISDCODE::::" + vo.getAltPhoneNumberIsdCode());

        // A stored code may include a leading plus, because saves send the code with one, and
        // `Integer.parseInt` accepts a leading plus sign. The picker is reset to its default
        // country before the code is applied.
        if (vo.getPhoneNumberIsdCode() != null && vo.getPhoneNumberIsdCode().length() > 0) {
            System.out.println("ISDCODE::::getPhoneNumberIsdCode"+vo.getPhoneNumberIsdCode());
            isdCode.resetToDefaultCountry();
            isdCode.setCountryForPhoneCode(Integer.parseInt(vo.getPhoneNumberIsdCode()));
        }

        if (vo.getAltPhoneNumberIsdCode() != null && vo.getAltPhoneNumberIsdCode().length() > 0) {
            System.out.println("ISDCODE::::getAltPhoneNumberIsdCode"+vo.getAltPhoneNumberIsdCode());
            isdCodeAlt.resetToDefaultCountry();
            isdCodeAlt.setCountryForPhoneCode(Integer.parseInt(vo.getAltPhoneNumberIsdCode()));
        }

        email.setText(vo.getEmailId());
        address.setText(vo.getAddress());
        city.setText(vo.getCity());
        state.setText(vo.getState());
        country.setText(vo.getCountry());
        pincode.setText(vo.getPinCode());
        companyNmae.setText(vo.getCompanyName());
        financialStatus.setText(vo.getFinancialStatus());

        // Must run after the country text is set above, because it matches against the text in
        // `country`.
        getCountryCode();
    }

    /**
     * List adapter for the choice dialogs. Each row shows one entry of `Data`, and tapping it
     * writes that entry into the activity view chosen by `statusKey`, then closes the dialog.
     */
    public class CustomListAdapterDialog extends BaseAdapter {

        /**
         * Caches the row's views in the row's tag so recycled rows skip repeated `findViewById`
         * calls.
         */
        class ViewHolder {
            TextView nameView;
            ImageView iv_proView;
        }

        private LayoutInflater layoutInflater;
        private String[] Data;
        String statusKey;

        /**
         * The `context` argument is not used. The inflater always comes from the enclosing
         * activity.
         */
        public CustomListAdapterDialog(Context context, String[] Data, String statusKey) {
            this.Data = Data;
            this.statusKey = statusKey;
            layoutInflater = LayoutInflater.from(EditProfileActivity.this);
        }

        @Override
        public int getCount() {
            return Data.length;
        }

        @Override
        public Object getItem(int position) {
            return Data[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Inflates a row only when no recycled view is offered, and always hides the row's image
         * because these lists are text only.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            ViewHolder holder;

            if (convertView == null) {
                convertView = layoutInflater.inflate(R.layout.custom_spinner_items, null);

                holder = new ViewHolder();
                holder.nameView = (TextView) convertView.findViewById(R.id.mName);
                holder.iv_proView = (ImageView) convertView.findViewById(R.id.mImage);
                holder.iv_proView.setVisibility(View.GONE);
                convertView.setTag(holder);

            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.nameView.setText(Data[position]);
            // The click listener is set again on every call because a recycled row may now stand
            // for a different position.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    System.out.println("Profile Dataaaa::::" + Data[position]);
                    // Keys are compared case-insensitively with the titles passed to
                    // `showGenderDialog`. A title with no branch here only dismisses the dialog.
                    if (statusKey.equalsIgnoreCase("gender")) {
                        getEditProfileActivity().gender.setText(Data[position]);
                    } else if (statusKey.equalsIgnoreCase("marital")) {
                        getEditProfileActivity().maritalStatus.setText(Data[position]);
                    } else if (statusKey.equalsIgnoreCase("countries")) {
                        getEditProfileActivity().country.setText(Data[position]);
                        // Relies on the dialog having been opened with `countryList`, whose
                        // positions line up with `countryCodeList`.
                        countryCode = countryCodeList[position];
                        System.out.println("Countrycode===" + countryCode);
                    } else if (statusKey.equalsIgnoreCase("Financial")) {
                        getEditProfileActivity().financialStatus.setText(Data[position]);
                    } else if (statusKey.equalsIgnoreCase("Blood Group")) {
                        getEditProfileActivity().bloodGroup.setText(Data[position]);
                    } else if (statusKey.equalsIgnoreCase("Relation")) {
                        getEditProfileActivity().relationShip.setText(Data[position]);
                    }

                    // Closes whichever dialog `dialog` currently holds, which is the one opened
                    // most recently.
                    dialog.dismiss();

                }
            });
            return convertView;
        }


        /**
         * Gives access to the enclosing activity's views from inside the nested click listener.
         */
        EditProfileActivity getEditProfileActivity() {
            return EditProfileActivity.this;
        }
    }

    /**
     * Adapter for the food habits dialog. It has the same row handling as
     * `CustomListAdapterDialog`, but every tap goes to `foodHabits`.
     */
    public class FoodHabitDialog extends BaseAdapter {

        class ViewHolder {
            TextView nameView;
            ImageView iv_proView;
        }

        private LayoutInflater layoutInflater;
        private String[] foodDAta;

        /**
         * As in the other adapter, `context` is not used.
         */
        public FoodHabitDialog(Context context, String[] foodDAta) {
            this.foodDAta = foodDAta;
            layoutInflater = LayoutInflater.from(EditProfileActivity.this);
        }

        @Override
        public int getCount() {
            return foodDAta.length;
        }

        @Override
        public Object getItem(int position) {
            return foodDAta[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            ViewHolder holder;

            if (convertView == null) {
                convertView = layoutInflater.inflate(R.layout.custom_spinner_items, null);

                holder = new ViewHolder();
                holder.nameView = (TextView) convertView.findViewById(R.id.mName);
                holder.iv_proView = (ImageView) convertView.findViewById(R.id.mImage);
                holder.iv_proView.setVisibility(View.GONE);
                convertView.setTag(holder);

            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.nameView.setText(foodDAta[position]);
            // The listener is set again on each bind for the same recycling reason as in
            // `CustomListAdapterDialog`.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    System.out.println("Profile Dataaaa::::" + foodDAta[position]);
                    getEditProfileActivity().foodHabits.setText(foodDAta[position]);
                    dialog.dismiss();
                }
            });
            return convertView;
        }


        EditProfileActivity getEditProfileActivity() {
            return EditProfileActivity.this;
        }
    }

    /**
     * Last number field that the live watchers marked invalid. It is only assigned in this code.
     */
    View focusView1;

    /**
     * Checks every rule instead of stopping at the first failure, so all bad fields show their
     * errors together. Each failing view is added to `views` in form order, and the first one gets
     * focus. Returns false when any rule fails.
     */
    public boolean validatePatientBasicFields() {
        Boolean valFlag = true;

        String mobileNum = mobileNumber.getText().toString().trim();
        String altMobileNo = altMobileNum.getText().toString().trim();

        // A view can be added twice, for example an email that is both too short and malformed.
        // Only the first entry is used, for focus.
        ArrayList<View> views = new ArrayList<>();
        String errorMessage;
        /**
         * first name validate
         */
        if (fName.getText().toString().trim().length() == 0) {
            // The first name is required and, once trimmed, must be 2 to 25 characters long. The
            // last name below only needs 1 to 25.
            errorMessage = getString(R.string.fname_mandatory_error_msg);
            fName.setError(errorMessage);
            views.add(fName);
            valFlag = false;
        } else {
            if (fName.getText().toString().trim().length() < 2 || fName.getText().toString().trim().length() > 25) {
                errorMessage = getString(R.string.fname_length_error_msg);
                fName.setError(errorMessage);
                views.add(fName);
                valFlag = false;
            }
        }
        /**
         * last name validate
         */
        if (lName.getText().toString().trim().length() == 0) {
            errorMessage = getString(R.string.lname_mandatory_error_msg);
            lName.setError(errorMessage);
            views.add(lName);
            valFlag = false;
        } else {
            if (lName.getText().toString().trim().length() < 1 || lName.getText().toString().trim().length() > 25) {
                errorMessage = getString(R.string.lname_length_error_msg);
                lName.setError(errorMessage);
                views.add(lName);
                valFlag = false;
            }
        }

        /**
         * Mobile number validation
         */

        if (mobileNumber.getText().toString().trim().length() != 0) {

            // Phone numbers are optional. A non-empty one must be accepted as a valid full number
            // by its bound country picker.
            if (!isdCode.isValidFullNumber()) {
                errorMessage = "" + getString(R.string.phoneno_invalid);
                mobileNumber.setError(errorMessage);

                views.add(mobileNumber);
                valFlag = false;
            }
        }


        if (altMobileNum.getText().toString().trim().length() != 0) {

            if (!isdCodeAlt.isValidFullNumber()) {
                errorMessage = "" + getString(R.string.alt_phoneno_invalid);
                altMobileNum.setError(errorMessage);

                views.add(altMobileNum);
                valFlag = false;
            }
        }



        // The two numbers are compared as typed after trimming, without their country codes.
        // Identical digit strings are rejected even under different codes.
        if (altMobileNo.length() != 0 && altMobileNo.equalsIgnoreCase(mobileNum)) {
            altMobileNum.setError("Mobile number and Alternate Number should not be same.");
            views.add(altMobileNum);
            valFlag = false;
        }

        /**
         * Email validation
         */

        if (email.getText().toString().length() != 0) {
            // Email is optional. When it fails both the length rule of 6 to 50 characters and the
            // format check, `+=` joins the two messages into one error.
            errorMessage = "";

            if (email.getText().toString().trim().length() < 6 || email.getText().toString().trim().length() > 50) {
                errorMessage = getString(R.string.email_length_validate);
                email.setError(errorMessage);
                views.add(email);
                valFlag = false;
            }

            if (!AppUtil.isValidEmail(email.getText().toString().trim())) {
                errorMessage += getString(R.string.email_invalid_error_msg);
                email.setError(errorMessage);
                views.add(email);
                valFlag = false;
            }
        }


        /**
         * city and state validation
         */

        if (city.getText().toString().trim().length() < 3 || city.getText().toString().trim().length() > 100) {
            // City and state are mandatory in effect: empty text has length 0, which is below the
            // minimum of 3.
            errorMessage = getString(R.string.cityStateLenValMsg);
            city.setError(errorMessage);
            views.add(city);
            valFlag = false;
        }

        if (state.getText().toString().trim().length() < 3 || state.getText().toString().trim().length() > 100) {
            errorMessage = getString(R.string.cityStateLenValMsg);
            state.setError(errorMessage);
            views.add(state);
            valFlag = false;
        }

        /**
         * Pincode
         */
        if (pincode.getText().toString().length() != 0) {
            // Pincode is optional. When present, it must be exactly 6 characters and contain only
            // digits or hyphens, and two failures join their messages. For example, "12-45" fails
            // the length but passes the pattern.
            errorMessage = "";
            if (pincode.getText().toString().trim().length() < 6 || pincode.getText().toString().trim().length() > 6) {
                errorMessage = getString(R.string.pincode_length_error_msg);
                pincode.setError(errorMessage);
                views.add(pincode);
                valFlag = false;
            }
            String regex = "^([0-9-])+$";
            if (!pincode.getText().toString().trim().matches(regex)) {
                errorMessage += getString(R.string.pincode_validate);
                pincode.setError(errorMessage);
                views.add(pincode);
                valFlag = false;
            }
        }


        /**
         * DOB Validation
         */


        if (dob.getText().length() == 0) {
            // The date of birth and gender are set only through pickers, so their errors are
            // placed on the text views and cleared again once a value exists.
            dob.requestFocus();
            dob.setError(getString(R.string.dob_mandatory));
            views.add(dob);
            valFlag = false;
        } else {
            dob.setError(null);
        }
        /**
         * Gender Validation
         */

        if (gender.getText().toString().isEmpty()) {
            gender.requestFocus();
            gender.setError(getString(R.string.gender_mandatory));
            views.add(gender);
            valFlag = false;
        } else {
            gender.setError(null);
        }
        // Gives focus to the first failing view in form order. Touch focus is requested too, so
        // the field is brought into view in touch mode.
        if (views.size() != 0) {
            Log.d(TAG, "error views>>" + views.size());

            views.get(0).requestFocus();
            views.get(0).requestFocusFromTouch();
        }

        return valFlag;
    }

    /**
     * Runs validation, then builds the form parameters and queues the update request. Nothing is
     * sent when validation fails, and when offline only a toast is shown.
     */
    public void sendDataToWeb() {
        boolean valFlag = validatePatientBasicFields();
        if (valFlag == true) {
            // Clears the errors left from earlier attempts on fields that now pass.
            email.setError(null);
            fName.setError(null);
            lName.setError(null);
            mobileNumber.setError(null);
            altMobileNum.setError(null);

            // Builds the city parameter as city, then state if present, then country, joined by
            // commas. For example, city "Leeds", state "West" and country "United Kingdom" give
            // "Leeds,West,United Kingdom". With an empty state it gives "Leeds,United Kingdom".
            String cityAfter = "";
            if (state.getText().toString().trim().length() != 0) {
                cityAfter = "," + state.getText().toString().trim();
            }

            // Most values are sent as raw view text, so dates go in the display format of
            // `mFormat` and empty optional fields go as empty strings.
            Map<String, String> params = new HashMap<String, String>();
            params.put("patientId", "" + infoVO.getPatientId());
            params.put("firstName", fName.getText().toString());
            params.put("lastName", lName.getText().toString());

            if (mobileNumber.getText().toString().trim().length() != 0) {
                // Spaces and hyphens are stripped from the number, which is then prefixed with the
                // picker's code and a hyphen. For example, "+44" and "7700 900-123" give
                // "+44-7700900123". The code is also sent on its own.
                String phone = mobileNumber.getText().toString().replace("-", "").replace(" ", "");
                params.put("phoneNumber", isdCode.getSelectedCountryCodeWithPlus() + "-" + phone);
                params.put("phoneNumberIsdCode", isdCode.getSelectedCountryCodeWithPlus());
            }

            if (altMobileNum.getText().toString().trim().length() != 0) {
                String phone = altMobileNum.getText().toString().replace("-", "").replace(" ", "");
                params.put(Constant.ALT_PHONE_NO, isdCodeAlt.getSelectedCountryCodeWithPlus() + "-" + phone);
                params.put("altPhoneNumberIsdCode", isdCodeAlt.getSelectedCountryCodeWithPlus());
            }

            params.put("dateOfBirth", dob.getText().toString());
            params.put(Constant.lastBloodDonatedDate,
                    lbd.getText().toString());
            params.put("emailId", email.getText().toString());
            params.put("address", address.getText().toString());
            params.put("familyHistory", familyHistory.getText().toString());
            params.put("habits", "");
            params.put("state",
                    state.getText().toString());
            params.put("city",
                    city.getText().toString().trim() + cityAfter + "," + country.getText().toString());
            params.put("remarks", "ddf");
            params.put("pinCode", pincode.getText().toString());
            // The relation is taken from the profile loaded at start, not from the hidden
            // relationship field.
            params.put("relation", patientUserVO.getRelationship());
            Log.d("DETAILS:::::DETAILS", maritalStatus.getText().toString() + "::::" + foodHabits.getText().toString());
            params.put("maritalStatus", maritalStatus.getText().toString());
            params.put("foodHabits", foodHabits.getText().toString());
            params.put("bloodGroup", bloodGroup.getText().toString());
            Log.e("vvr", infoVO.getBloodGroup() + " $$$");
            Log.e("vvr", bloodGroup.getText().toString() + " $$$");
            Log.e("vvr", bloodGroup.getText().toString().length() + " $$$");
            // When the stored blood group was empty and one is now entered, the preference
            // `BF_SYNC_STATUS` is set to 2 and an analytics event is logged. This happens before
            // the request is sent, whatever its outcome.
            if (infoVO.getBloodGroup().length() == 0 && bloodGroup.getText().toString().length() > 0) {
                CommonUtils.getSP(this).edit().putInt("BF_SYNC_STATUS", 2).apply();
                BaseLogAnalyticsEvents.createCustomEvent(this, "BASIC_PROFILE_BLOOD_GROUP_UPDATED");
            }
            params.put("financialStatus", financialStatus.getText().toString());
            params.put("companyName", companyNmae.getText().toString());
            // Uses `countryCode` as last set by `getCountryCode` or the country dialog.
            params.put("country.id", String.valueOf(countryCode));
            Log.d("check sending details: ", params.entrySet().toString());

            // Gender text is mapped back to 1 or 2, case-insensitively. Any other text leaves the
            // gender parameter out.
            if (gender.getText().toString().equalsIgnoreCase("male")) {
                params.put("gender", "" + 1);
            } else if (gender.getText().toString().equalsIgnoreCase("female")) {
                params.put("gender", "" + 2);
            }

            Log.d(TAG, "PARAMS=" + params);
            BaseLogAnalyticsEvents.createCustomEvent(this, "PROFILE_EDIT_CLICKED");

            // The network check comes first. The request, and with it the progress dialog, is
            // created only when the device is online.
            if (AppUtil.isOnline(EditProfileActivity.this)) {
                mRequestQueue.add(createUpdateProfileRequest(params));
            } else {
                AppUtil.showToast(EditProfileActivity.this, getString(R.string.network_error));
            }
        }
    }


    @Override
    public void onStop() {
        super.onStop();
        // Dismissing on stop keeps the progress dialog from outliving the visible activity. A
        // response that arrives later dismisses nothing.
        dismissProgressDialog();
    }

    /**
     * Creates a form-encoded POST carrying `updatePatientParams` and the app's headers. It shows
     * the progress dialog at once, because the request is queued right after this returns.
     */
    private StringRequest createUpdateProfileRequest(final Map<String, String> updatePatientParams) {
        // Reuses an existing dialog. After `dismissProgressDialog` has nulled the field, a new one
        // is created.
        if (mProgressDialog == null)
            mProgressDialog = CommonUtils.showProgressDialogWithMessage(EditProfileActivity.this, getString(R.string.updating_progress));
        else mProgressDialog.show();
        final String url = "https://service.example/patientWebservices/savePatientOwnerFromMobile";
        Log.d(TAG, "URL \n" + url);
        StringRequest req = new StringRequest(Request.Method.POST,
                url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d(TAG, "RESPONSE \n" + response);
                        dismissProgressDialog();
                        // The body is parsed into a `ResponseVO`. Malformed JSON is only printed,
                        // and the screen stays open with the progress dialog already dismissed.
                        if (response != null) {
                            try {
                                Gson gson = new Gson();
                                ResponseVO ProfileData = gson.fromJson(response,
                                        new TypeToken<ResponseVO>() {
                                        }.getType());

                                if (ProfileData != null) {
                                    responseHandler(ProfileData);
                                }

                            } catch (JsonParseException e) {
                                e.printStackTrace();
                            }

                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.d(TAG,
                                "******************* onErrorResponse ******************* \n");
                        dismissProgressDialog();
                        // Only a 503 status gets a message. Other HTTP error statuses dismiss the
                        // progress dialog silently, and errors with no network response, such as
                        // timeouts, show a general error dialog.
                        NetworkResponse response = error.networkResponse;
                        if (response != null) {
                            // 503: service unavailable
                            if (response.statusCode == 503) {
                                AppUtil.showErrorCodeDialog(EditProfileActivity.this);
                            }
                        } else {
                            AppUtil.showErrorDialog(EditProfileActivity.this, error);
                        }
                    }
                }
        ) {
            // Volley reads this map to build the form-encoded body.
            @Override
            protected Map<String, String> getParams() {
                return updatePatientParams;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Starts from Volley's default headers and lets `AppUtil` add the app's headers.
                Map<String, String> headersMap = super.getHeaders();
                return AppUtil.addHeadersForApp(EditProfileActivity.this, headersMap);
            }
        };
        // A 20000 ms timeout with one retry and a backoff multiplier of 1.0, so the retry uses the
        // same timeout.
        req.setRetryPolicy(new DefaultRetryPolicy(20000,
                1, 1.0f));
        return req;
    }

    /**
     * Acts on the server's result code. 0 saves the returned patient data locally and closes the
     * screen. -1, 500 and 501 show a toast and keep the screen open, and 2003 closes it silently.
     * Any other code only hides the keyboard.
     */
    private void responseHandler(ResponseVO profileData) {
        try {
            AppUtil.hideSoftKeyboard(EditProfileActivity.this);
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (profileData != null) {
            // The code is cast to int so it can be switched on.
            switch ((int) profileData.getCode()) {
                case 0:
                    AppUtil.showToast(EditProfileActivity.this, getString(R.string.patientAddedSuccessfully1));
                    long patientId = AppUtil
                            .getCurrentSelectedPatientId(this);
                    // Only the returned patient whose id equals the currently selected patient is
                    // written to the database, and the loop stops at the first match.
                    for (PatientUserVO patientVO : profileData.getPatientUserVO()) {
                        if (patientVO.getPatientId() == patientId) {
                            DatabaseHandler dataBaseHandler = DatabaseHandler.dbInit(EditProfileActivity.this);
                            Log.e("Blood group:::", ":::" + patientVO.getBloodGroup());
                            /**
                             * Update the db columns
                             */
                            try {
                                // Both the info row and the user row are rewritten from the
                                // server's copy, so the next load shows the values the server
                                // accepted. Failures are printed and do not stop the success path.
                                dataBaseHandler.insertUserInfo(patientVO.getRecordVO(), patientVO.getBloodGroup(), patientVO.getPatientHandle());
                                dataBaseHandler.insertUser(patientVO);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            // A non-empty blood group sets a user property and, when the
                            // preparedness score is below 100, opens the dialog about improving
                            // it.
                            if (!TextUtils.isEmpty(patientVO.getBloodGroup())) {
                                BaseLogAnalyticsEvents.setUserProperty("BloodGroup_Added", "TRUE");
                                try {
                                    if (AppUtil.getEmergencyPreparednessStatus(getApplicationContext()) < 100)
                                        startActivity(new Intent(getApplicationContext(), ImproveScorePreparednessDialog.class));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            break;
                        }
                    }
                    // The sticky notification service is started with the emergency preparedness
                    // action on every success, even when no returned patient matched.
                    try {
                        Intent intent = new Intent(EditProfileActivity.this,
                                StickyNotificationForeGroundService.class);
                        intent.setAction("com.torbedex.activity.stickyforegroundservice.action.emergencypreparedness");
                        startService(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Closing here ends the screen after a successful save.
                    finish();
                    break;

                case -1:
                    AppUtil.showToast(EditProfileActivity.this,
                            getString(R.string.failure_msg));
                    break;
                case 500:
                    AppUtil.showToast(EditProfileActivity.this, getString(R.string.not_logged_in_error_msg));
                    break;
                case 501:
                    AppUtil.showToast(EditProfileActivity.this,
                            getString(R.string.server_error_msg));
                    break;
                case 2003:
                    finish();
                    break;
            }
        }
    }

    /**
     * Dismisses only a dialog that is showing and then drops the reference, which makes the next
     * request build a new one. A dialog that exists but is hidden is kept.
     */
    public void dismissProgressDialog() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }

}
