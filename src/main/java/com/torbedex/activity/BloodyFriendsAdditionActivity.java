/*
 * Shows the phone contacts held in the local database in a list the user can filter and tick, and
 * sends an SMS invitation to the ticked ones. The adapter reports ticks and unticks through
 * onContactClicked and removeContactClicked, which keep SelectedContactList up to date. The
 * floating button confirms and then hands that list to sendSMS, which marks each contact invited,
 * opens the SMS composer addressed to all of them, reloads the list and offers to share the same
 * text before closing. The edit box, the action-bar search and onResume all rebuild the adapter
 * from a fresh database query. A separate limit button opens BloodyFriendsAdditionOnly at most
 * once per calendar day, using preference flags that screen writes.
 */
package com.torbedex.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.com.g1health.utils.BaseLogAnalyticsEvents;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.torbedex.VO.BloodyFriendVO;
import com.torbedex.adapters.BloodyfriendsInviteAdapter;
import com.torbedex.databases.DatabaseHandler;
import com.torbedex.utils.AppUtil;
import com.torbedex.utils.AppVolley;
import com.torbedex.utils.CommonUtils;
import com.torbedex.utils.DividerItemDecoration;
import com.torbedex.utils.Log;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

public class BloodyFriendsAdditionActivity extends BaseActivity implements
        BloodyfriendsInviteAdapter.ItemClickListner {

    /**
     * Current selection: filled by onContactClicked, trimmed by removeContactClicked and cleared
     * when the dialog shown by sendSMS is closed.
     */
    ArrayList<BloodyFriendVO> SelectedContactList = null;
    RecyclerView mRecyclerView;

    FloatingActionButton fab;
    EditText editSearch;
    /**
     * text_count is passed to every adapter built here; this class never writes to it itself.
     */
    TextView tv_invite_lim, text_count;
    private Context mContext;
    BloodyfriendsInviteAdapter mAdapter;
    DatabaseHandler dh;
    private RecyclerView.LayoutManager mLayoutManager;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bloodfriends_contacts);
        mContext = this;
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("Invite Friends");
        toolbar.setNavigationIcon(R.drawable.back_grey);
        toolbar.setTitleTextColor(getResources().getColor(R.color.black));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        setSupportActionBar(toolbar);
        // The handle must exist before any of the list loads below and in onResume run.
        dh = DatabaseHandler.dbInit(this);
        SelectedContactList = new ArrayList<>();
        SelectedContactList.clear();
        AppVolley.getRequestQueue();

        fab = (FloatingActionButton) findViewById(R.id.fab);
        editSearch = (EditText) findViewById(R.id.edit_search);
        text_count = (TextView) findViewById(R.id.text_count);
        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        tv_invite_lim = (TextView) findViewById(R.id.tv_invite_lim);

        mRecyclerView.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.addItemDecoration(new DividerItemDecoration(getApplicationContext(), LinearLayoutManager.VERTICAL));
        editSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The query text is lowercased with the default locale and trimmed, so "  Ann "
                // becomes "ann". Every keystroke runs a new query and replaces the adapter, while
                // SelectedContactList keeps the selection.
                String text = editSearch.getText().toString().toLowerCase(Locale.getDefault()).trim();
                ArrayList<BloodyFriendVO> bloodyFriendVOArrayList = dh.getAllPhoneContactsSearch(text);
                mAdapter = new BloodyfriendsInviteAdapter(getApplicationContext(), BloodyFriendsAdditionActivity.this, bloodyFriendVOArrayList, text_count);
                mRecyclerView.setAdapter(mAdapter);

            }
        });
        tv_invite_lim.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Calendar c = Calendar.getInstance();
                System.out.println("Current time => " + c.getTime());
                SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
                String formattedDate = df.format(c.getTime());
                SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                // Both keys are written by BloodyFriendsAdditionOnly.sendSMS. A missing key reads
                // as false and an empty string, so the first visit always reaches the dialog.
                boolean isSend = preferences.getBoolean("isSend", false);
                String toDay = preferences.getString("isToday", "");
                // The block applies only when the flag is set and the stored yyyy-MM-dd string
                // equals today's. On a later calendar day the strings differ and the dialog is
                // offered again.
                if (isSend && toDay.equals(formattedDate)) {
                    AppUtil.showToast(mContext, BloodyFriendsAdditionActivity.this.getResources().getString(R.string.text_today_invited_your_friends));
                } else {
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(BloodyFriendsAdditionActivity.this);
                    alertDialogBuilder.setMessage(BloodyFriendsAdditionActivity.this.getResources().getString(R.string.label_sent_75));

                    alertDialogBuilder.setPositiveButton(R.string.yes,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    // This screen is not finished here, so going back returns to
                                    // it and onResume reloads the list with the invite states
                                    // written by the other screen.
                                    Intent intent = new Intent(BloodyFriendsAdditionActivity.this, BloodyFriendsAdditionOnly.class);
                                    startActivity(intent);
                                    dialog.cancel();
                                }
                            });

                    alertDialogBuilder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });

                    // create alert dialog
                    AlertDialog alertDialog = alertDialogBuilder.create();

                    // show it
                    alertDialog.show();
                }
            }
        });

        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The analytics event is recorded on every tap, before the selection is checked.
                BaseLogAnalyticsEvents.createCustomEvent(BloodyFriendsAdditionActivity.this, "ADD_BLOODY_FRIENDS_CLICKED");
                Log.e("SSS:::SelectedContactList.size - > ", "" + SelectedContactList.size());
                Log.e("SSS:::selcontact - > ", "" + SelectedContactList.size());
                // With nothing selected, only a toast is shown and no SMS intent is built.
                if (SelectedContactList.size() > 0) {
                    AlertDialog.Builder normalDialog = new AlertDialog.Builder(BloodyFriendsAdditionActivity.this);
                    normalDialog.setMessage(BloodyFriendsAdditionActivity.this.getResources().getString(R.string.label_sync_hint_dialog));
                    normalDialog.setPositiveButton(R.string.yes,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // sendSMS receives the live selection list, so the clear in
                                    // its result dialog empties this same list.
                                    sendSMS(SelectedContactList);
                                    dialog.cancel();
                                }
                            });
                    normalDialog.setNegativeButton(R.string.no,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.cancel();
                                }
                            });
                    // create alert dialog
                    AlertDialog alertDialog = normalDialog.create();
                    // show it
                    alertDialog.show();
                } else {
                    AppUtil.showToast(BloodyFriendsAdditionActivity.this, BloodyFriendsAdditionActivity.this.getString(R.string.plz_sel_contacts));
                }
            }
        });
    }

    /**
     * Marks every given contact invited, opens the composer addressed to all of them, reloads the
     * list and then shows a dialog that ends the screen.
     */
    private void sendSMS(ArrayList<BloodyFriendVO> selcontact) {
        // The link comes from the "CallAmbulance" preferences under "dynamicLink2". If it was
        // never stored, the empty default goes into the text, leaving only the words around it.
        String dynamicLink = getSharedPreferences("CallAmbulance", Context.MODE_PRIVATE).getString("dynamicLink2", "");
        final String send_sms = "I want to know your Blood Group. Download G1 @ " + dynamicLink + " to know if we can donate blood to each other in an emergency";
        Log.d("BloodyFriendsAdditionActivity", "send_sms=" + send_sms);

        for (int i = 0; i < selcontact.size(); i++) {
            // Status 1 is stored for each contact before the composer opens, so they count as
            // invited even if the user then discards the message.
            dh.updatePhoneInviteStatus(selcontact.get(i).get_id(), 1);
            Log.e("SSS:::Not Exist - > ", selcontact.get(i).getContact());
            Log.e("SSS:::Not Exist - > ", selcontact.get(i).getContactName());
        }
        String body = "";
        // Each number is followed by ';', so contacts 111 and 222 give "smsto:111;222;".
        for (BloodyFriendVO phoneVO : selcontact) {
            body += phoneVO.getContact() + ";";
        }
        Intent smsIntent = new Intent(Intent.ACTION_SENDTO,
                Uri.parse("smsto:" + body));
        smsIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        smsIntent.putExtra("sms_body", send_sms);
        startActivity(smsIntent);
        // Reloading from the database makes the rows show the invite status written above.
        ArrayList<BloodyFriendVO> bloodyFriendVOArrayList = dh.getAllPhoneContacts();
        Log.e("SSS:::bloodyFriendVOArrayList ", "" + bloodyFriendVOArrayList.get(0).isUserInvited());
        mAdapter = new BloodyfriendsInviteAdapter(getApplicationContext(), this, bloodyFriendVOArrayList, text_count);
        mRecyclerView.setAdapter(mAdapter);
        // The dialog can't be cancelled, so the user has to pick a button. Both buttons clear the
        // selection and finish the screen, and the positive one first passes the same text to
        // CommonUtils.shareDetails.
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        // set dialog message
        alertDialogBuilder
                .setMessage(this.getString(R.string.bloody_friend_invite_dailog_title))
                .setCancelable(false)
                .setTitle(this.getResources().getString(R.string.bloody_friends_invite_sent))
                .setNegativeButton(this.getResources().getString(R.string.text_ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        SelectedContactList.clear();
                        dialog.dismiss();
                        finish();

                    }
                })
                .setPositiveButton(this.getResources().getString(R.string.title_activity_activity_share).toUpperCase(), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        SelectedContactList.clear();
                        dialogInterface.dismiss();
                        CommonUtils.shareDetails(send_sms, BloodyFriendsAdditionActivity.this);
                        finish();
                    }
                });
        // create alert dialog
        AlertDialog alertDialog = alertDialogBuilder.create();
        // show it
        if (!alertDialog.isShowing()) {
            alertDialog.show();
        }
    }

    @Override
    public void onContactClicked(BloodyFriendVO bloodyFriendVO) {
        Log.e("POSITION::::onContactClicked", "" + bloodyFriendVO.getContactName());

        BloodyFriendVO phoneVO = new BloodyFriendVO();
        phoneVO.setContactId(bloodyFriendVO.getContactId());
        phoneVO.setBloodGroup(bloodyFriendVO.getBloodGroup());
        phoneVO.setLookUpId(bloodyFriendVO.getLookUpId());
        phoneVO.set_id(bloodyFriendVO.get_id());
        phoneVO.setUpdate_status(bloodyFriendVO.getUpdate_status());
        phoneVO.setContactName(bloodyFriendVO.getContactName());
        phoneVO.setContactType(bloodyFriendVO.getContactType());
        phoneVO.setUserInvited(bloodyFriendVO.isUserInvited());
        phoneVO.setContact(bloodyFriendVO.getContact());
        Log.e("id:::", "" + SelectedContactList.size());
        SelectedContactList.add(phoneVO);
    }

    @Override
    public void removeContactClicked(BloodyFriendVO bloodyFriendVO) {
        Log.e("SSS:::before", "at:::" + SelectedContactList.size());
        // The loop walks backwards so that removing index i doesn't shift entries still to be
        // checked. Every entry with the same _id is removed, including duplicates.
        for (int i = SelectedContactList.size() - 1; i >= 0; i--) {
            if (SelectedContactList.get(i).get_id() == bloodyFriendVO.get_id()) {
                Log.e("SSS:::Matched", "at:::" + bloodyFriendVO.getContactName());
                SelectedContactList.remove(i);
            }
        }
        Log.e("SSS:::after", "at:::" + SelectedContactList.size());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.bloody_contacts_new, menu);
        final MenuItem myActionMenuItem = menu.findItem(R.id.action_search);
        final SearchView searchView = (SearchView) myActionMenuItem.getActionView();
        // Empty text reloads all contacts. Any other text is passed to the search query raw,
        // without the lowercasing and trimming used by the edit box.
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String newText) {
                Log.e("newText", newText);
                if (TextUtils.isEmpty(newText)) {
                    ArrayList<BloodyFriendVO> bloodyFriendVOArrayList = dh.getAllPhoneContacts();
                    mAdapter = new BloodyfriendsInviteAdapter(getApplicationContext(), BloodyFriendsAdditionActivity.this, bloodyFriendVOArrayList, text_count);
                    mRecyclerView.setAdapter(mAdapter);
                } else {
                    ArrayList<BloodyFriendVO> bloodyFriendVOArrayList = dh.getAllPhoneContactsSearch(newText);
                    mAdapter = new BloodyfriendsInviteAdapter(getApplicationContext(), BloodyFriendsAdditionActivity.this, bloodyFriendVOArrayList, text_count);
                    mRecyclerView.setAdapter(mAdapter);
                }
                // Returning true marks the change as handled here.
                return true;
            }

            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning false on submit leaves the submit to SearchView's default handling.
                return false;

            }


        });

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case R.id.menu_reset:
                // The intent is captured before onBackPressed ends this screen and is then
                // relaunched, giving a fresh instance with an empty selection.
                Intent intent = getIntent();
                onBackPressed();
                startActivity(intent);
                break;
            case android.R.id.home:
                onBackPressed();
                break;
            default:
        }

        // After either case, the call still falls through to the superclass.
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.e("onResume", "SSS:::onResume");
        // This runs after onCreate and on every return from the composer or the other screen, and
        // it rebuilds the adapter from the full list. Any text left in the search box is not
        // reapplied.
        ArrayList<BloodyFriendVO> bloodyFriendVOArrayList = dh.getAllPhoneContacts();
        Log.e("bloodyFriendVOArrayList", "--> " + bloodyFriendVOArrayList.size());
        mAdapter = new BloodyfriendsInviteAdapter(getApplicationContext(), BloodyFriendsAdditionActivity.this, bloodyFriendVOArrayList, text_count);
        mRecyclerView.setAdapter(mAdapter);
    }
}
