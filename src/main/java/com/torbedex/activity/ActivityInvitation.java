package com.torbedex.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.torbedex.VO.PatientUserVO;
import com.torbedex.databases.DatabaseHandler;
import com.torbedex.utils.AppUtil;

import java.util.ArrayList;

/**
 * Invitations to be someone's emergency contact or caregiver that the signed-in user has not yet
 * answered: the stored users whose status is still pending.
 */
public class ActivityInvitation extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_simple_list);
        setTitle(R.string.title_activity_invitations);
        TextView tvEmpty = findViewById(R.id.tv_empty);
        tvEmpty.setText(R.string.text_no_invitations);

        ArrayList<String> rows = new ArrayList<>();
        long loggedPatientId = AppUtil.getLoggedPatientVO(this).getPatientId();
        for (PatientUserVO invitation : DatabaseHandler.dbInit(this).getAllInvitationsForUser(loggedPatientId)) {
            rows.add(invitation.getFirstName() + " " + invitation.getLastName()
                    + (invitation.getRelationship() != null ? " (" + invitation.getRelationship() + ")" : ""));
        }
        ListView listView = findViewById(R.id.list_items);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows));
        tvEmpty.setVisibility(rows.isEmpty() ? View.VISIBLE : View.GONE);
    }
}
