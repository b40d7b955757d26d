/*
 * Lets the user pick symptoms for a consultation from chip lists and then hands them on to
 * booking. onCreate reads the specialty (or builds a fixed nutrition one) and the patient id from
 * the intent, wires two chip lists and loads the specialty's symptoms. Typing three or more
 * characters in the search box runs a global search instead, and clearing it reloads the specialty
 * list. Tapping an available chip toggles it in symptomsSelectedList, which both adapters share.
 * Proceed joins the selected codes and starts BookAppointment. Both requests share one progress
 * dialog and one request tag, so a new search cancels any pending one.
 */
package com.zenrazo.activitys;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.beloo.widget.chipslayoutmanager.ChipsLayoutManager;
import com.beloo.widget.chipslayoutmanager.SpacingItemDecoration;
import com.beloo.widget.chipslayoutmanager.gravity.IChildGravityResolver;
import com.com.g1health.utils.BaseLogAnalyticsEvents;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.torbedex.VO.DashboardVO;
import com.torbedex.activity.R;
import com.torbedex.utils.AppUtil;
import com.torbedex.utils.AppVolley;
import com.torbedex.utils.CommonUtils;
import com.torbedex.utils.Constant;
import com.torbedex.utils.Log;
import com.zenrazo.Utils.TeleConstants;
import com.zenrazo.Utils.Utils;
import com.zenrazo.adapters.SymptomsChipAdapter;
import com.zenrazo.adapters.SysmptomsSelectedAdapter;
import com.zenrazo.vo.SymptomsModel;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * The activity is the listener for both chip adapters: taps on available chips arrive in
 * onItemClick and removals from the selected chips arrive in onItemRemove.
 */
public class AddMoreSymptomsActivity extends TeleHealthBaseActivity implements SymptomsChipAdapter.SpecClickListener, SysmptomsSelectedAdapter.SpecClickListener {

    private TextView  noSymptomsMsgTv;
    private Button proceedBt;
    private RecyclerView     recyclerView, selectedSymptomsRecyclerView;
    private SymptomsChipAdapter mAdapter;
    private SysmptomsSelectedAdapter selectedAdapter;
    private View sView;
    RequestQueue mRequestQueue;
    private EditText symptomEt, searchSymptoms;
    private ImageView clear_autoComplete;
    /**
     * Created lazily by whichever request builder runs first and reused after that; each builder
     * shows it and each response or error listener dismisses it.
     */
    ProgressDialog progressDialog1 = null;
    /**
     * Serves both as the log tag and as the Volley request tag that cancelAll uses to drop
     * in-flight requests.
     */
    private String TAG = AddMoreSymptomsActivity.class.getSimpleName();
    private LinearLayout specialityLayout;
    /**
     * Holds the chips currently offered; each response replaces its contents in place, so the
     * adapter built on this same list sees the change.
     */
    private ArrayList<SymptomsModel> symptomsList =new ArrayList<>();
    /**
     * The same list instance is passed to both adapters, so selection state is shared; the order
     * of selection becomes the order of codes sent to booking.
     */
    private ArrayList<SymptomsModel> symptomsSelectedList=new ArrayList<>();
    private DashboardVO dashboardVO;
    /**
     * -1 marks a missing "patientId" extra; it is checked both here in onCreate and again before
     * proceeding.
     */
    private long patientId = -1;
    private long doctorProfileId = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_more_symptoms);
        initiBase();
        selectedSymptomsRecyclerView =findViewById(R.id.selectedSymptomsRecyclerView);
        proceedBt         =findViewById(R.id.proceedBt);
        symptomEt         =findViewById(R.id.symptomEt);
        clear_autoComplete=findViewById(R.id.clear_autoComplete);
        searchSymptoms     =findViewById(R.id.searchSymptoms);

        mRequestQueue=AppVolley.getRequestQueue();

        if (getSupportActionBar() != null) {
            if (Constant.MEMBER_NAME != null) {
                String namestr ="Consult For " + Constant.MEMBER_NAME;
                getSupportActionBar().setTitle(namestr);
            } else {
                getSupportActionBar().setTitle(getString(R.string.tab_tele_consult));
            }
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        sView=findViewById(R.id.sView);
        sView.setVisibility(View.GONE);
        noSymptomsMsgTv =findViewById(R.id.noSymptomsMsgTv);
        quoteTv.setText(getString(R.string.quote_add_more_symptoms));

        specialityLayout = findViewById(R.id.specialityLayout);
        // The "nutrition" extra takes precedence over any "SPECIALITY" extra and builds a fixed
        // DashboardVO instead of reading one.
        if(getIntent().hasExtra("nutrition")){
            dashboardVO=new DashboardVO("nutrition",53,"Nutrition");
        }else {
            dashboardVO = (DashboardVO) getIntent().getSerializableExtra("SPECIALITY");
        }
        // Returning here leaves the lists, the search listener and the proceed button unwired, so
        // only the error snackbar is shown.
        if(dashboardVO==null){
            Utils.SnackBarMsg(specialityLayout, getString(R.string.server_error), this);
            return;
        }
        patientId = getIntent().getLongExtra("patientId", -1);
        doctorProfileId = AppUtil.getIntentLongData(getIntent(), "doctorProfileId");

        if (patientId == -1) {
            Utils.SnackBarMsg(specialityLayout, getString(R.string.server_error), this);
            return;
        }
        String symptomsNotFound = getString(R.string.text_symptoms_not_found);
        noSymptomsMsgTv.setText(symptomsNotFound);
        // Both adapters must exist before any request is queued, because the response listeners
        // call mAdapter.notifyDataSetChanged.
        RecyLlerList();
        SelectedRecyLlerList();
        searchSymptoms.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if(AppUtil.isOnline(getApplicationContext())) {
                    Log.d(TAG,"ONCREATE IS CALLED");
                    Log.d(TAG,"progress:::VISIBLE");
                    // Lengths 1 and 2 send nothing and leave the current chips as they are: "fe"
                    // does nothing, "fev" searches, and an empty box reloads the specialty list.
                    // cancelAll runs first because Volley delivers no callback for a cancelled
                    // request, so a slow older reply cannot overwrite newer results.
                    if(s.length()>2){
                        mRequestQueue.cancelAll(TAG);
                        mRequestQueue.add(getGlobalSymptomsList(s.toString()));
                    }else if(s.length()==0){
                        mRequestQueue.cancelAll(TAG);
                        mRequestQueue.add(getSymptomsList());
                    }
                }else{
                    AppUtil.showToast(getApplicationContext(),getString(R.string.network_error));
                }
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }
            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // This initial load is queued without cancelAll, since nothing has been queued yet.
        if(AppUtil.isOnline(getApplicationContext())) {
            Log.d(TAG,"ONCREATE IS CALLED");
            Log.d(TAG,"progress:::VISIBLE");
            mRequestQueue.add(getSymptomsList());
        }else{
            AppUtil.showToast(getApplicationContext(),getString(R.string.network_error));
        }
        proceedBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (symptomsSelectedList.size() == 0) {
                    Utils.SnackBarMsg(specialityLayout, getString(R.string.text_please_symptoms), getApplicationContext());
                    return;
                }

                if (patientId == -1) {
                    Utils.SnackBarMsg(specialityLayout, getString(R.string.server_error), AddMoreSymptomsActivity.this);
                    return;
                }
                // Codes are joined with commas and the trailing comma is then cut off, e.g. codes
                // "A" and "B" give "A,B," and then "A,B".
                StringBuilder sympotomsBuilder = new StringBuilder();
                for(int i=0;i<symptomsSelectedList.size();i++){
                    sympotomsBuilder.append(symptomsSelectedList.get(i).getCode()).append(",");
                }

                if(sympotomsBuilder.length()>0) {
                    sympotomsBuilder.setLength(sympotomsBuilder.length() - 1);
                }
                BaseLogAnalyticsEvents.createCustomEvent(AddMoreSymptomsActivity.this,"TELE_SYMPTOMS_SELECTED");
                Intent intent = new Intent(AddMoreSymptomsActivity.this, BookAppointment.class);
                intent.putExtra("SPECIALITY",dashboardVO);
                intent.putExtra("patientId", patientId);
                intent.putExtra("doctorProfileId", doctorProfileId);
                intent.putExtra("symptoms",sympotomsBuilder.toString());
                // The free-text remark is passed as typed and may be empty.
                intent.putExtra("remark",symptomEt.getText().toString());
                startActivity(intent);
                Utils.animForward(AddMoreSymptomsActivity.this);
            }
        });

    }

    /**
     * Builds a new manager on every call because a RecyclerView LayoutManager can be attached to
     * only one RecyclerView. Chips flow left-aligned in horizontal rows, and scrolling inside the
     * list is turned off.
     */
    private ChipsLayoutManager getChipLayoutManager() {
        ChipsLayoutManager.Builder builder = ChipsLayoutManager.newBuilder(this);
        // here you can set some attributes for your CLM
        builder.setScrollingEnabled(false);
        builder.setGravityResolver(new IChildGravityResolver() {
            @Override
            public int getItemGravity(int position) {
                return Gravity.LEFT;
            }
        });
        builder.setOrientation(ChipsLayoutManager.HORIZONTAL);
        return builder.build();
    }

    /**
     * The available-chips adapter also receives the selected list, so it reads the current
     * selection whenever it is notified.
     */
    private void RecyLlerList() {
        recyclerView = findViewById(R.id.symptomsRecyclerView);
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.addItemDecoration(new SpacingItemDecoration(getResources().getDimensionPixelOffset(R.dimen.chip_horizontal_margin), getResources().getDimensionPixelOffset(R.dimen.chip_vertical_margin)));
        mAdapter = new SymptomsChipAdapter(getApplicationContext(), symptomsList,AddMoreSymptomsActivity.this,symptomsSelectedList);
        recyclerView.setLayoutManager(getChipLayoutManager());
        recyclerView.setAdapter(mAdapter);
    }
    /**
     * The selected-chips adapter is backed directly by symptomsSelectedList, so adds and removals
     * show after notifyDataSetChanged.
     */
    private void SelectedRecyLlerList() {
        selectedSymptomsRecyclerView.setNestedScrollingEnabled(false);
        selectedSymptomsRecyclerView.addItemDecoration(new SpacingItemDecoration(getResources().getDimensionPixelOffset(R.dimen.chip_horizontal_margin), getResources().getDimensionPixelOffset(R.dimen.chip_vertical_margin)));
        selectedAdapter = new SysmptomsSelectedAdapter(getApplicationContext(), symptomsSelectedList,AddMoreSymptomsActivity.this);
        selectedSymptomsRecyclerView.setLayoutManager(getChipLayoutManager());
        selectedSymptomsRecyclerView.setAdapter(selectedAdapter);
    }



    /**
     * Only builds the search request; the caller must queue it. It shows the progress dialog as a
     * side effect, so a request that is built but never queued would leave the dialog up.
     * Uri.encode escapes the query, e.g. "sore throat" becomes "sore%20throat".
     */
    private StringRequest getGlobalSymptomsList(String query){
        if(progressDialog1 == null) {
            progressDialog1 = CommonUtils.showProgressDialog(this);
        } else {
            progressDialog1.show();
        }

        String url = "https://www.health-app.example/v1/symptoms/list?searchSymptom=" + Uri.encode(query);
        Log.d(TAG," url = "+url);

        StringRequest myReq = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d(TAG, " response = " + response);
                        // The list is cleared and redrawn before parsing, so an empty body or a
                        // parse failure leaves an empty list rather than the previous results.
                        symptomsList.clear();
                        mAdapter.notifyDataSetChanged();
                        if (response!=null && response.length()!=0) {
                            try {
                                // A body equal to this plain-text string means no matches: the
                                // list is hidden and the message is shown instead.
                                if(response.equals("No Symptoms got added Extra")){
                                    noSymptomsMsgTv.setVisibility(View.VISIBLE);
                                    recyclerView.setVisibility(View.GONE);
                                }else{
                                    noSymptomsMsgTv.setVisibility(View.GONE);
                                    recyclerView.setVisibility(View.VISIBLE);
                                    try {
                                        Type collectionType = new TypeToken<Collection<SymptomsModel>>() {
                                        }.getType();
                                        // Gson builds an ArrayList for a Collection type, which is
                                        // why the cast to List holds.
                                        List<SymptomsModel> enums =(List<SymptomsModel>) AppUtil.getGson().fromJson(response,collectionType);
                                        symptomsList.addAll(enums);
                                        mAdapter.notifyDataSetChanged();
                                    } catch (JsonSyntaxException ex1) {
                                        ex1.printStackTrace();
                                    }

                                }
                            } catch (NullPointerException ex1) {
                                ex1.printStackTrace();
                            } catch (JsonSyntaxException ex1) {
                                ex1.printStackTrace();
                            } catch (Exception ex2) {
                                ex2.printStackTrace();
                            }
                        }

                        // The dialog is dismissed after every response, whatever the parse
                        // outcome.
                        if(progressDialog1.isShowing()){
                            progressDialog1.dismiss();
                        }
                        Log.d(TAG,"progress:::GONE");
                    }

                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                if(progressDialog1.isShowing()){
                    progressDialog1.dismiss();
                }
                // A 503 opens a non-cancellable "server busy" dialog that closes only through its
                // done button. Other HTTP statuses only dismiss the progress dialog. Failures with
                // no response, such as timeouts, go to AppUtil.showErrorDialog.
                if(error.networkResponse!=null){

                    if(error.networkResponse.statusCode==503){
                        final androidx.appcompat.app.AlertDialog.Builder mAlertDialogBuilder = new androidx.appcompat.app.AlertDialog.Builder(AddMoreSymptomsActivity.this);
                        mAlertDialogBuilder.setCancelable(false);
                        View dialogView = getLayoutInflater().inflate(R.layout.fragment_server_busy_dialog, null);
                        mAlertDialogBuilder.setView(dialogView);
                        TextView doneButton = dialogView.findViewById(R.id.bt_done);
                        final androidx.appcompat.app.AlertDialog mAlertDialog = mAlertDialogBuilder.create();
                        doneButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                mAlertDialog.dismiss();
                            }
                        });
                        mAlertDialog.show();
                    }

                }else {
                    AppUtil.showErrorDialog(getApplicationContext(), error);
                }
            }
        }){
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Request headers come from AppUtil.addHeadersForApp, applied on top of Volley's
                // defaults.
                return AppUtil.addHeadersForApp(getApplicationContext(), super.getHeaders());
            }

        };
        myReq.setTag(TAG);
        // With DefaultRetryPolicy the timeout grows by timeout times multiplier on each retry: the
        // first attempt waits 30 s and the single retry waits 30000 + 30000 × 1.0 = 60 s.
        myReq.setRetryPolicy(new DefaultRetryPolicy(30000,1,1.0f));
        return myReq;

    }

    /**
     * Builds the request for the specialty's own symptoms, using dashboardVO's key with 0 and 50
     * passed to TeleConstants.getSpecialitySymptomsList. Unlike the search, it clears the list
     * only for a non-empty body; an empty body keeps the old chips and shows a server error.
     */
    private StringRequest getSymptomsList(){
        if(progressDialog1 == null) {
            progressDialog1 = CommonUtils.showProgressDialog(this);
        } else {
            progressDialog1.show();
        }

        String url = "https://www.health-app.example/" + TeleConstants.getSpecialitySymptomsList(dashboardVO.getKey(),
                                                                        0, 50);
        Log.d(TAG," url = "+url);

        StringRequest myReq = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d(TAG, " response = " + response);
                        if (response!=null && response.length()!=0) {
                            symptomsList.clear();
                            // Here the sentinel body also raises a snackbar, which the search path
                            // does not.
                            if(response.equals("No Symptoms got added Extra")){
                                noSymptomsMsgTv.setVisibility(View.VISIBLE);
                                recyclerView.setVisibility(View.GONE);
                                Utils.SnackBarMsg(specialityLayout, getString(R.string.text_symptoms_not_found), AddMoreSymptomsActivity.this);
                            }else{
                                noSymptomsMsgTv.setVisibility(View.GONE);
                                recyclerView.setVisibility(View.VISIBLE);
                                Type collectionType = new TypeToken<Collection<SymptomsModel>>(){}.getType();
                                try {
                                    List<SymptomsModel> enums  = (List<SymptomsModel>)AppUtil.getGson().fromJson(response,collectionType);
                                    // Guards against a JSON "null" body, for which Gson returns
                                    // null rather than throwing.
                                    if (enums != null) {
                                        symptomsList.addAll(enums);
                                    }
                                } catch (JsonSyntaxException ex1) {
                                    ex1.printStackTrace();
                                }
                            }
                            // One notify covers both branches, after the list has been cleared and
                            // possibly refilled.
                            mAdapter.notifyDataSetChanged();
                        } else {
                            Utils.SnackBarMsg(specialityLayout, getString(R.string.server_error), AddMoreSymptomsActivity.this);
                        }
                        if(progressDialog1.isShowing()){
                            progressDialog1.dismiss();
                        }
                        Log.d(TAG,"progress:::GONE");
                    }

                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d(TAG,"ERROR MESSAGE="+error.getMessage());
                // -2 only marks "no network response" in the log; this listener changes nothing on
                // screen apart from dismissing the dialog.
                int responseCode=-2;
                try {
                    if(error.networkResponse!=null){
                        responseCode=error.networkResponse.statusCode;
                    }
                }catch(Exception ex){
                    ex.printStackTrace();
                }
                Log.d(TAG, "Error responsecode - "+responseCode);
                Log.d(TAG,"progress:::GONE");
                // The isFinishing check keeps the dialog from being dismissed while the activity
                // is finishing.
                if (!AddMoreSymptomsActivity.this.isFinishing() && progressDialog1.isShowing()) {
                    progressDialog1.dismiss();
                }
            }
        }){
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return AppUtil.addHeadersForApp(getApplicationContext(), super.getHeaders());
            }

        };
        myReq.setTag(TAG);
        // Same growth rule as the search: 20 s for the first attempt, then 20000 + 20000 × 1.0 =
        // 40 s for the one retry.
        myReq.setRetryPolicy(new DefaultRetryPolicy(20000,1,1.0f));
        return myReq;

    }

    /**
     * position indexes symptomsList. contains and remove rely on SymptomsModel.equals, so whether
     * a chip from a fresh response matches an earlier selection depends on that method. A bad
     * position makes ArrayList.get throw IndexOutOfBoundsException, which the generic catch
     * handles, and both adapters are notified either way.
     */
    @Override
    public void onItemClick(int position, View view) {
        try{
            if(symptomsSelectedList.contains(symptomsList.get(position))){
                symptomsSelectedList.remove(symptomsList.get(position));
            }else{
                symptomsSelectedList.add(symptomsList.get(position));
            }
            SetViewHide();
        }catch(ArrayIndexOutOfBoundsException e){
            e.printStackTrace();

        }catch(Exception e){
            e.printStackTrace();

        }
        mAdapter.notifyDataSetChanged();
        selectedAdapter.notifyDataSetChanged();

    }

    /**
     * sView is visible only while at least one symptom is selected.
     */
    private void SetViewHide(){
        if(symptomsSelectedList.size()>0){
            sView.setVisibility(View.VISIBLE);
        }else{
            sView.setVisibility(View.GONE);
        }
    }

    /**
     * Here position indexes symptomsSelectedList, not symptomsList, and remove(int) drops it by
     * index. Both adapters are notified so the available chips also reflect the deselection.
     */
    @Override
    public void onItemRemove(int position, View view) {
        try{
            symptomsSelectedList.remove(position);
            SetViewHide();
            mAdapter.notifyDataSetChanged();
            selectedAdapter.notifyDataSetChanged();
        }catch(ArrayIndexOutOfBoundsException e){
            e.printStackTrace();

        }catch(Exception e){
            e.printStackTrace();

        }
    }
}
