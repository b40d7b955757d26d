package com.torbedex.utils;

import android.content.ContentProviderOperation;
import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;

import com.torbedex.VO.ContactToAddressBook;

import java.util.ArrayList;

public class AddUtils {

    /**
     * Adds the contact to the phone's address book unless a contact with the same display name is
     * already there. Returns true only when the contact was added.
     */
    public static boolean AddContactUsingQuery(Context context, ContactToAddressBook contact) {
        Cursor cursor = context.getContentResolver().query(ContactsContract.Contacts.CONTENT_URI,
                new String[]{ContactsContract.Contacts._ID},
                ContactsContract.Contacts.DISPLAY_NAME + " = ?",
                new String[]{contact.getDisplayName()}, null);
        if (cursor != null) {
            try {
                if (cursor.getCount() > 0) {
                    return false;
                }
            } finally {
                cursor.close();
            }
        }

        ArrayList<ContentProviderOperation> ops = new ArrayList<>();
        ops.add(ContentProviderOperation.newInsert(ContactsContract.RawContacts.CONTENT_URI)
                .withValue(ContactsContract.RawContacts.ACCOUNT_TYPE, null)
                .withValue(ContactsContract.RawContacts.ACCOUNT_NAME, null)
                .build());
        ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
                .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)
                .withValue(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, contact.getDisplayName())
                .build());
        int phoneType = "mobile".equalsIgnoreCase(contact.getPhoneContactType())
                ? ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE
                : ContactsContract.CommonDataKinds.Phone.TYPE_WORK;
        if (contact.getPhoneNumbersList() != null) {
            for (String phoneNo : contact.getPhoneNumbersList()) {
                ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                        .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
                        .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
                        .withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, phoneNo)
                        .withValue(ContactsContract.CommonDataKinds.Phone.TYPE, phoneType)
                        .build());
            }
        }
        try {
            context.getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);
            return true;
        } catch (Exception e) {
            Log.e("AddUtils", "AddContactUsingQuery: " + e.getMessage());
            return false;
        }
    }
}
