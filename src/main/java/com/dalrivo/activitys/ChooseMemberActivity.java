/*
 * Lists every stored user as a button and, when a user is tapped while the device is online,
 * starts the nutrition flow for that user. The label is the text_my_self string for the currently
 * selected patient and the first name for anyone else. A tap records the user's id as text under
 * "patientId" in the shared NutritionUtils.dietInfoMap and opens UserDetailsConfirmationActivity
 * with the id as a long extra. The add-member button opens ActivityAddMember with request code
 * 101, and any result for that code rebuilds the button list.
 */
package com.dalrivo.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.com.g1health.utils.BaseLogAnalyticsEvents;
import com.dalrivo.NutritionUtils;
import com.torbedex.VO.PatientUserVO;
import com.torbedex.activity.ActivityAddMember;
import com.torbedex.activity.R;
import com.torbedex.databases.DatabaseHandler;
import com.torbedex.utils.AppUtil;

import java.util.ArrayList;

public class ChooseMemberActivity extends AppCompatActivity implements View.OnClickListener {
    private Toolbar toolbar;
    private Button addMember;
    private DatabaseHandler mDatabaseHandler;
    private LinearLayout animLay, dynamicChipsLay;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.select_diet_member);
        BaseLogAnalyticsEvents.createPageEvent(this);

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        animLay = findViewById(R.id.animLay);
        dynamicChipsLay = findViewById(R.id.dynamicChipsLay);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(R.string.nutrition_toolbar_title);
        }

        addMember = findViewById(R.id.addMember);
        LinearLayout memberLayout = findViewById(R.id.memberLayout);
        // This layout is hidden from the start, and nothing in this class shows it again.
        memberLayout.setVisibility(View.GONE);
        // The handler must be set before addExistingMembers runs, because that method reads the
        // users through it.
        mDatabaseHandler = DatabaseHandler.dbInit(ChooseMemberActivity.this);


        addExistingMembers();

        addMember.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent addMember = new Intent(view.getContext(), ActivityAddMember.class);
                startActivityForResult(addMember, 101);
            }
        });
    }

    /**
     * Clears the container before refilling it, so a rebuild after adding a member does not
     * duplicate buttons. All buttons share one params object: wrap content, centred, with a
     * 10-pixel top margin, since setMargins takes pixels.
     */
    private void addExistingMembers() {
        dynamicChipsLay.removeAllViews();

        LinearLayout.LayoutParams mLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mLayoutParams.setMargins(0, 10, 0, 0);
        mLayoutParams.gravity = Gravity.CENTER;
        final ArrayList<PatientUserVO> patientUserVOS = mDatabaseHandler.getAllUser();
        // Each user's id is compared with this id to decide which button gets the "myself" label.
        long patientId = AppUtil.getCurrentSelectedPatientId(getApplicationContext());
        PatientUserVO patientUserVO;
        for (int i = 0; i < patientUserVOS.size(); i++) {
            patientUserVO = patientUserVOS.get(i);

            View view = getLayoutInflater().inflate(R.layout.custom_button, null);
            final Button button = view.findViewById(R.id.dynamicButton);

            if (patientId == patientUserVO.getPatientId()) {
                button.setText(R.string.text_my_self);
            } else {
                button.setText(patientUserVO.getFirstName());
            }
            button.setGravity(Gravity.CENTER);
            button.setLayoutParams(mLayoutParams);
            // The tag carries this row's user into the click handler, because the loop variable is
            // reassigned on every pass.
            button.setTag(patientUserVO);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (AppUtil.isOnline(getApplicationContext())) {
                        PatientUserVO patientUserVO = (PatientUserVO) button.getTag();

                        // The map holds only strings, so the long id is stored as text here while
                        // the intent below carries it as a long.
                        NutritionUtils.dietInfoMap.put("patientId", String.valueOf(patientUserVO.getPatientId()));

                        Intent intent = new Intent(v.getContext(), UserDetailsConfirmationActivity.class);
                        intent.putExtra("patientId",patientUserVO.getPatientId());
                        startActivity(intent);
                    } else {
                        AppUtil.showToast(getApplicationContext(), getString(R.string.network_error));
                    }
                }
            });
            dynamicChipsLay.addView(view);
        }
    }



    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result code is not checked, so the list is rebuilt even when the add screen returns
        // without adding anyone.
        if (requestCode == 101) {
            addExistingMembers();
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            default:

                break;
        }

    }
}
