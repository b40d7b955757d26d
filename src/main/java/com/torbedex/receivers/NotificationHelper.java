package com.torbedex.receivers;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.Calendar;

/**
 * Sets one-shot RTC_WAKEUP alarms that fire AlarmReceiver1.
 */
public class NotificationHelper {

    public static int ALARM_TYPE_RTC = 100;

    private static AlarmManager alarmManagerRTC;
    private static PendingIntent alarmIntentRTC;

    public static void scheduleRepeatingRTCNotification(Context context, Calendar mCalendar){

        Calendar c = Calendar.getInstance();
        Log.e("ENABLER::::" , "Care from calender" + c.get(Calendar.HOUR_OF_DAY)  +":::"+ c.get(Calendar.MINUTE));
        Log.e("ENABLER::::" , "Care params" + mCalendar.getTimeInMillis()  +":::"+mCalendar.getTime());
        //set the alarm for a particular time
        Intent intent = new Intent(context, AlarmReceiver1.class);
        // Both methods use request code 100 and the same receiver; PendingIntent matching ignores
        // extras but not the action, so the meal alarms (action: the meal's name) and this one
        // (no action) each keep their own alarm. Setting the same one again replaces it.
        alarmIntentRTC = PendingIntent.getBroadcast(context, ALARM_TYPE_RTC,
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        alarmManagerRTC = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // set is one-shot and may be delivered inexactly on API 19+. A time already past fires
        // almost at once.
        alarmManagerRTC.set(AlarmManager.RTC_WAKEUP, mCalendar.getTimeInMillis(),  alarmIntentRTC);
    }

    public static void schedulePeriodicRTCNotification(Context context, Calendar mCalendar,String timename){

        Calendar c = Calendar.getInstance();
        Log.e("ENABLER::::" , "timename" + c.get(Calendar.HOUR_OF_DAY)  +":::"+ c.get(Calendar.MINUTE));
        Log.e("ENABLER::::" , "timename" + mCalendar.getTimeInMillis()  +":::"+mCalendar.getTime());
        //set the alarm for a particular time
        if(timename!=null) {
            Intent intent = new Intent(context, AlarmReceiver1.class);
            intent.putExtra("timename",timename);
            intent.setAction(timename);
            alarmIntentRTC = PendingIntent.getBroadcast(context, ALARM_TYPE_RTC,
                    intent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
            alarmManagerRTC = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            alarmManagerRTC.set(AlarmManager.RTC_WAKEUP, mCalendar.getTimeInMillis(), alarmIntentRTC);
        }
    }
}
