/*
 * Symptom search screen that requests a symptom list once on creation and feeds it to an
 * auto-complete field. The success handler parses the JSON array with Gson into SymptomsModel
 * items and installs a SymptomsAutoAdapter. Both handlers close the progress dialog. A clear
 * button empties the field, and the screen uses slide-up and slide-down transitions on resume and
 * pause.
 */
package com.zenrazo.activitys;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatAutoCompleteTextView;
import androidx.appcompat.widget.Toolbar;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.com.g1health.utils.BaseLogAnalyticsEvents;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.torbedex.activity.R;
import com.torbedex.utils.AppUtil;
import com.torbedex.utils.AppVolley;
import com.torbedex.utils.CommonUtils;
import com.torbedex.utils.Log;
import com.zenrazo.adapters.SymptomsAutoAdapter;
import com.zenrazo.vo.SymptomsModel;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;

public class SysmptomsSearchActivity extends AppCompatActivity {


    private String TAG = SysmptomsSearchActivity.class.getSimpleName();

    private ImageView clear_autoComplete;
    /**
     * Created in getSymptomsList before the request is queued and never reset to null, so both
     * handlers can dismiss it.
     */
    ProgressDialog progressDialog1 = null;
    private AppCompatAutoCompleteTextView autoTextView;
    private Toolbar toolbar;

    /**
     * Shared Volley queue taken from AppVolley.
     */
    RequestQueue mRequestQueue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.symptom_search);
        // Records a page-view analytics event for this screen.
        BaseLogAnalyticsEvents.createPageEvent(this);

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        clear_autoComplete=(ImageView) findViewById(R.id.clear_autoComplete);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(getString(R.string.search_symptoms));
        }

        mRequestQueue= AppVolley.getRequestQueue();

        autoTextView=(AppCompatAutoCompleteTextView) findViewById(R.id.symptomAutoComplete);
        clear_autoComplete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v){
                autoTextView.getText().clear();
            }
        });
        autoTextView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
            }
        });

        // When offline nothing is requested, and the field stays without suggestions.
        if (AppUtil.isOnline(getApplicationContext())){
            Log.d(TAG, "ONCREATE IS CALLED");
            Log.d(TAG, "progress:::VISIBLE");
            mRequestQueue.add(getSymptomsList());
        } else {
            AppUtil.showToast(getApplicationContext(), getString(R.string.network_error));
        }
    }

    private StringRequest getSymptomsList(){
        if (progressDialog1 == null) {
            progressDialog1 = CommonUtils.showProgressDialog(this);
        }
        // Requested once, with no paging parameters.
        String GET_SYMPTOMS_LIST_URL = "https://www.telehealth.example/v1/symptoms/list?searchSymptom=";
        Log.d(TAG," url = "+GET_SYMPTOMS_LIST_URL);


        StringRequest getRequest = new StringRequest(Request.Method.GET, GET_SYMPTOMS_LIST_URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d(TAG," response = "+response);
                // A null or empty body skips parsing and shows no message; the progress dialog is
                // still closed.
                if (response != null && response.length() != 0) {
                    // Gson needs a TypeToken to keep the generic element type. For a Collection
                    // target it builds an ArrayList, which the ArrayList assignment below depends
                    // on.
                    java.lang.reflect.Type itemsListType = new TypeToken<Collection<SymptomsModel>>() {
                    }.getType();

                    ArrayList<SymptomsModel> list = null;
                    // Malformed JSON leaves list null, which falls through to the server-error
                    // toast.
                    try {
                        list = AppUtil.getGson().fromJson(response, itemsListType);
                    } catch (JsonSyntaxException e) {
                        e.printStackTrace();
                    }
                    if(list != null && list.size()!=0) {
                        SymptomsAutoAdapter dataAdapter = new SymptomsAutoAdapter(SysmptomsSearchActivity.this, R.layout.textview_style, list);
                        // Suggestions start after one typed character.
                        autoTextView.setThreshold(1);
                        autoTextView.setAdapter(dataAdapter);
                    } else {
                        AppUtil.showToast(getApplicationContext(),getString(R.string.server_error));
                    }
                }

                if (progressDialog1.isShowing()) {
                    progressDialog1.dismiss();
                }
                Log.d(TAG, "progress:::GONE");
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d(TAG, "ERROR MESSAGE=" + error.getMessage());
                // Stays -2 when the error has no network response, as with a timeout or no
                // connection. The code is only logged, and the user sees no message.
                int respondeCode = -2;
                try {
                    if (error.networkResponse != null)
                        respondeCode = error.networkResponse.statusCode;

                } catch (Exception e) {
                    e.printStackTrace();
                }
                Log.d(TAG, "Error responsecode - " + respondeCode);

                Log.d(TAG, "progress:::GONE");
                if (progressDialog1.isShowing()) {
                    progressDialog1.dismiss();
                }
            }
        })
        {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError
            {
                return AppUtil.addHeadersForApp(getApplicationContext(),super.getHeaders());
            }
        };
        // 30 s timeout and one retry. With the 1.0 multiplier Volley doubles the timeout, so the
        // retry waits up to 60 s.
        getRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1.0f));
        return getRequest;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Slide-up transition on every resume, including when returning from another screen.
        overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Slide-down transition applied as the screen is paused.
        overridePendingTransition(R.anim.slide_in_down, R.anim.slide_out_down);
    }

}
