/*
 * Closes a timed process when its broadcast arrives. It clears notification 1234, closes system
 * dialogs and cancels any alarm still set with this receiver. It then prunes the emergency table
 * and opens the emergency screen.
 */
package com.torbedex.receivers;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.com.g1health.Emergency.EmergencyActivity;
import com.torbedex.activity.CallAmbulance;
import com.torbedex.databases.DatabaseHandler;
import com.torbedex.utils.Log;

public class ProcessTimerReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.e("ProcessTimerReceiver", "onReceive");
		((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE))
				.cancel(1234);
		context.sendBroadcast(new Intent("android.intent.action.CLOSE_SYSTEM_DIALOGS"));
		Intent actionIntent = new Intent(context, ProcessTimerReceiver.class);
		PendingIntent mBatchCaptureAction = PendingIntent.getBroadcast(context, 0, actionIntent, 0);
		AlarmManager mAlarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		// AlarmManager cancels by Intent equality, so an alarm is stopped only if its
		// PendingIntent targets this receiver with request code 0.
		mAlarmManager.cancel(mBatchCaptureAction);
		loadEmergencyFlow();
	}

	private static void loadEmergencyFlow() {
		// Remove users no longer in emergency from the emergency table
		DatabaseHandler.dbInit(CallAmbulance.getAppContext()).deleteUsersNotInEmergencyFromEmergencyTbl();
		// Load Emergency Flow
		Intent i = new Intent(CallAmbulance.getAppContext(), EmergencyActivity.class);
		// NEW_TASK is needed because an application context, not an Activity, starts the screen;
		// Android rejects that start without it.
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		CallAmbulance.getAppContext().startActivity(i);
	}
}
