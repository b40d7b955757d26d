/*
 * Runs queued background work that turns an intent into a local notification with a spoken title,
 * for one of three actions: medication reminders, video challenge days and exercise plans.
 * onHandleWork passes the intent to getNotificationData, which reads the action and extras and
 * calls notify. The medication and exercise branches also store a row in the local database. Each
 * notify call starts a new TextToSpeech engine that speaks a voice title and counts down a latch
 * when speech ends or fails. onHandleWork waits on that latch off the main thread, and onDestroy
 * stops the engine and releases the latch so no wait is left blocked.
 */
package com.torbedex.services;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.util.Log;

import androidx.core.app.JobIntentService;
import androidx.core.app.NotificationCompat;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.dalrivo.activitys.NutritionPlansActivity;
import com.dalrivo.vo.ExerciseDayPlanVO;
import com.dalrivo.vo.ExercisePlanPatientCollectionVO;
import com.torbedex.VO.ResponseVO;
import com.torbedex.activity.R;
import com.torbedex.activity.SevenDayVideosChallenge;
import com.torbedex.utils.AppUtil;
import com.torbedex.utils.CommonUtils;
import com.velvarex.MedicineReminderActivity;
import com.garroTra.AppRomDatabase;
import com.garroTra.entitys.NotificationModelRow;

import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.concurrent.CountDownLatch;

public class NotificationService extends JobIntentService {
    private String TAG = "NotificationService";
    /**
     * Latest speech engine. startTTS replaces it on each call, and onDestroy stops and shuts it
     * down.
     */
    private TextToSpeech mTts;
    /**
     * Volatile because startTTS sets it on the calling thread, while onHandleWork and onDestroy
     * read it. The engine's callbacks count it down.
     */
    private volatile CountDownLatch mSpeechDone;

    /**
     * One channel id is used to create the channel and to build every notification, so all three
     * alert types share its sound, light and vibration settings.
     */
    private String CHANNEL_ID_PILL = "callambulance_pill";
    private CharSequence namePill = "callambulance_pill";

    /**
     * Set in onCreate, which runs before onHandleWork, so the medication and exercise branches can
     * insert rows.
     */
    private AppRomDatabase database;

    public NotificationService() {
    }

    @Override
    public void onCreate() {
        super.onCreate();
        database = AppRomDatabase.getDatabaseInstance(getApplicationContext());
    }

    @Override
    protected void onHandleWork(Intent intent) {
        getNotificationData(intent);
        // The speech engine starts up on the main thread, so only a worker thread, as
        // JobIntentService uses, can wait for the spoken title to end before the service goes.
        CountDownLatch speechDone = mSpeechDone;
        if (speechDone != null && Looper.myLooper() != Looper.getMainLooper()) {
            try {
                speechDone.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /**
     * Expects a non-null action and extras, because both are used without checks; an action
     * matching none of the three branches posts nothing.
     */
    private void getNotificationData(Intent intent) {
        if (intent != null) {
            String action = intent.getAction();
            String Log2 = "getNotificationData Action : " + intent.getAction();
            String Log1 = "getNotificationData Extras : " + intent.getExtras().toString();
            if(action.equals("medication_notification")){

                // A missing extra leaves its value as an empty string rather than null, so the
                // concatenations below never print "null".
                String medicine_name = "";
                if (intent.getExtras().getString("med_name") != null) {
                    String logm = "med_name : " + intent.getExtras().getString("med_name");
                    medicine_name = intent.getExtras().getString("med_name");
                }
                String med_time = "";
                if (intent.getExtras().getString("med_time")!= null) {
                    String logm = "med_time : " + intent.getExtras().getString("med_time");
                    med_time = intent.getExtras().getString("med_time");
                }
                String med_instructions = "";
                if (intent.getExtras().getString("med_instructions") != null) {
                    String logm = "med_instructions : " + intent.getExtras().getString("med_instructions");
                    med_instructions = intent.getExtras().getString("med_instructions");
                }

                // Instructions are appended to the shown name, e.g. "Aspirin" and "after food"
                // give "Aspirin - after food".
                if(med_instructions.length()>0){
                    medicine_name = medicine_name + " - "+med_instructions;
                }
                Log.e("med_name222",medicine_name);
                // The spoken title is a fixed string resource while the shown text is the medicine
                // name; id 0 makes notify pick a random id.
                notify(NotificationService.this,getResources().getString(R.string.medicineAlert),getString(R.string.nt_medicine_alert_voice_msg_1),medicine_name, buildCalenderPendingIntent(),0);
                // The row is written after the notification is posted, and any exception is only
                // logged, so a failed insert does not undo or block the alert.
                try {
                    NotificationModelRow notificationModelRow = new NotificationModelRow();
                    // Stored text joins the name with the time extra as given, e.g. "Take medicine
                    // Aspirin - after food at " followed by med_time.
                    notificationModelRow.setTextLong("Take medicine "+medicine_name+" at "+ med_time);
                    notificationModelRow.setTitle("Medication Reminder");
                    notificationModelRow.setEventType("MedicineReminderActivity");
                    notificationModelRow.setCommunicateDate(AppUtil.getFormattDDMMYYY());
                    notificationModelRow.setFromServer(false);
                    database.notificationsDao().InsertNotification(notificationModelRow);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }else if(action.equals("videos_notification")){
                String day_name = "";
                if (intent.getExtras().getString("day_name") != null) {
                    String logm = "day_name : " + intent.getExtras().getString("day_name");
                    day_name = intent.getExtras().getString("day_name");
                }
                String day_text = "";
                if (intent.getExtras().getString("day_text") != null) {
                    String logm = "day_text : " + intent.getExtras().getString("day_text");
                    day_text = intent.getExtras().getString("day_text");
                }
                // getInt returns 0 for a missing key, so an absent day stays 0 and becomes the
                // request code of the video PendingIntent.
                int day = 0;
                if (intent.getExtras().getInt("day") != 0) {
                    String logm = "day : " + intent.getExtras().getInt("day");
                    day = intent.getExtras().getInt("day");
                }
                // day_name serves as both title and spoken text; id 0 gives a random notification
                // id.
                notify(NotificationService.this,day_name,day_name,day_text, buildCalenderPendingIntentVideos(day), 0);
            }
            else if(action.equals("exercise_notification")){
                // A nonzero id is passed to notify as the notification id, so a later exercise
                // alert with the same id replaces the earlier one; 0 or absent falls back to a
                // random id.
                int int_id = 0;
                if (intent.getExtras().getInt("id") != 0) {
                    String logm = "id : " + intent.getExtras().getInt("id");
                    int_id = intent.getExtras().getInt("id");
                }
                // Plans come from JSON cached in shared preferences under this key; with no cached
                // value this branch posts nothing.
                String getPatientExercisePlans_response = CommonUtils.getSP(this).getString("getPatientExercisePlans", null);
                if(getPatientExercisePlans_response != null) {
                    try {
                        Gson gson = new Gson();
                        ResponseVO responseVO = gson.fromJson(getPatientExercisePlans_response, ResponseVO.class);
                        // Only a response with code 0 and a non-empty plan list goes on to sorting
                        // and posting.
                        if (responseVO.getCode() == 0 && responseVO.getExercisePatientPlans() != null && responseVO.getExercisePatientPlans().size() > 0) {
                            Log.e(TAG, "getPatientExercisePlans size : " + responseVO.getExercisePatientPlans().size());
                            // Newest plan version first
                            Collections.sort(responseVO.getExercisePatientPlans(), new Comparator<ExercisePlanPatientCollectionVO>() {
                                public int compare(ExercisePlanPatientCollectionVO exercisePlanPatientCollectionVO, ExercisePlanPatientCollectionVO exercisePlanPatientCollectionVO1) {
                                    // Plans with a null version sort after versioned plans and
                                    // compare as equal to each other. Collections.sort is stable,
                                    // so those plans keep their original relative order.
                                    if (exercisePlanPatientCollectionVO.getVersion() != null && exercisePlanPatientCollectionVO1.getVersion() != null) {
                                        return exercisePlanPatientCollectionVO1.getVersion().compareTo(exercisePlanPatientCollectionVO.getVersion());
                                    } else if (exercisePlanPatientCollectionVO.getVersion() != null) {
                                        return -1;
                                    } else if (exercisePlanPatientCollectionVO1.getVersion() != null) {
                                        return 1;
                                    } else {
                                        return 0;
                                    }
                                }
                            });
                            // After the sort only the newest plan is checked, and the current time
                            // must fall strictly between its start and end dates.
                            if(Calendar.getInstance().getTime().after(responseVO.getExercisePatientPlans().get(0).getStartDate()) && Calendar.getInstance().getTime().before(responseVO.getExercisePatientPlans().get(0).getEndDate())){
                                if(responseVO.getExercisePatientPlans().size() > 0){
                                    List<ExerciseDayPlanVO> exerciseDayPlanVOS =  responseVO.getExercisePatientPlans().get(0).getDayPlans();
                                    // The first exercise of the first day plan gives both the
                                    // notification text and the stored row's text.
                                    if(exerciseDayPlanVOS.size()>0 && exerciseDayPlanVOS.get(0).getExerciseList().size()>0){
                                        notify(NotificationService.this,"Time for your exercise","Time for your exercise",exerciseDayPlanVOS.get(0).getExerciseList().get(0).getExerciseCollectionVO().getExerciseName(),buildCalenderPendingIntentNutrition(),int_id);
                                        NotificationModelRow notificationModelRow = new NotificationModelRow();
                                        notificationModelRow.setTextLong(exerciseDayPlanVOS.get(0).getExerciseList().get(0).getExerciseCollectionVO().getExerciseName());
                                        notificationModelRow.setTitle("Time for your exercise");
                                        notificationModelRow.setEventType("NutritionPlansActivity");
                                        notificationModelRow.setFromServer(false);
                                        notificationModelRow.setCommunicateDate(AppUtil.getFormattDDMMYYY());
                                        database.notificationsDao().InsertNotification(notificationModelRow);
                                    }
                                }
                            }
                        }
                    }catch (JsonParseException exception){
                        exception.printStackTrace();
                    }
                }
            }

        }
    }

    /**
     * Every call uses job id 12, as JobIntentService needs one fixed id per service class.
     */
    public static void enqueueWork(Context context, Intent work) {
        enqueueWork(context, NotificationService.class, 12, work);
    }

    private PendingIntent buildCalenderPendingIntent() {
        Intent intent = new Intent(this, MedicineReminderActivity.class);
        // The activity classes differ, so these three PendingIntents stay separate even though
        // their request codes can match.
        return PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private PendingIntent buildCalenderPendingIntentVideos(int day) {
        Intent intent = new Intent(this, SevenDayVideosChallenge.class);
        intent.putExtra("day",day);
        // The request code is the day, so each day keeps its own PendingIntent and
        // FLAG_UPDATE_CURRENT only rewrites the "day" extra of alerts for the same day.
        return PendingIntent.getActivity(this, day, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private PendingIntent buildCalenderPendingIntentNutrition() {
        Intent intent = new Intent(this, NutritionPlansActivity.class);
        return PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Creates the channel, builds the notification, starts speech for voice_title and posts the
     * notification. A nonzero id is used as given.
     */
    private void notify(Context context,String title,String voice_title,String text, PendingIntent pendingIntent,int id)
    {
        NotificationManager notificationManager =
                (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist only from Android O. Creating one with an existing id leaves its
        // importance, lights and vibration as first set, so edits to these lines do not reach
        // devices that already have the channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel notificationChannelPill = new NotificationChannel(CHANNEL_ID_PILL, namePill, importance);
            notificationChannelPill.enableLights(true);
            notificationChannelPill.setLightColor(Color.RED);
            notificationChannelPill.enableVibration(true);
            // The first value is the delay before vibrating, and later values alternate on and off
            // durations in milliseconds.
            notificationChannelPill.setVibrationPattern(new long[]{100L, 200L, 300L, 400L, 500L, 400L, 300L, 200L, 400L});
            notificationChannelPill.setShowBadge(false);
            notificationManager.createNotificationChannel(notificationChannelPill);
        }

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID_PILL);
        builder.setChannelId(CHANNEL_ID_PILL);
        builder.setSmallIcon(R.drawable.g1_notif_icon);
        builder.setContentTitle(title);
        builder.setContentText(text);
        builder.setAutoCancel(true);
        builder.setOngoing(false);
        builder.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher));
        builder.setContentIntent(pendingIntent);
        // Speech starts before the notification is posted; the latch it sets is what onHandleWork
        // waits on after getNotificationData returns.
        startTTS(voice_title);
        if(id == 0){
            // No id given: pick a random one in 100..170
            Random rand = new Random();
            // nextInt(71) yields 0..70, so n ranges over 100..170. Two alerts that draw the same
            // number replace each other.
            int n = rand.nextInt(71) + 100;
            notificationManager.notify(n, builder.build());
        }else{
            notificationManager.notify(id, builder.build());
        }
    }
    private void startTTS( String msg) {
        // Each call shuts down the previous engine, whose speech onHandleWork has already waited
        // for, and makes a new one. onDestroy stops and shuts down the latest instance.
        if (mTts != null) {
            mTts.shutdown();
        }
        // The latch is published before the engine is built, so onHandleWork always waits on this
        // call's latch, not a previous one.
        final CountDownLatch speechDone = new CountDownLatch(1);
        mSpeechDone = speechDone;
        // onInit runs later on the main thread. Each failure path counts the latch down directly,
        // while queued speech leaves that to onDone or onError.
        mTts = new TextToSpeech(this, new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
                if (status == TextToSpeech.SUCCESS) {
                    // Reads the field, which normally holds this engine by now; if it is null the
                    // else branch ends the wait at once.
                    if (mTts != null) {
                        int result = mTts.setLanguage(Locale.US);
                        mTts.setPitch(1.0f);
                        // A rate of 0.75 speaks slower than the normal rate of 1.0.
                        mTts.setSpeechRate(0.75f);
                        // Missing or unsupported language data means nothing is spoken, so the
                        // wait ends here.
                        if (result == TextToSpeech.LANG_MISSING_DATA
                                || result == TextToSpeech.LANG_NOT_SUPPORTED) {
                            Log.e("TTS", "This Language is not supported");
                            speechDone.countDown();
                        } else {
                            // The map feeds the older speak overload and the bundle the newer one;
                            // both route audio to the notification stream and carry TAG as
                            // utterance id.
                            HashMap<String, String> params = new HashMap<>();
                            Bundle bundle = new Bundle();
                            bundle.putString(TextToSpeech.Engine.KEY_PARAM_STREAM, String.valueOf(AudioManager.STREAM_NOTIFICATION));
                            params.put(TextToSpeech.Engine.KEY_PARAM_STREAM, String.valueOf(AudioManager.STREAM_NOTIFICATION));
                            params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, TAG);
                            // The listener is set before speak so the done or error callback for
                            // this utterance reaches the latch.
                            mTts.setOnUtteranceProgressListener(new UtteranceProgressListener() {
                                @Override
                                public void onStart(String utteranceId) {
                                }

                                @Override
                                public void onDone(String utteranceId) {
                                    speechDone.countDown();
                                }

                                @Override
                                public void onError(String utteranceId) {
                                    speechDone.countDown();
                                }
                            });
                            // QUEUE_FLUSH drops anything still queued on this engine before
                            // speaking msg.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                                int outt =  mTts.speak(msg,TextToSpeech.QUEUE_FLUSH,bundle,TAG);
                                String log = "outt : " + outt;
                                // An ERROR return means the utterance was not queued and no
                                // listener callback will come, so the latch is released here.
                                if (outt == TextToSpeech.ERROR) {
                                    speechDone.countDown();
                                }
                            } else {
                                int outt = mTts.speak(msg,TextToSpeech.QUEUE_FLUSH, params);
                                String log = "outt : " + outt;
                                if (outt == TextToSpeech.ERROR) {
                                    speechDone.countDown();
                                }
                            }
                        }
                    } else {
                        speechDone.countDown();
                    }
                } else {
                    // Failed initialisation speaks nothing, so the wait ends immediately.
                    Log.e("TTS", "Initilization Failed!");
                    speechDone.countDown();
                }
            }
        });

    }
    @Override
    public void onDestroy() {
        // Stops speech in progress before releasing the engine's resources.
        if (mTts != null) {
            mTts.stop();
            mTts.shutdown();
        }
        // Counting down after shutdown frees a worker thread still waiting in onHandleWork, which
        // would otherwise block if the engine never reported done or error.
        CountDownLatch speechDone = mSpeechDone;
        if (speechDone != null) {
            speechDone.countDown();
        }
        super.onDestroy();
    }

}
