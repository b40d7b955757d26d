/*
 * Shows the patients who are currently in emergencies, as read from the local database and sorted
 * with SortPatientUserVO. The list feeds an AdapterCurrentEmergencies, or an empty-state text when
 * there are none. onResume attaches a row click listener to the adapter that onCreate built, so
 * onCreate must have run first. A click opens EmergencyTrackerActivity for that patient and closes
 * this screen. When started with a positive "gcmCommunicationId" extra, it also queues an
 * opened-event log request if the device is online.
 */
package com.torbedex.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.RequestQueue;
import com.torbedex.VO.PatientUserVO;
import com.torbedex.adapters.AdapterCurrentEmergencies;
import com.torbedex.databases.DatabaseHandler;
import com.torbedex.utils.AppUtil;
import com.torbedex.utils.AppVolley;
import com.torbedex.utils.DividerItemDecoration;
import com.torbedex.utils.Log;
import com.torbedex.utils.SortPatientUserVO;

import java.util.ArrayList;
import java.util.Collections;

public class CurrentEmergenciesUsersList extends BaseActivity {
    private RecyclerView mRecyclerView;
    private RecyclerView.Adapter mAdapter;
    private RecyclerView.LayoutManager mLayoutManager;
    /**
     * This is the same sorted list handed to the adapter, and the click handler reads the tapped
     * row from it by adapter position.
     */
    private ArrayList<PatientUserVO> usersList;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The inflated menu supplies the action_kill item that onOptionsItemSelected handles.
        getMenuInflater().inflate(R.menu.menu_toolbar_cancel, menu);
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_current_emergencies);

        TextView emptyTV = (TextView) findViewById(R.id.tv_empty);
        Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);
        // Setup SActionbar
        setSupportActionBar(mToolbar);
        mToolbar.setNavigationIcon(R.drawable.back_icon);
        mToolbar.setTitle(R.string.title_activity_current_emergencies);

        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                finish();
            }
        });

        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        mRecyclerView.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.addItemDecoration(new DividerItemDecoration(getApplicationContext(), 1));

        usersList= DatabaseHandler.dbInit(getApplicationContext()).getUsersInEmergencies();

        SortPatientUserVO sortPatientlistVOs = new SortPatientUserVO();
        // The list is sorted before the adapter is created, so rows appear in comparator order and
        // positions match the sorted list.
        Collections.sort(usersList, sortPatientlistVOs);

        // With an empty list no adapter is set at all, and only the "no patients" text is shown.
        if(usersList.size()!=0){

            emptyTV.setVisibility(View.GONE);
            mAdapter = new AdapterCurrentEmergencies(getApplicationContext(),usersList);
            mRecyclerView.setAdapter(mAdapter);
        }else{

        emptyTV.setVisibility(View.VISIBLE);
        emptyTV.setText(R.string.no_patients_in_emergencies);
        }


        /*To send mandatory event to GCM communication logs if Activity is launched by a GCM*/
        if(getIntent()!=null && getIntent().getLongExtra("gcmCommunicationId",0)>0) {
            // getLongExtra defaults to 0, so only a positive id reaches this point. When the
            // device is offline, the event is not queued and only a network-error toast appears.
            RequestQueue queue  = AppVolley.getRequestQueue();
            if(AppUtil.isOnline(CurrentEmergenciesUsersList.this)) {
                queue.add(AppUtil.saveGCMCommunicationLogRequest(getIntent().getLongExtra("gcmCommunicationId", 0),"EVENT_GCM_OPENED"));
            }
            else {
                AppUtil.showToast(CurrentEmergenciesUsersList.this,getString(R.string.network_error));
            }
        }

    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onResume() {
        super.onResume();
         // The listener is set only when the list is non-empty, which is also the only case where
         // onCreate created mAdapter. It is set again on every resume.
         if(usersList.size()!=0){
             ((AdapterCurrentEmergencies) mAdapter).setOnItemClickListener(new AdapterCurrentEmergencies.MyClickListener() {
                 @Override
                 public void onItemClick(int position, View v) {
                     long time=System.currentTimeMillis();
                     Log.d("TIME_STAMP_CLICK",""+time);
                     time=System.currentTimeMillis();
                     Log.d("TIME_STAMP_CLICK_1",""+time);
                     // The position is the adapter position, so for example row 2 resolves to
                     // usersList.get(2) and sends that patient's id and emergency token.
                     long patientId = usersList.get(position).getPatientId();
                     Intent intent = new Intent(CurrentEmergenciesUsersList.this, EmergencyTrackerActivity.class);
                     intent.putExtra("patientId", patientId);
                     intent.putExtra("emergencyToken",usersList.get(position).getEmergencyToken());
                     startActivity(intent);
                     // finish() follows startActivity, so this list is not kept beneath the
                     // tracker screen.
                     finish();
                 }
             });
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // action_kill closes the activity, and super.onOptionsItemSelected still runs for every
        // item.
        if (item.getItemId() == R.id.action_kill) {
            Log.d("CurrentEmergenciesUsersList", "Killing Activity");
            finish();

        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}
