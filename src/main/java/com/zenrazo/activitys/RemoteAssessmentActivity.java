/*
 * Shows each member stored in the local database as a button and, when one is tapped while online,
 * sends the tele-consult flow on for that patient. The speciality comes from the "SPECIALITY"
 * intent extra if there is one. Otherwise it is derived from the shared-preference tele-health
 * type or the app's speciality list, or the user is sent to SpecialityActivity to pick one. Adding
 * a member opens ActivityAddMember with request code 101, and its result rebuilds the button list.
 * goToNextScreen opens DoctorsListActivity only when both the patient id and the speciality id are
 * non-zero.
 */
package com.zenrazo.activitys;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.core.widget.NestedScrollView;

import com.com.g1health.utils.BaseLogAnalyticsEvents;
import com.torbedex.VO.DashboardVO;
import com.torbedex.VO.PatientUserVO;
import com.torbedex.activity.ActivityAddMember;
import com.torbedex.activity.R;
import com.torbedex.databases.DatabaseHandler;
import com.torbedex.utils.AppUtil;
import com.torbedex.utils.CommonUtils;
import com.torbedex.utils.Constant;
import com.zenrazo.Utils.Utils;
import com.zenrazo.adapters.DoctorsAdapter;
import com.zenrazo.vo.DoctorDetailsVO;

import java.util.ArrayList;

public class RemoteAssessmentActivity extends TeleHealthBaseActivity implements View.OnClickListener, DoctorsAdapter.SpecDynClickListener {

    private Button addMember;
    private LinearLayout rootLayout;
    /**
     * Zero means no speciality is chosen yet; goToNextScreen checks this value.
     */
    private long speciailtyId = 0;
    /**
     * Zero means no member is chosen yet; it is set from the tapped button's PatientUserVO.
     */
    private long patientId = 0;
    private DatabaseHandler mDatabaseHandler;
    private LinearLayout dynamicChipsLay;
    private NestedScrollView scrollView;
    /**
     * Set from the intent, or filled in on the first tap; after that, every later tap takes the
     * first branch of the speciality choice.
     */
    private DashboardVO dashboardVO = null;

    public RemoteAssessmentActivity() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.remote_assessment_activity);
        initiBase();
        dynamicChipsLay = findViewById(R.id.dynamicChipsLay);
        scrollView = findViewById(R.id.scrollView);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(R.string.tab_tele_consult);
        }
        quoteTv.setText(getString(R.string.quote_assessment));

        addMember = findViewById(R.id.addMember);
        rootLayout = findViewById(R.id.rootLayout);
        if (getIntent() != null && getIntent().hasExtra("SPECIALITY")) {
            try {
                // The cast is inside the try, so a malformed extra leaves dashboardVO null and the
                // fallback speciality choices apply on tap.
                dashboardVO = (DashboardVO) getIntent().getSerializableExtra("SPECIALITY");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The handler must exist before addExistingMembers reads the users from it.
        mDatabaseHandler = DatabaseHandler.dbInit(this);
        addExistingMembers();
        addMember.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BaseLogAnalyticsEvents.createCustomEvent(RemoteAssessmentActivity.this, "TELE_CONSULT_PATIENT_ADD_MEMBER_CLICKED");
                Intent intent = new Intent(view.getContext(), ActivityAddMember.class);
                startActivityForResult(intent, 101);
                Utils.animForward(RemoteAssessmentActivity.this);
            }
        });
    }

    private void addExistingMembers() {
        // Clears the old buttons, so rebuilding after a member is added doesn't show anyone twice.
        dynamicChipsLay.removeAllViews();
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.setMargins(0, 10, 0, 0);
        params.gravity = Gravity.CENTER;
        int i;
        View view;

        ArrayList<PatientUserVO> results = mDatabaseHandler.getAllUser();
        // The logged-in patient's id is used to find the user's own entry in the list.
        long myselfPatientID = AppUtil.getLoggedPatientVO(getApplicationContext()).getPatientId();

        for (i = 0; i < results.size(); i++) {
            PatientUserVO vo = results.get(i);
            view = getLayoutInflater().inflate(R.layout.custom_button, null);
            Button button = view.findViewById(R.id.dynamicButton);


            // For the user's own entry, the real first name is kept in Constant.MYSELF_NAME and
            // the VO's first name is replaced by the localized "myself" label, which the click
            // handler later compares against.
            if (myselfPatientID == vo.getPatientId()) {
                Constant.MYSELF_NAME = vo.getFirstName();
                vo.setFirstName(getString(R.string.mySelf));
                button.setText(vo.getFirstName());
            } else
                button.setText(vo.getFirstName() + " " + vo.getLastName());

            button.setGravity(Gravity.CENTER);
            button.setLayoutParams(params);
            // The VO rides along as the button tag and is read back when the button is clicked.
            button.setTag(vo);

            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // While offline, a tap only shows a toast and changes no state.
                    if (AppUtil.isOnline(getApplicationContext())) {
                        PatientUserVO vo = (PatientUserVO) button.getTag();
                        // For the user's own entry this stores the "myself" label, not the real
                        // name, because the first name was overwritten above.
                        Constant.MEMBER_NAME = vo.getFirstName();
                        if (vo.getFirstName().equals(getString(R.string.mySelf)))
                            BaseLogAnalyticsEvents.createCustomEvent(RemoteAssessmentActivity.this, "TELE_CONSULT_PATIENT_MYSELF_SELECTED");
                        else {
                            BaseLogAnalyticsEvents.createCustomEvent(RemoteAssessmentActivity.this, "TELE_CONSULT_PATIENT_EXISTING_MEMBER_SELECTED");
                        }
                        BaseLogAnalyticsEvents.createCustomEvent(RemoteAssessmentActivity.this, "TELE_CONSULT_PATIENT_SELECTED");

                        patientId = vo.getPatientId();

                        Intent intent = new Intent(RemoteAssessmentActivity.this, DoctorsListActivity.class);


                        // The speciality is chosen in this order: the intent extra, then the entry
                        // at index 3 when TELE_HEALTH_TYPE is "NUTRI_CONSULANT", then the first
                        // entry when the list has fewer than two, and otherwise the picker. For
                        // example, with no saved type the default "TELE_CONSULANT" skips the
                        // nutrition branch, and a one-entry list uses that entry.
                        if (dashboardVO != null) {
                            intent.putExtra("SPECIALITY", dashboardVO);
                            speciailtyId = dashboardVO.getKey();
                            goToNextScreen(intent);
                        } else if (CommonUtils.getSP(RemoteAssessmentActivity.this).getString("TELE_HEALTH_TYPE",
                                "TELE_CONSULANT").equalsIgnoreCase("NUTRI_CONSULANT")) {
                            dashboardVO = AppUtil.getSpecList(RemoteAssessmentActivity.this).get(3);
                            speciailtyId = dashboardVO.getKey();
                            goToNextScreen(intent);
                        } else if (AppUtil.getSpecList(RemoteAssessmentActivity.this).size() < 2) {
                            dashboardVO = AppUtil.getSpecList(RemoteAssessmentActivity.this).get(0);
                            speciailtyId = dashboardVO.getKey();
                            goToNextScreen(intent);
                        } else {
                            // Only the patient id is passed here, and the speciality is left for
                            // SpecialityActivity to choose.
                            Context mContext = view.getContext();
                            Intent intent1 = new Intent(mContext, SpecialityActivity.class);
                            intent1.putExtra("patientId", patientId);
                            startActivity(intent1);
                            Utils.animForward(RemoteAssessmentActivity.this);
                        }


                    } else {
                        AppUtil.showToast(getApplicationContext(), getString(R.string.network_error));
                    }
                }
            });
            dynamicChipsLay.addView(view);
        }
        // Scrolls to the end once all the buttons have been added.
        scrollView.fullScroll(NestedScrollView.FOCUS_DOWN);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Any result from ActivityAddMember rebuilds the list, whatever its resultCode, so a
            // newly added member shows up.
            case 101:
                addExistingMembers();
                break;
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
        }

    }


    /**
     * The patient is checked before the speciality, so only one snackbar message shows. For
     * example, with patientId 7 and a speciality key of 0, the user is asked to select a
     * speciality.
     */
    private void goToNextScreen(Intent intent) {
        if (patientId == 0) {
            Utils.SnackBarMsg(rootLayout, getString(R.string.msg_select_the_member), RemoteAssessmentActivity.this);
        } else if (speciailtyId == 0) {
            Utils.SnackBarMsg(rootLayout, getString(R.string.msg_please_select_speciality), RemoteAssessmentActivity.this);

        } else {
            // This writes "SPECIALITY" again, overwriting any value already put into the intent
            // under that key.
            intent.putExtra("SPECIALITY", dashboardVO);
            intent.putExtra("patientId", patientId);
            startActivity(intent);
            Utils.animForward(RemoteAssessmentActivity.this);
        }
    }

    @Override
    public void doctorsSelection(DoctorDetailsVO vo, View view) {
        vo.getDoctorProfileId();
        vo.getPrice();
    }
}
