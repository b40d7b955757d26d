package com.torbedex.careteam;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.widget.ExpandableListView;

import com.torbedex.AppTestSupport;
import com.torbedex.activity.ProfileTest;
import com.torbedex.activity.R;
import com.torbedex.stub.StubHttpsServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class CareTeamTest {
    /** The host's phone book: one picked number. */
    public static class PhoneBook extends AppTestSupport.Provider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER,
                    ContactsContract.Data.DISPLAY_NAME});
            cursor.addRow(new Object[]{"+91 98450 12345", "Meera"});
            return cursor;
        }
    }

    @Test
    public void addsAnEmergencyContactFromThePhoneBook() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.GET_ACCOUNTS, Manifest.permission.READ_CONTACTS);
        Robolectric.setupContentProvider(PhoneBook.class, ContactsContract.AUTHORITY);
        CareTeamActivity careTeam = ProfileTest.openRow(R.string.title_activity_contacts, CareTeamActivity.class);
        ExpandableListView list = careTeam.findViewById(R.id.care_team_expandable_listview);
        list.getExpandableListAdapter().getGroupView(0, true, null, list).findViewById(R.id.care_team_group_add).performClick();

        Intent pick = shadowOf(careTeam).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(careTeam).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.withAppendedPath(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, "1")));
        ShadowDialog.getLatestDialog().findViewById(R.id.member_add).performClick();
        AppTestSupport.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ((AlertDialog) ShadowDialog.getLatestDialog()).getListView() != null);
        AlertDialog relation = (AlertDialog) ShadowDialog.getLatestDialog();
        relation.getListView().performItemClick(null, 3, 3);
        AppTestSupport.idleUntil(() -> !StubHttpsServer.state("careTeam").isEmpty());
        assertEquals("Emergency Contact", StubHttpsServer.state("careTeam").get(0).get("roleOfInvite"));
    }
}
