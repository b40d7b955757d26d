package com.torbedex.reports;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.torbedex.AppTestSupport;
import com.torbedex.activity.ProfileTest;
import com.torbedex.activity.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileNotFoundException;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ReportsTest {
    /** The host's document picker: one PDF. */
    public static class Documents extends AppTestSupport.Provider {
        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            if (uri.getLastPathSegment().startsWith("deleted")) {
                throw new FileNotFoundException(uri.toString());
            }
            try {
                File file = File.createTempFile("report", ".pdf");
                Files.write(file.toPath(), "%PDF-1.4 blood test".getBytes());
                return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        }

        @Override
        public String getType(Uri uri) {
            return "application/pdf";
        }
    }

    private static AddReportActivity openAddReport() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MyReportsActivity reports = ProfileTest.openRow(R.string.title_upload_reports, MyReportsActivity.class);
        reports.findViewById(R.id.add_report).performClick();
        AddReportActivity add = AppTestSupport.start(AppTestSupport.nextStarted(), AddReportActivity.class);
        ((EditText) add.findViewById(R.id.report_title_et)).setText("Blood test");
        return add;
    }

    /** A PDF picked and saved as a report: the reports screen, with its one row laid out. */
    private static MyReportsActivity uploadedReport() throws Exception {
        Robolectric.setupContentProvider(Documents.class, "test.documents");
        AddReportActivity add = openAddReport();
        add.findViewById(R.id.report_pick_btn).performClick();
        Intent pick = AppTestSupport.nextStarted();
        shadowOf(add).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://test.documents/blood.pdf")));
        add.findViewById(R.id.report_save_btn).performClick();

        MyReportsActivity reports = AppTestSupport.start(AppTestSupport.nextStarted(), MyReportsActivity.class);
        RecyclerView list = reports.findViewById(R.id.rv_preference_info);
        AppTestSupport.idleUntil(() -> {
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2400, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1080, 2400);
            return list.getChildCount() == 1;
        });
        return reports;
    }

    @Test
    public void uploadsAReportAndOpensIt() throws Exception {
        MyReportsActivity reports = uploadedReport();
        RecyclerView list = reports.findViewById(R.id.rv_preference_info);
        list.getChildAt(0).performClick();
        Intent view = AppTestSupport.nextStarted();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/pdf", view.getType());
        // The report stays in the app's own cache and the viewer reads it through the provider.
        assertTrue(view.getData().toString().startsWith("content://" + reports.getPackageName() + ".provider/cache/"));
        assertEquals(Intent.FLAG_GRANT_READ_URI_PERMISSION, view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION);
    }

    /** A long press on a report asks to delete it; lifting the finger doesn't open the report as well. */
    @Test
    public void longPressingAReportOnlyAsksToDeleteIt() throws Exception {
        MyReportsActivity reports = uploadedReport();
        RecyclerView list = reports.findViewById(R.id.rv_preference_info);
        View row = list.getChildAt(0);
        long down = SystemClock.uptimeMillis();
        row.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 10, 10, 0));
        ShadowLooper.idleMainLooper(ViewConfiguration.getLongPressTimeout() + 100, TimeUnit.MILLISECONDS);
        row.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 10, 10, 0));
        ShadowLooper.idleMainLooper();
        assertEquals(reports.getString(R.string.label_delete_report), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void aReportDeletedAfterItWasPickedIsNotUploaded() throws Exception {
        Robolectric.setupContentProvider(Documents.class, "test.documents");
        AddReportActivity add = openAddReport();
        add.findViewById(R.id.report_pick_btn).performClick();
        Intent pick = AppTestSupport.nextStarted();
        shadowOf(add).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://test.documents/deleted.pdf")));
        add.findViewById(R.id.report_save_btn).performClick();
        assertEquals(add.getString(R.string.report_pick_file), ShadowToast.getTextOfLatestToast());
        AppTestSupport.idleUntil(() -> true);
        assertFalse(AppTestSupport.sent("patientFileCollection/save"));
    }

    @Test
    public void aReportWithoutAFileIsNotUploaded() throws Exception {
        AddReportActivity add = openAddReport();
        add.findViewById(R.id.report_save_btn).performClick();
        AppTestSupport.idleUntil(() -> true);
        assertFalse(AppTestSupport.sent("patientFileCollection/save"));
    }
}
