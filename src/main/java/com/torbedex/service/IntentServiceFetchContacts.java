package com.torbedex.service;

import android.app.IntentService;
import android.content.Intent;
import android.database.Cursor;
import android.os.ResultReceiver;
import android.provider.ContactsContract;

import com.torbedex.VO.BloodyFriendVO;
import com.torbedex.activity.R;
import com.torbedex.databases.DatabaseHandler;
import com.torbedex.utils.Log;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/**
 * Reads the phone book and stores each number not stored yet as a contact waiting for its sync
 * (update_status 0). Tells the receiver handed under package_name + "..CONTACTS_RECEIVER" with
 * code 567 when done.
 */
public class IntentServiceFetchContacts extends IntentService {

    private static final String TAG = "IntentServiceFetchContacts";
    public static final int RESULT_CONTACTS_FETCHED = 567;

    public IntentServiceFetchContacts() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        ResultReceiver receiver = intent.getParcelableExtra(getString(R.string.package_name) + "..CONTACTS_RECEIVER");
        DatabaseHandler dh = DatabaseHandler.dbInit(getApplicationContext());
        Set<String> stored = new HashSet<>();
        for (BloodyFriendVO vo : dh.getAllPhoneContacts()) {
            stored.add(vo.getContact());
        }
        ArrayList<BloodyFriendVO> newContacts = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                    new String[]{ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
                            ContactsContract.CommonDataKinds.Phone.LOOKUP_KEY,
                            ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                            ContactsContract.CommonDataKinds.Phone.NUMBER}, null, null, null);
            while (cursor != null && cursor.moveToNext()) {
                String number = cursor.getString(3);
                if (number == null) {
                    continue;
                }
                number = number.replaceAll("[^0-9+]", "");
                if (number.isEmpty() || !stored.add(number)) {
                    continue;
                }
                BloodyFriendVO vo = new BloodyFriendVO();
                vo.setContactId(cursor.getInt(0));
                vo.setLookUpId(cursor.getString(1));
                vo.setContactName(cursor.getString(2));
                vo.setContact(number);
                vo.setUpdate_status(0);
                newContacts.add(vo);
            }
        } catch (Exception e) {
            // No contacts permission
            Log.e(TAG, "Contacts not read: " + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        if (newContacts.size() > 0) {
            dh.updatePhoneContactsDetails(newContacts);
        }
        if (receiver != null) {
            receiver.send(RESULT_CONTACTS_FETCHED, null);
        }
    }
}
