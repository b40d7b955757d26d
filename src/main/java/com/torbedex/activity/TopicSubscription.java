/*
 * Lets the current patient subscribe to and unsubscribe from push-notification topics, shown as
 * two tag lists. Loading is a chain: the Firebase instance id callback queues the subscribed-names
 * request, whose response always queues the full topic-list request, which splits the topics and
 * renders both tag containers. A tag tap stores the chosen topic in finalTopicVO and
 * finalRovedPos, changes the Firebase topic subscription, then saves the new status on the server.
 * The save response moves the topic between the two lists. One shared progressDialog spans these
 * async steps; it is created only when null and cleared on dismiss.
 */
package com.torbedex.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import co.lujun.androidtagview.TagContainerLayout;
import co.lujun.androidtagview.TagView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.google.firebase.messaging.FirebaseMessaging;
import com.torbedex.VO.TopicVO;
import com.torbedex.VO.UserInfoVO;
import com.torbedex.databases.DatabaseHandler;
import com.torbedex.utils.AppUtil;
import com.torbedex.utils.AppVolley;
import com.torbedex.utils.CommonUtils;
import com.torbedex.utils.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TopicSubscription extends BaseActivity {
    private static final String TAG = TopicSubscription.class.getSimpleName();
    private FloatingActionButton addTopic;
    private RecyclerView recyclerViewTopics;
    /**
     * The first container lists subscribed topics, which are removed with the tag cross; the
     * second lists unsubscribed topics, which are subscribed with a tap.
     */
    private TagContainerLayout mTagContainerLayoutSubscription,mTagContainerLayoutUnSubscription;
    private RequestQueue mRequestQueue;
    /**
     * prefredOrgId stays 0 if the user-info lookup in onCreate throws; it is sent as orgId in the
     * save request.
     */
    private long prefredOrgId, profileId;
    /**
     * Display names currently shown in the subscribed container, indexed by tag position.
     */
    ArrayList<String> labels_select;
    /**
     * Display names currently shown in the unsubscribed container; setTags replaces it with the
     * filtered list so tap positions still line up.
     */
    ArrayList<String> labels;
    private EditText editTextSearchTopic;
    private UserInfoVO userInfoVO;
    private TextView switchUserName,noresults;
    private ProgressDialog progressDialog;
    private DatabaseHandler mDatabaseHandler;
    private String token;
    private List<TopicVO> topicVOList;
    /**
     * Topic names the server reports as subscribed; getTopicsList matches them against each
     * topic's topicName, ignoring case.
     */
    private ArrayList<String> subscriptionTopicsList;
    /**
     * Built by getTopicsList: each topic goes into exactly one of these, and the save response
     * moves entries between them.
     */
    private ArrayList<TopicVO> subscriptionListTopicsVO,unSubscriptionListTopicsVO;
    /**
     * Topic picked by the last subscribe or unsubscribe tap, read later by the async callbacks;
     * another tap before the save response replaces it.
     */
    private TopicVO finalTopicVO = null;
    /**
     * Index of finalTopicVO in the full list it was found in, not in the filtered labels, so a
     * search filter does not shift it.
     */
    private int finalRovedPos = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before content is set, so this comes ahead of
        // setContentView.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.topics_subscription_layout);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

        View mCustomView = toolbar.findViewById(R.id.back);
        mCustomView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The patient id picks the user row; if getUserInfo throws, userInfoVO stays null and
        // prefredOrgId keeps its default.
        mRequestQueue = AppVolley.getRequestQueue();
        mDatabaseHandler = DatabaseHandler.dbInit(this);
        profileId = AppUtil.getCurrentSelectedPatientId(this);
        try {
            userInfoVO = mDatabaseHandler.getUserInfo(profileId);
            prefredOrgId = userInfoVO.getPreferredOrgBranchId();
        } catch (Exception e) {
            e.printStackTrace();
        }

        topicVOList = new ArrayList<>();
        addTopic = (FloatingActionButton) findViewById(R.id.addTopic);
        recyclerViewTopics = (RecyclerView) findViewById(R.id.recyclerViewTopics);
        mTagContainerLayoutSubscription = (TagContainerLayout) findViewById(R.id.tagcontainerLayoutSubscription);
        mTagContainerLayoutUnSubscription = (TagContainerLayout) findViewById(R.id.tagContainerLayoutUnSubscription);
        editTextSearchTopic = (EditText) findViewById(R.id.edittextSearch);
        noresults = (TextView) findViewById(R.id.noresults);
        switchUserName = (TextView) toolbar.findViewById(R.id.switch_user_name);
        // Falls back to an empty title when no name is stored for the selected patient.
        if (AppUtil.getCurrentSelectedPatientName(this,AppUtil.getCurrentSelectedPatientId(this)) != null){
            switchUserName.setText(""+AppUtil.getCurrentSelectedPatientName(this,AppUtil.getCurrentSelectedPatientId(this)));
        } else {
            switchUserName.setText("");
        }
        // Two columns that scroll vertically.
        StaggeredGridLayoutManager staggeredGridLayoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        recyclerViewTopics.setLayoutManager(staggeredGridLayoutManager);

        // The topic load starts only when online and only after an instance id arrives; offline, a
        // toast is shown and nothing is loaded.
        if (AppUtil.isOnline(getApplicationContext())) {
            FirebaseInstanceId.getInstance().getInstanceId()
                    .addOnSuccessListener(this, new OnSuccessListener<InstanceIdResult>() {
                        @Override
                        public void onSuccess(InstanceIdResult instanceIdResult) {
                             token = instanceIdResult.getToken();
                            Log.e("Token", token);
                            // Starts the load chain; getSubscriptionList's response then queues
                            // getTopicsList.
                            mRequestQueue.add(getSubscriptionList());
                        }
                    });
        } else {
            AppUtil.showToast(getApplicationContext(),getString(R.string.network_error));
        }

        addTopic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An online tap does nothing here; only the offline case gives feedback.
                if (!AppUtil.isOnline(getApplicationContext())) {
                    AppUtil.showToast(getApplicationContext(),getString(R.string.network_error));
                }
            }
        });
    }

    /**
     * Builds the GET for the names of topics the patient is subscribed to; status=1 in the query
     * asks for active subscriptions. Whether the body is null, parses or fails to parse, the
     * topic-list request is queued next, so the screen still renders. A network error ends the
     * chain with a toast.
     */
    private StringRequest getSubscriptionList() {
        // Reset before each load so names from an earlier load are not matched again.
        subscriptionTopicsList = new ArrayList<>();
        if (progressDialog == null){
            progressDialog = CommonUtils.showProgressDialog(this);
        }
        // The patient id and status are appended to the query string.
        String url = "https://www.health-service.example/rest/FirebaseSubscribedTopics/subscribedTopicsList?patientId="+profileId+"&status="+1;
        Log.d("saveGCMInfo::url", url);
        StringRequest request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.d(TAG, "Subscription Topics list response : " + response);


                if (response != null) {
                    try {
                        JSONArray jsonArray = new JSONArray(response);
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            // Entries without a nested "topic" object, or whose topic has no
                            // "topicName", are skipped.
                            if (jsonObject.has("topic")) {
                                JSONObject jsonObject1 = jsonObject.getJSONObject("topic");

                                if (jsonObject1.has("topicName")) {
                                    subscriptionTopicsList.add(AppUtil.getJsonString(jsonObject1, "topicName"));
                                    Log.d(TAG,subscriptionTopicsList.get(0));
                                }
                            }
                        }
                        // The dialog is dismissed and set to null here, so getTopicsList creates a
                        // new one.
                        progressDialogDismiss();
                        mRequestQueue.add(getTopicsList());
                    } catch (JSONException e) {
                        e.printStackTrace();
                        progressDialogDismiss();
                        mRequestQueue.add(getTopicsList());

                    }
                } else {
                    progressDialogDismiss();
                    mRequestQueue.add(getTopicsList());

                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialogDismiss();
                Log.e(TAG, "Error" + error.getMessage());
                AppUtil.showToast(TopicSubscription.this, TopicSubscription.this.getString(R.string.server_error));
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Adds the app's headers to whatever Volley supplies by default.
                return AppUtil.addHeadersForApp(getApplicationContext(), super.getHeaders());
            }
        };
        // A 3000 ms initial timeout with two retries, each timeout grown by a factor of 2.0 (3000,
        // then 9000, then 27000 ms with Volley's default policy).
        request.setRetryPolicy(new DefaultRetryPolicy(3000, 2, 2.0F));
        return request;
    }

    /**
     * Loads every topic for the app package and splits them into subscribed and unsubscribed lists
     * using subscriptionTopicsList. For example, subscribed names ["news"] and topics "NEWS" and
     * "offers" give subscribed = [NEWS] and unsubscribed = [offers], because matching ignores
     * case. Then it renders both containers.
     */
    private StringRequest getTopicsList() {
        if (progressDialog == null){
            progressDialog = CommonUtils.showProgressDialog(this);
        }

        // All three lists are recreated, so each load replaces the earlier split.
        subscriptionListTopicsVO = new ArrayList<>();
        unSubscriptionListTopicsVO = new ArrayList<>();
        topicVOList = new ArrayList<>();
        String url = "https://www.health-service.example/firebaseTopics/getFirebaseTopicsList?appPackageName=com.torbedex.activity";


        Log.d("saveGCMInfo::url", url);
        StringRequest request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.d(TAG, "topics list response : " + response);


                if (response != null) {
                    try {
                        // The server sends this plain-text message instead of JSON when there are
                        // no topics; it is shown as an alert and nothing is rendered.
                        if (!response.equalsIgnoreCase("Firebase Topics List not available")) {
                            JSONArray jsonArray = new JSONArray(response);
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                TopicVO topicVO = new TopicVO();
                                topicVO.setTopicName(AppUtil.getJsonString(jsonObject, "topicName"));
                                topicVO.setTopicDisplayName(AppUtil.getJsonString(jsonObject, "topicDisplayName"));
                                topicVO.setTopicId(AppUtil.getJsonInt(jsonObject, "id"));
                                topicVO.setMandatory(AppUtil.getJsonBoolean(jsonObject, "isMandatory"));
                                // Organization data is optional; without it the topic's org id and
                                // name keep their defaults.
                                if (jsonObject.has("organization")) {
                                          JSONObject jsonObjectOrg = jsonObject.getJSONObject("organization");
                                    topicVO.setOrgId(AppUtil.getJsonInt(jsonObjectOrg, "id"));
                                    topicVO.setOrgName(AppUtil.getJsonString(jsonObjectOrg, "name"));
                                }
                                topicVOList.add(topicVO);
                            }
                            // The marking runs only after the whole array has parsed, so a
                            // JSONException leaves both split lists empty.
                            if (subscriptionTopicsList!=null&&subscriptionTopicsList.size()>0){
                                for (int i =0; i <subscriptionTopicsList.size();i++){
                                    for (int j=0;j<topicVOList.size();j++){
                                       // Every topic whose name matches is marked and added, so
                                       // two topics with the same name would both be treated as
                                       // subscribed.
                                       if (topicVOList.get(j).getTopicName().equalsIgnoreCase(subscriptionTopicsList.get(i))){
                                           topicVOList.get(j).setSubscription(true);
                                           subscriptionListTopicsVO.add(topicVOList.get(j));
                                       }
                                    }
                                }

                            }
                            // Unsubscribed means not marked by the match above, so each topic goes
                            // into exactly one of the two lists.
                            for (int k=0;k<topicVOList.size();k++){
                                if (!topicVOList.get(k).isSubscription()) {
                                    unSubscriptionListTopicsVO.add(topicVOList.get(k));
                                }
                            }
                            progressDialogDismiss();
                            setSubscriptionUnSubscriptionData();
                        } else {
                            progressDialogDismiss();
                            AppUtil.showAlertDialog(TopicSubscription.this, response);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        progressDialogDismiss();
                        setSubscriptionUnSubscriptionData();
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialogDismiss();
                Log.e(TAG, "Error" + error.getMessage());
                AppUtil.showToast(TopicSubscription.this, TopicSubscription.this.getString(R.string.server_error));
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return AppUtil.addHeadersForApp(getApplicationContext(), super.getHeaders());
            }
        };
        request.setRetryPolicy(new DefaultRetryPolicy(3000, 2, 2.0F));
        return request;
    }

    /**
     * Renders both tag containers from the split lists and attaches the tap, cross and search
     * handlers. It runs after a load and again after each save alert is dismissed.
     */
    private void setSubscriptionUnSubscriptionData(){
        // Clearing the search resets any filter; watchers attached by earlier renders fire on this
        // change and show the full unsubscribed list.
        editTextSearchTopic.setText("");
        labels_select = new ArrayList<>();
        labels = new ArrayList<>();
        for (int i =0; i<subscriptionListTopicsVO.size();i++){
            labels_select.add(subscriptionListTopicsVO.get(i).getTopicDisplayName());
        }
        for (int i =0; i<unSubscriptionListTopicsVO.size();i++){
            labels.add(unSubscriptionListTopicsVO.get(i).getTopicDisplayName());
        }

        // The label lists follow the order of the VO lists, so tag position i matches display name
        // i.
        mTagContainerLayoutSubscription.setTags(labels_select);
        mTagContainerLayoutUnSubscription.setTags(labels);


        mTagContainerLayoutSubscription.setOnTagClickListener(new TagView.OnTagClickListener() {
            @Override
            public void onTagClick(int position, String text) {

            }

            @Override
            public void onSelectedTagDrag(int position, String text) {
            }

            @Override
            public void onTagCrossClick(int position) {
                // Ignores positions beyond the current labels, such as a tap landing while the
                // tags are being replaced.
                if (position < labels_select.size()) {
                    try {
                        if (progressDialog == null) {
                            progressDialog = CommonUtils.showProgressDialog(TopicSubscription.this);
                        }
                        // The dialog is shown before the async work; the Firebase failure callback
                        // or the save response dismisses it.
                        topicUnSubscription(labels_select.get(position));
                    } catch (Exception e){
                        e.printStackTrace();
                        progressDialogDismiss();
                    }

                }
            }

            @Override
            public void onTagLongClick(int position, String text) {
            }
        });

        mTagContainerLayoutUnSubscription.setOnTagClickListener(new TagView.OnTagClickListener() {
            @Override
            public void onTagClick(int position, String text) {
                // Checked against labels, which setTags may have narrowed to the filtered tags
                // actually shown.
                if (position < labels.size()) {
                    try {
                        if (progressDialog == null) {
                            progressDialog = CommonUtils.showProgressDialog(TopicSubscription.this);
                        }
                        // The display name, not the position, is passed, because the position may
                        // refer to a filtered list.
                        topicSubscription(labels.get(position));
                    } catch (Exception e){
                        e.printStackTrace();
                        progressDialogDismiss();
                    }

                }
            }

            @Override
            public void onSelectedTagDrag(int position, String text) {
            }

            @Override
            public void onTagCrossClick(int position) {
            }

            @Override
            public void onTagLongClick(int position, String text) {
            }
        });


        editTextSearchTopic.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence text, int start, int count,
                                          int after) {
            }

            public void onTextChanged(CharSequence text, int start, int before,
                                      int count) {
                // The labels argument is unused by setTags, which rebuilds the list from
                // unSubscriptionListTopicsVO on each keystroke.
                setTags(text, labels, mTagContainerLayoutUnSubscription,noresults);
            }
        });
    }

    /**
     * Finds the unsubscribed topic by display name and subscribes this device to its Firebase
     * topic. Only on success is the status-1 save request queued, and its response moves the topic
     * to the subscribed list. A Firebase failure dismisses the dialog and shows a server-error
     * toast, while an exception thrown here shows a format-error toast instead.
     */
    public  void topicSubscription(final String topicDisplayName) {
        try {
            TopicVO topicVO = new TopicVO();
            int rovedPos = -1;
            // Takes the first match, ignoring case, so duplicate display names always resolve to
            // the earliest topic.
            for (int i =0;i<unSubscriptionListTopicsVO.size();i++){
                if (unSubscriptionListTopicsVO.get(i).getTopicDisplayName().equalsIgnoreCase(topicDisplayName)){
                    topicVO = unSubscriptionListTopicsVO.get(i);
                    rovedPos = i;
                    break;
                }
            }
            // Copied to fields because the Firebase and Volley callbacks run later and need the
            // chosen topic and its index.
            finalTopicVO = topicVO;
            finalRovedPos = rovedPos;

            FirebaseMessaging.getInstance().subscribeToTopic(topicVO.getTopicName())
                    .addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(@NonNull Task<Void> task) {
                            String msg = "";
                            if (!task.isSuccessful()){
                                msg = "Failed";
                                progressDialogDismiss();
                                AppUtil.showToast(TopicSubscription.this, TopicSubscription.this.getString(R.string.server_error));
                            } else {
                                // Status 1 marks a subscription on the server.
                                mRequestQueue.add(topicsSubscriptionOrUnSubscription(finalTopicVO.getTopicId(), 1));
                                msg = "Success";
                            }
                            Log.d(TAG, msg);

                        }
                    });
        } catch (Exception e){
            e.printStackTrace();
            progressDialogDismiss();
            Toast.makeText(this, topicDisplayName+ getString(R.string.text_does_not_match_allowed_format), Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Mirrors topicSubscription: it looks up the subscribed topic by display name and unsubscribes
     * from its Firebase topic. On success it saves status 0, and the save response moves the topic
     * to the front of the unsubscribed list.
     */
    public  void topicUnSubscription(final String topicDisplayName) {
        try {
            TopicVO topicVO = new TopicVO();
            int rovedPos = -1;
            // Searches the subscribed list, so finalRovedPos is an index into
            // subscriptionListTopicsVO.
            for (int i =0;i<subscriptionListTopicsVO.size();i++){
                if (subscriptionListTopicsVO.get(i).getTopicDisplayName().equalsIgnoreCase(topicDisplayName)){
                    topicVO = subscriptionListTopicsVO.get(i);
                    rovedPos = i;
                    break;
                }
            }
            finalTopicVO = topicVO;
            finalRovedPos = rovedPos;
            FirebaseMessaging.getInstance().unsubscribeFromTopic(topicVO.getTopicName())
                    .addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(@NonNull Task<Void> task) {
                            String msg = "";
                            if (!task.isSuccessful()){
                                msg = "Failed";
                                progressDialogDismiss();
                                AppUtil.showToast(TopicSubscription.this, TopicSubscription.this.getString(R.string.server_error));
                            } else {
                                // Status 0 marks an unsubscription on the server.
                                mRequestQueue.add(topicsSubscriptionOrUnSubscription(finalTopicVO.getTopicId(), 0));
                                msg = "Success";
                            }
                            Log.d(TAG, msg);

                        }
                    });
        } catch (Exception e){
            e.printStackTrace();
            progressDialogDismiss();
            Toast.makeText(this, topicDisplayName+ getString(R.string.text_does_not_match_allowed_format), Toast.LENGTH_SHORT).show();
        }

    }

    // Filters the unsubscribed tags by the search text; the labels field keeps the shown tags
    private void setTags(CharSequence searchText, ArrayList<String> tagLabels, TagContainerLayout mTagContainerLayout, TextView noresults) {
        // Always starts from the full unsubscribed list, so typing after a narrower search can
        // widen the matches again.
        labels = new ArrayList<>();
        for (int i =0; i<unSubscriptionListTopicsVO.size();i++){
            labels.add(unSubscriptionListTopicsVO.get(i).getTopicDisplayName());
        }
        // An empty search shows all unsubscribed tags and hides the no-results text.
        if (searchText.toString().equals("")) {
            mTagContainerLayout.setVisibility(View.VISIBLE);
            noresults.setVisibility(View.GONE);
            mTagContainerLayout.setTags(labels);
        } else {
            String searchKeyword = searchText.toString();
            ArrayList<String> tempArrayList = new ArrayList<>();
            for (int i = 0; i < labels.size(); i++) {
                // Case-insensitive substring match, so "car" matches "Cardiology" and "Scar care".
                if (labels.get(i).toLowerCase().contains(searchKeyword.toLowerCase())) {
                    tempArrayList.add(labels.get(i));
                }
            }
            if (tempArrayList.size() > 0) {
                mTagContainerLayout.setVisibility(View.VISIBLE);
                noresults.setVisibility(View.GONE);
                mTagContainerLayout.setTags(tempArrayList);
                // labels now holds only the filtered names, so tag position 0 maps to the first
                // match rather than to the first topic.
                labels = new ArrayList<>();
                labels = tempArrayList;
            } else {
                // With no matches the container is hidden and labels stays the full list, so no
                // tag can be tapped.
                mTagContainerLayout.setVisibility(View.GONE);
                noresults.setVisibility(View.VISIBLE);
                noresults.setText(getString(R.string.text_no_result_found));
            }
        }
    }

    /**
     * POSTs the topic's new status to the server as form parameters. Status 1 means subscribe and
     * 0 means unsubscribe. Any successful response counts as saved: the topic moves between the
     * in-memory lists, an alert appears, and dismissing it re-renders the tags. A network error
     * shows a server-busy alert and leaves the lists unchanged.
     */
    private StringRequest topicsSubscriptionOrUnSubscription(final int topicId, final int status) {
        if (progressDialog == null) {
            progressDialog = CommonUtils.showProgressDialog(this);
        }
        String url = "https://www.health-service.example/rest/FirebaseSubscribedTopics/save";

        Log.d("saveGCMInfo::url", url);
        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.d(TAG, "Topics   un or Subscription response : " + response);
                progressDialogDismiss();
                String msg = "";
                // Uses finalRovedPos from the lookup to remove the entry, then appends the topic
                // to the subscribed list.
                if (status == 1){
                    msg = TopicSubscription.this.getString(R.string.text_congratulations_topics);
                    unSubscriptionListTopicsVO.remove(finalRovedPos);
                    subscriptionListTopicsVO.add(finalTopicVO);
                } else if (status == 0){
                    msg = TopicSubscription.this.getString(R.string.text_you_are_unsubscribed);
                    subscriptionListTopicsVO.remove(finalRovedPos);
                    // Inserted at index 0, so a topic just unsubscribed appears first among the
                    // unsubscribed tags.
                    unSubscriptionListTopicsVO.add(0,finalTopicVO);
                }

                // Re-rendering waits for the alert click, so the tag lists only change after the
                // user acknowledges.
                AppUtil.showAlertDialog(TopicSubscription.this, msg, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        setSubscriptionUnSubscriptionData();
                    }
                });
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialogDismiss();
                 String msg = TopicSubscription.this.getString(R.string.text_server_busy_later);
                AppUtil.showAlertDialog(TopicSubscription.this, msg);
                Log.e(TAG, "Error" + error.getMessage());
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("topicId", String.valueOf(topicId));
                params.put("orgId", String.valueOf(prefredOrgId));
                // The patient id comes from userInfoVO, which onCreate loaded for the selected
                // profile.
                params.put("patientId",String.valueOf(userInfoVO.getPatientId()));
                params.put("status",String.valueOf(status));
                Log.d(TAG, "REQUEST DATA=" + params.entrySet());
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return AppUtil.addHeadersForApp(getApplicationContext(), super.getHeaders());
            }
        };
        request.setRetryPolicy(new DefaultRetryPolicy(3000, 2, 2.0F));
        return request;
    }
    /**
     * This method is used to dismiss the progress dialog if it is currently visible
     */
    private void progressDialogDismiss() {
        // Clearing the field after dismissing lets the next step's null check create a new dialog;
        // an already hidden dialog is left as it is.
        try {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
                progressDialog = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home item goes back, and the event is still passed on to super.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }
}
