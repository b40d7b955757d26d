/*
 * Shows the currently selected patient's profile for the nutrition flow, prefilled from the local
 * database, and recomputes BMI whenever height or weight is edited. onCreate must bind the views
 * in initi before anything else and load the profile before UpdateUserDetails fills the form. On
 * Proceed, Validations checks every field, logs the entered values, and then hands them to
 * Proceed. Proceed writes them as strings into the shared NutritionUtils.dietInfoMap and opens
 * NutritionGoalActivity, which reads that map. Back and the toolbar's up arrow both clear the task
 * and return to the dashboard.
 */
package com.dalrivo.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.com.g1health.utils.BaseLogAnalyticsEvents;
import com.dalrivo.NutritionUtils;
import com.torbedex.VO.UserInfoVO;
import com.torbedex.VO.VitalsVOList;
import com.torbedex.activity.G1DashBoardActivity;
import com.torbedex.activity.R;
import com.torbedex.databases.DatabaseHandler;
import com.torbedex.utils.AppUtil;
import com.torbedex.utils.CircleTransform;
import com.torbedex.utils.Log;
import com.squareup.picasso.Picasso;
import com.zenrazo.Utils.Utils;

public class UserDetailsConfirmationActivity extends AppCompatActivity {

    private Toolbar toolbar;
    private LinearLayout userInfoLay;
    private EditText userAge, userName, userHeight, userWeight, userBMI, userLocation;
    private RadioGroup genderRadioGroup;
    private RadioButton userFemale, userMale;
    private Button proceed;
    private UserInfoVO mUserInfoVO;
    /**
     * -1 means no patient is selected; it is replaced in onCreate and also used to build the
     * profile picture URL.
     */
    private long patientId = -1;
    private ImageView userProfileIv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.nutrition_details_confirmation);
        BaseLogAnalyticsEvents.createPageEvent(UserDetailsConfirmationActivity.this);
        initi();
        setSupportActionBar(toolbar);
        // The up arrow goes through onBackPressed, so it ends on the dashboard as well.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(R.string.nutrition_toolbar_title);
        }
        patientId = AppUtil.getCurrentSelectedPatientId(UserDetailsConfirmationActivity.this);
        // With no selected patient, onCreate stops here: the form stays empty and Proceed has no
        // click listener.
        if (patientId == -1)
            return;
        DatabaseHandler databaseHandler = DatabaseHandler.dbInit(UserDetailsConfirmationActivity.this);
        // If loading fails, mUserInfoVO stays null and UpdateUserDetails leaves every field blank.
        try {
            mUserInfoVO = databaseHandler.getUserInfo(patientId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        proceed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BaseLogAnalyticsEvents.createCustomEvent(getApplicationContext(),"NF_USER_DETAILS_PROCEED_CLICKED");
                Validations();
            }
        });
        // This runs before the watchers below are attached, so its setText calls do not trigger
        // calculateBMI; UpdateUserDetails calls it itself at the end.
        UpdateUserDetails();
        userWeight.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                calculateBMI();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        userHeight.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Only height edits clear an error shown on the BMI field.
                userBMI.setError(null);
                calculateBMI();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * Every check runs instead of stopping at the first failure, so all field errors show at once.
     * Only when all pass are the values logged and Proceed called.
     */
    private void Validations() {
        Boolean valid = true;
        if (!validateEdiText(userName)) {
            userName.setError("Please enter name");
            valid = false;
        }
        if (genderRadioGroup.getCheckedRadioButtonId() == -1) {
            Utils.SnackBarMsg(userInfoLay, "Please Select Gender", UserDetailsConfirmationActivity.this);
            valid = false;
        }
        // Age fails if it is empty or parses to zero, so both "0" and "00" are rejected.
        if (!validateEdiText(userAge) || (userAge.getText().toString().trim().length() > 0 && Integer.parseInt(userAge.getText().toString().trim()) == 0)) {
            userAge.setError("Please enter age in years");
            valid = false;
        }
        // A leading "." or "0" is rejected, for example ".5", "0" or "075". This keeps
        // calculateBMI from seeing a zero or fractional-metre height.
        if (!validateEdiText(userHeight) || (userHeight.getText().toString().trim().length() <= 0 || userHeight.getText().toString().trim().startsWith(".") || userHeight.getText().toString().trim().startsWith("0"))) {
            userHeight.setError("Please enter height in cm");
            valid = false;
        }
        if (!validateEdiText(userWeight) || (userWeight.getText().toString().trim().length() <= 0 || userWeight.getText().toString().trim().startsWith(".") || userWeight.getText().toString().trim().startsWith("0"))) {
            userWeight.setError("Please enter weight in kg");
            valid = false;
        }
        // BMI has no message of its own here; it is filled only by calculateBMI, so it is empty
        // while height or weight is missing.
        if (!validateEdiText(userBMI)) {
            valid = false;
        }
        if (valid) {

            Bundle params = new Bundle();
            params.putString("user_name",userName.getText().toString().trim());
            // The gender sent to analytics is the label text of the checked radio button.
            params.putString("gender",((RadioButton) findViewById(genderRadioGroup.getCheckedRadioButtonId())).getText().toString().trim());
            params.putString("height",userHeight.getText().toString().trim());
            params.putString("weight",userWeight.getText().toString().trim());
            params.putString("bmi",userBMI.getText().toString().trim());
            params.putString("age",userAge.getText().toString().trim());


            BaseLogAnalyticsEvents.createCustomEventWithParams("NF_USER_DETAILS",params);

            Proceed();
        }
    }

    /**
     * The values go into the shared static dietInfoMap as strings. Gender is "1" only when the
     * label is exactly "Male" and "2" otherwise, matching the codes UpdateUserDetails reads. Age
     * and BMI pass through AppUtil helpers first, while name, height and weight are stored
     * untrimmed.
     */
    private void Proceed() {
        NutritionUtils.dietInfoMap.put("patientId", (String.valueOf(AppUtil.getCurrentSelectedPatientId(UserDetailsConfirmationActivity.this))));
        NutritionUtils.dietInfoMap.put("name", userName.getText().toString());
        if (genderRadioGroup.getCheckedRadioButtonId() != -1) {
            if (((RadioButton) findViewById(genderRadioGroup.getCheckedRadioButtonId())).getText().toString().equals("Male")) {
                NutritionUtils.dietInfoMap.put("gender", String.valueOf(1));
            } else {
                NutritionUtils.dietInfoMap.put("gender", String.valueOf(2));
            }
        }
        String ageof = AppUtil.ageForuser(Integer.parseInt(userAge.getText().toString()));
        com.torbedex.utils.Log.e("ageForuser", ageof);
        String bmiof = AppUtil.getBMIValue(userBMI.getText().toString());
        NutritionUtils.dietInfoMap.put("age", ageof);
        NutritionUtils.dietInfoMap.put("height", userHeight.getText().toString());
        NutritionUtils.dietInfoMap.put("weight", userWeight.getText().toString());
        NutritionUtils.dietInfoMap.put("BMI", bmiof);

        startActivity(new Intent(UserDetailsConfirmationActivity.this, NutritionGoalActivity.class));

    }

    /**
     * Whitespace-only text counts as empty because it is trimmed first.
     */
    private boolean validateEdiText(EditText edittext) {
        String stredittext = edittext.getText().toString().trim();
        if (stredittext.isEmpty()) {
            return false;
        } else {
            return true;
        }

    }

    /**
     * Height in cm is turned into metres and the result is truncated toward zero. Example: 170 cm
     * and 65 kg give 65 / (1.7 × 1.7) ≈ 22.49, shown as "22". If either field is empty or starts
     * with ".", the BMI field keeps its previous value.
     */
    public void calculateBMI() {
        String heightStr = userHeight.getText().toString().trim();
        String weightStr = userWeight.getText().toString().trim();
        if (heightStr != null && !"".equals(heightStr) && weightStr != null && !"".equals(weightStr) && !heightStr.startsWith(".") && !weightStr.startsWith(".")) {
            // height is entered in cm, BMI needs metres
            float heightValue = Float.parseFloat(heightStr) / 100;
            float weightValue = Float.parseFloat(weightStr);
            float bmi = weightValue / (heightValue * heightValue);
            int bmiInt = (int)bmi;
            userBMI.setText(String.valueOf(bmiInt));
        }
    }

    /**
     * Must run after setContentView and before any field is used.
     */
    private void initi() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        userInfoLay = (LinearLayout) findViewById(R.id.userInfoLay);
        userAge = (EditText) findViewById(R.id.userAge);
        genderRadioGroup = (RadioGroup) findViewById(R.id.genderRadioGroup);
        userName = (EditText) findViewById(R.id.userName);
        userHeight = (EditText) findViewById(R.id.userHeight);
        userWeight = (EditText) findViewById(R.id.userWeight);
        userBMI = (EditText) findViewById(R.id.userBMI);
        userLocation = (EditText) findViewById(R.id.userLocation);
        userFemale = (RadioButton) findViewById(R.id.userFemale);
        userMale = (RadioButton) findViewById(R.id.userMale);
        userProfileIv = (ImageView) findViewById(R.id.userProfileIv);
        proceed = (Button) findViewById(R.id.proceedBt);
    }

    /**
     * The name is built from first and last name joined by a space, so a last name alone gets a
     * leading space. Age 0 counts as unknown. Gender code 1 checks Male and 2 checks Female; any
     * other code leaves both unchecked. A height or weight vital of "0" counts as absent.
     */
    private void UpdateUserDetails() {
        if (mUserInfoVO != null) {
            if (mUserInfoVO.getPicFileId() != null)
                UpdateProfilePic(mUserInfoVO.getPicFileId());
            String name = "";
            if (mUserInfoVO.getFirstName() != null)
                name = mUserInfoVO.getFirstName();
            if (mUserInfoVO.getLastName() != null)
                name = name + " " + mUserInfoVO.getLastName();
            userName.setText(name);
            if (mUserInfoVO.getAge() != 0)
                userAge.setText(String.valueOf(mUserInfoVO.getAge()));
            Log.e("Gender ->", "" + mUserInfoVO.getGender());
            if (mUserInfoVO.getGender() != 0) {
                switch (mUserInfoVO.getGender()) {
                    case 1:
                        userMale.setChecked(true);
                        break;
                    case 2:
                        userFemale.setChecked(true);
                        break;
                }
            }
            DatabaseHandler db = DatabaseHandler.dbInit(getApplicationContext());
            VitalsVOList heightVital = db.getVital("height");
            VitalsVOList weightVital = db.getVital("weight");

            if (heightVital != null && heightVital.getAttributeValue() != null && !heightVital.getAttributeValue().equals("0")) {
                userHeight.setText("" + heightVital.getAttributeValue());
            }
            if (weightVital != null && weightVital.getAttributeValue() != null && !weightVital.getAttributeValue().equals("0")) {
                userWeight.setText("" + weightVital.getAttributeValue());
            }
            // Needed because the text watchers are not attached yet when these fields are filled.
            calculateBMI();
        }
    }

    /**
     * The image URL is on the app's service host and carries the attachment id, the current
     * patientId and moduleType=1. When the id is null or the device is offline, the default profile
     * image is shown instead.
     */
    private void UpdateProfilePic(String attachmentScanId) {
        if (attachmentScanId != null && AppUtil.isOnline(getApplicationContext())) {
            String mURl = "https://www.service.example/webservices/getPatientAttachment" + "?id=" +
                    attachmentScanId + "&patientId=" + patientId + "&moduleType=1";

            // The default image shows while the photo loads and stays if loading fails.
            // CircleTransform crops the result to a circle.
            Picasso.with(getApplicationContext()).load(mURl).error(R.drawable.default_profile).placeholder(R.drawable.default_profile)
                    .transform(new CircleTransform()).into(userProfileIv);
        } else {
            Picasso.with(getApplicationContext()).load(R.drawable.default_profile).transform(new CircleTransform()).into(userProfileIv);
        }

    }

    /**
     * finishAffinity closes this activity and the ones below it in the task, so back always lands
     * on a fresh dashboard, not the previous screen.
     */
    @Override
    public void onBackPressed() {
        finishAffinity();
        startActivity(new Intent(UserDetailsConfirmationActivity.this, G1DashBoardActivity.class));
    }



}
