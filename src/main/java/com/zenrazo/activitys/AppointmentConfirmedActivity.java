/*
 * Shows one booked appointment. On creation it posts the appointment id and the selected patient
 * id to the server, keeps the first appointment in the reply in appointmentRecord, and fills the
 * doctor, time, language, price, payment and status views from it. The later actions all read that
 * shared record: saving the doctor's number as a contact, adding a 30-minute calendar event with a
 * 15-minute reminder, cancelling through a GET request, and opening the video screen inside a
 * window around the slot time. Each action that needs runtime permissions checks them first, then
 * asks through a rationale dialog or the system prompt, and resumes by request code in
 * onRequestPermissionsResult or onActivityResult. The network requests and the contact and
 * calendar inserts share one progress dialog through showProgressBar and closeProgressBar.
 */
package com.zenrazo.activitys;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.provider.ContactsContract;
import android.provider.ContactsContract.PhoneLookup;
import android.provider.Settings;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.com.g1health.utils.BaseLogAnalyticsEvents;
import com.github.amlcurran.showcaseview.OnShowcaseEventListener;
import com.github.amlcurran.showcaseview.ShowcaseView;
import com.github.amlcurran.showcaseview.targets.ViewTarget;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.torbedex.VO.AppointmentQueueVO;
import com.torbedex.VO.ResponseVO;
import com.torbedex.activity.R;
import com.torbedex.reports.MyReportsActivity;
import com.torbedex.utils.AppUtil;
import com.torbedex.utils.AppVolley;
import com.torbedex.utils.CircleTransform;
import com.torbedex.utils.CommonUtils;
import com.torbedex.utils.Log;
import com.squareup.picasso.Picasso;
import com.zenrazo.Utils.TeleConstants;
import com.zenrazo.Utils.Utils;
import com.twilio.VideoActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener only for the cancel and upload-report buttons, which onCreate wires
 * to this. The calendar, contact and home buttons get their own anonymous listeners, and
 * onClickJoin is a separate public handler that takes the video button.
 */
public class AppointmentConfirmedActivity extends AppCompatActivity implements View.OnClickListener {

    private String TAG = AppointmentConfirmedActivity.class.getSimpleName();
    private TextView specialityTv, languageTv, doctorNameTv, callFromTv, appointmentDate, paytmRefIdTv, priceTv, doctorQualifyTv;
    /**
     * Sent as the appointmentId form parameter of the list request. It keeps the field default of
     * 0 when the intent carries no record-id extra.
     */
    private long appointmentRecordId;
    /**
     * Set only in the list response handler, from the first appointment the server returns, and
     * null until then. AddToCalendar returns early while it is null. In AddContactUsingQuery a
     * null record lands in the NullPointerException catch, which shows the cancelled toast.
     */
    private AppointmentQueueVO appointmentRecord;
    private ImageView doctorImage;
    RequestQueue mRequestQueue;
    private ImageButton addToAddressBook, addToCalendar;
    private RelativeLayout cancelNotesLay, gotoVideoLay;
    private LinearLayout freeHideLayout, appointmentConfirmLay, appointmentLay;
    private Button gotoTeleHomeBt, gotoVideoBt, uploadReport, cancelAppointment;
    /**
     * Created lazily by showProgressBar. closeProgressBar dismisses it and sets it back to null,
     * so the next showProgressBar builds a fresh dialog.
     */
    ProgressDialog progressDialog1 = null;
    /**
     * Click feedback for the two image buttons, fading alpha from 1.0 to 0.8. No duration is set
     * on it here.
     */
    private AlphaAnimation buttonClickAnim = new AlphaAnimation(1.0F, 0.8F);
    /**
     * Maps the English language names sent by the server to localized labels. onCreate replaces
     * this empty map with the result of getLipiLangmap before any response can arrive.
     */
    private Map<String, String> langMap = new HashMap<String, String>();
    /**
     * The empty default lets gotoTeleHome call equals on it when the intent has no activityFRrom
     * extra.
     */
    private String activityFrom = "";
    protected AlertDialog alertDialog;
    /**
     * The camera and microphone pair that arePermissionsEnabled and requestMultiplePermissions
     * check before a video call.
     */
    private String[] permissions = {Manifest.permission.CAMERA,
            Manifest.permission.RECORD_AUDIO};
    /**
     * Holds the builder of the never-ask-again dialog. The dialog builders in the other methods
     * are locals that shadow this field.
     */
    private AlertDialog.Builder builder = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.appointment_confirmed);
        BaseLogAnalyticsEvents.createPageEvent(this);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The title set here is temporary. Once the record loads, UpdateUI replaces it according
        // to the appointment status.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle("Appointment Confirmed");
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The toolbar arrow goes through onBackPressed, so it takes the same
                    // gotoTeleHome route as the system back button.
                    onBackPressed();
                }
            });
        }
        mRequestQueue = AppVolley.getRequestQueue();
        langMap = getLipiLangmap();
        gotoTeleHomeBt = (Button) findViewById(R.id.gotoTeleHomeBt);
        appointmentLay = (LinearLayout) findViewById(R.id.appointmentLay);
        priceTv = (TextView) findViewById(R.id.priceTv);
        doctorImage = (ImageView) findViewById(R.id.doctorImage);
        freeHideLayout = (LinearLayout) findViewById(R.id.freeHideLayout);
        paytmRefIdTv = (TextView) findViewById(R.id.paytmRefIdTv);
        languageTv = (TextView) findViewById(R.id.languageTv);
        addToAddressBook = (ImageButton) findViewById(R.id.addToAddressBook);
        specialityTv = (TextView) findViewById(R.id.specialityTv);
        addToCalendar = (ImageButton) findViewById(R.id.addToCalendar);
        uploadReport = (Button) findViewById(R.id.uploadReport);
        cancelAppointment = (Button) findViewById(R.id.cancelAppointment);
        appointmentDate = (TextView) findViewById(R.id.appointmentDate);
        callFromTv = (TextView) findViewById(R.id.callFromTv);
        doctorNameTv = (TextView) findViewById(R.id.doctorNameTv);
        appointmentConfirmLay = (LinearLayout) findViewById(R.id.appointmentConfirmLay);
        cancelNotesLay = (RelativeLayout) findViewById(R.id.cancelNotesLay);
        doctorQualifyTv = (TextView) findViewById(R.id.doctorQualifyTv);
        gotoVideoLay = (RelativeLayout) findViewById(R.id.gotoVideoLay);
        gotoVideoBt = (Button) findViewById(R.id.gotoVideoBt);
        uploadReport.setOnClickListener(this);
        cancelAppointment.setOnClickListener(this);


        // getLongExtra falls back to -1 only when the extra exists but cannot be read as a long. A
        // missing extra leaves the field at 0.
        if (getIntent().hasExtra(TeleConstants.MY_APPOINTMENTS_RECORD_ID)) {
            appointmentRecordId = getIntent().getLongExtra(TeleConstants.MY_APPOINTMENTS_RECORD_ID, -1);
        }
        // The key is spelled activityFRrom and must match exactly what the caller puts. The
        // success branch of CancelAppointment checks the same key.
        if (getIntent().hasExtra("activityFRrom")) {
            activityFrom = getIntent().getStringExtra("activityFRrom");
        }

        // The list request is queued only when online. Offline, the screen keeps its layout
        // defaults and appointmentRecord stays null, so the calendar button returns early and the
        // contact button ends in its NullPointerException catch.
        if (AppUtil.isOnline(getApplicationContext())) {
            Log.d(TAG, "ONCREATE IS CALLED");
            Log.d(TAG, "progress:::VISIBLE");
            // appointmentList shows the progress dialog while it builds the request, so the dialog
            // is up before the request is queued.
            mRequestQueue.add(appointmentList());
        } else {
            AppUtil.showToast(getApplicationContext(), getString(R.string.network_error));
        }


        addToAddressBook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.startAnimation(buttonClickAnim);
                // Saving the contact needs both READ_CONTACTS and WRITE_CONTACTS. When either is
                // missing, requestContactPermissions asks for them, and the 111 branch of
                // onRequestPermissionsResult calls AddContactUsingQuery once the first result is
                // granted.
                if (!checkContactPermissions()) {
                    requestContactPermissions();
                } else {
                    AddContactUsingQuery();
                }

            }
        });

        gotoTeleHomeBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gotoTeleHome();
            }
        });


        addToCalendar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.startAnimation(buttonClickAnim);
                // The calendar needs both READ_CALENDAR and WRITE_CALENDAR. The query that checks
                // for duplicates reads the calendar and the insert writes it. A grant comes back
                // through request code 112 and reruns AddToCalendar.
                if (!checkPermissions()) {
                    requestPermissions();
                } else {
                    AddToCalendar();
                }
            }
        });
    }

    /**
     * Keys are the exact English names the server sends, and case matters. UpdateUI trims the
     * preferred language before the lookup: " Hindi " becomes "Hindi" and shows the hindiOnly
     * string, while an unmapped value such as "French" is shown raw as "Language : French".
     */
    private Map<String, String> getLipiLangmap() {
        Map<String, String> lipiLangsMap = new HashMap<String, String>();
        lipiLangsMap.put("Telugu", getString(R.string.teluguOnly));
        lipiLangsMap.put("Kannada", getString(R.string.kannadaOnly));
        lipiLangsMap.put("Urdu", getString(R.string.urduOnly));
        lipiLangsMap.put("Tamil", getString(R.string.tamilOnly));
        lipiLangsMap.put("Hindi", getString(R.string.hindiOnly));
        lipiLangsMap.put("Oriya", getString(R.string.oriyaOnly));
        lipiLangsMap.put("Assamese", getString(R.string.assameseOnly));
        lipiLangsMap.put("Bengali", getString(R.string.bengaliOnly));
        lipiLangsMap.put("Malayalam", getString(R.string.malayalamOnly));
        lipiLangsMap.put("Marathi", getString(R.string.maratiOnly));
        lipiLangsMap.put("Gujarati", getString(R.string.gujaratiOnly));
        return lipiLangsMap;
    }

    /**
     * Opened from RemoteConsultation, the screen just finishes back to its caller. Otherwise
     * MyAppointmentsActivity is started and this method does not finish the activity itself. When
     * it runs from onBackPressed, super.onBackPressed has already done that.
     */
    private void gotoTeleHome() {
        if (activityFrom.equals("RemoteConsultation")) {
            Utils.animBackWard(this);
            finish();
        } else {
            startActivity(new Intent(this, MyAppointmentsActivity.class));
            Utils.animBackWard(this);
        }
    }

    /*
     * Adds the doctor's contact number to the address book unless it already exists.
     */
    private void AddContactUsingQuery() {
        try {
            // A missing or empty number returns silently, with no toast and no progress dialog,
            // which matches UpdateUI hiding the add-contact button in that case.
            if (appointmentRecord.getOrgPhoneNumber() == null || appointmentRecord.getOrgPhoneNumber().equals("")) {
                return;
            }
            // The phone lookup runs first so that repeated taps do not create duplicate contacts.
            // A number that is already present only shows the "exists" toast.
            if (!checkContactExist(appointmentRecord.getOrgPhoneNumber())) {
                showProgressBar();
                Uri addContactsUri = ContactsContract.Data.CONTENT_URI;
                // The raw contact row must be inserted first, because both data rows that follow
                // carry its id in RAW_CONTACT_ID.
                long rawContactId = getRawContactId();
                insertContactDisplayName(addContactsUri, rawContactId, appointmentRecord.getAppointmentWithDisplayName());
                // The literal "mobile" makes insertContactPhoneNumber store the number as
                // TYPE_MOBILE.
                insertContactPhoneNumber(addContactsUri, rawContactId, appointmentRecord.getOrgPhoneNumber(), "mobile");
                closeProgressBar();
                Toast.makeText(getApplicationContext(), R.string.text_contact_added, Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(getApplicationContext(), R.string.text_contact_exist, Toast.LENGTH_LONG).show();
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
            closeProgressBar();
            Toast.makeText(getApplicationContext(), R.string.msg_cancelled_added_contact, Toast.LENGTH_LONG).show();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            closeProgressBar();
            Toast.makeText(getApplicationContext(), R.string.msg_cancelled_added_contact, Toast.LENGTH_LONG).show();
        } catch (Exception e) {
            e.printStackTrace();
            closeProgressBar();
            Toast.makeText(getApplicationContext(), R.string.msg_cancelled_added_contact, Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Only a dialog that is showing is dismissed and dropped. A dialog that exists but is hidden
     * stays in the field, and showProgressBar shows it again.
     */
    private void closeProgressBar() {
        if (progressDialog1 != null && progressDialog1.isShowing()) {
            progressDialog1.dismiss();
            progressDialog1 = null;
        }
    }

    private void showProgressBar() {

        // Reuses an existing dialog instead of stacking a second one when several steps call this
        // in turn.
        if (progressDialog1 == null) {
            progressDialog1 = CommonUtils.showProgressDialog(this);
        } else {
            progressDialog1.show();
        }
    }

    /**
     * Builds the event start from the slot time and the appointment date. It then looks for an
     * existing instance in the 30-minute window that matches the doctor's name and inserts a new
     * event only when none is found. Both the duplicate case and the insert case close the
     * progress dialog at the end.
     */
    private void AddToCalendar() {
        if (appointmentRecord == null) {
            return;
        }
        showProgressBar();
        // A slot time of 0 means there is no time of day to build a start from. The method then
        // does nothing except show and close the progress dialog.
        if (appointmentRecord.getSlotTime() != 0) {
            Date appointmentDateTime = getTimeToDate(appointmentRecord.getSlotTime(), appointmentRecord.getTimeOfAppointment());
            long appointmentStartTime = appointmentDateTime.getTime();
            String[] projection = new String[]{CalendarContract.Instances._ID, CalendarContract.Instances.BEGIN,
                    CalendarContract.Instances.END, CalendarContract.Instances.EVENT_ID};
            // Instances.query takes a search term, so only instances between start and start plus
            // 1,800,000 ms (30 minutes) that match the doctor's display name count. For example, a
            // 10:00 start searches from 10:00 to 10:30.
            final Cursor cur = CalendarContract.Instances.query(getContentResolver(), projection, appointmentStartTime, (appointmentStartTime + 30 * DateUtils.MINUTE_IN_MILLIS), appointmentRecord.getAppointmentWithDisplayName());
            if (cur.getCount() > 0) {
                AppUtil.showToastLong(this, "Event already added");
                try {
                    if (cur != null) {
                        cur.close();
                    }
                } catch (NullPointerException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else {
                cur.close();
                // Status 1 is the calendar provider's confirmed status. The location is empty, and
                // the true flag adds the 15-minute alert reminder.
                long eventId = addAppointmentsToCalender("Appointment with " + appointmentRecord.getAppointmentWithDisplayName(), appointmentRecord.getAppointmentWithSpeciality(), "", 1, appointmentDateTime.getTime(), true);
                // -1 is what addAppointmentsToCalender returns when no calendar can be written or
                // the event insert throws.
                if (eventId != -1) {
                    // The analytics event is logged only when an event id came back.
                    BaseLogAnalyticsEvents.createCustomEvent(this, "TELE_CORPORATE_ADD_REMINDER");
                    AppUtil.showToastLong(this, getString(R.string.msg_appointment_added_calendar));
                } else {
                    AppUtil.showToastLong(this, getString(R.string.msg_not_added_calendar));
                }
            }
        }
        closeProgressBar();
    }

    /**
     * Uri.encode keeps characters such as + or spaces intact inside the lookup path. It returns
     * true as soon as one row matches. If the query returns null, moveToFirst throws, the catch
     * swallows it and the result is false.
     */
    public boolean checkContactExist(String number) {

        Uri lookupUri = Uri.withAppendedPath(PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
        String[] mPhoneNumberProjection = {PhoneLookup._ID, PhoneLookup.NUMBER, PhoneLookup.DISPLAY_NAME};
        Cursor cur = getContentResolver().query(lookupUri, mPhoneNumberProjection, null, null, null);
        boolean contactExist = false;
        try {
            if (cur.moveToFirst()) {
                contactExist = true;
                return contactExist;
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        } finally {
            // The finally block runs before the early return as well, so the cursor is closed on
            // both the found and the not-found paths.
            if (cur != null)
                cur.close();
        }
        return contactExist;
    }

    /**
     * Each field sits in its own try block, so a null in one part of the record leaves the
     * remaining views to be filled. Views whose value is null keep their layout defaults.
     */
    private void UpdateUI() {
        try {
            // Both the date and the slot-timing string are needed. The text shown is the slot
            // timing, a space, then the date in the EEE,dd MMM yyyy pattern. If either is missing,
            // the calendar button is hidden.
            if (appointmentRecord.getTimeOfAppointment() != null && appointmentRecord.getSlotTiming() != null) {
                addToCalendar.setVisibility(View.VISIBLE);
                String readableDate = Utils.getDateFormat("EEE,dd MMM yyyy", appointmentRecord.getTimeOfAppointment());
                readableDate = appointmentRecord.getSlotTiming() + " " + readableDate;
                appointmentDate.setText(readableDate);
            } else {
                addToCalendar.setVisibility(View.GONE);
            }

            // The video button is enabled only for meeting type 1 with a non-empty meeting name.
            // The confirm handler in onClickJoin checks the same pair again before it opens the
            // call.
            if (appointmentRecord.getMeetingType() == 1 && !TextUtils.isEmpty(appointmentRecord.getMeetingUniqueName())) {
                gotoVideoBt.setEnabled(true);
            } else {
                gotoVideoBt.setEnabled(false);
            }

        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        try {
            if (appointmentRecord.getAppointmentWithSpeciality() != null) {
                specialityTv.setText(appointmentRecord.getAppointmentWithSpeciality());
            }

        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        try {
            if (appointmentRecord.getPreferredLanguage() != null) {
                // The value is trimmed only for the lookup. The fallback branch prints the
                // untrimmed value.
                if (langMap.containsKey(appointmentRecord.getPreferredLanguage().trim())) {
                    String readableDate = "Language : " + langMap.get(appointmentRecord.getPreferredLanguage().trim());
                    languageTv.setText(readableDate);
                } else {
                    String readableDate = "Language : " + appointmentRecord.getPreferredLanguage();
                    languageTv.setText(readableDate);
                }
            }

        } catch (NullPointerException e) {
            e.printStackTrace();
        }


        try {
            // A price of 0.0 leaves priceTv as it is. Otherwise the double is concatenated as is,
            // so 500.0 shows as the rupee symbol, a space and "500.0".
            if (appointmentRecord.getPrice() != 0.0) {
                String readableDate = getString(R.string.indian_rupee_symbol) + " " + appointmentRecord.getPrice();
                priceTv.setText(readableDate);
            }


        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        try {
            // The add-contact button is shown only when there is a number to save, which is the
            // same test AddContactUsingQuery makes.
            if (appointmentRecord.getOrgPhoneNumber() != null && !appointmentRecord.getOrgPhoneNumber().isEmpty()) {
                addToAddressBook.setVisibility(View.VISIBLE);
                String readableDate = "Expect call from : " + appointmentRecord.getOrgPhoneNumber();
                callFromTv.setText(readableDate);
            } else {
                callFromTv.setText(getString(R.string.text_phone_not_available));
                addToAddressBook.setVisibility(View.GONE);
            }

        } catch (NullPointerException e) {
            e.printStackTrace();
        }


        try {
            // Calling equals on the literal avoids a NullPointerException on a null reference.
            // "FREE" hides the whole payment block, while a null reference on a paid appointment
            // hides only the reference text and its divider.
            if ("FREE".equals(appointmentRecord.getPaymentRefId())) {
                freeHideLayout.setVisibility(View.GONE);
            } else {
                freeHideLayout.setVisibility(View.VISIBLE);
                View viewRef = findViewById(R.id.paytmRefIdView);
                if (appointmentRecord.getPaymentRefId() != null) {
                    paytmRefIdTv.setVisibility(View.VISIBLE);
                    viewRef.setVisibility(View.VISIBLE);
                    String paymentRefId = "reference #: " + appointmentRecord.getPaymentRefId();
                    paytmRefIdTv.setText(paymentRefId);
                } else {
                    paytmRefIdTv.setVisibility(View.GONE);
                    viewRef.setVisibility(View.GONE);
                }
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        try {
            if (appointmentRecord.getAppointmentWithDisplayName() != null) {
                String readableDate = "Dr. " + appointmentRecord.getAppointmentWithDisplayName();
                doctorNameTv.setText(readableDate);
            }

        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        try {
            // A qualification string that contains "null" anywhere, for example from joined null
            // fields, is treated as missing and hidden.
            if (appointmentRecord.getAppointmentWithQualification() != null && !appointmentRecord.getAppointmentWithQualification().contains("null")) {
                doctorQualifyTv.setVisibility(View.VISIBLE);
                doctorQualifyTv.setText(appointmentRecord.getAppointmentWithQualification());
            } else {
                doctorQualifyTv.setVisibility(View.GONE);
            }

        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        try {
            // Status 0 is titled as scheduled, and the cancel notes appear only while the slot is
            // still more than 30 minutes away. Statuses 6, 3, 4 and -1 get their own titles. Any
            // other value keeps the title already set, and the notes stay hidden.
            if (appointmentRecord.getStatus() == 0) {
                getSupportActionBar().setTitle(getString(R.string.text_appointment_scheduled));
                if (checkCurrentTime(appointmentRecord.getSlotTime(), appointmentRecord.getTimeOfAppointment())) {
                    cancelNotesLay.setVisibility(View.VISIBLE);
                } else {
                    cancelNotesLay.setVisibility(View.GONE);
                }

            } else {
                cancelNotesLay.setVisibility(View.GONE);
                if (appointmentRecord.getStatus() == 6) {
                    getSupportActionBar().setTitle(getString(R.string.text_appoint_not_allowed));
                } else if (appointmentRecord.getStatus() == 3) {
                    getSupportActionBar().setTitle(getString(R.string.text_appoint_completed));
                } else if (appointmentRecord.getStatus() == 4) {
                    getSupportActionBar().setTitle(getString(R.string.text_appoint_cancelled));
                } else if (appointmentRecord.getStatus() == -1) {
                    getSupportActionBar().setTitle(getString(R.string.text_appoint_pending));
                }
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Method to show showcaseview
     */
    private void displayShowcaseViewOneTwo(int viewId, final int counter, String title, String content) {
        ShowcaseView.Builder builder = new ShowcaseView.Builder(this);
        builder.setContentTitle(title);
        builder.setContentText(content);
        builder.setStyle(R.style.CustomShowcaseTheme3);
        builder.setTarget(new ViewTarget(findViewById(viewId)));
        builder.setShowcaseEventListener(new OnShowcaseEventListener() {
            @Override
            public void onShowcaseViewHide(ShowcaseView showcaseView) {

            }

            @Override
            public void onShowcaseViewDidHide(ShowcaseView showcaseView) {
                // This is only reached after the list response has set appointmentRecord, so the
                // record is present here.
                if (appointmentRecord.getOrgPhoneNumber() != null && !appointmentRecord.getOrgPhoneNumber().isEmpty()) {
                    if (counter == 2) {
                        showcaseView.setVisibility(View.GONE);
                    } else {
                        showcaseView.setVisibility(View.GONE);
                        displayShowcaseViewOneTwo(R.id.addToAddressBook, 2, getString(R.string.text_add_to_contact), getString(R.string.text_for_call_identification));
                    }
                } else {
                    showcaseView.setVisibility(View.GONE);
                }
            }

            @Override
            public void onShowcaseViewShow(ShowcaseView showcaseView) {

            }

            @Override
            public void onShowcaseViewTouchBlocked(MotionEvent motionEvent) {

            }
        });

        builder.build();
    }

    /**
     * The date part comes from d in the default time zone. The time part formats mills in GMT, so
     * mills is read as milliseconds after midnight. For example, 37,800,000 ms becomes 10:30 AM,
     * and the combined dd-MM-yyyy h:mm a string is parsed back by Utils.getDate.
     */
    private Date getTimeToDate(long mills, Date d) {
        SimpleDateFormat simpleDateFormatTime = new SimpleDateFormat("h:mm a", Locale.getDefault());
        SimpleDateFormat simpleDateFormatDate = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault());
        // Without GMT, the default zone offset would be added to the time-of-day value and move
        // the slot.
        simpleDateFormatTime.setTimeZone(TimeZone.getTimeZone("GMT"));
        String timeStr = simpleDateFormatDate.format(d.getTime()) + " " + simpleDateFormatTime.format(mills);
        return Utils.getDate(timeStr);
    }

    /**
     * Returns true while now plus 30 minutes is still before the slot, that is, when the slot is
     * more than 30 minutes ahead. For a 10:30 slot, at 9:50 the check compares 10:20 with 10:30
     * and gives true; at 10:05 it compares 10:35 and gives false.
     */
    private boolean checkCurrentTime(long mills, Date d) {
        SimpleDateFormat simpleDateFormatTime = new SimpleDateFormat("h:mm a", Locale.getDefault());
        SimpleDateFormat simpleDateFormatDate = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault());
        Calendar c = Calendar.getInstance();
        long now = c.getTimeInMillis();
        c.setTime(new Date(now + 30 * DateUtils.MINUTE_IN_MILLIS));
        String currentDtae = simpleDateFormatDate.format(c.getTime()) + " " + simpleDateFormatTime.format(c.getTime());
        android.util.Log.e("current_date==>", currentDtae);
        // The GMT zone is set only after the current time has been formatted, so "now" stays in
        // local time while mills is read as a GMT offset. Swapping these lines would shift the
        // current time.
        simpleDateFormatTime.setTimeZone(TimeZone.getTimeZone("GMT"));
        CharSequence bookingCurrent = DateFormat.format("dd-MM-yyyy", d.getTime()) + " " + simpleDateFormatTime.format(mills);
        return Utils.getDate(currentDtae).before(Utils.getDate(String.valueOf(bookingCurrent)));
    }


    /**
     * Returns true once now minus 30 minutes is after the slot, that is, when the slot started
     * more than 30 minutes ago. For a 10:30 slot, at 11:10 the check compares 10:40 with 10:30 and
     * gives true.
     */
    private boolean checkCurrentTimeAfter(long mills, Date d) {
        SimpleDateFormat simpleDateFormatTime = new SimpleDateFormat("h:mm a", Locale.getDefault());
        SimpleDateFormat simpleDateFormatDate = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault());
        Calendar c = Calendar.getInstance();
        long now = c.getTimeInMillis();
        c.setTime(new Date(now - 30 * DateUtils.MINUTE_IN_MILLIS));
        String currentDate = simpleDateFormatDate.format(c.getTime()) + " " + simpleDateFormatTime.format(c.getTime());
        android.util.Log.e("current_date==>", currentDate);
        simpleDateFormatTime.setTimeZone(TimeZone.getTimeZone("GMT"));
        CharSequence bookingCurrent = DateFormat.format("dd-MM-yyyy", d.getTime()) + " " + simpleDateFormatTime.format(mills);
        return Utils.getDate(currentDate).after(Utils.getDate(bookingCurrent.toString()));
    }

    // Construct a raw contact.
    private long getRawContactId() {
        // Inserts an empty record in the RawContracts.CONTENT_URI
        // and returns the unique id Uri of the new raw contact.
        ContentValues values = new ContentValues();
        // Inserting empty values creates a raw contact with no account set. If the insert returns
        // null, parseId throws, and the catch in AddContactUsingQuery handles it.
        Uri rawContactUri =
                getContentResolver().insert(
                        ContactsContract.RawContacts.CONTENT_URI,
                        values);
        // Return the raw contact id part of the id Uri
        return ContentUris.parseId(rawContactUri);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Codes 111 and 112 only turn result codes into toasts. Code 1112 is the return from the
        // settings screen opened by launchSettingPermissionScreen.
        if (requestCode == 111) {
            if (resultCode == Activity.RESULT_OK) {
                Toast.makeText(this, getString(R.string.msg_contact), Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(this, getString(R.string.msg_cancelled_added_contact), Toast.LENGTH_SHORT).show();
            }
            if (resultCode == Activity.RESULT_CANCELED) {
                Toast.makeText(this, getString(R.string.msg_cancelled_added_contact), Toast.LENGTH_SHORT).show();
            }
        } else if (requestCode == 112) {
            if (resultCode == Activity.RESULT_OK) {
                Toast.makeText(this, getString(R.string.msg_added_appointment_calendar), Toast.LENGTH_SHORT).show();
            }

            if (resultCode == Activity.RESULT_CANCELED) {
                Toast.makeText(this, getString(R.string.msg_cancelled_added_appointment_calendar), Toast.LENGTH_SHORT).show();
            }
        } else if (requestCode == 1112) {
            // Back from settings, the camera and microphone are checked again. If they are
            // granted, the join flow is retried; if not, the same never-allow dialog opens again.
            if (arePermissionsEnabled()) {
                onClickJoin(gotoVideoBt);
            } else {
                showDialogToAskExternalStatePermissionForNeverAllow(getString(R.string.permissions_needed));
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.cancelAppointment:
                // A local platform dialog builder that shadows the builder field.
                android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
                builder.setMessage(getString(R.string.label_cancel_appointment));
                builder.setTitle("");
                builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        // Connectivity is checked when Yes is tapped, not when the dialog opens.
                        if (AppUtil.isOnline(AppointmentConfirmedActivity.this)) {
                            Log.d(TAG, "ONCREATE IS CALLED");
                            Log.d(TAG, "progress:::VISIBLE");
                            mRequestQueue.add(CancelAppointment());
                        } else {
                            AppUtil.showToast(getApplicationContext(), getString(R.string.network_error));
                        }

                    }
                });
                builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
                android.app.AlertDialog alertDialog = builder.create();
                alertDialog.show();
                break;
            case R.id.uploadReport:
                startActivity(new Intent(this, MyReportsActivity.class));
                break;
        }
    }

    /**
     * Builds the request that cancels the current appointment.
     *
     * @return cancelappointment
     */
    private StringRequest CancelAppointment() {
        // The progress dialog is shown while the request is being built, and each listener closes
        // it.
        showProgressBar();
        // Sends status "4", which UpdateUI titles as cancelled, along with the loaded
        // appointment's id.
        String url = "https://www.clinicapp.example/" + TeleConstants.CancelAppointment(appointmentRecord.getAppointmentId(), "4");
        StringRequest jsObjRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                String message;

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // Expects a JSON object with a response field. Only the trimmed text "Success"
                    // counts as success; any other text is shown in a snackbar. A missing field
                    // shows the server error, and unparsable JSON is only printed to the log.
                    if (!jsonObject.isNull("response")) {
                        message = jsonObject.getString("response").trim();
                        if (message.trim().equals("Success")) {
                            AppUtil.showToastLong(AppointmentConfirmedActivity.this, getString(R.string.msg_appointment_cancel_success));
                            // A caller that passed activityFRrom gets MyAppointmentsActivity
                            // started on top, and this screen is not finished here. Any other
                            // caller receives result -1 (RESULT_OK) and this screen finishes.
                            if (getIntent().hasExtra("activityFRrom")) {
                                Intent intent = new Intent(AppointmentConfirmedActivity.this, MyAppointmentsActivity.class);
                                startActivity(intent);
                            } else {
                                Intent intent = new Intent();
                                setResult(-1, intent);
                                finish();
                            }
                        } else {
                            Utils.SnackBarMsg(appointmentLay, message, AppointmentConfirmedActivity.this);
                        }
                    } else {
                        Utils.SnackBarMsg(appointmentLay, getString(R.string.server_error), AppointmentConfirmedActivity.this);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Runs after every branch, including the JSONException catch, so the dialog never
                // stays up after a reply.
                closeProgressBar();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A 503 opens the non-cancelable server-busy dialog with its done button. Other
                // HTTP status codes show nothing. An error with no response at all, such as a
                // timeout, goes to AppUtil.showErrorDialog.
                closeProgressBar();
                NetworkResponse networkResponse = error.networkResponse;
                if (networkResponse != null) {
                    if (networkResponse.statusCode == 503) {
                        final AlertDialog.Builder builder = new AlertDialog.Builder(AppointmentConfirmedActivity.this);
                        builder.setCancelable(false);
                        View view = getLayoutInflater().
                                inflate(R.layout.fragment_server_busy_dialog, null);
                        builder.setView(view);
                        TextView doneButton = (TextView) view.findViewById(R.id.bt_done);
                        final AlertDialog mAlertDialog = builder.create();
                        doneButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                mAlertDialog.dismiss();
                            }
                        });
                        mAlertDialog.show();
                        // server is busy
                    }
                } else {
                    AppUtil.showErrorDialog(getApplicationContext(), error);
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Adds the app's headers to Volley's default headers on every attempt, including
                // the retry.
                return AppUtil.addHeadersForApp(getApplicationContext(), super.getHeaders());
            }
        };
        // The timeout is 15,000 ms with one retry and a backoff multiplier of 1.0. The retry
        // timeout grows by timeout times multiplier, so the first attempt waits 15 s and the retry
        // waits 30 s.
        jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(15000, 1, 1.0F));
        return jsObjRequest;
    }

    /**
     * add Event to Calendar
     *
     * @param title
     * @param desc
     * @param location
     * @param status
     * @param startMillis
     * @param reminder
     */
    public long addAppointmentsToCalender(String title, String desc, String location, int status, long startMillis, boolean reminder) {
        // Stays -1 when there is no writable calendar or when anything throws before the event id
        // is parsed. If only the reminder insert throws, eventID already holds the new id, so the
        // caller still reports success.
        long eventID = -1;
        try {
            // Construct event details
            long endMillis = startMillis + 30 * DateUtils.MINUTE_IN_MILLIS;
            // -1 from AppUtil means there is no calendar to write to, so the method returns before
            // building the event.
            long calendarId = AppUtil.getWritableCalendarId(this);
            if (calendarId == -1) {
                return eventID;
            }
            ContentValues event = new ContentValues();
            event.put(CalendarContract.Events.CALENDAR_ID, calendarId);
            event.put(CalendarContract.Events.TITLE, title);
            event.put(CalendarContract.Events.DESCRIPTION, desc);
            event.put(CalendarContract.Events.DTSTART, startMillis);
            event.put(CalendarContract.Events.DTEND, endMillis);
            event.put(CalendarContract.Events.STATUS, status);
            // The calendar provider requires a time zone on event inserts. The device default is
            // used, while the start and end stay absolute milliseconds.
            event.put(CalendarContract.Events.EVENT_TIMEZONE, TimeZone.getDefault().getID());
            event.put(CalendarContract.Events.HAS_ALARM, true);
            Uri eventsUri = getApplicationContext().getContentResolver().insert(CalendarContract.Events.CONTENT_URI, event);
            // The new event id is the last path segment of the returned URI. A null URI throws,
            // and the catch turns it into the -1 result.
            eventID = Long.parseLong(eventsUri.getLastPathSegment());
            if (reminder) {
                //to reminder to users 15 mins before
                ContentValues reminders = new ContentValues();
                reminders.put(CalendarContract.Reminders.EVENT_ID, eventID);
                reminders.put(CalendarContract.Reminders.MINUTES, 15);
                reminders.put(CalendarContract.Reminders.METHOD, CalendarContract.Reminders.METHOD_ALERT);
                // The reminder is tied to the event by EVENT_ID and fires 15 minutes before
                // DTSTART as an alert. The string URI matches the Reminders content URI.
                getApplicationContext().getContentResolver().insert(Uri.parse("content://com.android.calendar/reminders"), reminders);
            }
        } catch (Exception e) {
            Log.e(TAG, "Error in adding event on calendar" + e.getMessage());
        }
        return eventID;
    }

    /**
     * Returns the current state of the permissions needed.
     */
    private boolean checkPermissions() {
        //AddToCalendar Permissions
        int permissionCalendarWriteState = ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_CALENDAR);
        int readCalendarState = ContextCompat.checkSelfPermission(this,
                Manifest.permission.READ_CALENDAR);
        // Both grants are needed: the duplicate check reads the calendar and the insert writes it.
        return permissionCalendarWriteState == PackageManager.PERMISSION_GRANTED &&
                readCalendarState == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Returns the current state of the Contact permissions needed.
     */
    private boolean checkContactPermissions() {
        int permissionContactWriteState = ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_CONTACTS);
        int permissionContactReadState = ContextCompat.checkSelfPermission(this,
                Manifest.permission.READ_CONTACTS);
        // Both grants are needed: the phone lookup reads contacts and the insert writes them.
        return permissionContactWriteState == PackageManager.PERMISSION_GRANTED &&
                permissionContactReadState == PackageManager.PERMISSION_GRANTED;

    }

    /**
     * Provides a simple contextual UI for a initiating a permission request.
     */
    private void requestContactPermissions() {
        boolean writeContactRational = ActivityCompat.shouldShowRequestPermissionRationale(this,
                Manifest.permission.WRITE_CONTACTS);
        boolean readContactRational = ActivityCompat.shouldShowRequestPermissionRationale(this,
                Manifest.permission.READ_CONTACTS);
        // The explanation dialog is shown only when both permissions want a rationale. In every
        // other case the system prompt opens directly, and it may answer at once without showing
        // anything.
        if (writeContactRational && readContactRational) {

            // Provide an additional rationale to the user. This would happen if the user denied the
            // request previously, but didn't check the "Don't ask again" checkbox.
            Log.i(TAG, "Displaying permission rationale to provide additional context.");
            showContactRequiredMsg();
        } else {
            // Request permission. It's possible this can be auto answered if device policy
            // sets the permission in a given state or the user denied the request previously
            // and checked the "Don't ask again" checkbox.
            Log.i(TAG, "Requesting permission");
            startContactPermissionRequest();
        }

    }

    /**
     * Provides a simple contextual UI for a initiating a permission request.
     * Calendar List Permission
     */
    private void requestPermissions() {
        boolean WriteCalendarWriteRational = ActivityCompat.shouldShowRequestPermissionRationale(this,
                Manifest.permission.WRITE_CALENDAR);
        boolean ReadCalendarRational = ActivityCompat.shouldShowRequestPermissionRationale(this,
                Manifest.permission.READ_CALENDAR);
        // Same rule as the contact request: the rationale is shown only when both calendar
        // permissions want one.
        if (WriteCalendarWriteRational && ReadCalendarRational) {
            // Provide an additional rationale to the user. This would happen if the user denied the
            // request previously, but didn't check the "Don't ask again" checkbox.
            Log.i(TAG, "Displaying permission rationale to provide additional context.");
            showRationaleMsg();
        } else {
            // Request permission. It's possible this can be auto answered if device policy
            // sets the permission in a given state or the user denied the request previously
            // and checked the "Don't ask again" checkbox.
            Log.i(TAG, "Requesting permission");
            startCalendarPermissionRequest();
        }
    }


    /**
     * The dialog is non-cancelable, so one of its two buttons must be picked. Grant starts request
     * 111, and Deny finishes the whole activity, not just the dialog.
     */
    private void showContactRequiredMsg() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.label_contact_permission));
        builder.setMessage(getString(R.string.why_contact_permission));
        builder.setCancelable(false);
        builder.setPositiveButton(getString(R.string.grant), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
                startContactPermissionRequest();
            }
        });
        builder.setNegativeButton(getString(R.string.deny),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        finish();
                    }
                });
        alertDialog = builder.create();
        alertDialog.show();

    }

    /**
     * The calendar version of the rationale dialog. Grant starts request 112, and Deny finishes
     * the activity.
     */
    private void showRationaleMsg() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.label_calendar_permission));
        builder.setMessage(getString(R.string.why_calendar_permission));
        builder.setCancelable(false);
        builder.setPositiveButton(getString(R.string.grant), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
                startCalendarPermissionRequest();
            }
        });
        builder.setNegativeButton(getString(R.string.deny),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        finish();
                    }
                });
        alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Request the permissions at run time.
     */
    private void startContactPermissionRequest() {
        // Request code 111 sends the answer to the contacts branch of onRequestPermissionsResult.
        // Only the first result, WRITE_CONTACTS, is inspected there.
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_CONTACTS, Manifest.permission.READ_CONTACTS}, 111);
    }

    private void startCalendarPermissionRequest() {
        // Request code 112 sends the answer to the calendar branch of onRequestPermissionsResult.
        // Only the first result, WRITE_CALENDAR, is inspected there.
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_CALENDAR, Manifest.permission.READ_CALENDAR}, 112);
    }

    /**
     * Shown when the calendar permission is denied. Grant opens this app's details page in system
     * settings without waiting for a result, so the user must tap the calendar button again
     * afterwards. Deny finishes the activity.
     */
    private void showDialogToSwitchOnPermissionsFromSettings() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getString(R.string.loc_phone_permissions));
        builder.setPositiveButton(getString(R.string.grant), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                AppUtil.showToast(AppointmentConfirmedActivity.this, getString(R.string.toast_switch_on_permissions));
                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                Uri uri = Uri.fromParts("package", AppointmentConfirmedActivity.this.getApplicationContext().getPackageName(), null);
                intent.setData(uri);
                startActivity(intent);
            }
        });
        builder.setNegativeButton(getString(R.string.deny),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        finish();
                    }
                });
        alertDialog = builder.create();
        alertDialog.show();
    }


    /*
      * Set Doctors Profile image using profilePictureId form doctors schedule
     */
    public void SetDoctorProfileImage() {
        // The doctor's picture is cropped to a circle. default_profile is shown while it loads,
        // and Picasso sets the image on doctorImage once it arrives.
        String url = "https://www.clinicapp.example/" + TeleConstants.getImageUrl(appointmentRecord.getAppointmentWithProfilePictureId());
        Log.d(TAG, "Url=" + url);
        Picasso.with(this)
                .load(url)
                .transform(new CircleTransform())
                .placeholder(R.drawable.default_profile)
                .into(doctorImage);
    }


    /**
     * Builds the request that loads the appointment shown on this screen.
     *
     * @return AppointmentList
     */
    private StringRequest appointmentList() {
        // A POST with form parameters. The progress dialog opens here, and each listener closes
        // it.
        showProgressBar();
        StringRequest jsObjRequest = new StringRequest(Request.Method.POST, "https://www.clinicapp.example/patientWebservices/getPatientAppointmentsList", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (response != null) {
                    try {
                        // Malformed JSON raises JsonSyntaxException and shows the server error. A
                        // null parse result or a missing list falls into a NullPointerException
                        // catch or the size check, and nothing is shown.
                        ResponseVO responseVO = new Gson().fromJson(response, ResponseVO.class);
                        try {
                            ArrayList<AppointmentQueueVO> appointmentQueueVOs = responseVO.getAppointments();
                            if (appointmentQueueVOs != null && appointmentQueueVOs.size() > 0) {
                                // Only the first appointment is used, even if the server returns
                                // several for this query.
                                appointmentRecord = appointmentQueueVOs.get(0);
                                if (appointmentRecord != null) {
                                    //requestType
                                    if (getIntent().hasExtra("requestType")) {
                                        if (getIntent().getStringExtra("requestType").equals("4")) {
                                            appointmentConfirmLay.setVisibility(View.VISIBLE);
                                            displayShowcaseViewOneTwo(R.id.addToCalendar, 1, getString(R.string.text_add_to_calendar), getString(R.string.text_remind_15_min));
                                        } else {
                                            appointmentConfirmLay.setVisibility(View.GONE);
                                        }
                                    } else {
                                        appointmentConfirmLay.setVisibility(View.GONE);
                                    }
                                    // Both run only after appointmentRecord is set, because they
                                    // read it directly.
                                    SetDoctorProfileImage();
                                    UpdateUI();
                                }
                            }
                        } catch (NullPointerException e) {
                            e.printStackTrace();
                        }
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    } catch (JsonSyntaxException e) {
                        e.printStackTrace();
                        AppUtil.showToast(getApplicationContext(), getString(R.string.server_error));
                    }
                } else {
                    AppUtil.showToast(getApplicationContext(), getString(R.string.network_error));
                }
                // Runs on every path of the success listener, including the caught exceptions.
                closeProgressBar();
            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                closeProgressBar();
                NetworkResponse networkResponse = error.networkResponse;
                if (networkResponse != null) {
                    if (networkResponse.statusCode == 503) {
                        final AlertDialog.Builder builder = new AlertDialog.Builder(AppointmentConfirmedActivity.this);
                        builder.setCancelable(false);
                        View view = getLayoutInflater().
                                inflate(R.layout.fragment_server_busy_dialog, null);
                        builder.setView(view);
                        TextView doneButton = (TextView) view.findViewById(R.id.bt_done);
                        final AlertDialog mAlertDialog = builder.create();
                        doneButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                mAlertDialog.dismiss();
                            }
                        });
                        mAlertDialog.show();
                        // server is busy
                    }
                } else {
                    AppUtil.showErrorDialog(getApplicationContext(), error);
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                long currentSelectedPatientId = 0;
                try {
                    currentSelectedPatientId = AppUtil.getCurrentSelectedPatientId(getApplicationContext());
                } catch (Exception e) {
                    // falls back to patient id 0
                }

                // The form keys are patientId and appointmentId. A missing record-id extra sends
                // 0.
                Map<String, String> params = new HashMap<String, String>();
                params.put("patientId", String.valueOf(currentSelectedPatientId));
                params.put("appointmentId", String.valueOf(appointmentRecordId));
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return AppUtil.addHeadersForApp(getApplicationContext(), super.getHeaders());
            }
        };
        // The same policy as the cancel request: a 15 s timeout, then one retry with a 30 s
        // timeout.
        jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(15000, 1, 1.0F));
        return jsObjRequest;
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Request code 112 is the calendar request, 111 the contacts request and 102 the camera
        // and microphone request from requestMultiplePermissions.
        switch (requestCode) {
            case 112:
                // Only grantResults[0], WRITE_CALENDAR as the first entry of the request, decides
                // between retrying AddToCalendar and opening the settings dialog.
                if (grantResults.length <= 0) {
                    // If user interaction was interrupted, the permission request is cancelled and you
                    // receive empty arrays.
                } else if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    AddToCalendar();
                } else {
                    // Permission denied.
                    // Please turn on permissions at [Setting] > [Permissions]"
                    showDialogToSwitchOnPermissionsFromSettings();
                }
                break;
            case 111:
                // Only the first result, WRITE_CONTACTS, is tested. A denial shows a short toast
                // and opens this app's settings page straight away.
                if (permissions.length > 0) {
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        AddContactUsingQuery();
                    } else {
                        AppUtil.showToastShort(this, getString(R.string.grant_contacts_permission));
                        Intent intent = new Intent();
                        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        Uri uri = Uri.fromParts("package", getPackageName(), null);
                        intent.setData(uri);
                        startActivity(intent);
                    }
                }
                break;
            case 102:
                // Each denied permission is checked on API 23 and up. When no rationale is wanted,
                // which is the never-ask-again state, the settings dialog opens and the loop
                // stops. Otherwise the missing permissions are requested again.
                for (int i = 0; i < grantResults.length; i++) {
                    if (grantResults[i] != PackageManager.PERMISSION_GRANTED && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        boolean showRationale = shouldShowRequestPermissionRationale(permissions[i]);
                        if (!showRationale) {
                            showDialogToAskExternalStatePermissionForNeverAllow(getString(R.string.permissions_needed));
                            break;
                        } else {
                            requestMultiplePermissions();
                        }
                    }
                }
                break;
        }
    }


    /**
     * The name is stored only as the given name of a structured-name row linked to the raw
     * contact.
     */
    private void insertContactDisplayName(Uri addContactsUri, long rawContactId, String contactName) {
        ContentValues values = new ContentValues();
        values.put(ContactsContract.Data.RAW_CONTACT_ID, rawContactId);
        values.put(ContactsContract.Data.MIMETYPE,
                ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE);
        // Put the name in the ContentValues object
        values.put(ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME,
                contactName);
        // Insert the raw contact name data in the
        // ContactsContract.Data table
        getContentResolver().insert(addContactsUri, values);
    }

    /**
     * The type string is matched without regard to case, so "Mobile" gives TYPE_MOBILE. An unknown
     * string keeps the TYPE_HOME default.
     */
    private void insertContactPhoneNumber(Uri addContactsUri, long rawContactId, String contactNumber, String phoneNumberType) {
        ContentValues values = new ContentValues();
        // Specify the Raw Contact ID for the phone number data you are inserting
        values.put(ContactsContract.Data.RAW_CONTACT_ID, rawContactId);
        //specify the data type as Phone
        values.put(ContactsContract.Data.MIMETYPE,
                ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
        //Insert the phone number passed from the UI
        values.put(ContactsContract.CommonDataKinds.Phone.NUMBER, contactNumber);
        //specify the type of phone number as passed from the UI
        // possible values = Phone.TYPE_MOBILE, Phone.TYPE_HOME etc.
        int phoneType = ContactsContract.CommonDataKinds.Phone.TYPE_HOME;
        if ("home".equalsIgnoreCase(phoneNumberType)) {
            phoneType = ContactsContract.CommonDataKinds.Phone.TYPE_HOME;
        } else if ("mobile".equalsIgnoreCase(phoneNumberType)) {
            phoneType = ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE;
        } else if ("work".equalsIgnoreCase(phoneNumberType)) {
            phoneType = ContactsContract.CommonDataKinds.Phone.TYPE_WORK;
        }
        values.put(ContactsContract.CommonDataKinds.Phone.TYPE, phoneType);
        getContentResolver().insert(addContactsUri, values);
    }

    /**
     * super.onBackPressed runs first and by default finishes the activity. gotoTeleHome then
     * either only plays the animation or also starts MyAppointmentsActivity.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        gotoTeleHome();
    }

    /**
     * Opens the video call when the appointment is due.
     *
     * @param view user clicked on video bt
     */
    public void onClickJoin(View view) {
        // Joining is possible only for meeting type 1 with status 0, and only from 30 minutes
        // before the slot to 30 minutes after it, at minute precision. For a 10:30 slot that is
        // about 10:00 to 11:00. Earlier taps get the come-back message and later taps the expired
        // message.
        if (appointmentRecord.getMeetingType() == 1 && appointmentRecord.getStatus() == 0) {
            if (!checkCurrentTime(appointmentRecord.getSlotTime(), appointmentRecord.getTimeOfAppointment()) && appointmentRecord.getStatus() == 0) {
                if (!checkCurrentTimeAfter(appointmentRecord.getSlotTime(), appointmentRecord.getTimeOfAppointment())) {
                    final AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setCancelable(false);
                    builder.setTitle("Alert");
                    builder.setMessage("Are you sure want to proceed to video call");
                    builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                            // The meeting name is checked again here. If it is empty, tapping Yes
                            // just closes the dialog.
                            if (appointmentRecord.getMeetingType() == 1 && !TextUtils.isEmpty(appointmentRecord.getMeetingUniqueName())) {
                                Intent intent = new Intent(AppointmentConfirmedActivity.this, VideoActivity.class);
                                // VideoActivity receives the appointment id under the
                                // appointMeetId key.
                                intent.putExtra("appointMeetId", appointmentRecord.getAppointmentId());
                                startActivity(intent);
                            }
                        }
                    });
                    builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });
                    AlertDialog alertDialog = builder.create();
                    alertDialog.show();
                } else {
                    AppUtil.alertDialogWithMsg(this, "Alert", "Seems like your Appointment time slot expired!");
                }
            } else {
                AppUtil.alertDialogWithMsg(this, "Alert", "Please comeback at your time");
            }
        } else {
            // Any other meeting type or status shows the message AppUtil returns for that status
            // code.
            AppUtil.alertDialogWithMsg(this, "Alert", AppUtil.appointmentStatusMsg(appointmentRecord.getStatus()));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        this.finish();
    }


    /**
     * Below API 23 permissions are granted at install time, so the method returns true without
     * checking.
     */
    private boolean arePermissionsEnabled() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            for (String permission : permissions) {
                if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED)
                    return false;
            }
        }
        return true;
    }

    /**
     * Requests only the permissions still missing, under code 102. Below API 23 it does nothing.
     */
    private void requestMultiplePermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // permission is not granted
            List<String> permissionList = new ArrayList<>();
            for (String permission : permissions) {
                if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                    permissionList.add(permission);
                }
            }
            requestPermissions(permissionList.toArray(new String[permissionList.size()]), 102);
        }
    }

    /**
     * Non-cancelable, and kept in the builder field. Grant opens settings for a result under code
     * 1112, so onActivityResult checks the permissions again; Deny finishes the activity.
     */
    private void showDialogToAskExternalStatePermissionForNeverAllow(String msg) {
        builder = new AlertDialog.Builder(this);
        builder.setMessage(msg);
        builder.setCancelable(false);
        builder.setPositiveButton(getString(R.string.grant), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                launchSettingPermissionScreen();
            }
        });
        builder.setNegativeButton(getString(R.string.deny), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                finish();
            }
        });
        builder.create().show();
    }

    private void launchSettingPermissionScreen() {
        Intent intent = new Intent();
        intent.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", getPackageName(), null);
        intent.setData(uri);
        // Starting settings for a result is what brings control back to the 1112 branch of
        // onActivityResult.
        startActivityForResult(intent, 1112);
    }
}
