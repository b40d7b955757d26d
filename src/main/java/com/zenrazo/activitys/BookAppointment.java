/*
 * Lets a patient choose a day, a consultation language and a time slot, hold that slot on the
 * server, and move on to the payment screen. onCreate reads the speciality, the patient id and the
 * optional doctor, date, symptoms and remark from the Intent, sets up three lists, then requests
 * the day's slots and the patient's existing appointments. The slots response is grouped by
 * language into timeSlotsMap, and setAppointments splits the chosen language's slots into a
 * four-item grid and an overflow grid that the more button opens. A tap on a slot sets
 * selectedSlot, and Proceed either redirects to MyAppointmentsActivity when an open appointment
 * exists or POSTs a block request whose success opens TelePaymentPreReceipt. The date button's
 * text carries the chosen day: the literal "Today" maps to the current date, and any other text is
 * sent as it stands in dd/MM/yyyy form.
 */
package com.zenrazo.activitys;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.com.g1health.utils.BaseLogAnalyticsEvents;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.torbedex.VO.AppointmentQueueVO;
import com.torbedex.VO.DashboardVO;
import com.torbedex.VO.ResponseVO;
import com.torbedex.activity.R;
import com.torbedex.utils.AppUtil;
import com.torbedex.utils.AppVolley;
import com.torbedex.utils.CommonUtils;
import com.torbedex.utils.Constant;
import com.torbedex.utils.Log;
import com.zenrazo.Utils.GridItemDecor;
import com.zenrazo.Utils.SpaceDecor;
import com.zenrazo.Utils.TeleConstants;
import com.zenrazo.Utils.Utils;
import com.zenrazo.adapters.LanguageAdapter;
import com.zenrazo.adapters.TimeSlotsAdapter;
import com.zenrazo.vo.BlockSlotResponceVo;
import com.zenrazo.vo.SlotsVO;
import com.zenrazo.vo.TimeSlotsModel;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Receives slot taps from both TimeSlotsAdapter grids through onItemClick and language taps from
 * LanguageAdapter through onLanguageClick; each tap rebuilds or resets the selection state kept in
 * the fields below.
 */
public class BookAppointment  extends AppCompatActivity implements TimeSlotsAdapter.SlotClickListener, LanguageAdapter.LangClickListener {

    private Toolbar toolbar;
    private TextView consultType,notFoundTimeSlots,langConsultTv;
    private Button appointmentDate,moreSlots,proceedBt;
    private RecyclerView timeSlotsRecyclerView;
    private LinearLayout bookAppointmentLay;
    /**
     * Holds the day on the date button: now at creation, the "date" extra when one is passed, then
     * each picked day with its time of day kept. It seeds the date picker and becomes the "date"
     * extra sent to the payment screen.
     */
    private Calendar calendar;
    private RecyclerView presentRecylerView,languageRecyler;
    private TimeSlotsAdapter presentAdapter,slotsAdapter;
    private LanguageAdapter languageAdapter;
    /**
     * Up to four slots of the selected language that pass the time check, shown in the main grid;
     * setAppointments refills it and then notifies presentAdapter.
     */
    private ArrayList<SlotsVO> presentList = new ArrayList<>();
    /**
     * Every passing slot after the first four, shown in timeSlotsRecyclerView only while the more
     * button has it open.
     */
    private ArrayList<SlotsVO> slotList = new ArrayList<>();
    private String TAG=BookAppointment.class.getSimpleName();
    RequestQueue mRequestQueue;
    private DashboardVO dashboardVO;
    /**
     * Last tapped slot. It is null until a tap, and it is set back to null whenever the lists are
     * rebuilt or the server refuses the slot, so Proceed checks it before building parameters.
     */
    private SlotsVO selectedSlot;
    private String remarks,symptoms;
    private ProgressDialog mDialog;
    /**
     * Shared by the slots request and the appointments request: whichever runs first creates it
     * and later calls reshow it, so the first response to arrive dismisses it even if the other
     * request is still pending.
     */
    ProgressDialog progressDialog1=null;
    /**
     * Language names in the order the language strip shows them, rebuilt from each slots response
     * and then reordered.
     */
    private ArrayList<String> languageList = new ArrayList<>();
    /**
     * Maps the trimmed language name to that language's slots sorted by slot time; it is cleared
     * and refilled on each slots response.
     */
    private HashMap<String,List<SlotsVO>> timeSlotsMap = new HashMap<>();
    /**
     * -1 marks a missing patientId extra; onCreate stops early in that case.
     */
    private long patientId=-1;
    /**
     * Starts as English; a slots response whose map lacks the current value switches it to the
     * first listed language. The block request sends it as languageId.
     */
    private String selectedLang="English";
    /**
     * The patient's appointments from appointmentList, checked by Proceed for an open booking; it
     * stays empty until that response arrives.
     */
    private ArrayList<AppointmentQueueVO> appointmentsList=new ArrayList<>();
    /**
     * 0 when the Intent carries no doctorProfileId; the value goes into both the slot query URL
     * and the block request.
     */
    private long doctorProfileId = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.book_appointment);
        // Logs a page-view analytics event for this screen as soon as the layout is set.
        BaseLogAnalyticsEvents.createPageEvent(BookAppointment.this);


        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        mRequestQueue = AppVolley.getRequestQueue();
        // Defaults the chosen day to now; a "date" extra read below may replace it.
        calendar = Calendar.getInstance();
        if(getSupportActionBar() != null){

            // The title names the member when Constant.MEMBER_NAME is set, and otherwise falls
            // back to the tele-consult tab label.
            if(Constant.MEMBER_NAME != null)
            {
                String title = "Consult For "+Constant.MEMBER_NAME;
                getSupportActionBar().setTitle(title);
            }
            else {
                getSupportActionBar().setTitle(getString(R.string.tab_tele_consult));
            }

            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        appointmentDate = (Button)findViewById(R.id.appointmentDate);
        moreSlots = (Button)findViewById(R.id.moreSlots);
        proceedBt = (Button)findViewById(R.id.proceedBt);
        timeSlotsRecyclerView = (RecyclerView)findViewById(R.id.timeSlotsRecyclerView);
        presentRecylerView = (RecyclerView)findViewById(R.id.presentRecylerView);
        languageRecyler = (RecyclerView)findViewById(R.id.languageRecyler);
        notFoundTimeSlots = (TextView)findViewById(R.id.notFoundTimeSlots);
        bookAppointmentLay = (LinearLayout)findViewById(R.id.bookAppointmentLay);
        langConsultTv = (TextView)findViewById(R.id.langConsultTv);
        consultType = (TextView)findViewById(R.id.consultType);



        // The toolbar's up arrow goes through onBackPressed so the backward transition in that
        // override also runs here.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        if(getIntent()!=null) {
            try {
                dashboardVO = (DashboardVO) getIntent().getSerializableExtra("SPECIALITY");

                // Without a SPECIALITY or a patientId, onCreate returns at this point, before any
                // click listener is set or any request is sent, so the screen only shows the
                // snackbar.
                if(dashboardVO==null)
                {
                    Utils.SnackBarMsg(bookAppointmentLay,getString(R.string.server_error),BookAppointment.this);
                    return;
                }
                consultType.setText(dashboardVO.getName());
                patientId = getIntent().getLongExtra("patientId",-1);
                if(patientId==-1)
                {
                    Utils.SnackBarMsg(bookAppointmentLay,getString(R.string.server_error),BookAppointment.this);
                    return;
                }
                symptoms = getIntent().getStringExtra("symptoms");
                remarks = getIntent().getStringExtra("remark");

                // hasExtra is checked so that an absent doctor id is recorded explicitly as 0.
                if(getIntent().hasExtra("doctorProfileId")) {
                    doctorProfileId = getIntent().getLongExtra("doctorProfileId",0);
                } else {
                    doctorProfileId = 0;
                }

                // An optional date moves calendar to that instant and labels the button "today" or
                // dd/MM/yyyy. Without it, calendar stays at now and the button keeps the text the
                // layout gave it.
                if(getIntent().hasExtra("date")) {
                    try {
                        long date = getIntent().getLongExtra("date",0);
                        calendar.setTimeInMillis(date);
                        if(DateUtils.isToday(date)) {
                            appointmentDate.setText(getString(R.string.today));
                        }else {
                            String currentDate = AppUtil.getDate(date,"dd/MM/yyyy");
                            appointmentDate.setText(currentDate);
                        }

                    } catch(NullPointerException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }catch (NullPointerException e)
            {
                e.printStackTrace();
            }

        }


        proceedBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // A slot time of 0 counts as no selection, the same as a null slot.
                    if(selectedSlot==null || selectedSlot.getSlotTime()==0 )
                    {
                        Utils.SnackBarMsg(bookAppointmentLay,getString(R.string.msg_please_select_slot),BookAppointment.this);
                        return;
                    }

                    Map<String,String> params=new HashMap<>();
                    params.put("patientId",String.valueOf(patientId));
                    params.put("slotTime",String.valueOf(selectedSlot.getSlotTime()));

                    // Only the literal text "Today" is swapped for getCurrentDate(); any other
                    // button text is sent as it stands and is expected in dd/MM/yyyy form.
                    params.put("appointmentDate",(appointmentDate.getText().toString().equals("Today")) ? getCurrentDate() : appointmentDate.getText().toString());
                    params.put("specialityId", String.valueOf(dashboardVO.getKey()));
                    params.put("languageId",selectedLang);
                    params.put("doctorProfileId", String.valueOf(doctorProfileId));
                    // Concatenating with an empty string turns the branch id into text, whatever
                    // its numeric type.
                    params.put("orgBranchId",""+selectedSlot.getOrgBranchId());

                    ArrayList<AppointmentQueueVO> upcomingAppointmentsList = new ArrayList<>();
                    boolean appointmentExist = false;
                    // Booking is refused when any fetched appointment has status 0 or 1, a
                    // positive slot time, and passes Utils.checkCurrentTime on its slot time and
                    // appointment time. The list is read at tap time, so until appointmentList has
                    // answered it is empty and nothing is refused.
                    if(appointmentsList.size()>0) {
                        for (int i = 0; i < appointmentsList.size(); i++) {
                            AppointmentQueueVO appointmentVO = appointmentsList.get(i);
                            int status = appointmentVO.getStatus();

                            // Status 0 or 1 counts as a still open appointment
                            if ((status == 0 || status == 1) && appointmentVO.getSlotTime() > 0) {

                                if(Utils.checkCurrentTime(appointmentVO.getSlotTime(),appointmentVO.getTimeOfAppointment())){
                                    upcomingAppointmentsList.add(appointmentVO);
                                    appointmentExist = true;
                                }
                            }
                        }
                    }

                    if(appointmentExist) {
                        Log.d(TAG,"Appointment already exist");
                        AppUtil.showToast(BookAppointment.this,getString(R.string.msg_you_are_already_appointment));
                        // CLEAR_TOP brings an existing appointments screen to the front instead of
                        // stacking a new one, and finish removes this screen so Back does not
                        // return to it.
                        Intent i = new Intent(BookAppointment.this, MyAppointmentsActivity.class);
                        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        BookAppointment.this.startActivity(i);
                        BookAppointment.this.finish();
                    } else {
                        // The slot is only held on the server here; navigation to payment waits
                        // for that request's success response.
                        if (AppUtil.isOnline(getApplicationContext())) {
                            mRequestQueue.add(blockTelehealthAppointmentSlot(params));
                        } else {
                            AppUtil.showToast(getApplicationContext(), getString(R.string.network_error));
                        }
                    }
                } catch (NullPointerException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        moreSlots.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles the overflow grid together with the button label. setAppointments hides
                // only the button when there is no overflow, and leaves the grid's visibility as
                // it was.
                if(timeSlotsRecyclerView.getVisibility()==View.GONE)
                {
                    moreSlots.setText(getString(R.string.text_less));
                    timeSlotsRecyclerView.setVisibility(View.VISIBLE);

                }
                else
                {
                    moreSlots.setText(getString(R.string.text_more));
                    timeSlotsRecyclerView.setVisibility(View.GONE);
                }

            }
        });


        appointmentDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setDatePicker();
            }
        });

        // The adapters must exist before any response arrives, because both response handlers and
        // setAppointments notify them.
        LanguageRecylerView();
        PresentRecylerView();
        SlotsRecylerView();

        getTimeSlotsAPI();

        // patientId is always set by this point when onCreate got here without returning early;
        // the else branch only logs.
        if(patientId!=-1)
        {
            getMyAppointments();
        } else {
            Log.d(TAG,"Patient id not found "+patientId);
        }
    }

    /**
     * Queues a slots request for the day on the date button when online, and otherwise shows a
     * network toast; the request itself is built by getTimeSlots.
     */
    private void getTimeSlotsAPI() {
        if(AppUtil.isOnline(getApplicationContext()))
        {
            Log.d(TAG,"ONCREATE IS CALLED");
            Log.d(TAG,"progress:::VISIBLE");
            mRequestQueue.add(getTimeSlots());
        }else
        {
            AppUtil.showToast(getApplicationContext(),getString(R.string.network_error));
        }
    }

    /**
     * Horizontal strip of language chips spaced 20 px apart; the adapter reports taps to
     * onLanguageClick, and setAppointments updates its itemPosition highlight.
     */
    private void LanguageRecylerView()
    {

        languageRecyler.setHasFixedSize(true);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);

        languageRecyler.setLayoutManager(layoutManager);
        int spacingInPixels = 20;
        languageRecyler.addItemDecoration(new SpaceDecor(spacingInPixels));
        languageAdapter = new LanguageAdapter(getApplicationContext(),languageList,BookAppointment.this);
        languageRecyler.setAdapter(languageAdapter);
    }

    /**
     * Opens a picker starting at calendar's day and limited to today through one month ahead. A
     * chosen day updates calendar and the button text, then reloads the slots for that day.
     */
    private void setDatePicker()
    {
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog datePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int mYear, int mMonth, int mDay) {

                // Only the year, month and day change, so calendar keeps its time of day, which
                // later goes out in the "date" extra.
                calendar.set(mYear,mMonth,mDay);

                String formatedMonth,formatedDay;
                // DatePicker months are 0-based, so 1 is added before padding.
                mMonth = mMonth+1;

                if(mMonth<10)
                {
                    formatedMonth = "0"+mMonth;
                }
                else
                {
                    formatedMonth = String.valueOf(mMonth);
                }

                if(mDay<10)
                {
                    formatedDay = "0"+mDay;
                }
                else
                {
                    formatedDay = String.valueOf(mDay);
                }

                // Day 5 with month index 2 becomes "05/03/" followed by the year, matching the
                // dd/MM/yyyy form that getTimeSlots and setAppointments read back from the button.
                String currentDate = formatedDay+"/"+formatedMonth+"/"+mYear;
                // When the picked day is today the label is "today", which later code compares
                // against the literal "Today".
                if(DateUtils.isToday(calendar.getTimeInMillis())) {
                    appointmentDate.setText(getString(R.string.today));
                }else {
                    appointmentDate.setText(currentDate);
                }

                // Same online check as getTimeSlotsAPI; a new request is queued for each pick.
                if(AppUtil.isOnline(getApplicationContext()))
                {
                    Log.d(TAG,"ONCREATE IS CALLED");
                    Log.d(TAG,"progress:::VISIBLE");
                    mRequestQueue.add(getTimeSlots());
                }
                else
                {
                    AppUtil.showToast(getApplicationContext(),getString(R.string.network_error));
                }
            }
        }, year, month, day);
        // Subtracting one second keeps today selectable, since the minimum would otherwise be the
        // current instant.
        datePickerDialog.getDatePicker().setMinDate(System.currentTimeMillis() - 1000);

        Calendar cal = Calendar.getInstance();
        // The upper bound is one calendar month from now, computed with a fresh Calendar so the
        // chosen day in calendar is not moved.
        cal.add(Calendar.MONTH, 1);
        datePickerDialog.getDatePicker().setMaxDate(cal.getTimeInMillis());

        datePickerDialog.show();

    }

    /**
     * Formats the current date as dd/MM/yyyy in the default locale, the form that the slots query
     * and block request expect.
     */
    private String getCurrentDate()
    {
        Calendar c = Calendar.getInstance();
        Date date=c.getTime();
        SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
        return format.format(date);
    }

    /**
     * Builds the GET request for one day's slots. It clears both slot grids and shows
     * progressDialog1 right away; on success it rebuilds languageList and timeSlotsMap, picks a
     * language, and calls setAppointments. The request is only built here; callers queue it.
     */
    private StringRequest getTimeSlots() {

        final String currentDate = (appointmentDate.getText().toString().equals("Today")) ? getCurrentDate() : appointmentDate.getText().toString();

        // The old slots are cleared before the request so that a day change never shows the
        // previous day's slots while loading.
        if(presentList.size()>0) {
            presentList.clear();
            presentAdapter.notifyDataSetChanged();
        }
        if(slotList.size()>0) {
            slotList.clear();
            slotsAdapter.notifyDataSetChanged();
        }
        if(progressDialog1==null)
        {
            progressDialog1 = CommonUtils.showProgressDialogWithCustomMsg(BookAppointment.this,getString(R.string.text_getting_appointments));
        }
        else
        {
            progressDialog1.show();
        }

        // The path comes from TeleConstants using the date string, the speciality key and
        // doctorProfileId.
        String url = "https://www.clinicportal.example/"+ TeleConstants.getTimeSlots(currentDate,dashboardVO.getKey(),doctorProfileId);

        Log.d(TAG,"getTeleHealthAvailableSlots url = "+url);
        StringRequest stringRequest = new StringRequest(Request.Method.GET,url ,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d(TAG,"getTeleHealthAvailableSlots response = "+ response);

                        if(response!=null && response.length()!=0)
                        {

                            // Gson is asked for a Collection and the result is cast to List. A
                            // body that is not valid JSON is caught below and leaves the list
                            // null.
                            Type type = new TypeToken<Collection<TimeSlotsModel>>(){}.getType();
                            List<TimeSlotsModel> timeSlotsModelList = null;
                            try {
                                timeSlotsModelList = (List<TimeSlotsModel>) AppUtil.getGson().fromJson(response,type);
                            } catch (JsonSyntaxException e) {
                                e.printStackTrace();
                            }

                            // With no languages returned, or a body that is not a list, the slot
                            // grid and language heading are hidden and the not-found text is shown.
                            if(timeSlotsModelList==null || timeSlotsModelList.size()==0)
                            {
                                presentRecylerView.setVisibility(View.GONE);
                                langConsultTv.setVisibility(View.GONE);

                                notFoundTimeSlots.setVisibility(View.VISIBLE);
                                selectedSlot = null;
                                timeSlotsMap.clear();
                                languageList.clear();
                                languageAdapter.notifyDataSetChanged();

                            }
                            else
                            {
                                langConsultTv.setVisibility(View.VISIBLE);
                                presentRecylerView.setVisibility(View.VISIBLE);
                                notFoundTimeSlots.setVisibility(View.GONE);

                                // The map and the language list are cleared together so that
                                // language names and map keys come from the same response.
                                timeSlotsMap.clear();
                                languageList.clear();


                                for(int i=0;i<timeSlotsModelList.size();i++)
                                {

                                    TimeSlotsModel timeSlotsModel = timeSlotsModelList.get(i);

                                    languageList.add(timeSlotsModel.getLanguage());

                                    List<SlotsVO> timeSlots = timeSlotsModel.getTimeSlots();
                                    // Sorts ascending by slot time, with equal times comparing as
                                    // 0, so the first four slots that pass the time check in
                                    // setAppointments are the earliest.
                                    Collections.sort(timeSlots, new Comparator<SlotsVO>() { // Sort slots by slot time
                                        @Override
                                        public int compare(SlotsVO slotsVO, SlotsVO slotsVO2) {
                                            return slotsVO.getSlotTime()<slotsVO2.getSlotTime() ? -1 : (slotsVO.getSlotTime()==slotsVO2.getSlotTime() ? 0 : 1);
                                        }
                                    });

                                    // The key is trimmed, so lookups with selectedLang match only
                                    // a name without surrounding spaces.
                                    timeSlotsMap.put(timeSlotsModel.getLanguage().trim(),timeSlots);


                                }

                                try {
                                    // Only with three or more languages, English, Hindi and Telugu
                                    // are moved to positions 0, 1 and 2 in that order. For
                                    // example, [Tamil, Hindi, English] becomes [English, Tamil,
                                    // Hindi] and then [English, Hindi, Tamil]. With at least three
                                    // entries, each remove leaves enough room for the later
                                    // insert.
                                    if (languageList.size() >= 3) {
                                        if (languageList.contains("English")) {
                                            languageList.remove("English");
                                            languageList.add(0, "English");
                                        }
                                        if (languageList.contains("Hindi")) {
                                            languageList.remove("Hindi");
                                            languageList.add(1, "Hindi");
                                        }
                                        if (languageList.contains("Telugu")) {
                                            languageList.remove("Telugu");
                                            languageList.add(2, "Telugu");
                                        }
                                    }
                                } catch (IndexOutOfBoundsException e) {
                                    e.printStackTrace();
                                }

                                if(languageList.size()>0)
                                {
                                    // The previous choice is kept across days when the new map
                                    // still has it; otherwise the first language after reordering
                                    // is used.
                                    if(!timeSlotsMap.containsKey(selectedLang)){
                                        selectedLang = languageList.get(0);
                                    }
                                    setAppointments();
                                }

                            }
                        }
                        else
                        {
                            AppUtil.showToast(getApplicationContext(), getString(R.string.server_error));
                        }

                        // The dialog is dismissed on every success path, including empty and
                        // unparseable bodies.
                        if(progressDialog1.isShowing())
                        {
                            progressDialog1.dismiss();
                        }

                        Log.d(TAG,"progress:::GONE");

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {


                if(progressDialog1.isShowing())
                {
                    progressDialog1.dismiss();
                }

                // A 503 shows a non-cancelable server-busy dialog closed only by its done button.
                // Other HTTP errors only dismiss progress, and failures without a response go to
                // AppUtil.showErrorDialog.
                NetworkResponse response = error.networkResponse;
                if(response!=null)
                {
                    if(response.statusCode==503)
                    {
                        AlertDialog.Builder builder = new AlertDialog.Builder(BookAppointment.this);
                        builder.setCancelable(false);
                        View view = getLayoutInflater().inflate(R.layout.fragment_server_busy_dialog, null);
                        builder.setView(view);

                        TextView doneButton = view.findViewById(R.id.bt_done);
                        final AlertDialog mAlertDialog = builder.create();

                        doneButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                mAlertDialog.dismiss();
                            }
                        });
                        mAlertDialog.show();
                    }
                }
                else
                {
                    AppUtil.showErrorDialog(getApplicationContext(),error);
                }

            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // App headers are added to Volley's default headers for every call to this
                // endpoint.
                return AppUtil.addHeadersForApp(getApplicationContext(),super.getHeaders());
            }
        };

        return stringRequest;
    }


    /**
     * Two-column vertical grid with 20 px spacing for the first four slots; its adapter is built
     * with false as the last argument, and the overflow grid's adapter with true.
     */
    private void PresentRecylerView()
    {
        presentRecylerView.setHasFixedSize(true);
        final GridLayoutManager layoutManager = new GridLayoutManager(this,2,GridLayoutManager.VERTICAL,false);
        presentRecylerView.setLayoutManager(layoutManager);

        int spacingInPixels = 20;
        presentRecylerView.addItemDecoration(new GridItemDecor(2,spacingInPixels,false));

        presentAdapter = new TimeSlotsAdapter(getApplicationContext(),presentList,BookAppointment.this,false);
        presentRecylerView.setAdapter(presentAdapter);
    }

    /**
     * Makes the view visible, then slides it up from one view height below into place over 500 ms.
     * getHeight is read at call time, so a view that has not been laid out yet moves from offset
     * 0.
     */
    public void slideUp(View view){
        view.setVisibility(View.VISIBLE);
        TranslateAnimation animate = new TranslateAnimation(
                0,                 // fromXDelta
                0,                 // toXDelta
                view.getHeight(),  // fromYDelta
                0);                // toYDelta
        animate.setDuration(500);
        animate.setFillAfter(true);
        view.startAnimation(animate);
    }

    // slide the view from its current position to below itself
    public void slideDown(View view){
        view.setVisibility(View.GONE);
        TranslateAnimation animate = new TranslateAnimation(
                0,                 // fromXDelta
                0,                 // toXDelta
                0,                 // fromYDelta
                view.getHeight()); // toYDelta
        animate.setDuration(500);
        animate.setFillAfter(true);
        view.startAnimation(animate);
    }

    /**
     * Same two-column grid as the main one, bound to slotList for the overflow slots.
     */
    private void SlotsRecylerView()
    {
        timeSlotsRecyclerView.setHasFixedSize(true);
        final GridLayoutManager layoutManager = new GridLayoutManager(this,2,GridLayoutManager.VERTICAL,false);
        timeSlotsRecyclerView.setLayoutManager(layoutManager);

        int spacingInPixels = 20;
        timeSlotsRecyclerView.addItemDecoration(new GridItemDecor(2,spacingInPixels,false));

        slotsAdapter = new TimeSlotsAdapter(getApplicationContext(),slotList,BookAppointment.this,true);
        timeSlotsRecyclerView.setAdapter(slotsAdapter);
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Utils.animBackWard(BookAppointment.this);
    }

    @Override
    public void onItemClick(SlotsVO slotsVO, boolean isMoreSlot) {

        selectedSlot = slotsVO;
        // Clear the selection shown in the other list
        if(isMoreSlot)
        {
            if(presentAdapter.itemPosition!=-1)
            {
                presentAdapter.itemPosition=-1;
                presentAdapter.notifyDataSetChanged();
            }

        }
        else
        {
            if(slotsAdapter.itemPosition!=-1)
            {
                slotsAdapter.itemPosition=-1;
                slotsAdapter.notifyDataSetChanged();
            }

        }

    }

    /**
     * An itemPosition of -1 means the adapter shows no highlight; this code sets it back to -1
     * whenever it clears a selection.
     */
    private boolean isPresentAdapterClicked()
    {
        return presentAdapter.itemPosition!=-1;
    }

    @Override
    public void onLanguageClick(String language) {
        selectedLang = language;
        setAppointments();
    }

    /**
     * Rebuilds both grids for selectedLang and the day on the button. It clears the selection and
     * the highlights first, then sorts each passing slot into the main grid or the overflow grid
     * and sets the visibility of the button and the not-found text.
     */
    private void setAppointments()
    {

        selectedSlot=null;
        if(presentList.size()>0)
            presentList.clear();

        if(slotList.size()>0)
            slotList.clear();

        if(presentAdapter.itemPosition!=-1)
        {
            presentAdapter.itemPosition=-1;
            presentAdapter.notifyDataSetChanged();
        }

        if(slotsAdapter.itemPosition!=-1)
        {
            slotsAdapter.itemPosition=-1;
            slotsAdapter.notifyDataSetChanged();
        }

        try {

            // A language missing from the map gives null here; the size call then throws, the
            // exception is caught below, and both lists stay cleared.
            List<SlotsVO> timeSlotsList = timeSlotsMap.get(selectedLang);
            // "Today" uses the current instant. A picked day is parsed from the button text as
            // midnight of that day, so the time check runs against different reference times for
            // today and for other days.
            Date currentDate =  (appointmentDate.getText().toString().equals("Today")) ? Calendar.getInstance().getTime() : new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault())
                    .parse(appointmentDate.getText().toString());

            for(int i=0;i<timeSlotsList.size();i++)
            {
                SlotsVO slotsVO = timeSlotsList.get(i);
                // Only slots with a positive time that pass Utils.checkCurrentTime are shown. For
                // example, with six passing slots, four go to the main grid and two to the
                // overflow grid, and the more button appears.
                if(slotsVO.getSlotTime() > 0 && Utils.checkCurrentTime(slotsVO.getSlotTime(),currentDate)) {
                    if(presentList.size()<4) {
                        presentList.add(timeSlotsList.get(i));

                    } else {
                        slotList.add(timeSlotsList.get(i));
                    }
                }
            }

            if(slotList.size()>0) {
                moreSlots.setVisibility(View.VISIBLE);
            }else {
                moreSlots.setVisibility(View.GONE);
            }

            // Slots that exist but all fail the check show the not-found text. An empty slot list
            // falls into the else branch and shows the empty grid instead.
            if(timeSlotsList.size()>0 && presentList.size()==0)
            {
                presentRecylerView.setVisibility(View.GONE);
                notFoundTimeSlots.setVisibility(View.VISIBLE);

            }else {
                presentRecylerView.setVisibility(View.VISIBLE);
                notFoundTimeSlots.setVisibility(View.GONE);

            }

            try {
                // indexOf gives -1 when the language is absent, which clears the strip's highlight
                // rather than throwing.
                languageAdapter.itemPosition = languageList.indexOf(selectedLang);
                languageAdapter.notifyDataSetChanged();

            } catch (IndexOutOfBoundsException e) {
                e.printStackTrace();
            }


            // The final notifies run only when no exception occurred earlier in the try block.
            slotsAdapter.notifyDataSetChanged();
            presentAdapter.notifyDataSetChanged();
        } catch(NullPointerException e) {
            e.printStackTrace();
        } catch(IndexOutOfBoundsException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Holds the selected slot on the server with a form POST of the given parameters. On code 0 it
     * logs analytics and opens TelePaymentPreReceipt carrying the booking details and the blocked
     * slot id; on code 9116 it shows the refusal alert. Any other code only dismisses the progress
     * dialog.
     */
    private StringRequest blockTelehealthAppointmentSlot(final Map<String,String> params){
                    // Only the first call creates mDialog; later calls reshow it.
                    ShowProgress();

                    final String URL =  "https://www.clinicportal.example/rest/AppointmentSlotBlocking/blockTelehealthAppointmentSlot";

                    Log.d(TAG, "URL \n" + URL);

                    StringRequest stringRequest = new StringRequest(Request.Method.POST, URL, new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            dismissProgressDialog();
                            // The body is parsed with a plain Gson; the response code decides what
                            // happens next.
                            BlockSlotResponceVo blockSlotResponceVo = new Gson().fromJson(response,BlockSlotResponceVo.class);
                            Log.d(TAG, "RESPONSE \n" + response);
                            if(blockSlotResponceVo.getCode() == 0) {
                                // calendar holds the picked day, else the passed "date", else today,
                                // with the time of day of that "date" or of the activity's creation.
                                Date currentTime = calendar.getTime();

                                // Records one language event for English, Hindi or Telugu and a
                                // catch-all event for any other language, then always records the
                                // slot-selected event.
                                switch(selectedLang) {
                                    case "English":
                                        BaseLogAnalyticsEvents.createCustomEvent(BookAppointment.this, "TELE_LANGUAGE_ENGLISH");
                                        break;
                                    case "Hindi":
                                        BaseLogAnalyticsEvents.createCustomEvent(BookAppointment.this, "TELE_LANGUAGE_HINDI");
                                        break;
                                    case "Telugu":
                                        BaseLogAnalyticsEvents.createCustomEvent(BookAppointment.this, "TELE_LANGUAGE_TELUGU");
                                        break;
                                    default:
                                        BaseLogAnalyticsEvents.createCustomEvent(BookAppointment.this, "TELE_LANGUAGE_OTHER");
                                        break;
                                }
                                BaseLogAnalyticsEvents.createCustomEvent(BookAppointment.this, "TELE_TIME_SLOT_SELECTED");

                                // This screen is not finished, so Back from the payment screen
                                // returns here with the same selection. The blocked slot id and
                                // the slot's branch, meeting type and times come from this
                                // response and from selectedSlot.
                                Intent intent = new Intent(BookAppointment.this,TelePaymentPreReceipt.class);
                                intent.putExtra("SPECIALITY",dashboardVO);
                                intent.putExtra("patientId",patientId);
                                intent.putExtra("slotTime",selectedSlot.getSlotTime());
                                intent.putExtra("slotTimeString",selectedSlot.getSlotTiming());
                                intent.putExtra("symptoms",symptoms);
                                intent.putExtra("remark",remarks);
                                intent.putExtra("date",currentTime.getTime());
                                intent.putExtra("language",selectedLang);
                                intent.putExtra("CountTime",420000);
                                intent.putExtra("OrgId",0L);
                                intent.putExtra("orgLocationId",selectedSlot.getOrgBranchId());
                                intent.putExtra("ConsumerType",getString(R.string.retail_consumer));
                                intent.putExtra("blockSlotId",blockSlotResponceVo.getApptBlockedId());
                                intent.putExtra("meetingType",selectedSlot.getMeetingType());
                                intent.putExtra("doctorProfileId",doctorProfileId);
                                BookAppointment.this.startActivity(intent);
                                Utils.animForward(BookAppointment.this);
                            } else if(blockSlotResponceVo.getCode() == 9116) {
                                // The server's message text is shown as it stands in the
                                // non-cancelable refusal alert.
                                showTimeOutAlert(blockSlotResponceVo.getResponse());
                            }

                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            Log.d(TAG, "******************* onErrorResponse ******************* \n");

                            dismissProgressDialog();
                            // A 503 uses the shared error-code dialog from AppUtil; other HTTP
                            // errors only dismiss progress, and failures without a response go to
                            // showErrorDialog.
                            NetworkResponse response = error.networkResponse;
                            if(response!=null)
                            {
                                if(response.statusCode==503)
                                {
                                    AppUtil.showErrorCodeDialog(BookAppointment.this);
                                }
                            }
                            else
                            {
                                AppUtil.showErrorDialog(getApplicationContext(),error);
                            }
                        }
                    }){
                        @Override
                        protected Map<String, String> getParams() {

                            // Returns the map built by Proceed, so the form body is exactly the
                            // parameters captured at tap time.
                            return params;
                        }
                        @Override
                        public Map<String, String> getHeaders() throws AuthFailureError {
                            return AppUtil.addHeadersForApp(getApplicationContext(),super.getHeaders());
                        }
                    };

                    // A 15 second timeout with one retry and a backoff multiplier of 1.0, so the
                    // retry also waits 15 seconds.
                    stringRequest.setRetryPolicy(new DefaultRetryPolicy(15000, 1, 1.0f));
                    return stringRequest;

                }

    /**
     * The alert can't be cancelled. OK removes selectedSlot from both lists, clears it, and clears
     * the highlight in whichever grid holds it.
     */
    private void showTimeOutAlert(String resp) {
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(BookAppointment.this);
        builder.setCancelable(false);
        builder.setTitle(getString(R.string.slot_not_avalible_title));
        builder.setMessage(resp);

        String positiveText = getString(R.string.text_ok);
        builder.setPositiveButton(positiveText,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        // The refused slot is removed from both lists, because it can only be in
                        // one of them and removing from the other changes nothing.
                        presentList.remove(selectedSlot);
                        slotList.remove(selectedSlot);
                        selectedSlot = null;
                        // The grid is chosen by the main grid's highlight: when it has none, the
                        // overflow grid's highlight is reset and that adapter refreshed.
                        if (isPresentAdapterClicked()) {
                            presentAdapter.itemPosition = -1;
                            presentAdapter.notifyDataSetChanged();

                        } else {
                            slotsAdapter.itemPosition = -1;
                            slotsAdapter.notifyDataSetChanged();
                        }
                    }
                });
        android.app.AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Null-safe, since mDialog exists only after the first block request; it is called from both
     * the success and the error callback.
     */
    private void dismissProgressDialog() {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }

    /**
     * mDialog is separate from progressDialog1 and serves only the block request, so slot loading
     * and slot holding do not dismiss each other's dialog.
     */
    private void ShowProgress() {
        if (mDialog == null) {
            mDialog = CommonUtils.showProgressDialogWithCustomMsg(this, getString(R.string.processing_request));
        } else {
            mDialog.show();
        }
    }

    /**
     * Queues the appointment-list request when online; otherwise only a network toast is shown and
     * appointmentsList stays empty.
     */
    private void getMyAppointments()
    {
        if(AppUtil.isOnline(BookAppointment.this))
        {
            Log.d(TAG,"ONCREATE IS CALLED");
            Log.d(TAG,"progress:::VISIBLE");
            mRequestQueue.add(appointmentList());
        }
        else
        {
            AppUtil.showToast(getApplicationContext(),getString(R.string.network_error));
        }
    }

    /**
     * Builds the POST that fills appointmentsList for the Proceed check; the request shares
     * progressDialog1 with the slots request.
     */
    private StringRequest appointmentList() {

        if(progressDialog1==null)
        {
            // This message shows only when this request creates the shared dialog. After
            // onCreate's slots request has created it, the dialog is reshown with that request's
            // message.
            progressDialog1 = CommonUtils.showProgressDialogWithCustomMsg(BookAppointment.this,"Getting Your Appointments..");
        }
        else
        {
            progressDialog1.show();
        }

        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://www.clinicportal.example/patientWebservices/getPatientAppointmentsList", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if(response!=null)
                {

                    // A body that parses to null, or that has no appointments field, throws inside
                    // the try below and leaves appointmentsList empty.
                    ResponseVO responseVO = new Gson().fromJson(response, ResponseVO.class);
                    try {

                        // The list is cleared before the new appointments are added, so a failed
                        // read leaves it empty rather than holding stale entries.
                        if(appointmentsList.size()>0) {
                            appointmentsList.clear();
                        }
                        ArrayList<AppointmentQueueVO> appointments = responseVO.getAppointments();
                        appointmentsList.addAll(appointments);

                    } catch(NullPointerException e){
                        e.printStackTrace();
                    }
                }
                else
                {
                    AppUtil.showToast(getApplicationContext(),getString(R.string.network_error));
                }

                if(progressDialog1.isShowing())
                {
                    progressDialog1.dismiss();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                if(progressDialog1.isShowing())
                {
                    progressDialog1.dismiss();
                }

                // Same error handling as the slots request: a busy dialog on 503, nothing more on
                // other HTTP errors, and showErrorDialog when there is no response at all.
                NetworkResponse response = error.networkResponse;
                if(response!=null)
                {
                    if(response.statusCode==503)
                    {
                        AlertDialog.Builder builder = new AlertDialog.Builder(BookAppointment.this);
                        builder.setCancelable(false);
                        View view = getLayoutInflater().inflate(R.layout.fragment_server_busy_dialog, null);
                        builder.setView(view);

                        TextView doneButton = view.findViewById(R.id.bt_done);
                        final AlertDialog mAlertDialog = builder.create();

                        doneButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                mAlertDialog.dismiss();
                            }
                        });
                        mAlertDialog.show();
                    }
                }
                else
                {
                    AppUtil.showErrorDialog(BookAppointment.this, error);
                }

            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("patientId", String.valueOf(patientId));
                // The request type is sent as the fixed string "4" together with the patient id.
                params.put("requestType", "4");
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return AppUtil.addHeadersForApp(getApplicationContext(),super.getHeaders());
            }
        };
        return stringRequest;
    }
}
