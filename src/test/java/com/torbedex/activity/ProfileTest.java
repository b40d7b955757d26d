package com.torbedex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.CursorAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import co.lujun.androidtagview.TagContainerLayout;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.torbedex.AppTestSupport;
import com.torbedex.databases.DatabaseHandler;
import com.torbedex.services.CallAmbulanceSyncService;
import com.torbedex.stub.StubHttpsServer;
import com.torbedex.utils.AppUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;


@RunWith(RobolectricTestRunner.class)
public class ProfileTest {
    /** Whether the stand-in received a request on a path ending so. */
    /** Signs in, lets the dashboard's sync fill the database, and opens the profile tab. */
    public static ProfileNewActivity openProfileTab() throws Exception {
        G1DashBoardActivity dashboard = AppTestSupport.signIn();
        AppTestSupport.runStarted(CallAmbulanceSyncService.class);
        AppTestSupport.idleUntil(() -> DatabaseHandler.dbInit(dashboard).getUserInfo(AppUtil.getCurrentSelectedPatientId(dashboard)) != null);
        ((BottomNavigationView) dashboard.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.navigation_profile);
        return AppTestSupport.start(AppTestSupport.nextStarted(), ProfileNewActivity.class);
    }

    /** From the profile tab, through "set up", to the profile page. */
    public static ProfileActivity openProfilePage() throws Exception {
        openProfileTab().findViewById(R.id.tv_setup).performClick();
        return AppTestSupport.start(AppTestSupport.nextStarted(), ProfileActivity.class);
    }

    /** From the profile page, taps the row with that label. */
    public static <T extends Activity> T openRow(int label, Class<T> expected) throws Exception {
        return openRow(openProfilePage(), label, expected);
    }

    /** On the given profile page, taps the row with that label. */
    static <T extends Activity> T openRow(ProfileActivity page, int label, Class<T> expected) throws Exception {
        RecyclerView rows = page.findViewById(R.id.lv_user_info);
        String text = page.getString(label);
        AppTestSupport.idleUntil(() -> {
            rows.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2400, View.MeasureSpec.EXACTLY));
            rows.layout(0, 0, 1080, 2400);
            return rows.getChildCount() > 0;
        });
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (((TextView) rows.getChildAt(i).findViewById(R.id.tv_name)).getText().toString().equals(text)) {
                rows.getChildAt(i).performClick();
            }
        }
        return AppTestSupport.start(AppTestSupport.nextStarted(), expected);
    }

    /** The improve-score screen that a save opens counts up to the new score. */
    private static void assertScoreShown(int score) {
        ImproveScorePreparednessDialog dialog = AppTestSupport.start(AppTestSupport.nextStarted(), ImproveScorePreparednessDialog.class);
        TextView shown = dialog.findViewById(R.id.tv_preparedness);
        AppTestSupport.idleUntil(() -> shown.getText().toString().equals(score + "%"));
        assertEquals(score, AppUtil.getEmergencyPreparednessStatus(dialog));
    }

    @Test
    public void editsProfileAndHealthRecordAndTheScoreRises() throws Exception {
        BasicDetailsActivity basic = openRow(R.string.text_basic_details, BasicDetailsActivity.class);
        int before = AppUtil.getEmergencyPreparednessStatus(basic);
        basic.findViewById(R.id.edit).performClick();
        EditProfileActivity edit = AppTestSupport.start(AppTestSupport.nextStarted(), EditProfileActivity.class);
        EditText firstName = edit.findViewById(R.id.et_fname);
        String name = firstName.getText().toString();
        firstName.setText("A");
        edit.findViewById(R.id.edit).performClick();
        assertEquals("First name must be 2 to 25 letters long", firstName.getError().toString());
        firstName.setText(name);
        ((EditText) edit.findViewById(R.id.et_city)).setText("Pune");
        ((EditText) edit.findViewById(R.id.et_state)).setText("Maharashtra");
        ((TextView) edit.findViewById(R.id.et_dob)).setText("Mon, Jan 01, 1990");
        ((TextView) edit.findViewById(R.id.et_gender)).setText("Female");
        ((TextView) edit.findViewById(R.id.et_bg)).setText("O+");
        edit.findViewById(R.id.edit).performClick();
        assertScoreShown(before + 20);
        assertTrue(AppTestSupport.sent("savePatientOwnerFromMobile"));

        edit.findViewById(R.id.back).performClick();
        basic.startActivity(new android.content.Intent(basic, HealthDetailsActivity.class));
        HealthDetailsActivity health = AppTestSupport.start(AppTestSupport.nextStarted(), HealthDetailsActivity.class);
        health.findViewById(R.id.update).performClick();
        ((TextView) health.findViewById(R.id.et_medcondition_edit)).setText("Asthma");
        ((TextView) health.findViewById(R.id.et_medicine_allergies_edit)).setText("Penicillin");
        ((TextView) health.findViewById(R.id.et_allergies_edit)).setText("Dust");
        health.findViewById(R.id.save).performClick();
        assertScoreShown(before + 40);
    }

    @Test
    public void aHealthRecordCountsOnlyWithAllThreeParts() throws Exception {
        HealthDetailsActivity health = openRow(R.string.health_details, HealthDetailsActivity.class);
        int before = AppUtil.getEmergencyPreparednessStatus(health);
        health.findViewById(R.id.update).performClick();
        ((TextView) health.findViewById(R.id.et_medcondition_edit)).setText("Asthma");
        ((TextView) health.findViewById(R.id.et_allergies_edit)).setText("Dust");
        health.findViewById(R.id.save).performClick();
        assertScoreShown(before);
        assertTrue(AppTestSupport.sent("EmergencyHealthRecordCollection/save"));
    }

    @Test
    public void aBloodGroupPickedInTheHealthRecordIsSaved() throws Exception {
        HealthDetailsActivity health = openRow(R.string.health_details, HealthDetailsActivity.class);
        health.findViewById(R.id.update).performClick();
        health.findViewById(R.id.et_blood_group_edit).performClick();
        ListView groups = ShadowDialog.getLatestDialog().findViewById(R.id.custom_list);
        groups.getAdapter().getView(2, null, groups).performClick();
        health.findViewById(R.id.save).performClick();
        AppTestSupport.idleUntil(() -> !StubHttpsServer.state("ehr").isEmpty());
        assertEquals("B+", StubHttpsServer.state("ehr").get(0).get("bloodGroup"));
    }

    /** Picking an option found by a search takes that option out of the choices, not the one at its place in the full list. */
    @Test
    public void anAllergyPickedFromASearchLeavesTheOtherChoices() throws Exception {
        ProfileActivity page = openProfilePage();
        StubHttpsServer.answer("allergies/list", () -> "[{\"id\":1,\"name\":\"Dust\"},{\"id\":2,\"name\":\"Pollen\"}]");
        HealthDetailsActivity health = openRow(page, R.string.health_details, HealthDetailsActivity.class);
        AppTestSupport.idleUntil(() -> !health.allergiesDummyArray.isEmpty());
        health.findViewById(R.id.update).performClick();
        health.findViewById(R.id.allergies_edit).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edittext)).setText("Pol");
        TagContainerLayout choices = dialog.findViewById(R.id.mTagContainerLayout);
        choices.getTagView(0).performClick();
        List<String> left = new ArrayList<>();
        for (int i = 0; i < choices.getChildCount(); i++) {
            left.add(((TextView) choices.getChildAt(i)).getText().toString());
        }
        assertEquals(List.of("No Allergies", "Dust"), left);
        dialog.findViewById(R.id.ok).performClick();
        assertEquals("Pollen", ((TextView) health.findViewById(R.id.et_allergies_edit)).getText().toString());
    }

    /** A branch name typed by hand is saved without the id of the branch picked before it; an untouched pick keeps its id. */
    @Test
    public void aBranchTypedByHandIsNotSavedWithAnEarlierPicksId() throws Exception {
        HealthDetailsActivity health = openRow(R.string.health_details, HealthDetailsActivity.class);
        health.findViewById(R.id.update).performClick();
        AutoCompleteTextView branch = health.findViewById(R.id.et_preferred_org_branch);
        branch.setText("Lakeside");
        CursorAdapter suggestions = (CursorAdapter) branch.getAdapter();
        AppTestSupport.idleUntil(() -> suggestions.getCount() > 0);
        ListView shown = new ListView(health);
        shown.setAdapter(suggestions);
        branch.getOnItemClickListener().onItemClick(shown, null, 0, 0);
        health.findViewById(R.id.save).performClick();
        AppTestSupport.idleUntil(() -> health.findViewById(R.id.update).getVisibility() == View.VISIBLE);
        health.findViewById(R.id.update).performClick();
        health.findViewById(R.id.save).performClick();
        AppTestSupport.idleUntil(() -> health.findViewById(R.id.update).getVisibility() == View.VISIBLE);
        assertEquals("103", String.valueOf(StubHttpsServer.state("ehr").get(0).get("preferredOrgBranchId")));
        health.findViewById(R.id.update).performClick();
        branch.setText("Home Nursing Care");
        health.findViewById(R.id.save).performClick();
        AppTestSupport.idleUntil(() -> health.findViewById(R.id.update).getVisibility() == View.VISIBLE);
        assertEquals("Home Nursing Care", StubHttpsServer.state("ehr").get(0).get("preferredOrgBranch"));
        assertEquals("0", String.valueOf(StubHttpsServer.state("ehr").get(0).get("preferredOrgBranchId")));
    }

    /** Options moved in the allergy dialog and then cancelled are not taken by a later OK. */
    @Test
    public void allergiesMovedAndCancelledAreNotSavedLater() throws Exception {
        ProfileActivity page = openProfilePage();
        StubHttpsServer.answer("allergies/list", () -> "[{\"id\":1,\"name\":\"Dust\"},{\"id\":2,\"name\":\"Pollen\"}]");
        HealthDetailsActivity health = openRow(page, R.string.health_details, HealthDetailsActivity.class);
        AppTestSupport.idleUntil(() -> !health.allergiesDummyArray.isEmpty());
        health.findViewById(R.id.update).performClick();
        TextView field = health.findViewById(R.id.et_allergies_edit);
        String before = field.getText().toString();
        health.findViewById(R.id.allergies_edit).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((TagContainerLayout) dialog.findViewById(R.id.mTagContainerLayout)).getTagView(1).performClick();
        dialog.findViewById(R.id.cancel).performClick();
        health.findViewById(R.id.allergies_edit).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
        assertEquals(before, field.getText().toString());
    }

    @Test
    public void afterSignOutASecondUserOnThePhoneSeesOnlyTheirOwnData() throws Exception {
        openProfilePage().findViewById(R.id.logout).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(LoginChooseActivity.class.getName(), AppTestSupport.nextStarted().getComponent().getClassName());

        AppTestSupport.post("https://www.health-app.example/patientAccess/registerUser",
                "phoneNumber=9000000001&password=secret12&countryCode=91&countryNameCode=IN&firstName=Ravi&lastName=Kumar");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_username)).setText("9000000001");
        ((EditText) login.findViewById(R.id.et_password)).setText("secret12");
        login.findViewById(R.id.bt_login).performClick();
        AppTestSupport.start(AppTestSupport.nextStarted(), ActivityTermsAndConditions.class).findViewById(R.id.tv_accept).performClick();
        G1DashBoardActivity dashboard = AppTestSupport.start(AppTestSupport.nextStarted(), G1DashBoardActivity.class);
        AppTestSupport.runStarted(CallAmbulanceSyncService.class);
        AppTestSupport.idleUntil(() -> DatabaseHandler.dbInit(dashboard).getUserInfo(AppUtil.getCurrentSelectedPatientId(dashboard)) != null);
        assertEquals("Ravi", AppUtil.getLoggedPatientVO(dashboard).getFirstName());
        assertEquals(1, DatabaseHandler.dbInit(dashboard).getAllUser().size());
    }

    /** A photo taken for the profile is uploaded; the user the server answers with, holding the photo, is stored and the photo shown. */
    @Test
    public void aNewProfilePhotoIsStoredAndShown() throws Exception {
        ProfileNewActivity profile = openProfileTab();
        withACamera(profile);
        profile.findViewById(R.id.iv_profile_image).performClick();
        Intent chooser = shadowOf(profile).getNextStartedActivityForResult().intent;
        Uri photo = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("content", photo.getScheme());
        try (OutputStream out = profile.getContentResolver().openOutputStream(photo)) {
            Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(profile).receiveResult(chooser, Activity.RESULT_OK, null);
        long patientId = AppUtil.getCurrentSelectedPatientId(profile);
        AppTestSupport.idleUntil(() -> DatabaseHandler.dbInit(profile).getProfile(patientId).getPicId() > 0);
        Map<String, Object> user = StubHttpsServer.state("users").stream()
                .filter(u -> String.valueOf(patientId).equals(String.valueOf(u.get("patientId")))).findFirst().get();
        assertEquals(String.valueOf(user.get("picId")), String.valueOf(DatabaseHandler.dbInit(profile).getProfile(patientId).getPicId()));
        // the 40 px photo shows in place of the placeholder
        ImageView shown = profile.findViewById(R.id.iv_profile_image);
        AppTestSupport.idleUntil(() -> shown.getDrawable().getIntrinsicWidth() == 40);
    }

    /** The host: its storage mounted, the permissions granted, and a camera app that writes the photo where it is asked to. */
    private static void withACamera(Activity screen) {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(screen.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ComponentName camera = new ComponentName("camera.example", "camera.example.Camera");
        shadowOf(screen.getPackageManager()).addActivityIfNotPresent(camera);
        IntentFilter takes = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        takes.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(screen.getPackageManager()).addIntentFilterForActivity(camera, takes);
    }

    /** On the profile page the camera gets the photo's place through the app's file provider, with leave to write it; the photo it writes is uploaded. */
    @Test
    public void theProfilePageHandsTheCameraAContentUri() throws Exception {
        ProfileActivity page = openProfilePage();
        withACamera(page);
        page.findViewById(R.id.iv_profile_image).performClick();
        Intent chooser = shadowOf(page).getNextStartedActivityForResult().intent;
        Intent take = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        Uri photo = take.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("content", photo.getScheme());
        assertTrue((take.getFlags() & Intent.FLAG_GRANT_WRITE_URI_PERMISSION) != 0);
        try (OutputStream out = page.getContentResolver().openOutputStream(photo)) {
            Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(page).receiveResult(chooser, Activity.RESULT_OK, null);
        long patientId = AppUtil.getCurrentSelectedPatientId(page);
        AppTestSupport.idleUntil(() -> DatabaseHandler.dbInit(page).getProfile(patientId).getPicId() > 0);
    }

    @Test
    public void aLastDonationDateIsKeptWhileTheBirthDateIsEmpty() throws Exception {
        BasicDetailsActivity basic = openRow(R.string.text_basic_details, BasicDetailsActivity.class);
        basic.findViewById(R.id.edit).performClick();
        EditProfileActivity edit = AppTestSupport.start(AppTestSupport.nextStarted(), EditProfileActivity.class);
        ((TextView) edit.findViewById(R.id.et_dob)).setText("");
        AppTestSupport.pickDate(edit.findViewById(R.id.et_lbd), -30);
        assertFalse(((TextView) edit.findViewById(R.id.et_lbd)).getText().toString().isEmpty());
    }
}
