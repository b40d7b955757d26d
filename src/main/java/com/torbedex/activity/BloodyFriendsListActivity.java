/*
 * Shows the locally stored phone contacts whose blood group matches the group passed in the
 * launching intent, and lets the user text a blood request to the selected ones. onCreate wires
 * the views and listeners, then calls setContactsData. That method loads the matching contacts
 * into a RecyclerView adapter and ticks the select-all box. The box's listener fills the static
 * selcontactslist and calls enableDiableMessageLL, which shows the message panel with a prefilled
 * request. The floating button then opens the SMS app addressed to every number in selcontactslist
 * and shows a dialog that ends the screen.
 */
package com.torbedex.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.com.g1health.utils.BaseLogAnalyticsEvents;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.torbedex.R;
import com.torbedex.VO.BloodyFriendVO;
import com.torbedex.VO.PatientUserVO;
import com.torbedex.adapters.BloodyFriendsSubAdapter;
import com.torbedex.databases.DatabaseHandler;
import com.torbedex.utils.AppUtil;
import com.torbedex.utils.AppVolley;
import com.torbedex.utils.CommonUtils;
import com.torbedex.utils.DividerItemDecoration;
import com.torbedex.utils.Log;

import java.util.ArrayList;

public class BloodyFriendsListActivity extends BaseActivity implements View.OnClickListener {


    private RecyclerView mRecyclerView;
    private RecyclerView.LayoutManager mLayoutManager;

    /**
     * Holds the contacts the request is sent to. It is public static, so it is shared beyond this
     * instance, and it is replaced by a new list rather than cleared whenever the selection
     * resets.
     */
    public static ArrayList<BloodyFriendVO> selcontactslist;
    /**
     * Overwritten in onCreate by the "blood_group" intent extra, so this default lasts only until
     * then.
     */
    String blood_group = "A+";

    LinearLayout message_ll;
    CheckBox check_select_all;
    TextView tv_contacts_count;

    BloodyFriendsSubAdapter mAdapter;
    SharedPreferences spnfs;
    SharedPreferences.Editor spedit;
    FloatingActionButton fab;
    EditText edit_message;
    DatabaseHandler dh;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bloodfriends_list);
        // The group read here drives the toolbar title, the contact query and the prefilled
        // message text.
        blood_group = getIntent().getStringExtra("blood_group");
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("Send Blood Request for " + blood_group);
        toolbar.setNavigationIcon(R.drawable.back_grey);
        toolbar.setTitleTextColor(getResources().getColor(R.color.black));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        setSupportActionBar(toolbar);
        dh = DatabaseHandler.dbInit(BloodyFriendsListActivity.this);

        // Starts empty, so the floating button addresses nobody until the select-all listener
        // fills it.
        selcontactslist = new ArrayList();
        Log.e("selcontactslist", "--> " + selcontactslist.size());
        // These "blood_request_details" preferences are wiped in setContactsData each time the
        // list loads.
        spnfs = getSharedPreferences("blood_request_details", 0);
        spedit = spnfs.edit();
        AppVolley.getRequestQueue();

        message_ll = (LinearLayout) findViewById(R.id.message_ll);
        fab = (FloatingActionButton) findViewById(R.id.fab);

        tv_contacts_count = (TextView) findViewById(R.id.tv_contacts_count);
        check_select_all = (CheckBox) findViewById(R.id.check_select_all);
        edit_message = (EditText) findViewById(R.id.edit_message);
        // Stays hidden until setContactsData finds at least one matching contact.
        check_select_all.setVisibility(View.GONE);

        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        mRecyclerView.setHasFixedSize(true);
        // use a linear layout manager
        mLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.addItemDecoration(new DividerItemDecoration(getApplicationContext(), 1));
        tv_contacts_count.setOnClickListener(this);

        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BaseLogAnalyticsEvents.createCustomEvent(BloodyFriendsListActivity.this, "BLOODY_FRIENDS_BLOOD_REQUESTED");
                // Each number is followed by a semicolon, so contacts "111" and "222" give the URI
                // "smsto:111;222;".
                String to_address = "";
                for (BloodyFriendVO phoneContactVO : selcontactslist) {
                    to_address = to_address + phoneContactVO.getContact() + ";";
                }
                Intent i = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + to_address));
                // The dialog below is built and shown as soon as startActivity returns, not after
                // the SMS is actually sent.
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                i.putExtra("sms_body", edit_message.getText().toString().trim());
                startActivity(i);

                // The dialog is not cancelable, so the user leaves only through OK, which just
                // finishes, or Share, which passes the current message text to
                // CommonUtils.shareDetails before finishing.
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(BloodyFriendsListActivity.this);
                String message = getString(R.string.bloody_friend_request_dailog_title);
                alertDialogBuilder
                        .setMessage(message).setCancelable(false)
                        .setTitle(getResources().getString(R.string.blood_req_sent));

                alertDialogBuilder.setNegativeButton(getResources().getString(R.string.text_ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        finish();
                    }
                }).setPositiveButton(getResources().getString(R.string.title_activity_activity_share).toUpperCase(), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        CommonUtils.shareDetails(edit_message.getText().toString(), BloodyFriendsListActivity.this);
                        finish();
                    }
                });

                AlertDialog alertDialog = alertDialogBuilder.create();

                // A dialog that was just created is not yet showing, so this check passes here.
                if (!alertDialog.isShowing()) {
                    alertDialog.show();
                }

            }
        });


        // Checking reloads every matching contact from the database into a new selection list, and
        // unchecking empties it. In both cases the message panel and the adapter are refreshed.
        check_select_all.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    selcontactslist = new ArrayList<>();
                    ArrayList<BloodyFriendVO> contacts_list = dh.getPhoneContactsInfoShow(blood_group);
                    selcontactslist.addAll(contacts_list);
                } else {
                    selcontactslist = new ArrayList();
                }
                enableDiableMessageLL();
                // On the first load this listener fires from setContactsData before the adapter is
                // created there, so mAdapter can still be null.
                if (mAdapter != null)
                    mAdapter.notifyDataSetChanged();

            }
        });
        setContactsData();

    }

    /**
     * Rebuilds the list for the current blood group. It resets the selection, clears the stored
     * request preferences and queries the matching contacts. It then sets the count label and
     * select-all box and installs a fresh adapter. Any exception is printed, and the previous
     * adapter stays in place.
     */
    private void setContactsData() {
        Log.e("blood group - ", blood_group);
        // The sync-in-progress toast appears only when both the contact table and its duplicate
        // table have rows.
        if (dh.getPhoneContactsInfo().size() > 0 && dh.getPhoneContactsInfoDUPLICATE().size() != 0) {
            AppUtil.showToast(BloodyFriendsListActivity.this, getString(R.string.sync_in_progress_msg));
        }
        selcontactslist = new ArrayList();
        spedit.clear().apply();
        try {
            ArrayList<BloodyFriendVO> contacts_list = dh.getPhoneContactsInfoShow(blood_group);

            Log.d("BloodyFriendsListActivity", "contacts_list - " + contacts_list.size());
            if (contacts_list.size() > 0) {
                check_select_all.setVisibility(View.VISIBLE);
                tv_contacts_count.setVisibility(View.VISIBLE);
                // If the box was unchecked, this fires the select-all listener, which selects
                // every contact and shows the prefilled message.
                check_select_all.setChecked(true);

                // One match gives "1 friend with …", while three give "3 friends with …".
                if (contacts_list.size() == 1) {
                    tv_contacts_count.setText(contacts_list.size() + " friend with blood blood group " + blood_group);
                } else {
                    tv_contacts_count.setText(contacts_list.size() + " friends with blood blood group " + blood_group);
                }
            } else {
                if (blood_group.length() > 0) {
                    tv_contacts_count.setText(getString(R.string.nocontactfound) + " " + blood_group + " " + getString(R.string.label_blood_group));
                } else {
                    tv_contacts_count.setText(getString(R.string.label_sync_hint));
                }
                // With no matches, the count label and the select-all box are both hidden,
                // whatever text was just set.
                tv_contacts_count.setVisibility(View.GONE);
                check_select_all.setVisibility(View.GONE);
            }
            // specify an adapter
            mAdapter = new BloodyFriendsSubAdapter(getApplicationContext(), contacts_list, check_select_all, tv_contacts_count, blood_group, message_ll, fab, edit_message);
            mRecyclerView.setAdapter(mAdapter);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
    }


    /**
     * Shows the message panel and button only while at least one contact is selected. In that case
     * it overwrites the message text with a fresh request.
     */
    private void enableDiableMessageLL() {
        if (selcontactslist.size() == 0) {
            message_ll.setVisibility(View.GONE);
            fab.setVisibility(View.GONE);
        } else {
            message_ll.setVisibility(View.VISIBLE);
            fab.setVisibility(View.VISIBLE);
            // Uses its own DatabaseHandler from dbInit rather than the dh field.
            long patient_id = AppUtil.getCurrentSelectedPatientId(BloodyFriendsListActivity.this);
            DatabaseHandler db_handler = DatabaseHandler.dbInit(BloodyFriendsListActivity.this);

            // Stays empty when there is no profile or the lookup throws, so the message then ends
            // with "Contact me at - " and nothing after it.
            String patient_contact = "";
            try {

                PatientUserVO patientUserVO = db_handler.getProfile(patient_id);
                if (patientUserVO != null && !patientUserVO.equals("")) {
                    patient_contact = patientUserVO.getPhoneNumber();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            String send_req_msg = "Hi, I am in urgent need for blood of type " + blood_group + "." + "\nContact me at - " + patient_contact + "\nThanks";
            Log.e("send_req_msg", send_req_msg);
            edit_message.setText(send_req_msg);
        }
    }

    /**
     * The home (up) item goes through onBackPressed, and the item is still passed to the
     * superclass afterwards.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // handle arrow click here
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
}
