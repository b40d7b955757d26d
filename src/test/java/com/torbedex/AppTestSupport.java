package com.torbedex;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.DatePickerDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.torbedex.activity.G1DashBoardActivity;
import com.torbedex.activity.LoginActivity;
import com.torbedex.activity.R;
import com.torbedex.stub.StubHttpsServer;
import com.torbedex.utils.CommonUtils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.OutputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.function.BooleanSupplier;

import javax.net.ssl.HttpsURLConnection;

/** What the tests share: the stand-in server, a signed-in user, and the host's part in starting screens. */
public final class AppTestSupport {
    public static final String PHONE = "9876543210";
    public static final String PASSWORD = "secret12";

    private AppTestSupport() {
    }

    /** The stand-in server, back to its seed state. */
    public static void startServer() {
        StubHttpsServer.start();
        StubHttpsServer.reset();
        retrofitOnMainLooper();
    }

    /** Retrofit answers on the main looper, as on a device, only where the VM says "Dalvik": it is told so while it looks. */
    private static void retrofitOnMainLooper() {
        String vm = System.getProperty("java.vm.name");
        System.setProperty("java.vm.name", "Dalvik");
        try {
            Class.forName("retrofit2.Platform", true, AppTestSupport.class.getClassLoader());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        } finally {
            System.setProperty("java.vm.name", vm);
        }
    }

    /** Runs the main looper (where Volley delivers) until the condition holds; fails after 20 s. */
    public static void idleUntil(BooleanSupplier done) {
        long deadline = System.currentTimeMillis() + 20_000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The next activity the app asked to start, waiting for it. */
    public static Intent nextStarted() {
        Application app = RuntimeEnvironment.getApplication();
        idleUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
        return shadowOf(app).getNextStartedActivity();
    }

    /** A finger's tap on the middle of the word, given to the view that holds it, as the screen would. */
    public static void tap(View in, String word) {
        ArrayList<View> shown = new ArrayList<>();
        in.findViewsWithText(shown, word, View.FIND_VIEWS_WITH_TEXT);
        Rect box = new Rect();
        shown.get(0).getDrawingRect(box);
        ((ViewGroup) in).offsetDescendantRectToMyCoords(shown.get(0), box);
        long t = SystemClock.uptimeMillis();
        in.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, box.centerX(), box.centerY(), 0));
        in.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, box.centerX(), box.centerY(), 0));
        ShadowLooper.idleMainLooper(); // the click a tap posts
    }

    /** Picks the day so many days from today in the date picker that the field opens. */
    public static void pickDate(View field, int daysFromToday) {
        field.performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DATE, daysFromToday);
        picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Starts, as Android would, the activity that an intent the app sent names. */
    public static <T extends Activity> T start(Intent intent, Class<T> expected) {
        assertNotNull(intent);
        try {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            return expected.cast(Robolectric.buildActivity(type, intent).setup().get());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Runs, as Android would, each start of the given service that the app asked for so far. */
    public static void runStarted(Class<? extends android.app.Service> type) {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent;
        java.util.List<Intent> others = new java.util.ArrayList<>();
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            if (intent.getComponent() != null && type.getName().equals(intent.getComponent().getClassName())) {
                Robolectric.buildService(type, intent).create().startCommand(0, 1);
            } else {
                others.add(intent);
            }
        }
        for (Intent other : others) {
            app.startService(other);
        }
    }

    /**
     * A user registered with the stand-in, who accepted the terms before, signs in through
     * LoginActivity; returns the dashboard that the app opens.
     */
    public static G1DashBoardActivity signIn() throws Exception {
        startServer();
        post("https://www.health-app.example/patientAccess/registerUser", "phoneNumber=" + PHONE
                + "&password=" + PASSWORD + "&countryCode=91&countryNameCode=IN&firstName=Asha&lastName=Rao");
        CommonUtils.getSP(RuntimeEnvironment.getApplication()).edit().putBoolean("TERMS_CONDITIONS", true).apply();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_username)).setText(PHONE);
        ((EditText) login.findViewById(R.id.et_password)).setText(PASSWORD);
        login.findViewById(R.id.bt_login).performClick();
        return start(nextStarted(), G1DashBoardActivity.class);
    }

    /** A content provider of the host that holds nothing; a test overrides what the app reads from it. */
    public static class Provider extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** Whether the stand-in received a request whose path ends with the given one. */
    public static boolean sent(String path) {
        return StubHttpsServer.requests().stream().anyMatch(r -> r.get("path").endsWith(path));
    }

    /** A family member of the signed-in user, saved as ActivityAddMember saves one; returns the member's patientId. */
    public static Object addFamilyMember(String form) throws Exception {
        Object token = StubHttpsServer.state("users").stream().filter(u -> PHONE.equals(u.get("phoneNumber"))).findFirst().get().get("access_token");
        post("https://service.example/patientWebservices/savePatientOwnerFromMobile", "relation=Son&" + form, "Bearer " + token);
        return StubHttpsServer.state("users").get(StubHttpsServer.state("users").size() - 1).get("patientId");
    }

    /** A form POST straight to the stand-in, for what a test sets up outside the app. */
    public static void post(String url, String form) throws Exception {
        post(url, form, null);
    }

    private static void post(String url, String form, String authorization) throws Exception {
        HttpsURLConnection connection = (HttpsURLConnection) new URL(url).openConnection();
        if (authorization != null) {
            connection.setRequestProperty("Authorization", authorization);
        }
        connection.setConnectTimeout(5000);
        connection.setReadTimeout(5000);
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = connection.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        assertTrue(connection.getResponseCode() < 300);
        connection.getInputStream().close();
    }

    /**
     * The account holder, assessed with the given COVID risk (0 low, 1 medium, 2 high), taps their row
     * in the dashboard's COVID members: returns the list of options it offers.
     */
    public static android.widget.ListView covidOptions(int status) throws Exception {
        G1DashBoardActivity first = signIn();
        runStarted(com.torbedex.services.CallAmbulanceSyncService.class);
        long me = com.torbedex.utils.AppUtil.getCurrentSelectedPatientId(first);
        idleUntil(() -> com.torbedex.databases.DatabaseHandler.dbInit(first).getUserInfo(me) != null);
        post("https://api.selfcheck.example/v1.0/saveAssessment", "covidAssessmentVO=" + java.net.URLEncoder.encode("{\"patientId\":" + me
                + ",\"userProfileId\":" + com.torbedex.utils.AppUtil.getLoggedPatientVO(first).getUserProfileId() + ",\"status\":" + status + "}", "UTF-8"));
        G1DashBoardActivity dashboard = start(new Intent(first, G1DashBoardActivity.class), G1DashBoardActivity.class);
        android.widget.ListView members = dashboard.findViewById(R.id.fragmentContainer).findViewById(R.id.custom_list);
        idleUntil(() -> members.getOnItemClickListener() != null);
        members.performItemClick(null, 0, 0);
        return org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.listoptions);
    }
}
