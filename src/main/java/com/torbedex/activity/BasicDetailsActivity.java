/*
 * Shows the currently selected patient's profile as label/value rows in three lists: personal,
 * communication and professional. onCreate binds the views, makes the title and back icon go back,
 * shows the selected patient's name, and makes the edit button log an event and open
 * EditProfileActivity. Each onResume starts a fresh LoadDataAsync. That task reads the profile and
 * user info from DatabaseHandler off the main thread and turns them into row lists with
 * populateView, personalView and professionalView. onPostExecute then attaches a new
 * MyRecyclerViewAdapter to each list. Because the load runs on every resume, changes saved in the
 * edit screen show as soon as the user comes back.
 */
package com.torbedex.activity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.com.g1health.utils.BaseLogAnalyticsEvents;
import com.torbedex.VO.KeyValueObject;
import com.torbedex.VO.PatientUserVO;
import com.torbedex.VO.UserInfoVO;
import com.torbedex.databases.DatabaseHandler;
import com.torbedex.utils.AppUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class BasicDetailsActivity extends BaseActivity {

    /**
     * One RecyclerView per section, filled by LoadDataAsync. adapter feeds communication, adapter2
     * personal and adapter3 professional, and all three are replaced on each load.
     */
    RecyclerView rv_personalInfo, rv_communivcationInfo, rv_profInfo;
    MyRecyclerViewAdapter adapter, adapter2, adapter3;
    TextView title, switchUserName;
    Button edit;
    LoadDataAsync loadDataAsync;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.profile_basicdetails);

        rv_personalInfo = (RecyclerView) findViewById(R.id.rv_personal_info);
        rv_communivcationInfo = (RecyclerView) findViewById(R.id.rv_commun_info);

        // The handler is set up here on the main thread before any query; the background task
        // calls dbInit again to get the instance it queries.
        DatabaseHandler.dbInit(this);
        title = (TextView) findViewById(R.id.title);
        edit = (Button) findViewById(R.id.edit);
        rv_profInfo = (RecyclerView) findViewById(R.id.rv_professional_info);
        ImageView back = (ImageView) findViewById(R.id.back);
        title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        switchUserName = (TextView) findViewById(R.id.switch_user_name);

        // The name lookup runs twice, once for the null test and once for the text. A null name
        // shows an empty label, and the "" prefix turns any other result into a String.
        if (AppUtil.getCurrentSelectedPatientName(this, AppUtil.getCurrentSelectedPatientId(this)) != null) {
            switchUserName.setText("" + AppUtil.getCurrentSelectedPatientName(this, AppUtil.getCurrentSelectedPatientId(this)));
        } else {
            switchUserName.setText("");
        }

        edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The event is logged before the editor starts, and the reload in onResume picks
                // up any edit when this screen returns to the front.
                BaseLogAnalyticsEvents.createCustomEvent(BasicDetailsActivity.this, "PROFILE_EDIT_CLICKED");
                startActivity(new Intent(BasicDetailsActivity.this, EditProfileActivity.class));
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // A new task is created on each resume because an AsyncTask instance may execute only
        // once; a second execute on the same instance throws IllegalStateException.
        loadDataAsync = new LoadDataAsync();
        loadDataAsync.execute();
    }

    /**
     * Builds the communication section as eight rows in fixed order: phone, alternate phone,
     * email, address, city, state, country and pincode. A row is added even when its value is
     * null.
     */
    public List<KeyValueObject> populateView(UserInfoVO userInfoVO) {
        List<KeyValueObject> keyValueObjectList = new ArrayList<>();
        KeyValueObject phoneNumber = new KeyValueObject();
        KeyValueObject alternatePhoneNumber = new KeyValueObject();
        KeyValueObject email = new KeyValueObject();
        KeyValueObject address = new KeyValueObject();
        KeyValueObject city = new KeyValueObject();
        KeyValueObject state = new KeyValueObject();
        KeyValueObject country = new KeyValueObject();
        KeyValueObject pincode = new KeyValueObject();

        phoneNumber.setKey(getString(R.string.phone_number));

        // The ISD code is put before the number, separated by a space, only when it is non-null
        // and non-empty. For example, code "+1" and number "5550100" give "+1 5550100", while an
        // empty code gives "5550100".
        if (userInfoVO.getPhoneNumberIsdCode() != null && !userInfoVO.getPhoneNumberIsdCode().isEmpty()) {
            phoneNumber.setValue(userInfoVO.getPhoneNumberIsdCode() + " " + userInfoVO.getPhoneNumber());
        } else phoneNumber.setValue(userInfoVO.getPhoneNumber());

        System.out.println("DATA::::::getPhoneNumber" + userInfoVO.getPhoneNumber());
        keyValueObjectList.add(phoneNumber);
        alternatePhoneNumber.setKey(getString(R.string.text_alternate_mobile));

        if (userInfoVO.getAltPhoneNumberIsdCode() != null && !userInfoVO.getAltPhoneNumberIsdCode().isEmpty())
            alternatePhoneNumber.setValue(userInfoVO.getAltPhoneNumberIsdCode() + " " + userInfoVO.getAltPhoneNumber());
        else alternatePhoneNumber.setValue(userInfoVO.getAltPhoneNumber());

        keyValueObjectList.add(alternatePhoneNumber);
        email.setKey(getString(R.string.email_id));
        email.setValue(userInfoVO.getEmailId());
        keyValueObjectList.add(email);
        address.setKey(getString(R.string.address));
        address.setValue(userInfoVO.getAddress());
        keyValueObjectList.add(address);
        city.setKey(getString(R.string.city));
        city.setValue(userInfoVO.getCity());
        keyValueObjectList.add(city);
        state.setKey(getString(R.string.state));
        state.setValue(userInfoVO.getState());
        keyValueObjectList.add(state);
        country.setKey(getString(R.string.country));
        country.setValue(userInfoVO.getCountry());
        keyValueObjectList.add(country);
        pincode.setKey(getString(R.string.text_pincode));
        pincode.setValue(userInfoVO.getPinCode());
        keyValueObjectList.add(pincode);

        return keyValueObjectList;
    }

    /**
     * The professional section holds a single row, the financial status, whatever that value is.
     */
    public List<KeyValueObject> professionalView(UserInfoVO userInfoVO) {
        List<KeyValueObject> keyValueObjectList = new ArrayList<>();
        KeyValueObject tabName_professional = new KeyValueObject();
        KeyValueObject financialStatus = new KeyValueObject();
        financialStatus.setKey(getString(R.string.financial_status));
        financialStatus.setValue(userInfoVO.getFinancialStatus());
        keyValueObjectList.add(financialStatus);
        return keyValueObjectList;
    }

    /**
     * Builds the personal section in fixed order: first name, last name, relation, date of birth,
     * gender, blood group, last donation, marital status, food habits and family history. Relation
     * and date of birth are optional, so the list has 8 to 10 rows.
     */
    public List<KeyValueObject> personalView(UserInfoVO userInfoVO, PatientUserVO patientUserVO) {
        List<KeyValueObject> keyValueObjectList = new ArrayList<>();
        KeyValueObject firstName = new KeyValueObject();
        KeyValueObject lastName = new KeyValueObject();
        KeyValueObject relationName = new KeyValueObject();
        KeyValueObject gender = new KeyValueObject();
        KeyValueObject tabName_personal = new KeyValueObject();
        KeyValueObject maritalStatus = new KeyValueObject();
        KeyValueObject dob = new KeyValueObject();
        KeyValueObject last_donation = new KeyValueObject();
        KeyValueObject bloodGroup = new KeyValueObject();
        KeyValueObject foodHabits = new KeyValueObject();
        KeyValueObject familyHistory = new KeyValueObject();

        firstName.setKey(getString(R.string.first_name1));
        firstName.setValue(userInfoVO.getFirstName());
        keyValueObjectList.add(firstName);
        lastName.setKey(getString(R.string.last_name));
        lastName.setValue(userInfoVO.getLastName());
        keyValueObjectList.add(lastName);
        // The pattern comes from a string resource. Locale.ENGLISH keeps month names and digits in
        // English whatever the device locale is.
        SimpleDateFormat sdf = new SimpleDateFormat(getString(R.string.display_date_format), Locale.ENGLISH);

        // A null patientUserVO throws NullPointerException here. It is caught, so only the
        // relation row is left out and the remaining rows are still built.
        try {
            // The relation row is added only when the relationship text is non-null and non-empty.
            if (!TextUtils.isEmpty(patientUserVO.getRelationship())) {
                relationName.setKey(getString(R.string.relation));
                relationName.setValue(patientUserVO.getRelationship());
                keyValueObjectList.add(relationName);
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (userInfoVO.getDateOfBirth() != null) {
            dob.setKey(getString(R.string.date_of_birth));
            dob.setValue(sdf.format(userInfoVO.getDateOfBirth()));
            keyValueObjectList.add(dob);
        }

        gender.setKey(getString(R.string.gender));
        // Gender code 1 maps to male and 2 to female. Any other code leaves the value unset, but
        // the gender row is still added.
        if (userInfoVO.getGender() == 1)
            gender.setValue(getString(R.string.male));
        else if (userInfoVO.getGender() == 2)
            gender.setValue(getString(R.string.female));
        keyValueObjectList.add(gender);
        bloodGroup.setKey(getString(R.string.label_blood_group));
        bloodGroup.setValue(userInfoVO.getBloodGroup());
        keyValueObjectList.add(bloodGroup);
        last_donation.setKey(getString(R.string.text_last_blood));
        // Unlike date of birth, the last-donation row is always added and holds an empty string
        // when there is no date, so its label still shows.
        if (userInfoVO.getLastBloodDonationDate() != null) {
            last_donation.setValue(sdf.format(userInfoVO.getLastBloodDonationDate()));
            keyValueObjectList.add(last_donation);
        } else {
            last_donation.setValue("");
            keyValueObjectList.add(last_donation);
        }
        maritalStatus.setKey(getString(R.string.marital_status));
        maritalStatus.setValue(userInfoVO.getMaritalStatus());
        keyValueObjectList.add(maritalStatus);
        foodHabits.setKey(getString(R.string.food_habits));
        foodHabits.setValue(userInfoVO.getFoodHabits());
        keyValueObjectList.add(foodHabits);
        familyHistory.setKey(getString(R.string.family_history));
        familyHistory.setValue(userInfoVO.getFamilyHistory());
        keyValueObjectList.add(familyHistory);
        return keyValueObjectList;
    }

    /**
     * Binds each KeyValueObject to one row: the key becomes the label and the value becomes the
     * detail text. It keeps the list it was given rather than a copy.
     */
    public static class MyRecyclerViewAdapter extends RecyclerView.Adapter<MyRecyclerViewAdapter.ViewHolder> {
        private List<KeyValueObject> mInformation;
        private Context context;

        MyRecyclerViewAdapter(Context context, List<KeyValueObject> data) {
            this.mInformation = data;
            this.context = context;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflate the custom layout
            View view = LayoutInflater.from(context)
                    .inflate(R.layout.profile_health_details_row, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            // set the data in items
            holder.nameView.setText(mInformation.get(position).getKey());
            holder.detailsView.setText(mInformation.get(position).getValue());
        }

        @Override
        public int getItemCount() {
            return mInformation.size();
        }

        // stores and recycles views as they are scrolled off screen
        public class ViewHolder extends RecyclerView.ViewHolder {
            TextView nameView;
            TextView detailsView;

            ViewHolder(View itemView) {
                super(itemView);
                nameView = (TextView) itemView.findViewById(R.id.tv_hdname);
                detailsView = (TextView) itemView.findViewById(R.id.tv_hddetails);
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        System.out.println("clicked on  ::::::" + getAdapterPosition());
                        System.out.println("clicked on  ::::::" + mInformation.get(getAdapterPosition()).getValue());
                    }
                });
            }
        }
    }

    /**
     * The fields start as a new UserInfoVO and empty lists, so onPostExecute can still attach
     * adapters when the background work stops early. For example, if getProfile returns null,
     * getPatientId throws, the catch swallows it and three empty lists are shown. If getUserInfo
     * returns null, populateView throws and infoVO stays null, so onPostExecute attaches nothing.
     */
    class LoadDataAsync extends AsyncTask<Void, Void, Void> {
        UserInfoVO infoVO = new UserInfoVO();
        List<KeyValueObject> contactList = new ArrayList<>();
        List<KeyValueObject> personalList = new ArrayList<>();
        List<KeyValueObject> professionalList = new ArrayList<>();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            DatabaseHandler dbInit = DatabaseHandler.dbInit(BasicDetailsActivity.this);
            PatientUserVO patientUserVO = null;
            try {
                // Chain of lookups: selected patient id from AppUtil, then the stored profile,
                // then that profile's patient id, then the user info used by all three builders.
                patientUserVO = DatabaseHandler.dbInit(BasicDetailsActivity.this).getProfile(AppUtil.getCurrentSelectedPatientId(BasicDetailsActivity.this));
                infoVO = dbInit.getUserInfo(patientUserVO.getPatientId());
                contactList = populateView(infoVO);
                personalList = personalView(infoVO, patientUserVO);
                professionalList = professionalView(infoVO);
                Log.e("infoVO--->", "--->" + infoVO.getBloodGroup());
            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            if (infoVO != null && BasicDetailsActivity.this != null) {
                System.out.println("ContactList:::::" + contactList);
                LinearLayoutManager layoutManager = new LinearLayoutManager(BasicDetailsActivity.this);
                rv_personalInfo.setLayoutManager(layoutManager);
                adapter2 = new MyRecyclerViewAdapter(BasicDetailsActivity.this, personalList);
                rv_personalInfo.setAdapter(adapter2);

                LinearLayoutManager layoutManager1 = new LinearLayoutManager(BasicDetailsActivity.this);
                rv_communivcationInfo.setLayoutManager(layoutManager1);
                adapter = new MyRecyclerViewAdapter(BasicDetailsActivity.this, contactList);
                rv_communivcationInfo.setAdapter(adapter);

                LinearLayoutManager layoutManager2 = new LinearLayoutManager(BasicDetailsActivity.this);
                rv_profInfo.setLayoutManager(layoutManager2);
                adapter3 = new MyRecyclerViewAdapter(BasicDetailsActivity.this, professionalList);
                rv_profInfo.setAdapter(adapter3);
            }
        }
    }
}
