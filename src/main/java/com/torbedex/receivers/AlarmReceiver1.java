/*
 * Turns an alarm broadcast into a daily JobScheduler job on API 21 and later, and does nothing on
 * older versions. A broadcast carrying a "timename" extra schedules the diet job with that name in
 * its extras. Any other broadcast schedules the 24-hour job. Both jobs repeat every 24 hours, need
 * some network and are persisted across reboots.
 */
package com.torbedex.receivers;

import android.annotation.TargetApi;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.PersistableBundle;

import com.torbedex.services.MyJobService24Hours;
import com.torbedex.services.MyJobServiceDiet;

public class AlarmReceiver1 extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // A null intent, or one without the extra, falls through to the 24-hour job, so the
            // diet job is scheduled only when a meal name is present.
            if(intent!=null&& intent.hasExtra("timename")) {
                String daytime=intent.getStringExtra("timename");
                scheduleJobForDiet(context,  daytime);
            } else {
                scheduleJob24Hours(context);
            }
        }
    }
    private void scheduleJobForDiet(Context context,String time) {



        JobScheduler jobScheduler = (JobScheduler) context.getApplicationContext()
                .getSystemService(Context.JOB_SCHEDULER_SERVICE);

        ComponentName componentName = new ComponentName(context.getApplicationContext(),
                MyJobServiceDiet.class);

        PersistableBundle extras = new PersistableBundle();
        extras.putString("timename",time);
        // Job id 1 is fixed, so scheduling again with another name replaces the earlier diet job
        // and keeps only the latest name; 24 * 60 * 60 * 1000 = 86,400,000 ms.
        JobInfo jobInfo = new JobInfo.Builder(1, componentName)
                .setPeriodic(24 * 60 * 60 * 1000) // 24 hours
                .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                .setPersisted(true)
                .setExtras(extras)
                .build();

        jobScheduler.schedule(jobInfo);

    }
    private void scheduleJob24Hours(Context context) {
        scheduleJobFirebaseToRoomDataUpdate24Hours(context);
    }


    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void scheduleJobFirebaseToRoomDataUpdate24Hours(Context context) {
        JobScheduler jobScheduler = (JobScheduler) context.getApplicationContext()
                .getSystemService(Context.JOB_SCHEDULER_SERVICE);

        ComponentName componentName = new ComponentName(context.getApplicationContext(),
                MyJobService24Hours.class);

        // Id 2 keeps this job apart from the diet job, and a repeated alarm replaces it instead of
        // adding a duplicate.
        JobInfo jobInfo = new JobInfo.Builder(2, componentName)
                .setPeriodic(24 * 60 * 60 * 1000)
                .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                .setPersisted(true)
                .build();

        jobScheduler.schedule(jobInfo);

    }
}
