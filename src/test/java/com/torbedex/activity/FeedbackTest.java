package com.torbedex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputLayout;
import com.torbedex.AppTestSupport;
import com.torbedex.stub.StubHttpsServer;
import com.torbedex.utils.CommonUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.OutputStream;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class FeedbackTest {

    @Test
    public void userSendsFeedbackFromTheProfileAndTheServerReceivesIt() throws Exception {
        CommonUtils.getSP(RuntimeEnvironment.getApplication()).edit().putString("dashboard_type", "3").apply();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        G1DashBoardActivity dashboard = AppTestSupport.signIn();
        dashboard.findViewById(R.id.iv_profile_image).performClick();
        ProfileActivity profile = AppTestSupport.start(AppTestSupport.nextStarted(), ProfileActivity.class);
        profile.findViewById(R.id.feedback).performClick();
        FeedbackListActivity list = AppTestSupport.start(AppTestSupport.nextStarted(), FeedbackListActivity.class);
        list.findViewById(R.id.btn_new_feedback).performClick();
        FeedBackFormActvity form = AppTestSupport.start(AppTestSupport.nextStarted(), FeedBackFormActvity.class);

        // no description: refused, nothing sent
        ((EditText) form.findViewById(R.id.sectionEt)).setText("Community");
        form.findViewById(R.id.submitFeedBack).performClick();
        assertNotNull(((TextInputLayout) form.findViewById(R.id.messageTv_input)).getError());
        ((EditText) form.findViewById(R.id.messageEt)).setText("Search finds old questions too");
        form.findViewById(R.id.submitFeedBack).performClick();
        AppTestSupport.idleUntil(form::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
        Map<String, Object> sent = StubHttpsServer.state("feedbacks").get(0);
        assertEquals("Search finds old questions too", sent.get("notes"));
        assertEquals("Community", sent.get("componentType"));
        // back on the list, it is listed
        shadowOf(list).receiveResult(shadowOf(list).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent());
        RecyclerView listed = list.findViewById(R.id.rv_feedback);
        AppTestSupport.idleUntil(() -> listed.getAdapter() != null && listed.getAdapter().getItemCount() == 1);
    }

    @Test
    public void feedbackWithoutAnAttachmentIsSentWithoutStorageAccess() throws Exception {
        AppTestSupport.signIn();
        FeedBackFormActvity form = AppTestSupport.start(new Intent(RuntimeEnvironment.getApplication(), FeedBackFormActvity.class), FeedBackFormActvity.class);
        ((EditText) form.findViewById(R.id.sectionEt)).setText("Community");
        ((EditText) form.findViewById(R.id.messageEt)).setText("Search finds old questions too");
        form.findViewById(R.id.submitFeedBack).performClick();
        AppTestSupport.idleUntil(form::isFinishing);
        assertEquals(1, StubHttpsServer.state("feedbacks").size());
    }

    /** The camera gets the picture's place through the app's file provider, with leave to write it; the picture it writes is attached. */
    @Test
    public void theCameraWritesTheAttachedPictureThroughTheFileProvider() throws Exception {
        AppTestSupport.signIn();
        FeedBackFormActvity form = AppTestSupport.start(new Intent(RuntimeEnvironment.getApplication(), FeedBackFormActvity.class), FeedBackFormActvity.class);
        // as on a device, the app's own files lie in the shared storage that the provider serves
        ShadowEnvironment.setExternalStorageDirectory(form.getExternalFilesDir(null).toPath());
        form.findViewById(R.id.attachFile).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        Intent camera = shadowOf(form).getNextStartedActivityForResult().intent;
        Uri picture = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("content", picture.getScheme());
        assertTrue((camera.getFlags() & Intent.FLAG_GRANT_WRITE_URI_PERMISSION) != 0);
        try (OutputStream out = form.getContentResolver().openOutputStream(picture)) {
            out.write(new byte[]{1, 2, 3});
        }
        shadowOf(form).receiveResult(camera, Activity.RESULT_OK, null);
        File attached = new File(form.mImageCaptureUri.getPath());
        assertEquals(attached.getName(), ((TextView) form.findViewById(R.id.attachFile)).getText().toString());
        assertEquals(3, attached.length());
    }
}
