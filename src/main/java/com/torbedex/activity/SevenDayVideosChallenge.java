/*
 * Shows a fixed list of seven first-aid videos in a vertical RecyclerView, under a toolbar that
 * can close the screen, open the general video screen and show the selected patient's name.
 * onCreate wires the toolbar, configures Firebase Remote Config and starts an asynchronous fetch
 * that may reveal a "what's new" banner. It then builds the list and, when started with a nonzero
 * "day" extra, opens that day's video in the YouTube player at once. The day lookup depends on
 * setAdapterData having filled videosList earlier in onCreate, and onResume rebuilds the list and
 * adapter each time the screen returns.
 */
package com.torbedex.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.torbedex.VO.VideosVO;
import com.torbedex.adapters.SevenDaysVideoListAdapter;
import com.torbedex.community.activity.YoutubePlayerActivity;
import com.torbedex.utils.AppUtil;
import com.torbedex.utils.CommonUtils;
import com.torbedex.utils.Log;

import java.util.ArrayList;
import java.util.List;

public class SevenDayVideosChallenge extends BaseActivity {

    private RecyclerView recyclerView;
    private List<VideosVO> videosList;
    LinearLayout whatsnew_ll;
    TextView whatsnew_tv;
    TextView switch_user_name;
    private FirebaseRemoteConfig mFirebaseRemoteConfig;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sevendaysvideos_list_activity);
        Toolbar toolbar= this.findViewById(R.id.toolbar);

        toolbar.findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        toolbar.findViewById(R.id.btn_g1videos).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The preference defaults to "0"; only the exact value "1" closes this screen, and
                // any other value opens G1VideosActivity on top of it.
                String first_aid_videos_tile_type = CommonUtils.getSP(SevenDayVideosChallenge.this).getString("first_aid_videos_tile_type", "0");
                if (first_aid_videos_tile_type.equals("1")) {
                    finish();
                } else {
                    startActivity(new Intent(SevenDayVideosChallenge.this,G1VideosActivity.class));
                }
            }
        });

        switch_user_name=toolbar.findViewById(R.id.switch_user_name);
        String patName = AppUtil.getCurrentSelectedPatientName(this, AppUtil.getCurrentSelectedPatientId(this));
        // The null check keeps the text empty, because concatenating a null name would display the
        // word "null".
        if (patName != null) switch_user_name.setText(patName + "");
        else switch_user_name.setText("");

        mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        // No options are set on the builder, so its default settings apply.
        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder().build();
        mFirebaseRemoteConfig.setConfigSettings(configSettings);
        // Keys that have not been fetched and activated return the values from this XML resource.
        mFirebaseRemoteConfig.setDefaults(R.xml.remote_config_defaults);

        whatsnew_tv = (TextView) findViewById(R.id.whatsnew_tv);
        whatsnew_ll = (LinearLayout) findViewById(R.id.whatsnew_ll);

        recyclerView =  findViewById(R.id.videoListRecycleView);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext());
        recyclerView.setLayoutManager(mLayoutManager);

        // The fetch completes asynchronously and its callback uses whatsnew_ll and whatsnew_tv,
        // which is why those views are looked up before this call.
        fetchRemoteInfoHelp();

        // This must run before the "day" handling below, which indexes into videosList.
        setAdapterData();

        // "day" is 1-based; open that day's video directly
        if (getIntent() != null && getIntent().hasExtra("day")){
            int day = 0;
            // An extra of 0 opens nothing. For example, a value of 3 becomes index 2, the third
            // video, and a negative value falls back to index 0.
            if (getIntent().getIntExtra("day", 0) != 0){
                if (getIntent().getIntExtra("day", 0) > 0){
                    day = getIntent().getIntExtra("day", 0) - 1;
                } else {
                    day = 0;
                }
                Intent intent = new Intent(this, YoutubePlayerActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("video_id", videosList.get(day).getVideoIds());
                startActivity(intent);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The toolbar's home/up item behaves like the back button, and every other item goes to
        // the superclass.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private void setAdapterData() {

        // A new list replaces the old one on every call. Entry order matters because the "day"
        // extra in onCreate picks its video by position, so position n-1 belongs to day n.
        videosList = new ArrayList<>();
        videosList.add(new VideosVO("DBewSNyYUf0", "First Aid and Emergency Treatment - Unconscious", "Do you know the Universal Recovery Position for stabilizing Emergency victims? and when it should be used? This video will help you answer the questions."));
        videosList.add(new VideosVO("l5hNxW3vhFk", "First Aid and Emergency Treatment - Snake Bite", "A Snake bite can be deadly, but following few simple steps can increase the chances of survival before rushing to the hospital."));
        videosList.add(new VideosVO("vO345s9Ctr4", "G1 Health Video Series| First Aid - Bleeding Victim", "Next time you see a bleeding road accident victim, following these 3 steps to stop the bleeding the save a life!"));
        videosList.add(new VideosVO("_ZU3t2DF6JQ", "First Aid and Emergency Treatment - Heart Attack", "Identifying an emergency situation is as important as giving first aid in saving a life. Learn how to identify a heart attack and steps to stabilize the victim before taking the patient to hospital!"));
        videosList.add(new VideosVO("9pTn7jf0bAg", "G1 Health Video Series| First Aid - CPR", "Carido Pulmonary Resuscitation(CPR) alone saves lakhs of lives across the world. Learn this MUST-KNOW life saving technique."));
        videosList.add(new VideosVO("KtWAVFJqNBg", "First Aid and Emergency Treatment - Drowning", "Dont use the REEL techniques while trying to save a drowning victim. Learn and employ the REAL techniques to save a drwoning victim."));
        videosList.add(new VideosVO("Pc7QxJ-WfbY", "G1 Health Video Series | First Aid SEIZURES", "Still searching for keys when you see someone having fitts or seizures? STOP! Watch the video and learn the right technique to help a seizures victim!"));

        SevenDaysVideoListAdapter adapter = new SevenDaysVideoListAdapter(this, videosList);
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setAdapter(adapter);
    }

    private void fetchRemoteInfoHelp() {
        Log.d("In","fetchRemoteInfoHelp");
        // A cache expiration of 0 makes each fetch ask for fresh values instead of reusing cached
        // ones.
        long cacheExpiration = 0;
        mFirebaseRemoteConfig.fetch(cacheExpiration).addOnCompleteListener(this, new OnCompleteListener<Void>() {
            @SuppressLint("LongLogTag")
            @Override
            public void onComplete(Task<Void> task) {
                if (task.isSuccessful()) {
                    Log.d("fetch", "fetch:successful");
                    // The fetched values are activated before getString below reads them.
                    mFirebaseRemoteConfig.activateFetched();
                }
                // The value is read even when the fetch failed, so a failed fetch falls back to
                // previously activated values or to the XML defaults.
                String seven_days_videos_whats_new = mFirebaseRemoteConfig.getString("seven_days_videos_whats_new");
                Log.e("seven_days_videos_whats_new",seven_days_videos_whats_new);
                // An empty value leaves the banner at whatever visibility the layout gives it.
                if(!TextUtils.isEmpty(seven_days_videos_whats_new)){
                    if(seven_days_videos_whats_new.length()>0){
                        whatsnew_ll.setVisibility(View.VISIBLE);
                        // remote config delivers line breaks as literal "\n"
                        String str = (seven_days_videos_whats_new.replace("\\n", "\n"));
                        whatsnew_tv.setText(""+str);
                    }
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume also runs right after onCreate, so the adapter is built twice on first start.
        // Later returns to the screen replace the list and adapter again.
        setAdapterData();
    }
}
