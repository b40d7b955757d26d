package com.torbedex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.libraries.places.widget.Autocomplete;
import com.torbedex.AppTestSupport;
import com.torbedex.VO.BloodyFriendVO;
import com.torbedex.adapters.BloodyFriendSyncDialogAdapter;
import com.torbedex.databases.DatabaseHandler;
import com.torbedex.service.IntentServiceFetchContacts;
import com.torbedex.services.BloodyFriendsSyncService;
import com.torbedex.services.CallAmbulanceSyncService;
import com.torbedex.stub.StubHttpsServer;
import com.torbedex.utils.AppUtil;
import com.torbedex.utils.CommonUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class BloodyFriendsTest {
    /** The phone book as the device's contacts provider holds it: one person with one number. */
    public static class PhoneBook extends AppTestSupport.Provider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            String[] columns = projection != null ? projection : new String[]{ContactsContract.Contacts._ID};
            MatrixCursor cursor = new MatrixCursor(columns);
            Object[] row = new Object[columns.length];
            for (int i = 0; i < columns.length; i++) {
                row[i] = columns[i].equals(ContactsContract.CommonDataKinds.Phone.NUMBER) ? "98111 22222"
                        : columns[i].equals(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME) ? "Ravi" : "7";
            }
            cursor.addRow(row);
            return cursor;
        }
    }

    /** Signs in (a friend, Ravi, uses the app with group B+) and lets the sync fill the database. */
    static G1DashBoardActivity signedIn() throws Exception {
        G1DashBoardActivity dashboard = AppTestSupport.signIn();
        AppTestSupport.post("https://www.health-app.example/patientAccess/registerUser",
                "phoneNumber=9811122222&password=x&firstName=Ravi&bloodGroup=B%2B");
        AppTestSupport.runStarted(CallAmbulanceSyncService.class);
        AppTestSupport.idleUntil(() -> DatabaseHandler.dbInit(dashboard).getUserInfo(AppUtil.getCurrentSelectedPatientId(dashboard)) != null);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.GET_ACCOUNTS, Manifest.permission.READ_CONTACTS);
        Robolectric.setupContentProvider(PhoneBook.class, ContactsContract.AUTHORITY);
        return dashboard;
    }

    /** Opens Bloody Friends from the dashboard's tab. */
    static <T extends Activity> T openHub(G1DashBoardActivity dashboard, Class<T> expected) {
        dashboard.findViewById(R.id.tab_bf).performClick();
        return AppTestSupport.start(AppTestSupport.nextStarted(), expected);
    }

    static BloodyFriendsActivity openBloodyFriends() throws Exception {
        return openHub(signedIn(), BloodyFriendsActivity.class);
    }

    /** Ravi, a B+ user, registers as a public blood donor. */
    static void registerRaviAsPublicDonor() throws Exception {
        Object ravi = StubHttpsServer.state("users").stream().filter(u -> "9811122222".equals(u.get("phoneNumber"))).findFirst().get().get("patientId");
        AppTestSupport.post("https://www.service.example/rest/demographics/save", "patientId=" + ravi + "&registeredAsPublicBloodDonor=Yes");
    }

    @Test
    public void userSetsGroupSyncsContactsAndFindsFriends() throws Exception {
        BloodyFriendsActivity bf = openBloodyFriends();
        DatabaseHandler dh = DatabaseHandler.dbInit(bf);
        bf.findViewById(R.id.b_pos_tv).performClick();
        AppTestSupport.idleUntil(() -> "B+".equals(dh.getUserInfo(AppUtil.getCurrentSelectedPatientId(bf)).getBloodGroup()));
        assertEquals("B+", CommonUtils.getSP(bf).getString("bloodGroup", ""));
        ((CheckBox) bf.findViewById(R.id.cb_willing_to_donate)).setChecked(true);
        bf.findViewById(R.id.tv_finish).performClick();
        AppTestSupport.idleUntil(() -> bf.findViewById(R.id.sync_ll).isShown());
        bf.findViewById(R.id.button_sync).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        AppTestSupport.runStarted(IntentServiceFetchContacts.class);
        // the fetched contacts go to the server once the fetch reports back
        AppTestSupport.idleUntil(() -> {
            AppTestSupport.runStarted(BloodyFriendsSyncService.class);
            return dh.getPhoneContactsInfoShow("B+").size() == 1;
        });
        // as the sync ends, the hub's row shows the synced friend's name, without leaving the screen
        RecyclerView friends = bf.findViewById(R.id.recycler_view);
        AppTestSupport.idleUntil(() -> {
            friends.measure(0, 0);
            friends.layout(0, 0, 1080, 1920);
            RecyclerView.ViewHolder row = friends.findViewHolderForAdapterPosition(0);
            return row != null && "Ravi".equals(((TextView) row.itemView.findViewById(R.id.tv_phone_name)).getText().toString());
        });
        bf.findViewById(R.id.rb_b).performClick();
        assertEquals(1, friends.getAdapter().getItemCount());
        bf.findViewById(R.id.fab_need_blood_now).performClick();
        BloodyFriendsListActivity list = AppTestSupport.start(AppTestSupport.nextStarted(), BloodyFriendsListActivity.class);
        assertEquals(1, ((RecyclerView) list.findViewById(R.id.recycler_view)).getAdapter().getItemCount());
    }

    /** The sync pager's group page is headed by the name of the user's group, and its prediction ends in words. */
    @Test
    public void syncPagerNamesTheUsersGroupInWords() {
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        CommonUtils.getSP(screen).edit().putString("bloodGroup", "AB+").apply();
        BloodyFriendSyncDialogAdapter pager = new BloodyFriendSyncDialogAdapter(screen, new ArrayList<>(Arrays.asList(0, 1, 2)), false, new ArrayList<>());
        View page = (View) pager.instantiateItem(new FrameLayout(screen), 2);
        assertEquals(screen.getString(R.string.lbl_ab) + " ", ((TextView) page.findViewById(R.id.tv_type_blood)).getText().toString());
        View count = (View) pager.instantiateItem(new FrameLayout(screen), 1);
        String prediction = ((TextView) count.findViewById(R.id.tv_trivia)).getText().toString();
        assertTrue(prediction, prediction.endsWith("blood group AB+."));
    }

    /** Browsing another group before finishing the checklist saves the user's own group, not the browsed one. */
    @Test
    public void finishingTheChecklistKeepsTheUsersOwnGroup() throws Exception {
        BloodyFriendsActivity bf = openBloodyFriends();
        DatabaseHandler dh = DatabaseHandler.dbInit(bf);
        bf.findViewById(R.id.b_pos_tv).performClick();
        AppTestSupport.idleUntil(() -> "B+".equals(dh.getUserInfo(AppUtil.getCurrentSelectedPatientId(bf)).getBloodGroup()));
        bf.findViewById(R.id.rb_o).performClick();
        ((CheckBox) bf.findViewById(R.id.cb_willing_to_donate)).setChecked(true);
        bf.findViewById(R.id.tv_finish).performClick();
        AppTestSupport.idleUntil(() -> bf.findViewById(R.id.sync_ll).isShown());
        assertEquals("B+", dh.getUserInfo(AppUtil.getCurrentSelectedPatientId(bf)).getBloodGroup());
        assertEquals("B+", CommonUtils.getSP(bf).getString("bloodGroup", ""));
    }

    @Test
    public void userRaisesABloodRequestAndSeesItAmongTheRequests() throws Exception {
        BloodyFriendsActivity bf = openBloodyFriends();
        bf.findViewById(R.id.o_neg_tv).performClick();
        AppTestSupport.idleUntil(() -> "O-".equals(CommonUtils.getSP(bf).getString("bloodGroup", "")));
        bf.findViewById(R.id.ll_public_blood).performClick();
        BloodyFriendsBloodRequestsActivity requests = AppTestSupport.start(AppTestSupport.nextStarted(), BloodyFriendsBloodRequestsActivity.class);
        requests.findViewById(R.id.btn_blood_request).performClick();
        Dialog form = ShadowDialog.getLatestDialog();
        assertEquals("Blood donation required for O- blood", ((TextView) form.findViewById(R.id.tv_blood_group)).getText().toString());
        // the date field starts empty (its words are a hint), so Accept asks for a date
        form.findViewById(R.id.tv_accept_button).performClick();
        assertEquals("Please enter required date", ((TextView) form.findViewById(R.id.text_date)).getError().toString());
        ((TextView) form.findViewById(R.id.text_date)).setText("2030-01-02");
        ((TextView) form.findViewById(R.id.text_time)).setText("10:30");
        form.findViewById(R.id.edit_location).performClick();
        shadowOf(requests).receiveResult(AppTestSupport.nextStarted(), Activity.RESULT_OK, new Intent()
                .putExtra(Autocomplete.EXTRA_ADDRESS, "City Hospital, Pune").putExtra(Autocomplete.EXTRA_LAT, 18.5).putExtra(Autocomplete.EXTRA_LNG, 73.8));
        form.findViewById(R.id.tv_accept_button).performClick();
        AppTestSupport.idleUntil(() -> StubHttpsServer.state("bloodRequests").size() == 1);
        assertEquals("O-", StubHttpsServer.state("bloodRequests").get(0).get("bloodGroup"));
        bf.findViewById(R.id.ll_public_blood).performClick();
        RecyclerView list = AppTestSupport.start(AppTestSupport.nextStarted(), BloodyFriendsBloodRequestsActivity.class).findViewById(R.id.recycler_view);
        AppTestSupport.idleUntil(() -> list.getAdapter() != null);
        assertEquals(1, list.getAdapter().getItemCount());
        RecyclerView.ViewHolder row = list.getAdapter().createViewHolder(list, 0);
        list.getAdapter().bindViewHolder(row, 0);
        assertTrue(((TextView) row.itemView.findViewById(R.id.tv_date)).getText().toString().startsWith("Requested on : "));
    }

    /** Turning the phone while the request form's time picker is open brings the picker back, instead of closing the app. */
    @Test
    public void theTimePickerOutlivesTurningThePhone() throws Exception {
        BloodyFriendsActivity bf = openBloodyFriends();
        bf.findViewById(R.id.ll_public_blood).performClick();
        ActivityController<BloodyFriendsBloodRequestsActivity> requests = Robolectric.buildActivity(BloodyFriendsBloodRequestsActivity.class, AppTestSupport.nextStarted()).setup();
        requests.get().findViewById(R.id.btn_blood_request).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.text_time).performClick();
        ShadowLooper.idleMainLooper();
        requests.recreate();
        ShadowLooper.idleMainLooper();
        assertTrue(((DialogFragment) requests.get().getFragmentManager().findFragmentByTag("timePicker")).getDialog().isShowing());
    }

    /** Switching to a group with no open requests shows the empty view, not the last group's requests. */
    @Test
    public void aGroupWithoutRequestsShowsNone() throws Exception {
        BloodyFriendsActivity bf = openBloodyFriends();
        bf.findViewById(R.id.o_neg_tv).performClick();
        AppTestSupport.idleUntil(() -> "O-".equals(CommonUtils.getSP(bf).getString("bloodGroup", "")));
        AppTestSupport.post("https://www.service.example/rest/publicBloodDonorRequest/sendBloodRequest", "bloodGroup=O-&name=Meera");
        bf.findViewById(R.id.ll_public_blood).performClick();
        BloodyFriendsBloodRequestsActivity requests = AppTestSupport.start(AppTestSupport.nextStarted(), BloodyFriendsBloodRequestsActivity.class);
        RecyclerView list = requests.findViewById(R.id.recycler_view);
        AppTestSupport.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1);
        requests.findViewById(R.id.rb_a).performClick();
        AppTestSupport.idleUntil(() -> requests.findViewById(R.id.empty_view).getVisibility() == android.view.View.VISIBLE);
        assertEquals(android.view.View.GONE, list.getVisibility());
    }

    @Test
    public void userFindsPublicDonorsOfTheGroup() throws Exception {
        BloodyFriendsActivity bf = openBloodyFriends();
        registerRaviAsPublicDonor();
        bf.findViewById(R.id.fab_find_donor).performClick();
        PublicBloodDonorActivity donors = AppTestSupport.start(AppTestSupport.nextStarted(), PublicBloodDonorActivity.class);
        RecyclerView list = donors.findViewById(R.id.donorRecyclerView);
        // the first answer, none of the user's own group, closes the loading dialog
        AppTestSupport.idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(null, list.getAdapter());
        donors.findViewById(R.id.rb_b).performClick();
        AppTestSupport.idleUntil(() -> list.getAdapter() != null);
        assertEquals(1, list.getAdapter().getItemCount());
    }

    /** Scrolled to the end of the donors, the next page comes under them and the list stays where it was. */
    @Test
    public void theNextPageOfDonorsKeepsTheListWhereItWas() throws Exception {
        BloodyFriendsActivity bf = openBloodyFriends();
        StubHttpsServer.answer("publicBloodDonorRequest/searchBloodDonorsList", () -> {
            StringBuilder page = new StringBuilder("{\"totBloodDonorsCount\":40,\"bloodDonorsList\":[");
            for (int i = 0; i < 20; i++) {
                page.append(i == 0 ? "" : ",").append("{\"patient\":{\"firstName\":\"Donor\",\"lastName\":\"").append(i).append("\"}}");
            }
            return page.append("]}").toString();
        });
        bf.findViewById(R.id.fab_find_donor).performClick();
        PublicBloodDonorActivity donors = AppTestSupport.start(AppTestSupport.nextStarted(), PublicBloodDonorActivity.class);
        RecyclerView list = donors.findViewById(R.id.donorRecyclerView);
        AppTestSupport.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 20);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 800);
        list.scrollBy(0, 100_000);
        AppTestSupport.idleUntil(() -> list.getAdapter().getItemCount() == 40);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 800);
        assertTrue(((LinearLayoutManager) list.getLayoutManager()).findFirstVisibleItemPosition() > 0);
    }

    /** The sign box flips the sign of the group the donors screen opened with. */
    @Test
    public void theSignBoxSearchesTheOpenedGroupWithTheOtherSign() throws Exception {
        BloodyFriendsActivity bf = openBloodyFriends();
        registerRaviAsPublicDonor();
        bf.findViewById(R.id.rb_b).performClick();
        ((CheckBox) bf.findViewById(R.id.toggle_pos_neg)).setChecked(false);
        bf.findViewById(R.id.fab_find_donor).performClick();
        PublicBloodDonorActivity donors = AppTestSupport.start(AppTestSupport.nextStarted(), PublicBloodDonorActivity.class);
        RecyclerView list = donors.findViewById(R.id.donorRecyclerView);
        AppTestSupport.idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(null, list.getAdapter());
        ((CheckBox) donors.findViewById(R.id.toggle_pos_neg)).setChecked(true);
        AppTestSupport.idleUntil(() -> list.getAdapter() != null);
        assertEquals(1, list.getAdapter().getItemCount());
    }

    /** Friends are those whose group is the one picked (letter and sign); with none, public donors of it are searched. */
    @Test
    public void friendsShownAreThoseOfThePickedGroup() throws Exception {
        BloodyFriendsActivity bf = openBloodyFriends();
        ArrayList<BloodyFriendVO> contacts = new ArrayList<>();
        for (String group : new String[]{"AB-", "AB-", "O+"}) {
            BloodyFriendVO friend = new BloodyFriendVO();
            friend.setContact("98" + contacts.size());
            friend.setBloodGroup(group);
            contacts.add(friend);
        }
        DatabaseHandler.dbInit(bf).insertPhoneContactsInfoDUPLICATE(contacts);
        bf.findViewById(R.id.rb_ab).performClick();
        ((CheckBox) bf.findViewById(R.id.toggle_pos_neg)).setChecked(false);
        RecyclerView friends = bf.findViewById(R.id.recycler_view);
        assertEquals(2, friends.getAdapter().getItemCount());
        bf.findViewById(R.id.rb_o).performClick();
        assertFalse(friends.isShown());
        AppTestSupport.idleUntil(() -> StubHttpsServer.requests().stream().anyMatch(r -> "bloodGroup=O-&city=".equals(r.get("query"))));
        ((CheckBox) bf.findViewById(R.id.toggle_pos_neg)).setChecked(true);
        assertEquals(1, friends.getAdapter().getItemCount());
        assertTrue(friends.isShown());
    }

    /** The group saved on one screen is the one the old hub (picked by bf_version "0") counts open requests of. */
    @Test
    public void oldHubCountsRequestsOfTheSavedGroup() throws Exception {
        G1DashBoardActivity dashboard = signedIn();
        openHub(dashboard, BloodyFriendsActivity.class).findViewById(R.id.o_pos_tv).performClick();
        AppTestSupport.idleUntil(() -> "O+".equals(CommonUtils.getSP(dashboard).getString("bloodGroup", "")));
        AppTestSupport.post("https://www.service.example/rest/publicBloodDonorRequest/sendBloodRequest", "bloodGroup=O%2B&name=Meera");
        CommonUtils.getSP(dashboard).edit().putString("bf_version", "0").apply();
        TextView count = openHub(dashboard, BloodyFriendsActivityOld.class).findViewById(R.id.iv_public_blood);
        AppTestSupport.idleUntil(() -> "1".equals(count.getText().toString()));
    }
}
