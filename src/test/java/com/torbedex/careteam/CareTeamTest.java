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
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.torbedex.AppTestSupport;
import com.torbedex.VO.EmergencyContactsVO;
import com.torbedex.VO.OrganisationVO;
import com.torbedex.activity.ActivityInvitation;
import com.torbedex.activity.G1DashBoardActivity;
import com.torbedex.activity.ProfileTest;
import com.torbedex.activity.R;
import com.torbedex.activity.SearchHospitalsAndOrganisationsActivity;
import com.torbedex.databases.DatabaseHandler;
import com.torbedex.service.MyFirebaseMessagingService;
import com.torbedex.stub.StubHttpsServer;
import com.torbedex.utils.AppVolley;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class CareTeamTest {
    /** The host's phone book: one picked number. */
    public static class PhoneBook extends AppTestSupport.Provider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER,
                    ContactsContract.Data.DISPLAY_NAME});
            // contact 2 is a user of the app
            cursor.addRow(uri.getLastPathSegment().equals("2") ? new Object[]{"+91 98450 54321", "Ravi"} : new Object[]{"+91 98450 12345", "Meera"});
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

        // the same contact picked again is refused: it is stored as "+91-9845012345"
        AppTestSupport.idleUntil(() -> lists(careTeam, 0, "Meera"));
        list.getExpandableListAdapter().getGroupView(0, true, null, list).findViewById(R.id.care_team_group_add).performClick();
        pick = shadowOf(careTeam).getNextStartedActivityForResult().intent;
        shadowOf(careTeam).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.withAppendedPath(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, "1")));
        assertEquals("Already added as Emergency contact", ShadowToast.getTextOfLatestToast());
    }

    /** Picks phone-book contact id for the group, confirms its number and, when asked, its relation. */
    private static void add(CareTeamActivity careTeam, int group, String id) {
        ExpandableListView list = careTeam.findViewById(R.id.care_team_expandable_listview);
        list.getExpandableListAdapter().getGroupView(group, true, null, list).findViewById(R.id.care_team_group_add).performClick();
        Intent pick = shadowOf(careTeam).getNextStartedActivityForResult().intent;
        shadowOf(careTeam).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.withAppendedPath(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, id)));
        ShadowDialog.getLatestDialog().findViewById(R.id.member_add).performClick();
        AppTestSupport.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ((AlertDialog) ShadowDialog.getLatestDialog()).getListView() != null);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 3, 3);
    }

    private static Object child(CareTeamActivity careTeam, int group) {
        ExpandableListAdapter adapter = ((ExpandableListView) careTeam.findViewById(R.id.care_team_expandable_listview)).getExpandableListAdapter();
        return adapter.getChildrenCount(group) == 0 ? null : adapter.getChild(group, 0);
    }

    private static boolean lists(CareTeamActivity careTeam, int group, String name) {
        Object c = child(careTeam, group);
        return c instanceof EmergencyContactsVO ? name.equals(((EmergencyContactsVO) c).getFirstName())
                : c instanceof OrganisationVO && name.equals(((OrganisationVO) c).getOrgName());
    }

    @Test
    public void theCareTeamFromTheDashboardListsItsContactsAndHospital() throws Exception {
        G1DashBoardActivity dashboard = AppTestSupport.signIn();
        AppTestSupport.post("https://www.health-app.example/patientAccess/registerUser",
                "phoneNumber=9845054321&password=secret34&countryCode=91&countryNameCode=IN&firstName=Ravi&lastName=Rao");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.GET_ACCOUNTS, Manifest.permission.READ_CONTACTS);
        Robolectric.setupContentProvider(PhoneBook.class, ContactsContract.AUTHORITY);
        RecyclerView tiles = dashboard.findViewById(R.id.recyclerViewStayHealth);
        tiles.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        tiles.layout(0, 0, 1080, 4000);
        ArrayList<View> tile = new ArrayList<>();
        tiles.findViewsWithText(tile, dashboard.getString(R.string.title_activity_contacts), View.FIND_VIEWS_WITH_TEXT);
        tiles.findContainingItemView(tile.get(0)).performClick();
        CareTeamActivity careTeam = AppTestSupport.start(AppTestSupport.nextStarted(), CareTeamActivity.class);

        add(careTeam, 0, "1");
        AppTestSupport.idleUntil(() -> lists(careTeam, 0, "Meera"));
        add(careTeam, 1, "2");
        AppTestSupport.idleUntil(() -> lists(careTeam, 1, "Ravi"));

        ((ExpandableListView) careTeam.findViewById(R.id.care_team_expandable_listview)).getExpandableListAdapter()
                .getChildView(0, 0, true, null, null).findViewById(R.id.care_team_child_delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppTestSupport.idleUntil(() -> !lists(careTeam, 0, "Meera"));
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();

        ((ExpandableListView) careTeam.findViewById(R.id.care_team_expandable_listview)).getExpandableListAdapter()
                .getGroupView(2, true, null, null).findViewById(R.id.care_team_group_add).performClick();
        SearchHospitalsAndOrganisationsActivity search = AppTestSupport.start(AppTestSupport.nextStarted(), SearchHospitalsAndOrganisationsActivity.class);
        ListView hospitals = search.findViewById(R.id.list_items);
        hospitals.performItemClick(null, 0, hospitals.getAdapter().getItemId(0));
        AppTestSupport.idleUntil(search::isFinishing);
        CareTeamActivity again = Robolectric.buildActivity(CareTeamActivity.class).setup().get();
        AppTestSupport.idleUntil(() -> lists(again, 2, "City General Hospital") && lists(again, 1, "Ravi") && !lists(again, 0, "Meera"));
    }

    @Test
    public void anInvitationShowsToTheInvitedUser() throws Exception {
        AppTestSupport.signIn();
        AppTestSupport.post("https://www.health-app.example/patientAccess/registerUser",
                "phoneNumber=9845054321&password=secret34&countryCode=91&countryNameCode=IN&firstName=Ravi&lastName=Rao");
        Object ravi = StubHttpsServer.state("users").stream().filter(u -> "Ravi".equals(u.get("firstName"))).findFirst().get().get("patientId");
        Object asha = StubHttpsServer.state("users").stream().filter(u -> "Asha".equals(u.get("firstName"))).findFirst().get().get("userProfileId");
        AppTestSupport.post("https://api.service.example/patientWebservices/saveCareGiverOrEC", "patientId=" + ravi
                + "&patientUserProfileId=" + asha + "&contactRole=Care+Giver&relation=Brother");

        // the push of an emergency status has the app fetch the user's people again
        AppVolley.getRequestQueue().add(Robolectric.buildService(MyFirebaseMessagingService.class).create().get().createSessionVerifyRequest());
        AppTestSupport.idleUntil(() -> !DatabaseHandler.dbInit(RuntimeEnvironment.getApplication()).getAllInvitationsForUser(asha).isEmpty());
        CareTeamActivity careTeam = Robolectric.buildActivity(CareTeamActivity.class).setup().get();
        careTeam.findViewById(R.id.iv_invites).performClick();
        ActivityInvitation invitations = AppTestSupport.start(AppTestSupport.nextStarted(), ActivityInvitation.class);
        ListView rows = invitations.findViewById(R.id.list_items);
        assertEquals(1, rows.getAdapter().getCount());
        assertEquals("Ravi Rao (Brother)", rows.getAdapter().getItem(0));
    }
}
