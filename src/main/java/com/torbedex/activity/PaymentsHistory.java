/*
 * Lists the user's cash transactions in pages of ten, fetched with Volley GETs keyed by profile
 * id, max and offset. The first page is queued in onCreate. After that, an
 * EndlessRecyclerViewScrollListener advances offset by max and queues another page while the
 * server's total count exceeds the items held. Each response that has a responseCode sets count,
 * appends its transactions to the list the adapter shares, and refreshes the adapter. The empty
 * label shows whenever no items are held, and a failed page rolls offset back so that the same
 * page is requested again.
 */
package com.torbedex.activity;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.com.g1health.utils.BaseLogAnalyticsEvents;
import com.google.gson.Gson;
import com.torbedex.adapters.G1UserCashLog;
import com.torbedex.adapters.G1UserCashLogLocal;
import com.torbedex.adapters.MyHistoryAdapter;
import com.torbedex.utils.AppUtil;
import com.torbedex.utils.AppVolley;
import com.torbedex.utils.EndlessRecyclerViewScrollListener;
import com.torbedex.utils.Log;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PaymentsHistory extends AppCompatActivity {

    RequestQueue mRequestQueue;
    private RecyclerView mRecyclerView;
    MyHistoryAdapter mAdapter;
    /**
     * Total transactions reported by the server. It stays 0 until a response sets it, so a
     * load-more before then stops scrolling instead of fetching.
     */
    int count;
    TextView tv_empty;
    private EndlessRecyclerViewScrollListener scrollListener;
    /**
     * Offset of the most recently requested page; max is the page size sent to the server.
     */
    private int offset = 0 ;
    private int max = 10 ;
    /**
     * The same list instance is handed to the adapter, so appending to it and calling
     * notifyDataSetChanged is how new rows appear.
     */
    private ArrayList<G1UserCashLog> g1UserCashLogs = new ArrayList<>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment_history);
        BaseLogAnalyticsEvents.createPageEvent(PaymentsHistory.this);
        mRequestQueue = AppVolley.getRequestQueue();
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("My Cash History");
        toolbar.setNavigationIcon(R.drawable.back_grey);
        toolbar.setTitleTextColor(getResources().getColor(R.color.black));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        setSupportActionBar(toolbar);
        tv_empty = (TextView)findViewById(R.id.tv_empty);
        mRecyclerView=(RecyclerView) findViewById(R.id.myOrdersRecyclerView);
        mRecyclerView.setHasFixedSize(true);
        LinearLayoutManager linearLayoutManager=new LinearLayoutManager(this,LinearLayoutManager.VERTICAL,false);
        mRecyclerView.setLayoutManager(linearLayoutManager);
        mAdapter = new MyHistoryAdapter(this,g1UserCashLogs);
        mRecyclerView.setAdapter(mAdapter);
        // Volley delivers the response on the main thread after onCreate returns, by which time
        // the error handler's scrollListener has been assigned.
        mRequestQueue.add(getG1UserCashTransactionsList());

        // Endless scrolling: loads the next page while more transactions remain
        scrollListener = new EndlessRecyclerViewScrollListener(linearLayoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                // Offset advances before the count check, for example from 0 to 10 for page two.
                // If count is 10 and 10 items are held, no request is made and scrolling stops.
                offset = offset+max;
                if (count>g1UserCashLogs.size()){
                    mRequestQueue.add(getG1UserCashTransactionsList());
                }else{
                    mRecyclerView.stopScroll();
                }

            }
        };

        mRecyclerView.addOnScrollListener(scrollListener);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            case android.R.id.home:
                onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Builds a GET for one page at the current offset. requestOffset freezes that value, so the
     * error handler rolls back relative to this request even if offset has moved on since.
     */
    private StringRequest getG1UserCashTransactionsList() {
        String url = "https://api.example/v1.0/getG1UserCashTransactionsList?"+"userProfileId="+AppUtil.getLoggedPatientVO(PaymentsHistory.this)
                .getUserProfileId()+"&max="+max+"&offset="+offset;
        Log.e("PaymentsHistory","getG1UserCashTransactionsList url : "+url);
        final int requestOffset = offset;
        StringRequest request = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String beginResponse) {
                        String response = beginResponse;
                        Log.e("getG1UserCashTransactionsList",response);

                        if (response != null) {
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                G1UserCashLogLocal g1UserCashLog = new Gson()
                                        .fromJson(response,G1UserCashLogLocal.class);
                                // Only the presence of responseCode is checked, not its value; a
                                // body without it leaves count and the list unchanged but still
                                // updates the empty label.
                                if (g1UserCashLog!=null && jsonObject.has("responseCode")){
                                    count = g1UserCashLog.getTotCount();
                                    Log.e("getTotCount : ",String.valueOf(g1UserCashLog.getTotCount()));
                                    Log.e("getResponseCode : ",String.valueOf(g1UserCashLog.getResponseCode()));
                                    Log.e("getResponseMessage : ",g1UserCashLog.getResponseMessage()+"");
                                    Log.e("getUserTransactionsList : ",String.valueOf(g1UserCashLog.getUserTransactionsList().size()));
                                    g1UserCashLogs.addAll(g1UserCashLog.getUserTransactionsList());
                                    mAdapter.notifyDataSetChanged();
                                }
                                if (g1UserCashLogs.size()>0){
                                    tv_empty.setVisibility(View.GONE);
                                }else{
                                    tv_empty.setVisibility(View.VISIBLE);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("getG1UserCashTransactionsList",error.getMessage());
                // The next load-more call requests this page again; the scroll listener is reset
                // so that a scroll asks for it.
                offset = requestOffset - max;
                scrollListener.resetState();
                if (g1UserCashLogs.size()>0){
                    tv_empty.setVisibility(View.GONE);
                }else{
                    tv_empty.setVisibility(View.VISIBLE);
                }
                Toast.makeText(PaymentsHistory.this, "Could not load cash history", Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return AppUtil.addHeadersForApp(PaymentsHistory.this, super.getHeaders());
            }
        };
        int socketTimeout = 30000;//30 seconds
        // Two retries with multiplier 2 grow the timeout from 30 to 90 to 270 seconds, so a
        // failing page can take about 390 seconds before the error toast.
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 2, 2.0f);
        request.setRetryPolicy(policy);
        return request;
    }
}
