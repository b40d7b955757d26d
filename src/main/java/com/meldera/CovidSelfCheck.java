/*
 * Runs a symptom self-check for a chosen family member, scores the answers to HIGH, MEDIUM or LOW,
 * and posts them to a server. A disclaimer dialog starts the flow: confirming it picks the member
 * from the intent or from a member list, and each pick reloads the question set from the server,
 * or from local string resources if the server sends a non-zero code or an empty body. Answers
 * come back through the chip adapter callbacks (tagSelection, tagRemove, the submit button), which
 * update shared counters and advance the index coutn one question at a time. After the last
 * question, finalAnsLayout shows the risk result and asks for consent, and getAssessmentData
 * builds the JSON that saveAssessment posts. A snack bar retry repeats either the question load or
 * the submit, depending on reloadaflag.
 */
package com.meldera;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.beloo.widget.chipslayoutmanager.ChipsLayoutManager;
import com.beloo.widget.chipslayoutmanager.SpacingItemDecoration;
import com.beloo.widget.chipslayoutmanager.gravity.IChildGravityResolver;
import com.com.g1health.utils.BaseLogAnalyticsEvents;
import com.google.common.base.Splitter;
import com.google.common.collect.Lists;
import com.torbedex.VO.PatientUserVO;
import com.torbedex.VO.UserInfoVO;
import com.torbedex.activity.ActivityAddMember;
import com.torbedex.activity.R;
import com.torbedex.databases.DatabaseHandler;
import com.torbedex.interfaces.SnackBarActionListener;
import com.torbedex.utils.AppUtil;
import com.torbedex.utils.AppVolley;
import com.torbedex.utils.CommonUtils;
import com.torbedex.utils.Constant;
import com.torbedex.utils.LocaleHelper;
import com.torbedex.utils.Log;
import com.meldera.adapters.AnsSelectionAdapter;
import com.meldera.adapters.CustomListAdapterDialogNew;
import com.meldera.model.OptionsVO;
import com.meldera.model.QuestionsVO;
import com.zenrazo.Utils.Utils;
import com.zenrazo.activitys.DoctorsListActivity;
import com.zenrazo.activitys.SpecialityActivity;
import com.zenrazo.adapters.DoctorsAdapter;
import com.zenrazo.vo.DoctorDetailsVO;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements the snack bar retry listener, the chip selection callbacks of the answer adapter and
 * the doctor selection callback, so all three kinds of event end up in this activity's shared
 * state.
 */
public class CovidSelfCheck extends AppCompatActivity implements SnackBarActionListener,AnsSelectionAdapter.itemClickListner, DoctorsAdapter.SpecDynClickListener {

    private final static String TAG = CovidSelfCheck.class.getSimpleName();
    private LinearLayout queOpnLayout, layoutAnsQa;
    private NestedScrollView nestedScrollView;
    /**
     * Index into questionsVOArrayList of the question now on screen; it is advanced only by
     * finalAnsLayout and reset to 0 by getQuestionsCollection.
     */
    private int coutn = 0;
    private EditText edit;
    TextView switchUserName;
    private SharedPreferences defaultSharedPreferences;
    private DatabaseHandler mDatabaseHandler;
    private CardView iillLayout,iillLayoutLow;
    /**
     * Running risk counters fed by the answer handlers: high counts high-risk answers to sequences
     * 5 to 7, age counts an over-60 profile, codntions counts chosen health conditions, and
     * yenosyntoms counts "yes" answers from sequence 8 onward.
     */
    private int high = 0;
    private int age = 0;
    /**
     * status is the numeric risk sent to the server: 2 for HIGH, 1 for MEDIUM, 0 for LOW.
     */
    private int codntions = 0,yenosyntoms=0,status=0;
    private LinearLayout rootLayoutCovid;
    private long patientId = 0l;
    private TextView tvIllness, tvBookTele;
    TextView tvBookTeleCall;
    /**
     * Risk label set once all questions are answered; the tele-consult button reads it to choose
     * between the doctors list and the speciality screen.
     */
    private String illuness = "";
    private RecyclerView mRecyclerView;
    private ProgressDialog progressDialog = null;
    private ArrayList<QuestionsVO> questionsVOArrayList = null;
    private UserInfoVO userInfoVO;
    private PatientUserVO patientUserVO;
    Dialog dialog;
    boolean is_consent=false;
    private ArrayList<OptionsVO> optionsVOArrayList = null;
    /**
     * Option texts and ids chosen so far on the current multi-select question, kept in matching
     * order; addLayoutQuestions clears them for each new question.
     */
    private ArrayList<String> arrayListAns = null;
    private ArrayList<Long> arrayListAnsIds = null;
    private AnsSelectionAdapter ansSelectionAdapter;
    private String currentSelectedLang = "";
    /**
     * Chooses what the snack bar retry repeats: true reloads the questions, false resubmits the
     * assessment after the server returned a non-zero code.
     */
    private boolean reloadaflag = true;
    /**
     * Speciality key taken from the first entry of the app's speciality list when a HIGH or MEDIUM
     * result leads to the doctors list; 0 means none was set.
     */
    private long speciailtyId =0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.selfcheck_covid);
        BaseLogAnalyticsEvents.createPageEvent(this);
        mDatabaseHandler = DatabaseHandler.dbInit(this);
        ImageView imgBack;
        switchUserName = (TextView)findViewById(R.id.switch_user_name);
        edit = (EditText) findViewById(R.id.edit);
        nestedScrollView = (NestedScrollView) findViewById(R.id.nestedScrollView);
        rootLayoutCovid = (LinearLayout) findViewById(R.id.rootLayoutCovid);
        iillLayout=(CardView)findViewById(R.id.iillLayout);
        iillLayoutLow= (CardView)findViewById(R.id.iillLayoutLow);
        imgBack =(ImageView)findViewById(R.id.imgBack);
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        // The stored language name, "English" by default, is sent as the language parameter of
        // both server calls, while the UI locale is fixed by attachBaseContext.
        currentSelectedLang = defaultSharedPreferences.getString("SELECTED_TEXT_STRING", "English");
        // The disclaimer is shown before the remaining views are bound, but its button callback
        // runs only later on user action, so the fields it uses are set by then.
        showDesclimarDialog();
        queOpnLayout = (LinearLayout) findViewById(R.id.queOpnLayout);
        layoutAnsQa = (LinearLayout) findViewById(R.id.layoutAnsQa);
        tvIllness = (TextView) findViewById(R.id.tvIllness);


        tvBookTele = (TextView) findViewById(R.id.tvBookTele);
        tvBookTeleCall =(TextView)findViewById(R.id.tvBookTeleCall);
        tvBookTele.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // && binds tighter than ||, so HIGH leads to the doctors list only when a member
                // is chosen, while MEDIUM leads there in any case; every other case marks the
                // tele-health type and opens the speciality picker.
                if(patientId !=0l && illuness.equalsIgnoreCase("HIGH")||illuness.equalsIgnoreCase("MEDIUM")) {
                    speciailtyId = AppUtil.getSpecList(CovidSelfCheck.this).get(0).getKey();
                    goToNextScreen();

                }else {
                    CommonUtils.getSP(CovidSelfCheck.this).edit().putString("TELE_HEALTH_TYPE","TELE_CONSULANT").apply();
                    startActivity(new Intent(CovidSelfCheck.this, SpecialityActivity.class));
                }
            }
        });
        tvBookTeleCall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                AppUtil.callNew(CovidSelfCheck.this, "020-00000000");
                BaseLogAnalyticsEvents.createCustomEvent(CovidSelfCheck.this, "COVID_CUSTOMERCARE_CALL_CLICKED");
            }
        });

        // A patientId extra skips member selection; a failed profile lookup is only logged and
        // leaves patientUserVO and userInfoVO null, which the scoring and the submit later read.
        if (getIntent() != null && getIntent().hasExtra("patientId")) {
            patientId = getIntent().getLongExtra("patientId", 0l);

            try {
                patientUserVO = mDatabaseHandler.getProfile(patientId);
                userInfoVO = mDatabaseHandler.getUserInfo(patientId);
                Constant.MEMBER_NAME = patientUserVO.getFileName();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // Without an extra, the logged-in user's first name is used as the member name until a
            // member is picked.
            Constant.MEMBER_NAME = AppUtil.getLoggedPatientVO(getApplicationContext()).getFirstName();
        }



    }

    /**
     * Builds the fallback question set from string resources: each options string and each id
     * string is a comma-separated list matched by position, and the questions from sequence 6
     * onward share one id list.
     */
    private void setQuestionsData() {
        String[] questions;
        String[] questionOptions;
        String[] questionOptionIds;
        questionsVOArrayList = new ArrayList<>();
        questions = new String[]{
                getResources().getString(R.string.covid_question_4), getResources().getString(R.string.covid_question_5),
                getResources().getString(R.string.covid_question_6),
                getResources().getString(R.string.covid_question_7),
                getResources().getString(R.string.covid_question_8),
                getResources().getString(R.string.covid_question_9),
                getResources().getString(R.string.covid_question_10),
                getResources().getString(R.string.covid_question_11),
                getResources().getString(R.string.covid_question_12),
                getResources().getString(R.string.covid_question_13),
                getResources().getString(R.string.covid_question_14)
        };

        questionOptions = new String[]{
                getResources().getString(R.string.covid_question_4_options), getResources().getString(R.string.covid_question_5_options),
                getResources().getString(R.string.covid_question_6_options),
                getResources().getString(R.string.covid_question_7_options),
                getResources().getString(R.string.covid_question_8_options),
                getResources().getString(R.string.covid_question_9_options),
                getResources().getString(R.string.covid_question_10_options),
                getResources().getString(R.string.covid_question_11_options),
                getResources().getString(R.string.covid_question_12_options),
                getResources().getString(R.string.covid_question_13_options),
                getResources().getString(R.string.covid_question_14_options)
        };

        questionOptionIds = new String[]{
                getResources().getString(R.string.covid_question_4_options_ids), getResources().getString(R.string.covid_question_5_options_ids),
                getResources().getString(R.string.covid_question_6_to_14_options_ids),
                getResources().getString(R.string.covid_question_6_to_14_options_ids),
                getResources().getString(R.string.covid_question_6_to_14_options_ids),
                getResources().getString(R.string.covid_question_6_to_14_options_ids),
                getResources().getString(R.string.covid_question_6_to_14_options_ids),
                getResources().getString(R.string.covid_question_6_to_14_options_ids),
                getResources().getString(R.string.covid_question_6_to_14_options_ids),
                getResources().getString(R.string.covid_question_6_to_14_options_ids),
                getResources().getString(R.string.covid_question_6_to_14_options_ids)
        };

        // local questions start at sequence 4; 1 to 3 come from the profile
        for (int que = 0; que < questions.length; que++) {
            addQuestions(questions[que], questionOptions[que], questionOptionIds[que], que + 4);
        }


        // Shows the first question; coutn is 0 here because getQuestionsCollection reset it before
        // the request.
        addLayoutQuestions();

    }


    /**
     * Shows the chosen member's name, makes it tappable to switch member, and then reloads the
     * questions, so switching member restarts the whole check.
     */
    private void setSwitchName() {
        if (AppUtil.getCurrentSelectedPatientName(this, patientId) != null) {
            switchUserName.setText("" + AppUtil.getCurrentSelectedPatientName(this, patientId));
            Constant.MEMBER_NAME = switchUserName.getText().toString();
        } else {
            switchUserName.setText("");
        }
        switchUserName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                showPatientList();
            }
        });
        getQuestionsFromServer();
    }

    /**
     * Offline it shows only a toast and leaves the question area empty, with no automatic retry.
     */
    private void getQuestionsFromServer() {

        if (AppUtil.isOnline(this)) {
            AppVolley.getRequestQueue().add(getQuestionsCollection());
        } else {
            AppUtil.showToast(getApplicationContext(), getString(R.string.network_error));
        }
    }

    /**
     * Lists the members with the "Owner" role in a dialog that can only be closed by picking a
     * member; picking one sets patientId, reloads its profile and restarts the questions through
     * setSwitchName.
     */
    public void showPatientList() {
        try {
            DatabaseHandler mDatabaseHandler = DatabaseHandler.dbInit(this);

            final ArrayList<PatientUserVO> uList1 = mDatabaseHandler.getUserListByRole("Owner");

            dialog = new Dialog(this);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            LayoutInflater inflater = getLayoutInflater();
            View convertView = inflater.inflate(R.layout.dialog_main_new, null);
            ListView lv = (ListView) convertView.findViewById(R.id.custom_list);


            TextView memberAdd = (TextView) convertView.findViewById(R.id.member_add);
            memberAdd.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    BaseLogAnalyticsEvents.createCustomEvent(CovidSelfCheck.this, "ADD_MEMBER_CLICKED");
                    Intent intent_profile = new Intent(CovidSelfCheck.this, ActivityAddMember.class);
                    // Request code 101 is matched in onActivityResult, which rebuilds this dialog
                    // so the new member appears.
                    startActivityForResult(intent_profile, 101);


                }
            });


            Log.e("uList1", "" + uList1.size());
            lv.setAdapter(new CustomListAdapterDialogNew(CovidSelfCheck.this, uList1));
            lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View v, int position,
                                        long id) {
                    patientId = uList1.get(position).getPatientId();
                    Bundle params = new Bundle();
                    params.putString("patient_id",String.valueOf(patientId));
                    BaseLogAnalyticsEvents.createCustomEventWithParams("COVID_FAMILYMEMBER_SELECTED", params);
                    // setSwitchName starts the question reload before the profile is read below;
                    // the profile is first needed only at the end of the check.
                    setSwitchName();
                    dialog.dismiss();


                    try {
                        patientUserVO = mDatabaseHandler.getProfile(patientId);
                        userInfoVO = mDatabaseHandler.getUserInfo(patientId);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                }

            });
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(convertView);

            if (uList1.size() > 1) {
                dialog.dismiss();
            }
            dialog.show();

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Pairs each comma-separated option text with the id at the same position, so the id list
     * needs at least as many entries as the option list, and each id must parse as a long or
     * Long.parseLong throws.
     */
    private void addQuestions(String describe, String listOptions, String listOptionsId, int seqQue) {

        List<String> listAns = Lists.newArrayList(Splitter.on(",").split(listOptions));
        List<String> listAnsIds = Lists.newArrayList(Splitter.on(",").split(listOptionsId));
        OptionsVO optionsVOs = null;
        ArrayList<OptionsVO> arrayList = new ArrayList<>();
        for (int o = 0; o < listAns.size(); o++) {
            optionsVOs = new OptionsVO(listAns.get(o), Long.parseLong(listAnsIds.get(o)));
            arrayList.add(optionsVOs);
        }
        QuestionsVO questionsVO = new QuestionsVO(describe, arrayList,seqQue);
        questionsVOArrayList.add(questionsVO);

    }


    /**
     * Rebuilds the card for the question at coutn with fresh option copies, so selection flags do
     * not carry over; when coutn is past the end only the old card is cleared and nothing new is
     * added.
     */
    private void addLayoutQuestions() {
        arrayListAns = new ArrayList<>();
        arrayListAnsIds = new ArrayList<>();
        optionsVOArrayList = new ArrayList<>();
        queOpnLayout.removeAllViews();
        if(coutn<=questionsVOArrayList.size()-1) {
            View viewQuestions = getLayoutInflater().inflate(R.layout.questions_loop_layout, null);
            TextView tvQuestions = viewQuestions.findViewById(R.id.tvQuestions);
            mRecyclerView = viewQuestions.findViewById(R.id.recyclerViewOptions);
            mRecyclerView.setHasFixedSize(true);
            RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(this);
            // The chip layout places options in rows; the LinearLayoutManager created above is not
            // the one attached.
            mRecyclerView.setLayoutManager(getChipLayoutManager(true));
            mRecyclerView.setItemAnimator(new DefaultItemAnimator());
            mRecyclerView.addItemDecoration(new SpacingItemDecoration(getResources().getDimensionPixelOffset(R.dimen.chip_horizontal_margin),
                    getResources().getDimensionPixelOffset(R.dimen.chip_vertical_margin)));
            Button btnNext = viewQuestions.findViewById(R.id.btnSubmitAns);
            tvQuestions.setText(questionsVOArrayList.get(coutn).getQuestions());
            // only the multi-select questions need an explicit submit button
            if(questionsVOArrayList.get(coutn).getSeqQue()==4 || questionsVOArrayList.get(coutn).getSeqQue()==5){
                btnNext.setVisibility(View.VISIBLE);
            }else {
                btnNext.setVisibility(View.GONE);
            }
            // The submit button commits a multi-select answer: the chosen texts and ids are joined
            // in selection order, for example two chips give "A,B" and their ids "id1,id2", and
            // then scored like a single answer.
            btnNext.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    String ansJoin = "";
                    String ansIdJoin = "";
                    for (int a = 0; a < arrayListAns.size(); a++) {
                        if (a == 0) {
                            ansJoin = arrayListAns.get(a).trim();
                            ansIdJoin = arrayListAnsIds.get(a).toString();
                        } else {
                            ansJoin = ansJoin + "," + arrayListAns.get(a).trim();
                            ansIdJoin = ansIdJoin + "," + arrayListAnsIds.get(a);
                        }
                    }
                    // An empty selection is not committed; question 4 gets its own prompt, and
                    // every other question gets a generic one.
                    if (!ansJoin.isEmpty()) {

                        QuestionsVO questionsVO = questionsVOArrayList.get(coutn);
                        questionsVO.setAnsware(ansJoin);
                        questionsVO.setAnswareIds(ansIdJoin);

                        // setting the condition
                        if (questionsVO.getSeqQue() == 5) {
                            // On sequence 5, any answer other than the none-of-the-above text
                            // counts toward HIGH.
                            if (!questionsVO.getAnsware().equalsIgnoreCase(getString(R.string.none_of_the_above)) || questionsVO.getAnsware().equalsIgnoreCase(getString(R.string.yes_ans_covid))) {
                                high++;

                            }
                        } else if (questionsVO.getSeqQue() == 6 || questionsVO.getSeqQue() == 7) {
                            if (questionsVO.getAnsware().equalsIgnoreCase(getString(R.string.yes_ans_covid))) {
                                high++;
                            }

                        } else if (questionsVO.getSeqQue() == 3) {
                            if (questionsVO.getAnsware().equalsIgnoreCase(getString(R.string.above_60_years))) {
                                age++;
                            }

                        } else if (questionsVO.getSeqQue() == 4) {
                            // On sequence 4, codntions is increased once more on submit, on top of
                            // the per-chip increases made in tagSelection.
                            if (!questionsVO.getAnsware().equalsIgnoreCase(getString(R.string.none_of_the_above))) {
                                codntions++;
                            }
                        } else if (questionsVO.getSeqQue() >= 8) {
                            if (questionsVO.getAnsware().equalsIgnoreCase(getString(R.string.yes_ans_covid))) {
                                yenosyntoms++;
                            }


                        }


                        // finalAnsLayout must run before addLayoutQuestions, because it advances
                        // coutn; reversing them would show the same question again.
                        questionsVOArrayList.set(coutn, questionsVO);
                        finalAnsLayout();
                        addLayoutQuestions();
                    } else if(questionsVOArrayList.get(coutn).getSeqQue()==4){
                        AppUtil.alertDialogWithMsg(CovidSelfCheck.this,"Alert","Please choose your health condition");
                    }else {
                        AppUtil.alertDialogWithMsg(CovidSelfCheck.this,"Alert","Please choose your option");
                    }
                }
            });
            for (int lm = 0; lm < questionsVOArrayList.get(coutn).getListOptions().size(); lm++) {
                OptionsVO optionsVO = new OptionsVO(questionsVOArrayList.get(coutn).getListOptions().get(lm).getOption(), questionsVOArrayList.get(coutn).getListOptions().get(lm).getOptionId());
                optionsVOArrayList.add(optionsVO);
            }
            ansSelectionAdapter = new AnsSelectionAdapter(this, optionsVOArrayList, this);
            mRecyclerView.setAdapter(ansSelectionAdapter);
            queOpnLayout.addView(viewQuestions);
        }

    }


    /**
     * Redraws every answered question from index 0 through coutn, then advances coutn and, after
     * the last one, computes the risk result and asks for consent to share location.
     */
    private void finalAnsLayout() {
        layoutAnsQa.removeAllViews();
        nestedScrollView.fullScroll(View.FOCUS_DOWN);
        for (int a = 0; a <= coutn; a++) {
            ArrayList<String> ansSecleted = new ArrayList<>();
            View viewAnss = getLayoutInflater().inflate(R.layout.self_check_ans_layout, null);
            TextView textViewQus = (TextView) viewAnss.findViewById(R.id.tvQus);
            TextView tvAnsFinal = (TextView) viewAnss.findViewById(R.id.tvAnsFinal);
            RecyclerView recyclerViewOptionsFinal = (RecyclerView) viewAnss.findViewById(R.id.recyclerViewOptionsFinal);
            textViewQus.setText(questionsVOArrayList.get(a).getQuestions());


            // The stored answer is comma-joined without spaces; it is shown with ", " between the
            // parts.
            List<String> listAns = Lists.newArrayList(Splitter.on(",").split(questionsVOArrayList.get(a).getAnsware()));
            String answ = "";
            for (int q = 0; q < listAns.size(); q++) {
                if (q == 0) {
                    answ = listAns.get(q);
                } else {
                    answ = answ + ", " + listAns.get(q);
                }
            }

            tvAnsFinal.setText(answ);
            layoutAnsQa.addView(viewAnss);

        }
        edit.requestFocus();


        // Once coutn reaches the list size, addLayoutQuestions shows no further card and the
        // result block below runs exactly once.
        coutn++;
        if (coutn == questionsVOArrayList.size()) {

           final LinearLayout.LayoutParams layoutparams = new LinearLayout.LayoutParams(50, 190);
            final EditText editText = new EditText(this);
            editText.setLayoutParams(layoutparams);

            // An age over 60 from the profile adds to age, since the age question is never asked
            // on screen; this needs userInfoVO to have loaded.
            if (userInfoVO.getAge() > 60) {
                age++;
            }
            // Any high-risk answer gives HIGH; otherwise MEDIUM needs all three of age, a
            // condition and more than two symptoms, for example age 1, codntions 2, yenosyntoms 3
            // gives MEDIUM, while yenosyntoms 2 gives LOW.
            if (high >= 1) {
                status=2;
                illuness = "HIGH";
                tvBookTele.setVisibility(View.VISIBLE);
                iillLayout.setVisibility(View.VISIBLE);
                tvIllness.setVisibility(View.VISIBLE);
                tvIllness.setText(getResources().getString(R.string.high_ill));
            } else {
                if (age >= 1 && codntions >= 1 && yenosyntoms > 2) {
                    status=1;
                    tvBookTele.setVisibility(View.VISIBLE);
                    iillLayout.setVisibility(View.VISIBLE);
                    tvIllness.setVisibility(View.VISIBLE);
                    illuness = "MEDIUM";
                    tvIllness.setText(getResources().getString(R.string.medium_ill));
                } else {
                    status=0;
                    iillLayoutLow.setVisibility(View.VISIBLE);
                    tvBookTele.setVisibility(View.GONE);
                    iillLayout.setVisibility(View.GONE);
                    tvIllness.setVisibility(View.GONE);
                    illuness = "LOW";
                    tvIllness.setText(getResources().getString(R.string.low_ill));

                }
            }


            // Both buttons submit the assessment; they differ only in is_consent, which decides
            // whether location fields are filled.
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getResources().getString(R.string.text_disclaimer));

            builder.setMessage(getResources().getString(R.string.take_self_disclaimer));
            builder.setPositiveButton(R.string.consent, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    is_consent= true;
                    getAssessmentData();
                }
            });
            builder.setNegativeButton(R.string.dont_consent, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {

                    is_consent= false;
                    BaseLogAnalyticsEvents.createCustomEvent(CovidSelfCheck.this, "COVID_DESCLAIMER_OK_CLICKED");
                    getAssessmentData();
                    dialog.dismiss();
                }
            });
            AlertDialog alert = builder.create();
            alert.show();


        }

    }

    /**
     * Builds the submit payload: questions 1 to 3 are filled from the profile, and each answered
     * question adds one entry per chosen answer id, then the location, member, date, language and
     * status fields are added.
     */
    private void getAssessmentData() {
        try {
            String currentDate = "";
            JSONObject questionSetRq = new JSONObject();
            // Stored coordinates default to "0.0"; a stored value that does not parse as a double
            // throws here, and the catch at the end means nothing is sent.
            String latitudeStr = CommonUtils.getSP(this).getString("covidLati", "0.0");
            String longitudeStr = CommonUtils.getSP(this).getString("covidLongi", "0.0");
            JSONObject addresObject = AppUtil.getCityDetailsFromLatLang(Double.parseDouble(latitudeStr), Double.parseDouble(longitudeStr), this);
            JSONArray ansArrayJson = new JSONArray();
            JSONObject anssObjects = new JSONObject();
            // Question 1 is always sent with answer 1.
            anssObjects.put("questionId", "1");
            anssObjects.put("answerId", "1");
            ansArrayJson.put(anssObjects);
            JSONObject sex = new JSONObject();
            sex.put("questionId", "2");
            // Gender code 1 maps to answer 6, code 2 to answer 7, and any other value to answer 8.
            if (userInfoVO.getGender() == 1) {
                sex.put("answerId", "6");
            } else if (userInfoVO.getGender() == 2) {
                sex.put("answerId", "7");
            } else {
                sex.put("answerId", "8");
            }


            ansArrayJson.put(sex);
            JSONObject ag = new JSONObject();
            ag.put("questionId", "3");
            // Age bands: under 12 gives answer 9, 12 to 50 gives 10, 51 to 60 gives 11, and over
            // 60 gives 12; for example age 55 gives 11 and age 50 gives 10.
            if (userInfoVO.getAge() < 12) {
                ag.put("answerId", "9");

            } else if (userInfoVO.getAge() > 50) {
                if (userInfoVO.getAge() > 60) {
                    ag.put("answerId", "12");

                } else {
                    ag.put("answerId", "11");
                }
            } else {
                ag.put("answerId", "10");
            }
            ansArrayJson.put(ag);
            JSONObject objselectedAnss = null;

            for (int a = 0; a < questionsVOArrayList.size(); a++) {
                // A multi-select answer stored as two comma-joined ids becomes two entries with
                // the same questionId, one for each id.
                List<String> listAns = Lists.newArrayList(Splitter.on(",").split(questionsVOArrayList.get(a).getAnswareIds()));
                for (int q = 0; q < listAns.size(); q++) {

                    objselectedAnss = new JSONObject();
                    objselectedAnss.put("questionId", "" + questionsVOArrayList.get(a).getSeqQue());
                    objselectedAnss.put("answerId", "" + listAns.get(q));
                    ansArrayJson.put(objselectedAnss);

                }

            }
            questionSetRq.put("covidQuestionsList", ansArrayJson);


            // With consent, the coordinates and the address fields looked up from them go both
            // into an analytics event and into the request.
            if(is_consent) {
                Bundle params = new Bundle();
                params.putString("is_consent", String.valueOf(is_consent));
                params.putString("patient_id", String.valueOf(patientId));
                params.putString("latitude", latitudeStr);
                params.putString("longitude", longitudeStr);
                params.putString("city", AppUtil.getJsonString(addresObject, "city"));
                params.putString("locality", AppUtil.getJsonString(addresObject, "locality"));
                params.putString("district", AppUtil.getJsonString(addresObject, "district"));
                params.putString("state", AppUtil.getJsonString(addresObject, "state"));
                params.putString("country", AppUtil.getJsonString(addresObject, "country"));
                params.putString("zip", AppUtil.getJsonString(addresObject, "zip"));
                BaseLogAnalyticsEvents.createCustomEventWithParams("COVID_SELF_CHECK_SUBMIT_LOCALITY", params);
                questionSetRq.put("latitude", latitudeStr);
                questionSetRq.put("longitude", longitudeStr);
                questionSetRq.put("city", AppUtil.getJsonString(addresObject, "city"));
                questionSetRq.put("locality", AppUtil.getJsonString(addresObject, "locality"));
                questionSetRq.put("district", AppUtil.getJsonString(addresObject, "district"));
                questionSetRq.put("state", AppUtil.getJsonString(addresObject, "state"));
                questionSetRq.put("country", AppUtil.getJsonString(addresObject, "country"));
                questionSetRq.put("pincode", AppUtil.getJsonString(addresObject, "zip"));
            }else {
                // without consent no location is sent
                Bundle params = new Bundle();
                params.putString("is_consent", String.valueOf(is_consent));
                params.putString("patient_id", String.valueOf(patientId));
                BaseLogAnalyticsEvents.createCustomEventWithParams("COVID_SELF_CHECK_SUBMIT_LOCALITY", params);
                questionSetRq.put("latitude", "0");
                questionSetRq.put("longitude", "0");
                questionSetRq.put("city", "");
                questionSetRq.put("locality", "");
                questionSetRq.put("district","");
                questionSetRq.put("state", "");
                questionSetRq.put("country", "");
                questionSetRq.put("pincode", "");
            }
            questionSetRq.put("patientId", patientId);
            questionSetRq.put("userProfileId", AppUtil.getLoggedPatientVO(getApplicationContext()).getUserProfileId());
            // An English locale keeps the digits ASCII, whatever the device locale.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
            currentDate = sdf.format(new Date());
            questionSetRq.put("assessmentDate",currentDate);
            questionSetRq.put("remarks", "Assessment test");
            questionSetRq.put("language", currentSelectedLang);
            questionSetRq.put("status", status);


            // The whole JSON goes to the server as a single form field, returned by the request's
            // getParams.
            Map<String, String> params = new HashMap<>();
            params.put("covidAssessmentVO", questionSetRq.toString());


                Log.d("paramsare,",questionSetRq.toString());
            if (AppUtil.isOnline(this)) {
                AppVolley.getRequestQueue().add(saveAssessment(params));
            } else {
                AppUtil.showToast(getApplicationContext(), getString(R.string.network_error));
            }


        } catch (Exception e) {
            e.printStackTrace();
        }




    }
    /**
     * Posts the assessment; a zero response code only logs an event, while a non-zero code shows
     * the server message in a snack bar whose action resubmits through
     * onSnackBarActionButtonClicked.
     */
    private StringRequest saveAssessment(final Map<String, String> params) {

        // Reuses a progress dialog that is already showing instead of stacking a second one;
        // dismissProgressDialog clears the field so the next request creates a new one.
        if (progressDialog == null) {
            progressDialog = CommonUtils.showProgressDialog(this);
        }
        String url="https://api.selfcheck.example/v1.0/saveAssessment";
        Log.d(TAG, "saveAssessment URL - " + url);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        Log.d(TAG, "saveAssessment - " + s);
                        dismissProgressDialog();
                        try {
                            if (!TextUtils.isEmpty(s)) {
                                JSONObject responseObject = new JSONObject(s);
                                int code = AppUtil.getJsonInt(responseObject, "code");
                                if (code == 0) {
                                    BaseLogAnalyticsEvents.createCustomEvent(CovidSelfCheck.this, "COVID_ASSESSMENT_SUBMTITED");

                                } else {
                                    reloadaflag = false;
                                    // -2 keeps the snack bar shown until the action is taken
                                    AppUtil.showActionSnackBar(rootLayoutCovid, AppUtil.getJsonString(responseObject, "resposeMessage"),
                                            -2, R.string.places_try_again, ContextCompat.getColor(getApplicationContext(), R.color.liteOrange),
                                            ContextCompat.getColor(getApplicationContext(), R.color.white),
                                            ContextCompat.getColor(getApplicationContext(), R.color.white),
                                            CovidSelfCheck.this);

                                }


                            } else {
                                AppUtil.showToast(getApplicationContext(),
                                        getResources().getString(R.string.text_failed_to_process_request));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Log.d(TAG, "******************* onErrorResponse ******************* \n");
                dismissProgressDialog();
                NetworkResponse errResponse = volleyError.networkResponse;
                // An HTTP error other than 503 shows nothing; a failure with no response at all,
                // such as a timeout, shows the generic server error.
                if (errResponse != null) {
                    int serverCode = errResponse.statusCode;
                    if (serverCode == 503) {
                        AppUtil.showToast(getApplicationContext(),
                                getResources().getString(R.string.text_server_busy));
                    }
                } else {
                    AppUtil.showToast(getApplicationContext(),
                            getString(R.string.server_error));
                }
            }
        })

        {
            @Override
            protected Map<String, String> getParams() {
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return AppUtil.addHeadersForApp(getApplicationContext(), super.getHeaders());
            }

        };
        // 15 second timeout, one retry, and a backoff multiplier of 1.0, so the retry also waits
        // 15 seconds.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                15000,
                1,
                1.0f));
        return stringRequest;
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Forces the English locale for this screen's resources whatever the language preference
        // holds.
        super.attachBaseContext(LocaleHelper.onAttach(newBase, "en"));
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }
    /**
     * Skips dismissal while the activity is finishing, and clears the field so later requests
     * create a new dialog.
     */
    private void dismissProgressDialog() {
        if (isFinishing()) {
            return;
        }
        if (progressDialog != null && progressDialog.isShowing()){
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    @Override
    public void onSnackBarActionButtonClicked() {
        // The flag is set to false only by a failed submit and is never set back to true here.
        if (reloadaflag) {
            getQuestionsFromServer();
        } else {
           getAssessmentData();
        }
    }




    /**
     * Non-cancelable entry dialog: continuing either uses the member from the intent and loads
     * questions, or opens the member list whose selection loads them.
     */
    private void showDesclimarDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getResources().getString(R.string.text_disclaimer));
        builder.setCancelable(false);
        builder.setMessage(getResources().getString(R.string.selfcheck_disclaimer));
        builder.setPositiveButton(R.string.label_continue, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                BaseLogAnalyticsEvents.createCustomEvent(CovidSelfCheck.this, "COVID_DESCLAIMER_OK_CLICKED");
                if (getIntent() != null && getIntent().hasExtra("patientId")) {
                    patientId = getIntent().getLongExtra("patientId", 0l);
                    try {
                        patientUserVO = mDatabaseHandler.getProfile(patientId);
                        userInfoVO = mDatabaseHandler.getUserInfo(patientId);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    setSwitchName();
                } else {
                    showPatientList();
                    Constant.MEMBER_NAME = AppUtil.getLoggedPatientVO(getApplicationContext()).getFirstName();
                }
                dialog.dismiss();
            }
        });
        AlertDialog alert = builder.create();
        alert.show();

    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // returning from adding a member refreshes the member list
        if (requestCode == 101) {
            // Assumes the member dialog was created by showPatientList, which started the
            // add-member screen.
            dialog.dismiss();
            showPatientList();

        }
    }
    /**
     * Handles a chip tap: on sequences 4 and 5 a normal option only adds to the pending selection,
     * while none-of-the-above or any option on other questions commits the answer at once and
     * moves on.
     */
    @Override
    public void tagSelection(int pos) {
        OptionsVO options = optionsVOArrayList.get(pos);
        if(questionsVOArrayList.get(coutn).getSeqQue()==4 || questionsVOArrayList.get(coutn).getSeqQue()==5) {

            if (options.getOption().equalsIgnoreCase(getResources().getString(R.string.none_of_the_above))) {
                // Removes the increases made by chips picked before none-of-the-above, for example
                // two earlier picks take codntions down by 2, so the committed none answer counts
                // as no condition.
                codntions -= arrayListAns.size();
                QuestionsVO questionsVO = questionsVOArrayList.get(coutn);
                questionsVO.setAnsware(options.getOption());
                questionsVO.setAnswareIds("" + options.getOptionId());
                Bundle params = new Bundle();
                params.putString("patient_id", String.valueOf(patientId));
                params.putString("question", questionsVOArrayList.get(coutn).getQuestions());
                params.putString("answer", options.getOption());
                BaseLogAnalyticsEvents.createCustomEventWithParams("COVID_ANSWER_SELECTED", params);
                // setting the condition
                if (questionsVO.getSeqQue() == 5) {
                    if (!questionsVO.getAnsware().equalsIgnoreCase(getString(R.string.none_of_the_above)) || questionsVO.getAnsware().equalsIgnoreCase(getString(R.string.yes_ans_covid))) {
                        high++;

                    }
                } else if (questionsVO.getSeqQue() == 6 || questionsVO.getSeqQue() == 7) {
                    if (questionsVO.getAnsware().equalsIgnoreCase(getString(R.string.yes_ans_covid))) {
                        high++;
                    }

                } else if (questionsVO.getSeqQue() == 3) {
                    if (questionsVO.getAnsware().equalsIgnoreCase(getString(R.string.above_60_years))) {
                        age++;
                    }

                } else if (questionsVO.getSeqQue() == 4) {
                    if (!questionsVO.getAnsware().equalsIgnoreCase(getString(R.string.none_of_the_above))) {
                        codntions++;
                    }
                } else if (questionsVO.getSeqQue() >= 8) {
                    if (questionsVO.getAnsware().equalsIgnoreCase(getString(R.string.yes_ans_covid))) {
                        yenosyntoms++;
                    }


                }

                questionsVOArrayList.set(coutn, questionsVO);
                finalAnsLayout();
                addLayoutQuestions();
            }else {
                // Selected chips wait for the submit button; each one adds one to codntions, and
                // tagRemove takes it away again.
                arrayListAns.add(optionsVOArrayList.get(pos).getOption());
                arrayListAnsIds.add(optionsVOArrayList.get(pos).getOptionId());
                codntions++;
                Bundle params = new Bundle();
                params.putString("patient_id", String.valueOf(patientId));
                params.putString("question", questionsVOArrayList.get(coutn).getQuestions());
                params.putString("answer", optionsVOArrayList.get(pos).getOption());
                BaseLogAnalyticsEvents.createCustomEventWithParams("COVID_ANSWER_SELECTED", params);
                options.setSelect(true);
                optionsVOArrayList.set(pos, options);
                ansSelectionAdapter.notifyDataSetChanged();
            }
        }else {
            // Single-choice questions commit on the first tap, so no submit button is shown for
            // them.
            QuestionsVO questionsVO = questionsVOArrayList.get(coutn);
            questionsVO.setAnsware(options.getOption());
            questionsVO.setAnswareIds("" + options.getOptionId());
            Bundle params = new Bundle();
            params.putString("patient_id", String.valueOf(patientId));
            params.putString("question", questionsVOArrayList.get(coutn).getQuestions());
            params.putString("answer", options.getOption());
            BaseLogAnalyticsEvents.createCustomEventWithParams("COVID_ANSWER_SELECTED", params);
            // setting the condition
            if (questionsVO.getSeqQue() == 5) {
                if (!questionsVO.getAnsware().equalsIgnoreCase(getString(R.string.none_of_the_above)) || questionsVO.getAnsware().equalsIgnoreCase(getString(R.string.yes_ans_covid))) {
                    high++;

                }
            } else if (questionsVO.getSeqQue() == 6 || questionsVO.getSeqQue() == 7) {
                if (questionsVO.getAnsware().equalsIgnoreCase(getString(R.string.yes_ans_covid))) {
                    high++;
                }

            } else if (questionsVO.getSeqQue() == 3) {
                if (questionsVO.getAnsware().equalsIgnoreCase(getString(R.string.above_60_years))) {
                    age++;
                }

            } else if (questionsVO.getSeqQue() == 4) {
                if (!questionsVO.getAnsware().equalsIgnoreCase(getString(R.string.none_of_the_above))) {
                    codntions++;
                }
            } else if (questionsVO.getSeqQue() >= 8) {
                if (questionsVO.getAnsware().equalsIgnoreCase(getString(R.string.yes_ans_covid))) {
                    yenosyntoms++;
                }


            }

            questionsVOArrayList.set(coutn, questionsVO);
            finalAnsLayout();
            addLayoutQuestions();
        }
    }


    /**
     * Deselects a chip: codntions goes down by one and the first pending entry whose text matches,
     * ignoring case, is removed together with its id at the same index.
     */
    @Override
    public void tagRemove(int pos) {
        codntions--;
        for (int a = 0; a < arrayListAns.size(); a++) {
            if (arrayListAns.get(a).equalsIgnoreCase(optionsVOArrayList.get(pos).getOption())) {
                arrayListAns.remove(a);
                arrayListAnsIds.remove(a);
                break;
            }
        }
        OptionsVO options = optionsVOArrayList.get(pos);
        options.setSelect(false);
        optionsVOArrayList.set(pos, options);
        ansSelectionAdapter.notifyDataSetChanged();

    }
    /**
     * right true puts every chip on the left; the only call here passes true.
     */
    private ChipsLayoutManager getChipLayoutManager(final boolean right) {

        ChipsLayoutManager.Builder builder = ChipsLayoutManager.newBuilder(getApplicationContext());
        builder.setScrollingEnabled(true);
        builder.setGravityResolver(new IChildGravityResolver() {
            @Override
            public int getItemGravity(int position) {
                if (right) {
                    return Gravity.LEFT;
                } else {
                    return Gravity.RIGHT;
                }
            }
        });
        builder.setOrientation(ChipsLayoutManager.HORIZONTAL);
        return builder.build();
    }

    /**
     * Clears the question list, the answers, the scores and any shown result before the request
     * is sent, so a newly picked member starts afresh. Server questions are used when the code
     * is 0; a non-zero code or an empty body falls back to the local set. A parse error is only
     * logged and leaves the list empty or partial.
     */
    private StringRequest getQuestionsCollection() {
        questionsVOArrayList = new ArrayList<>();
        coutn = 0;
        high = 0;
        age = 0;
        codntions = 0;
        yenosyntoms = 0;
        layoutAnsQa.removeAllViews();
        iillLayout.setVisibility(View.GONE);
        iillLayoutLow.setVisibility(View.GONE);
        if (progressDialog == null) {
            progressDialog = CommonUtils.showProgressDialog(this);
        }
        String url="https://api.selfcheck.example/v1.0/getQuestionsCollection?language="+currentSelectedLang;
        Log.d(TAG, "QuestionsFromServer URL - " + url);
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        Log.d(TAG, "QuestionsFromServer - " + s);
                        dismissProgressDialog();
                        try {
                            if (!TextUtils.isEmpty(s)) {
                                JSONObject responseObject = new JSONObject(s);
                                int code = AppUtil.getJsonInt(responseObject, "code");
                                if (code == 0) {
                                    JSONArray respArray = responseObject.getJSONArray("covidQnaCollection");
                                    for (int t = 0; t < respArray.length(); t++) {
                                        OptionsVO optionsVOs = null;
                                        JSONObject j = respArray.getJSONObject(t);
                                        // sequences 1 to 3 are answered from the profile, not asked
                                        if(AppUtil.getJsonInt(j, "sequence")>3) {
                                            JSONArray respOptionjarray = j.getJSONArray("answersList");
                                            ArrayList<OptionsVO> arrayList = new ArrayList<>();
                                            for (int o = 0; o < respOptionjarray.length(); o++) {
                                                JSONObject op = respOptionjarray.getJSONObject(o);
                                                optionsVOs = new OptionsVO(AppUtil.getJsonString(op, "answerDesc"), AppUtil.getJsonLong(op, "answerId"));
                                                arrayList.add(optionsVOs);
                                            }
                                            QuestionsVO questionsVO = new QuestionsVO(AppUtil.getJsonString(j, "questionDesc"), arrayList, AppUtil.getJsonInt(j, "sequence"));
                                            questionsVOArrayList.add(questionsVO);
                                        }

                                    }
                                    // An empty question array from a code-0 response leaves no
                                    // question shown and no result.
                                    addLayoutQuestions();
                                } else {
                                    setQuestionsData();
                                }
                            } else {
                                setQuestionsData();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Log.d(TAG, "******************* onErrorResponse ******************* \n");
                dismissProgressDialog();
                NetworkResponse errResponse = volleyError.networkResponse;
                if (errResponse != null) {
                    int serverCode = errResponse.statusCode;
                    if (serverCode == 503) {
                        AppUtil.showToast(getApplicationContext(),
                                getResources().getString(R.string.text_server_busy));
                    }
                } else {
                    AppUtil.showToast(getApplicationContext(),
                            getString(R.string.server_error));
                }
            }
        })

        {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return AppUtil.addHeadersForApp(getApplicationContext(), super.getHeaders());
            }

        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                15000,
                1,
                1.0f));
        return stringRequest;
    }

    /**
     * Needs both storage permissions; without them it requests them with code 131 and does not
     * open the doctors list on this tap.
     */
    private void goToNextScreen() {
        if (ContextCompat.checkSelfPermission(this,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(this,
                android.Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {

            // A member and a speciality are both needed; the doctors list gets the first
            // speciality entry, the member id and a marker naming this screen as the caller.
            if (patientId == 0) {
                Utils.SnackBarMsg(rootLayoutCovid, getString(R.string.msg_select_the_member), this);
            } else if (speciailtyId == 0) {
                Utils.SnackBarMsg(rootLayoutCovid, getString(R.string.msg_please_select_speciality), this);
            } else {

                BaseLogAnalyticsEvents.createCustomEvent(this,"TELE_CONSULTATION_TYPE_"+String.valueOf(AppUtil.getSpecList(this).get(0)));
                Intent specIntent = new Intent(this, DoctorsListActivity.class);
                specIntent.putExtra("SPECIALITY", (Serializable) AppUtil.getSpecList(this).get(0));

                specIntent.putExtra("patientId", patientId);
                specIntent.putExtra("activityFRrom", "COVID_SELF_CHECKER");
                Bundle params = new Bundle();
                params.putString("patient_id", String.valueOf(patientId));
                params.putString("speciality", String.valueOf(AppUtil.getSpecList(this).get(0)));
                BaseLogAnalyticsEvents.createCustomEventWithParams("COVID_TELE_CONSULT_CLICKED", params);
                startActivity(specIntent);



            }
        } else {

            ActivityCompat.requestPermissions(this, new String[]{

                    android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.READ_EXTERNAL_STORAGE
            }, 131);

        }
    }

    @Override
    public void doctorsSelection(DoctorDetailsVO doctorDetailsVO, View regView) {
        doctorDetailsVO.getDoctorProfileId();
        doctorDetailsVO.getPrice();
    }
}
