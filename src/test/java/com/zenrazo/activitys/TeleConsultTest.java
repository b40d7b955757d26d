package com.zenrazo.activitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.WorkManager;
import androidx.work.WorkerParameters;

import com.torbedex.AppTestSupport;
import com.torbedex.VO.DashboardVO;
import com.torbedex.activity.G1DashBoardActivity;
import com.torbedex.activity.R;
import com.torbedex.databases.DatabaseHandler;
import com.torbedex.services.CallAmbulanceSyncService;
import com.torbedex.stub.StubHttpsServer;
import com.torbedex.utils.AppUtil;
import com.zenrazo.Utils.UnBlockSlotWorkManager;

import com.razorpay.Checkout;
import com.razorpay.PaymentData;
import com.razorpay.PaymentResultWithDataListener;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Calendar;
import java.util.Collections;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.FutureTask;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h3000dp", shadows = TeleConsultTest.RefusingCheckout.class)
public class TeleConsultTest {

    /** Speciality, doctor, symptom and tomorrow's first slot, then a payment the gateway refuses. */
    @Test
    public void bookingReachesPaymentAndARefusedPaymentIsReported() throws Exception {
        TelePaymentPreReceipt pay = bookUpToPayment(openSpeciality());
        AppTestSupport.idleUntil(() -> ((TextView) pay.findViewById(R.id.telePrice)).length() > 0);
        pay.findViewById(R.id.payNowBt).performClick();
        AppTestSupport.idleUntil(() -> "Your Transaction Failed".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, StubHttpsServer.state("slotBlocks").size());
        assertTrue(StubHttpsServer.requests().stream().noneMatch(r -> r.get("path").contains("saveAppointmentFromTeleHealth")));
    }

    /** Two paid bookings, each with its chosen symptom, reach their confirmed screen: its details and its showcase. */
    @Test
    public void paidBookingsReachTheirConfirmedScreen() throws Exception {
        SpecialityActivity speciality = openSpeciality();
        // the test plays the payment gateway: each payment is received
        StubHttpsServer.answer("razorPay/razorPayPaymentStatus", () -> "{\"code\":0,\"paymentStatus\":1,\"orderId\":1}");
        for (int booking = 0; booking < 2; booking++) {
            TelePaymentPreReceipt pay = bookUpToPayment(booking == 0 ? speciality
                    : AppTestSupport.start(new Intent(speciality.getIntent()), SpecialityActivity.class));
            AppTestSupport.idleUntil(() -> ((TextView) pay.findViewById(R.id.telePrice)).length() > 0);
            pay.onPaymentSuccess("pay_" + booking, new PaymentData());
            AppTestSupport.idleUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.bt_ok) != null);
            ShadowDialog.getLatestDialog().findViewById(R.id.bt_ok).performClick();
            AppointmentConfirmedActivity confirmed = AppTestSupport.start(AppTestSupport.nextStarted(), AppointmentConfirmedActivity.class);
            TextView specialityTv = confirmed.findViewById(R.id.specialityTv);
            AppTestSupport.idleUntil(() -> "General Physician".equals(specialityTv.getText().toString()));
            assertEquals(View.VISIBLE, confirmed.findViewById(R.id.appointmentConfirmLay).getVisibility());
            // the booked slot and tomorrow's date, and the calendar button beside them
            Calendar tomorrow = Calendar.getInstance();
            tomorrow.add(Calendar.DAY_OF_MONTH, 1);
            assertEquals(((TextView) pay.findViewById(R.id.timeSlotTv)).getText() + " " + new java.text.SimpleDateFormat("EEE,dd MMM yyyy",
                    java.util.Locale.getDefault()).format(tomorrow.getTime()), ((TextView) confirmed.findViewById(R.id.appointmentDate)).getText().toString());
            assertEquals(View.VISIBLE, confirmed.findViewById(R.id.addToCalendar).getVisibility());
            ViewGroup content = confirmed.findViewById(android.R.id.content);
            assertTrue(content.getChildAt(content.getChildCount() - 1) instanceof com.github.amlcurran.showcaseview.ShowcaseView);
            assertEquals("1", StubHttpsServer.state("appointments").get(booking).get("symptoms"));
            // the doctor completes the consultation, so the patient may book again
            AppTestSupport.post("https://www.clinic-portal.example/patientWebservices/updateAppointmentStatus",
                    "id=" + StubHttpsServer.state("appointments").get(booking).get("id") + "&status=3");
        }
    }

    /** An appointment the stand-in holds, from My appointments to its call screen, then cancelled. */
    @Test
    public void heldAppointmentOpensItsCallAndIsCancelled() throws Exception {
        SpecialityActivity start = openSpeciality();
        long patientId = AppUtil.getCurrentSelectedPatientId(start);
        Calendar now = Calendar.getInstance();
        long slotTime = (now.get(Calendar.HOUR_OF_DAY) * 60L + now.get(Calendar.MINUTE)) * 60_000L;
        AppTestSupport.post("https://www.clinic-portal.example/patientWebservices/saveAppointmentFromTeleHealth", "patientId=" + patientId
                + "&firstName=Asha&lastName=Rao&specialityIds=81&preferredLanguage=English&slotTime=" + slotTime
                + "&timeOfAppointment=" + java.net.URLEncoder.encode(now.getTime().toString(), "UTF-8")
                + "&requestType=4&price=300&meetingType=1&meetingVia=twilio&appointmentWith.id=9001");

        shadowOf(start).clickMenuItem(R.id.action_appointments);
        MyAppointmentsActivity appointments = AppTestSupport.start(AppTestSupport.nextStarted(), MyAppointmentsActivity.class);
        RecyclerView list = appointments.findViewById(R.id.recyclerView);
        clickItem(list, 0);
        Intent opened = AppTestSupport.nextStarted();
        AppointmentConfirmedActivity confirmed = AppTestSupport.start(opened, AppointmentConfirmedActivity.class);
        TextView speciality = confirmed.findViewById(R.id.specialityTv);
        AppTestSupport.idleUntil(() -> "General Physician".equals(speciality.getText().toString()));
        assertTrue(confirmed.findViewById(R.id.gotoVideoBt).isEnabled());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS);
        Robolectric.setupContentProvider(AddressBook.class, ContactsContract.AUTHORITY);
        confirmed.findViewById(R.id.addToAddressBook).performClick();
        assertTrue(AddressBook.rows.stream().anyMatch(v -> "+918000000301".equals(v.getAsString(ContactsContract.CommonDataKinds.Phone.NUMBER))));

        confirmed.findViewById(R.id.gotoVideoBt).performClick();
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        com.twilio.VideoActivity call = AppTestSupport.start(AppTestSupport.nextStarted(), com.twilio.VideoActivity.class);
        // the room's token from the stand-in, then the camera and the microphone asked for before the call joins
        AppTestSupport.idleUntil(() -> shadowOf(call).getLastRequestedPermission() != null);
        assertTrue(AppTestSupport.sent("getVideoAccessToken"));
        call.findViewById(R.id.video_end_call).performClick();
        assertTrue(call.isFinishing());

        confirmed.findViewById(R.id.cancelAppointment).performClick();
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppTestSupport.idleUntil(confirmed::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(confirmed).getResultCode());
        shadowOf(start).clickMenuItem(R.id.action_appointments);
        MyAppointmentsActivity again = AppTestSupport.start(AppTestSupport.nextStarted(), MyAppointmentsActivity.class);
        AppTestSupport.idleUntil(() -> withText(again.findViewById(R.id.recyclerView), "Cancelled") != null);
        assertEquals(4L, ((Number) StubHttpsServer.state("appointments").get(0).get("status")).longValue());
    }

    /** A slot that another patient holds by the time of the tap is refused and dropped from the choice. */
    @Test
    public void aSlotAlreadyTakenIsRefused() throws Exception {
        AppTestSupport.startServer();
        BookAppointment book = Robolectric.buildActivity(BookAppointment.class, consult(BookAppointment.class)
                .putExtra("symptoms", "1").putExtra("remark", "")).setup().get();
        String day = pickTomorrow(book);
        RecyclerView slots = book.findViewById(R.id.presentRecylerView);
        clickItem(slots, 0);
        AppTestSupport.post(BLOCK, "patientId=2&doctorProfileId=9001&specialityId=81&languageId=English&orgBranchId=301"
                + "&slotTime=32400000&appointmentDate=" + day);
        book.findViewById(R.id.proceedBt).performClick();
        AppTestSupport.idleUntil(() -> book.getString(R.string.slot_not_avalible_title)
                .equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, slots.getAdapter().getItemCount());
        assertEquals(1, StubHttpsServer.state("slotBlocks").size());
    }

    /** A booking screen opened on a given day, as going back from payment opens it, shows and holds that day. */
    @Test
    public void aBookingOpenedOnADayHoldsThatDay() throws Exception {
        AppTestSupport.startServer();
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        java.text.SimpleDateFormat shown = new java.text.SimpleDateFormat("dd/MM/yyyy", java.util.Locale.getDefault());
        BookAppointment book = Robolectric.buildActivity(BookAppointment.class, consult(BookAppointment.class)
                .putExtra("symptoms", "1").putExtra("remark", "").putExtra("date", tomorrow.getTimeInMillis())).setup().get();
        assertEquals(shown.format(tomorrow.getTime()), ((TextView) book.findViewById(R.id.appointmentDate)).getText().toString());
        clickItem(book.findViewById(R.id.presentRecylerView), 0);
        book.findViewById(R.id.proceedBt).performClick();
        Intent pay = AppTestSupport.nextStarted();
        assertEquals(shown.format(tomorrow.getTime()), StubHttpsServer.state("slotBlocks").get(0).get("appointmentDate"));
        assertEquals(shown.format(tomorrow.getTime()), shown.format(new java.util.Date(pay.getLongExtra("date", 0))));
    }

    /** A slot picked on one day is not held on a later day that has no slots. */
    @Test
    public void aDayWithoutSlotsHoldsNoSlotOfTheDayBefore() throws Exception {
        AppTestSupport.startServer();
        BookAppointment book = Robolectric.buildActivity(BookAppointment.class, consult(BookAppointment.class)
                .putExtra("symptoms", "1").putExtra("remark", "")).setup().get();
        pickTomorrow(book);
        clickItem(book.findViewById(R.id.presentRecylerView), 0);
        // the doctor has no slots the day after
        StubHttpsServer.answer("userPracticeLocation/getTeleHealthAvailableSlots", () -> "[]");
        AppTestSupport.pickDate(book.findViewById(R.id.appointmentDate), 2);
        AppTestSupport.idleUntil(() -> book.findViewById(R.id.notFoundTimeSlots).getVisibility() == View.VISIBLE);
        assertEquals(0, ((RecyclerView) book.findViewById(R.id.languageRecyler)).getAdapter().getItemCount());
        book.findViewById(R.id.proceedBt).performClick();
        AppTestSupport.idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertTrue(!AppTestSupport.sent("blockTelehealthAppointmentSlot"));
    }

    /** A symptom list the server garbles leaves the symptoms screen open, with its progress closed. */
    @Test
    public void aGarbledSymptomListLeavesTheScreenUsable() throws Exception {
        AppTestSupport.startServer();
        StubHttpsServer.answer("v1/symptoms/list", () -> "<html>Bad gateway</html>");
        AddMoreSymptomsActivity symptoms = Robolectric.buildActivity(AddMoreSymptomsActivity.class,
                consult(AddMoreSymptomsActivity.class)).setup().get();
        AppTestSupport.idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(0, ((RecyclerView) symptoms.findViewById(R.id.symptomsRecyclerView)).getAdapter().getItemCount());
    }

    /** An appointment the server garbles leaves its screen open with a message. */
    @Test
    public void aGarbledAppointmentLeavesItsScreenUsable() throws Exception {
        AppTestSupport.startServer();
        StubHttpsServer.answer("patientWebservices/getPatientAppointmentsList", () -> "<html>Bad gateway</html>");
        AppointmentConfirmedActivity confirmed = Robolectric.buildActivity(AppointmentConfirmedActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), AppointmentConfirmedActivity.class)
                        .putExtra(com.zenrazo.Utils.TeleConstants.MY_APPOINTMENTS_RECORD_ID, 1L)).setup().get();
        AppTestSupport.idleUntil(() -> confirmed.getString(R.string.server_error).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(!ShadowDialog.getLatestDialog().isShowing());
    }

    /** A speciality without doctors shows its empty list, with no progress left open. */
    @Test
    public void aSpecialityWithoutDoctorsClosesItsProgress() throws Exception {
        AppTestSupport.startServer();
        StubHttpsServer.answer("v1.0/telehealthSpecialitiesList", () -> "{\"code\":0,\"specialitiesList\":[{\"doctorsList\":[]}]}");
        Robolectric.buildActivity(DoctorsListActivity.class, consult(DoctorsListActivity.class)).setup();
        AppTestSupport.idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
    }

    /** A symptom list the server garbles leaves the symptom search open, with its progress closed and the error told. */
    @Test
    public void aGarbledSymptomListLeavesTheSearchUsable() throws Exception {
        AppTestSupport.startServer();
        StubHttpsServer.answer("v1/symptoms/list", () -> "<html>Bad gateway</html>");
        SysmptomsSearchActivity search = Robolectric.buildActivity(SysmptomsSearchActivity.class,
                consult(SysmptomsSearchActivity.class)).setup().get();
        AppTestSupport.idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(search.getString(R.string.server_error), ShadowToast.getTextOfLatestToast());
    }

    /** A promo code the server doesn't know leaves the full price. */
    @Test
    public void aWrongPromoCodeLeavesTheFullPrice() throws Exception {
        AppTestSupport.startServer();
        ActivityController<TelePaymentPreReceipt> controller = Robolectric.buildActivity(TelePaymentPreReceipt.class,
                consult(TelePaymentPreReceipt.class)).create();
        Field config = FirebaseRemoteConfig.class.getDeclaredField("defaults");
        config.setAccessible(true);
        ((Map<String, String>) config.get(FirebaseRemoteConfig.getInstance())).put("telehealth_coupon_code", "NOSUCH");
        TelePaymentPreReceipt pay = controller.start().resume().visible().get();
        AppTestSupport.idleUntil(() -> StubHttpsServer.requests().stream().anyMatch(r -> r.get("path").endsWith("verifyPromoCode/NOSUCH")));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(pay.getString(R.string.indian_rupee_symbol) + "300", ((TextView) pay.findViewById(R.id.telePrice)).getText().toString());
    }

    /** Pay tapped when the package never came (the server failed it) does nothing, and doesn't crash. */
    @Test
    public void payWithoutThePackageDoesNothing() throws Exception {
        AppTestSupport.startServer();
        StubHttpsServer.answer("ServicePackage/getPackageDetails", () -> {
            throw new IllegalStateException("package service down");
        });
        TelePaymentPreReceipt pay = Robolectric.buildActivity(TelePaymentPreReceipt.class, consult(TelePaymentPreReceipt.class)).setup().get();
        AppTestSupport.idleUntil(() -> pay.getString(R.string.text_something_went_wrong).equals(ShadowToast.getTextOfLatestToast()));
        pay.findViewById(R.id.payNowBt).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(!AppTestSupport.sent("serviceOrders/saveOrder"));
    }

    /** A booking with a doctor who charges nothing is saved as free (order status 4). */
    @Test
    public void aFreeBookingIsSavedAsFree() throws Exception {
        SpecialityActivity speciality = openSpeciality();
        StubHttpsServer.answer("v1.0/telehealthSpecialitiesList", () -> "{\"code\":0,\"totCount\":1,\"specialitiesList\":[{\"id\":81,"
                + "\"specialityId\":81,\"displayName\":\"General Physician\",\"orderSeq\":1,\"doctorsList\":[{\"id\":9001,"
                + "\"userProfileId\":9001,\"doctorProfileId\":9001,\"firstName\":\"Asha\",\"lastName\":\"Rao\",\"degrees\":\"MBBS\","
                + "\"specialityId\":81,\"displayName\":\"Dr. Asha Rao\",\"speciality\":\"General Physician\",\"qualification\":\"MBBS\","
                + "\"languages\":\"English\",\"price\":0.0,\"orgBranchId\":301}]}]}");
        TelePaymentPreReceipt pay = bookUpToPayment(speciality);
        AppTestSupport.idleUntil(() -> (pay.getString(R.string.indian_rupee_symbol) + "0")
                .equals(((TextView) pay.findViewById(R.id.telePrice)).getText().toString()));
        pay.findViewById(R.id.payNowBt).performClick();
        AppTestSupport.idleUntil(() -> !StubHttpsServer.state("appointments").isEmpty());
        assertEquals("4", StubHttpsServer.state("appointments").get(0).get("orderStatus"));
    }

    /** A held slot is freed when the payment screen's seven minutes run out. */
    @Test
    public void theSlotIsFreedAfterTheTimeout() throws Exception {
        AppTestSupport.startServer();
        AppTestSupport.post(BLOCK, "patientId=1&doctorProfileId=9001&specialityId=81&languageId=English&orgBranchId=301"
                + "&slotTime=32400000&appointmentDate=01/01/2030");
        Object blocked = StubHttpsServer.state("slotBlocks").get(0).get("id");
        Robolectric.buildActivity(TelePaymentPreReceipt.class, consult(TelePaymentPreReceipt.class)
                .putExtra("blockSlotId", Long.parseLong(String.valueOf(blocked)))).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(7).plusSeconds(1));
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.slot_time_out_title),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        // the work the screen queued, run as WorkManager would, off the main thread (its scheduler skips this host's process)
        assertEquals(1, WorkManager.getInstance().getWorkInfosByTag(UnBlockSlotWorkManager.class.getName()).get().size());
        Data input = new Data.Builder().putLong("blockSlotId", Long.parseLong(String.valueOf(blocked))).build();
        FutureTask<ListenableWorker.Result> work = new FutureTask<>(() -> new UnBlockSlotWorkManager(RuntimeEnvironment.getApplication(),
                new WorkerParameters(UUID.randomUUID(), input, Collections.emptyList(), new WorkerParameters.RuntimeExtras(), 1,
                        Runnable::run, null, null, null, null)).doWork());
        new Thread(work).start();
        AppTestSupport.idleUntil(work::isDone);
        // the worker reports the server's answer, not what it held before the answer came
        assertEquals(ListenableWorker.Result.success(), work.get());
        assertEquals("released", StubHttpsServer.state("slotBlocks").get(0).get("state"));
    }

    private static final String BLOCK = "https://www.clinicportal.example/rest/AppointmentSlotBlocking/blockTelehealthAppointmentSlot";

    static Intent consult(Class<? extends Activity> screen) {
        return new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("patientId", 1L).putExtra("doctorProfileId", 9001L)
                .putExtra("SPECIALITY", new DashboardVO("General Physician", 81, "General Physician"));
    }

    /** Picks tomorrow in the screen's date picker; returns it as the screen sends it. */
    static String pickTomorrow(BookAppointment book) {
        // today's slots load first, behind a progress dialog; a late answer for today would refill tomorrow's list
        AppTestSupport.idleUntil(() -> ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
        book.findViewById(R.id.appointmentDate).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        picker.updateDate(tomorrow.get(Calendar.YEAR), tomorrow.get(Calendar.MONTH), tomorrow.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // tomorrow's slots load behind the same progress dialog
        AppTestSupport.idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        return new java.text.SimpleDateFormat("dd/MM/yyyy", java.util.Locale.getDefault()).format(tomorrow.getTime());
    }

    static SpecialityActivity openSpeciality() throws Exception {
        // the dashboard as it opens again once the sign-in sync has stored the user's profile
        G1DashBoardActivity first = AppTestSupport.signIn();
        AppTestSupport.runStarted(CallAmbulanceSyncService.class);
        AppTestSupport.idleUntil(() -> DatabaseHandler.dbInit(first).getUserInfo(AppUtil.getCurrentSelectedPatientId(first)) != null);
        G1DashBoardActivity dashboard = Robolectric.buildActivity(G1DashBoardActivity.class).setup().get();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        View tiles = dashboard.findViewById(R.id.recyclerViewStayHealth);
        AppTestSupport.idleUntil(() -> withText(tiles, dashboard.getString(R.string.tab_tele_consult)) != null);
        View tile = withText(tiles, dashboard.getString(R.string.tab_tele_consult));
        while (!tile.isClickable()) {
            tile = (View) tile.getParent();
        }
        tile.performClick();
        return AppTestSupport.start(AppTestSupport.nextStarted(), SpecialityActivity.class);
    }

    static TelePaymentPreReceipt bookUpToPayment(SpecialityActivity speciality) throws Exception {
        ListView members = ShadowDialog.getShownDialogs().stream().map(d -> (ListView) d.findViewById(R.id.custom_list))
                .filter(l -> l != null).reduce((first, last) -> last).get();
        members.performItemClick(null, 0, 0);
        clickItem(speciality.findViewById(R.id.specialityRecyclerView), 0);
        speciality.findViewById(R.id.proceedBt).performClick();

        DoctorsListActivity doctors = AppTestSupport.start(AppTestSupport.nextStarted(), DoctorsListActivity.class);
        clickItem(doctors.findViewById(R.id.dialog_doctors_recycleView), 0);
        doctors.findViewById(R.id.proceedBtn).performClick();

        AddMoreSymptomsActivity symptoms = AppTestSupport.start(AppTestSupport.nextStarted(), AddMoreSymptomsActivity.class);
        clickItem(symptoms.findViewById(R.id.symptomsRecyclerView), 0);
        symptoms.findViewById(R.id.proceedBt).performClick();

        BookAppointment book = AppTestSupport.start(AppTestSupport.nextStarted(), BookAppointment.class);
        pickTomorrow(book);
        clickItem(book.findViewById(R.id.presentRecylerView), 0);
        book.findViewById(R.id.proceedBt).performClick();
        return AppTestSupport.start(AppTestSupport.nextStarted(), TelePaymentPreReceipt.class);
    }

    /** The host's address book: it keeps the rows the app inserts. */
    public static class AddressBook extends AppTestSupport.Provider {
        static final java.util.List<ContentValues> rows = new java.util.ArrayList<>();

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            return new MatrixCursor(projection);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            rows.add(values);
            return ContentUris.withAppendedId(uri, rows.size());
        }
    }

    /** The payment gateway in this host: it takes no payment and refuses each one. */
    @Implements(Checkout.class)
    public static class RefusingCheckout {
        @Implementation
        protected static void clearUserData(Context context) {
        }

        @Implementation
        protected void open(Activity activity, JSONObject options) {
            ((PaymentResultWithDataListener) activity).onPaymentError(Checkout.NETWORK_ERROR, "Payment Failed", new PaymentData());
        }
    }

    /** Taps a row of a list once the app has filled it. */
    static void clickItem(RecyclerView list, int position) {
        AppTestSupport.idleUntil(() -> list.getAdapter().getItemCount() > position);
        AppTestSupport.idleUntil(() -> list.findViewHolderForAdapterPosition(position) != null);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    static View withText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
