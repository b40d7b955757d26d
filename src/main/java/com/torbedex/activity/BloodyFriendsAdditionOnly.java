/*
 * Picks out the stored phone contacts whose numbers also appear among contacts-provider rows of
 * one fixed MIME and account type, sends them one SMS invitation together, and then lists the
 * contacts marked invited. onCreate loads the stored contacts and, if there are any, calls
 * getWhatsAppContacts. That method collects the provider numbers and matches them against the
 * stored list. It passes the matches straight to sendSMS, or, when more than 75 provider numbers
 * were found, through getfinalList, which keeps at most the first 75. sendSMS records today as the
 * send day, marks each recipient invited, opens the composer and shows the invited list.
 */
package com.torbedex.activity;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.torbedex.VO.BloodyFriendVO;
import com.torbedex.adapters.BloodyfriendsInviteSomeAdapter;
import com.torbedex.databases.DatabaseHandler;
import com.torbedex.utils.AppUtil;
import com.torbedex.utils.AppVolley;
import com.torbedex.utils.DividerItemDecoration;
import com.torbedex.utils.Log;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

public class BloodyFriendsAdditionOnly extends BaseActivity implements
        BloodyfriendsInviteSomeAdapter.ItemClickListner {

    /**
     * Holds the stored contacts whose number matched a provider number.
     */
    ArrayList<BloodyFriendVO> SelectedContactList = null;
    /**
     * Holds at most the first 75 matches, built by getfinalList.
     */
    ArrayList<BloodyFriendVO> FinalList = null;
    /**
     * Holds provider numbers in the form produced by the cursor loop, each with a leading "+".
     */
    ArrayList<String> whatsAppContactList =null;

    RecyclerView mRecyclerView;
    TextView text_count;

    BloodyfriendsInviteSomeAdapter mAdapter;
    DatabaseHandler dh;
    private RecyclerView.LayoutManager mLayoutManager;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bloodfriends_invite_some);

        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        text_count = (TextView) findViewById(R.id.text_count);

        dh = DatabaseHandler.dbInit(this);
        SelectedContactList = new ArrayList<>();
        FinalList= new ArrayList<>();
        whatsAppContactList= new ArrayList<String>();
        new ArrayList<BloodyFriendVO>();
        SelectedContactList.clear();
        AppVolley.getRequestQueue();

        mRecyclerView.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.addItemDecoration(new DividerItemDecoration(getApplicationContext(), LinearLayoutManager.VERTICAL));
        ArrayList<BloodyFriendVO> bloodyFrArrayList = dh.getAllPhoneContacts();
        Log.e("SSS:::bloodyFriendVOArrayList", "" + bloodyFrArrayList.size());
        // With no stored contacts, only a toast is shown: the provider is not queried and nothing
        // is sent.
        if(bloodyFrArrayList.size()>0){
            getWhatsAppContacts(bloodyFrArrayList);
        }else{
            AppUtil.showToast(this,"NO Contacts Found");
        }

    }

    private void getWhatsAppContacts(ArrayList<BloodyFriendVO> bloodyFTwArrayList) {
        Log.v("SSS:::bloodyFrArrayList ",""+bloodyFTwArrayList.size());
        String[] projection = {
                ContactsContract.Data.CONTACT_ID,
                ContactsContract.Contacts.DISPLAY_NAME,
                ContactsContract.Data.MIMETYPE,
                ContactsContract.RawContacts.ACCOUNT_TYPE,
                ContactsContract.CommonDataKinds.Phone.DATA,

        };

        // Restricts the Data rows to one MIME type and one account type, both bound through
        // selectionArgs.
        String selection = ContactsContract.Data.MIMETYPE + " =? and " + ContactsContract.RawContacts.ACCOUNT_TYPE + "=?";

        String[] selectionArgs = {"vnd.android.cursor.item/vnd.com.whatsapp.profile", "com.whatsapp"};

        ContentResolver mContentResolver = getContentResolver();

        Cursor cursor = mContentResolver.query(ContactsContract.Data.CONTENT_URI, projection,
                selection, selectionArgs, null);

        // A null cursor leaves the number list empty, so nothing is sent.
        if (cursor != null) {
            while (cursor.moveToNext()) {
                String contactId = cursor.getString(cursor.getColumnIndex(ContactsContract.Data.CONTACT_ID));
                String mobileNo = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DATA));

                String name = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));

                // The account suffix is stripped, the rest trimmed and "+" prefixed. Matching
                // below uses exact string equality, so digits 15550001 become "+15550001", which
                // matches a stored "+15550001" but not "15550001".
                whatsAppContactList.add("+"+mobileNo.replace("@s.whatsapp.net","").trim());
            }
            cursor.close();
        }
        Log.v("SSS:::WHATSAPP DATA",""+whatsAppContactList);
        // If no provider numbers were found, nothing is sent and no adapter is ever set.
        if(whatsAppContactList.size()>0){
            SelectedContactList.clear();
            // The threshold counts provider numbers, not matches. With 120 provider numbers and 90
            // matches, getfinalList sends the first 75. With 40 provider numbers, every match is
            // sent without a cap.
            if(whatsAppContactList.size()>75){
                for (int i = 0 ; i < bloodyFTwArrayList.size(); i++){
                    if(whatsAppContactList.contains(bloodyFTwArrayList.get(i).getContact())){
                        SelectedContactList.add(bloodyFTwArrayList.get(i));
                    }
                    Log.v("SSS:::","IN IF"+bloodyFTwArrayList.get(i).getContact());
                }
                Log.v("SSS:::SelectedContactList if",""+SelectedContactList.size());
                Log.v("SSS:::SelectedContactList if",""+SelectedContactList);
                getfinalList(SelectedContactList);
            }else {
                for (int i = 0 ; i < bloodyFTwArrayList.size(); i++){
                    if(whatsAppContactList.contains(bloodyFTwArrayList.get(i).getContact())){
                        SelectedContactList.add(bloodyFTwArrayList.get(i));
                    }
                }
                Log.v("SSS:::SelectedContactList final array size",""+SelectedContactList.size());
                Log.v("SSS:::SelectedContactList else",""+SelectedContactList);
                sendSMS(SelectedContactList);
            }

        }
    }

    /**
     * The parameter shadows the field of the same name and is passed that field. FinalList is
     * cleared first so that a repeated call doesn't accumulate entries.
     */
    private void getfinalList(ArrayList<BloodyFriendVO> SelectedContactList) {
        FinalList.clear();
        Log.v("SSS:::getfinalList",""+SelectedContactList.size());
        // Keeps the first 75 matches in stored-contact order.
        if(SelectedContactList.size()>75){
            for (int i = 0 ; i < 75; i++){
                FinalList.add(SelectedContactList.get(i));
            }
        } else {
            FinalList.addAll(SelectedContactList);
        }
        Log.v("SSS:::ArrayfinalList",""+FinalList.size());
        sendSMS(FinalList);

    }

    private void sendSMS(ArrayList<BloodyFriendVO> selcontact) {

        String dynamicLink = getSharedPreferences("CallAmbulance", Context.MODE_PRIVATE).getString("dynamicLink2", "");
        final String send_sms = "I want to know your Blood Group. Download G1 @ " + dynamicLink + " to know if we can donate blood to each other in an emergency";
        Log.d("BloodyFriendsAdditionOnly", "send_sms=" + send_sms);
        Calendar c = Calendar.getInstance();
        System.out.println("Current time => " + c.getTime());
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
        String formattedDate = df.format(c.getTime());
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // The flag and date are saved before the composer opens, so the limit button on the other
        // screen blocks a new visit for the rest of this calendar day even if no message is sent.
        preferences.edit().putBoolean("isSend", true).apply();
        preferences.edit().putString("isToday", formattedDate).apply();

        for (int i = 0; i < selcontact.size(); i++) {
            // Status 1 is stored for each recipient, the same value the other screen writes.
            dh.updatePhoneInviteStatus(selcontact.get(i).get_id(), 1);
            Log.e("SSS:::Not Exist - > ", selcontact.get(i).getContact());
            Log.e("SSS:::Not Exist - > ", selcontact.get(i).getContactName());
        }
        String body = "";
        // Each number is followed by ';', so the composer receives every recipient in one address.
        for (BloodyFriendVO phoneVO : selcontact) {
            body += phoneVO.getContact() + ";";
        }
        Intent smsIntent = new Intent(Intent.ACTION_SENDTO,
                Uri.parse("smsto:" + body));
        smsIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        smsIntent.putExtra("sms_body", send_sms);
        startActivity(smsIntent);
        // The list then shows all contacts marked invited, including ones invited earlier. The
        // empty check keeps the get(0) log from running on an empty list.
        ArrayList<BloodyFriendVO> bloodyFriendVOArrayList = dh.getAllInvitedContacts();
        if (!bloodyFriendVOArrayList.isEmpty()) {
            Log.e("SSS:::bloodyFriendVOArrayList ", "" + bloodyFriendVOArrayList.get(0).isUserInvited());
        }
        mAdapter = new BloodyfriendsInviteSomeAdapter(getApplicationContext(), this, bloodyFriendVOArrayList, text_count);
        mRecyclerView.setAdapter(mAdapter);
    }
}
