/*
 * Handles a scheduled meal reminder. The job's "timename" extra names a meal slot, and the patient
 * plans cached in shared preferences decide what to announce. The newest plan version, if now
 * falls within its dates, maps today's weekday to a day plan, and that plan's time slots are
 * matched against the extra. A matching slot is saved as an in-app notification row, posted as a
 * system notification, and read aloud by a text-to-speech engine that shuts itself down after
 * speaking. Everything except the speech runs synchronously inside onStartJob.
 */
package com.torbedex.services;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.dalrivo.activitys.NutritionPlansActivity;
import com.dalrivo.vo.NutritionDayPlanVO;
import com.dalrivo.vo.NutritionPlanPatientVO;
import com.dalrivo.vo.NutritionTimePlanVO;
import com.dalrivo.vo.TimeFoodVO;
import com.torbedex.VO.ResponseVO;
import com.torbedex.activity.R;
import com.torbedex.utils.AppUtil;
import com.torbedex.utils.CommonUtils;
import com.garroTra.AppRomDatabase;
import com.garroTra.entitys.NotificationModelRow;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

public class MyJobServiceDiet extends JobService {

	/**
	 * Points to the engine of the latest startTTS call, and is read inside that engine's init
	 * callback.
	 */
	private TextToSpeech mTts;

	/**
	 * This channel id differs from the one the care-giver summary uses, so the two kinds of alert
	 * can be configured separately.
	 */
	private String CHANNEL_ID = "callambulance";
	private CharSequence name = "callambulance";


	@Override
	public boolean onStartJob(JobParameters params) {
		Log.e("MyJobServiceDiet", "onStartJob");
		// Without a "timename" extra, or without cached plans, the job does nothing and ends.
		if (params.getExtras() != null && params.getExtras().getString("timename") != null) {
			String timeTitle = params.getExtras().getString("timename");
			String planJsonStr = CommonUtils.getSP(getApplicationContext()).getString("getPatientPlans", null);
			if (planJsonStr != null) {
				try {
					ResponseVO responseVO = new Gson().fromJson(planJsonStr, ResponseVO.class);
					// Only a response with code 0 is used.
					if (responseVO.getCode() == 0) {
						if (responseVO.getPatientPlans() != null && responseVO.getPatientPlans().size() > 0) {
							Log.e("ContentValues", "size : " + responseVO.getPatientPlans().size());
							// newest plan version first
							Collections.sort(responseVO.getPatientPlans(), new Comparator<NutritionPlanPatientVO>() {
								@Override
								public int compare(NutritionPlanPatientVO o1, NutritionPlanPatientVO o2) {

									// A plan with a null version sorts after the versioned ones.
									if (o1.getVersion() == null || o2.getVersion() == null) {
										return o1.getVersion() != null ? -1 : (o2.getVersion() != null ? 1 : 0);
									}
									// Comparing o2 with o1 reverses the natural order, so the
									// highest version comes first and index 0 is the plan that
									// gets checked.
									return o2.getVersion().compareTo(o1.getVersion());
								}
							});
							// Both bounds are exclusive, and only the top plan is tested. If it is
							// out of range, no older plan is tried.
							if (Calendar.getInstance().getTime().after(responseVO.getPatientPlans().get(0).getStartDate()) &&
									Calendar.getInstance().getTime().before(responseVO.getPatientPlans().get(0).getEndDate())) {
								NutritionPlanPatientVO nutritionPlanPatientVO = responseVO.getPatientPlans().get(0);
								// The day name is in English, as the weekPlan keys are.
								String m = new SimpleDateFormat("EEEE", Locale.ENGLISH).format(Calendar.getInstance().getTime()).toUpperCase(Locale.ENGLISH);
								Map<String, String> weekPlan = nutritionPlanPatientVO.getPlanForWeek();
								// For example, on a Monday the key "MONDAY" must map to a day-plan
								// key; a missing day means no reminder.
								if (weekPlan != null && weekPlan.size() > 0 && weekPlan.get(m) != null) {
									Map<String, NutritionDayPlanVO> dayPlans = nutritionPlanPatientVO.getDayPlans();
									NutritionDayPlanVO dayPlanVO = dayPlans != null ? dayPlans.get(weekPlan.get(m)) : null;
									if (dayPlans != null && dayPlanVO != null) {
										List<NutritionTimePlanVO> nutritionTimePlanVOS = dayPlanVO.getNutritionTimePlanVOs();
										if (nutritionTimePlanVOS.size() > 0) {
											for (int z = 0; z < nutritionTimePlanVOS.size(); z++) {
												String price = "";
												// For foods "Rice" and "Soup" this builds "Rice,
												// Soup, ". trim turns it into "Rice, Soup,", and
												// method then drops the trailing comma.
												for (TimeFoodVO timeFoodVO : nutritionTimePlanVOS.get(z).getTimeFoods()) {
													price = price + timeFoodVO.getFood().getFoodName() + ", ";
												}
												price = price.trim();
												// The slot description is lower-cased and its spaces
												// become underscores before comparing, so "Morning
												// Snack" matches a timename of "morning_snack" in
												// any case.
												if (timeTitle.toLowerCase().equals(nutritionTimePlanVOS.get(z).getTimeConsumedDescription().toLowerCase().replace(" ", "_"))) {
													try {
														NotificationModelRow Row=new NotificationModelRow();
														Row.setTextLong(method(price));
														Row.setTitle("Time to take your " + nutritionTimePlanVOS.get(z).getTimeConsumedDescription());
														Row.setEventType("NutritionPlansActivity");
														Row.setFromServer(false);
														Row.setCommunicateDate(AppUtil.getFormattDDMMYYY());
														// A failed insert is only logged, so the system
														// notification is still posted.
														AppRomDatabase.getDatabaseInstance(getApplicationContext()).notificationsDao().InsertNotification(Row);
													} catch (Exception e) {
														e.printStackTrace();
													}
													// Every match uses id 238, so a later matching slot
													// in the same run replaces the earlier notification.
													notify(
															getApplicationContext(),
															"Time to take your " + nutritionTimePlanVOS.get(z).getTimeConsumedDescription(),
															"Time to take your " + nutritionTimePlanVOS.get(z).getTimeConsumedDescription(),
															method(price),
															buildCalenderPendingIntentNutrition(),
															238);
												}
											}
										}
									}
								}
							}
						}
					}
				} catch (JsonParseException e) {
					e.printStackTrace();
				}
			}
		}
		// False ends the job right away. Speech started by notify keeps running on its own engine.
		return false;
	}

	/**
	 * Removes exactly one trailing comma. Null and empty strings are returned unchanged.
	 */
	public  String method(String str) {
		if (str != null && str.length() > 0 && str.charAt(str.length()-1)==',') {
			str = str.substring(0, str.length()-1);
		}
		return str;
	}

	@Override
	public boolean onStopJob(JobParameters params) {
		Log.e("MyJobServiceDiet", "onStopJob");
		return false;
	}


	/**
	 * The title is shown and displayMessage is spoken, so what is heard can differ from the
	 * notification text. An id of 0 picks a random id from 100 to 170, because nextInt(71) returns
	 * 0 to 70.
	 */
	private void notify(final Context context, String title, String displayMessage, String longDescription, PendingIntent pendingIntent, int id) {
		NotificationManager mNotificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			int importance = NotificationManager.IMPORTANCE_HIGH;
			NotificationChannel mNotificationChannel = new NotificationChannel(CHANNEL_ID, name, importance);
			mNotificationChannel.enableLights(true);
			mNotificationChannel.setLightColor(Color.RED);
			mNotificationChannel.enableVibration(true);
			mNotificationChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
			mNotificationChannel.setShowBadge(false);
			mNotificationManager.createNotificationChannel(mNotificationChannel);
		}
		NotificationCompat.Builder builder =
				new NotificationCompat.Builder(context, CHANNEL_ID);
		builder.setChannelId(CHANNEL_ID);
		builder.setSmallIcon(R.drawable.tablet_icon);
		builder.setContentTitle(title);
		builder.setContentText(longDescription);
		builder.setAutoCancel(true);
		builder.setOngoing(false);

		builder.setLargeIcon(BitmapFactory.decodeResource(getResources(),
				R.mipmap.ic_launcher));

		builder.setContentIntent(pendingIntent);
		if (id == 0) {
			mNotificationManager.notify(new Random().nextInt(71) + 100, builder.build());
		} else {
			mNotificationManager.notify(id, builder.build());
		}
		startTTS(displayMessage);
	}


	private void startTTS(String name) {
		// A new engine is created on every call and shut down once its speech ends. Speaking waits
		// for its asynchronous init.
		final TextToSpeech[] engine = new TextToSpeech[1];
		mTts = engine[0] = new TextToSpeech(getApplicationContext(), new TextToSpeech.OnInitListener() {
			@Override
			public void onInit(int status) {

				if (status == TextToSpeech.SUCCESS) {
					int result = mTts.setLanguage(Locale.ENGLISH);

					mTts.setPitch(1.0f);
					// A rate below 1.0 makes the speech slower than normal.
					mTts.setSpeechRate(0.75f);
					if (result == TextToSpeech.LANG_MISSING_DATA
							|| result == TextToSpeech.LANG_NOT_SUPPORTED) {
						Log.e("TTS", "This Language is not supported");
						releaseTts(engine[0]);
					} else {
						Bundle bundle = new Bundle();
						bundle.putString(TextToSpeech.Engine.KEY_PARAM_STREAM, String.valueOf(AudioManager.STREAM_NOTIFICATION));

						HashMap<String, String> myHashAlarm = new HashMap();
						// Routing speech to the notification stream ties its volume to the
						// notification volume, not media volume.
						myHashAlarm.put(TextToSpeech.Engine.KEY_PARAM_STREAM, String.valueOf(AudioManager.STREAM_NOTIFICATION));
						// Progress callbacks fire only for utterances that carry an id, so without
						// it onDone and onError would never release the engine.
						myHashAlarm.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "MyJobServiceDiet");
						mTts.setOnUtteranceProgressListener(new UtteranceProgressListener() {
							@Override
							public void onStart(String utteranceId) {
							}

							@Override
							public void onDone(String utteranceId) {
								releaseTts(engine[0]);
							}

							@Override
							public void onError(String utteranceId) {
								releaseTts(engine[0]);
							}
						});
						// If speak fails at once, no callback will follow, so the engine is
						// released here.
						if (mTts.speak(name, TextToSpeech.QUEUE_FLUSH, myHashAlarm) == TextToSpeech.ERROR) {
							releaseTts(engine[0]);
						}
					}

				} else {
					Log.e("TTS", "Initilization Failed!");
					releaseTts(engine[0]);
				}

			}
		});
	}

	private void releaseTts(TextToSpeech tts) {
		if (tts != null) {
			tts.shutdown();
		}
	}

    /**
     * Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent across reminders, all of
     * which open the nutrition plans screen.
     */
    private PendingIntent buildCalenderPendingIntentNutrition() {
        Intent resultIntent = new Intent(getApplicationContext(), NutritionPlansActivity.class);
        return PendingIntent.getActivity(getApplicationContext(), 0, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);
    }
}
