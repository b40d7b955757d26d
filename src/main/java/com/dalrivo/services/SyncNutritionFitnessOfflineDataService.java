/*
 * Uploads exercise and food logs that the local database marks as ready to send. It sends each log
 * as its own form-encoded POST on a shared Volley queue. mPendingRequests counts the requests that
 * have been queued but not yet answered. Every success or error callback goes through
 * onRequestFinished, and the service stops itself when that count returns to zero. A response
 * whose code is 0 makes the service write the sent entry back to the local database with a second
 * argument of 1. onCreate must open the database before onStartCommand reads from it.
 */
package com.dalrivo.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.dalrivo.vo.ExerciseCollectionVO;
import com.dalrivo.vo.ExerciseDiariesVO;
import com.dalrivo.vo.ExerciseDiaryLocalVO;
import com.dalrivo.vo.ExerciseDiaryVO;
import com.dalrivo.vo.ExerciseVO;
import com.dalrivo.vo.FoodIntakeVO;
import com.dalrivo.vo.MacroNutrientsVO;
import com.dalrivo.vo.NutritionDiaryVO;
import com.dalrivo.vo.ServingSizeVO;
import com.torbedex.VO.ResponseVO;
import com.torbedex.databases.DatabaseHandler;
import com.torbedex.utils.AppUtil;
import com.torbedex.utils.AppVolley;
import com.torbedex.utils.Log;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SyncNutritionFitnessOfflineDataService extends Service {
    RequestQueue mRequestQueue;
    private DatabaseHandler mDatabaseHandler;
    Gson gson;
    /**
     * This is incremented just before each request is queued and decremented once per response or
     * error.
     */
    private int mPendingRequests;

    public SyncNutritionFitnessOfflineDataService() {
        mRequestQueue = AppVolley.getRequestQueue();
        // This Gson, with its date pattern, is used only to serialize the exercise diaries in
        // logExercises. The food response parsers create their own plain Gson.
        gson = new GsonBuilder().setDateFormat("EEE MMM d HH:mm:ss Z yyyy").create();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The handler is created here, not in the constructor, because the application context is
        // not available until the service is created.
        mDatabaseHandler = DatabaseHandler.dbInit(getApplicationContext());
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Every callback calls this exactly once. For example, with three requests queued, the third
     * call brings the count to 0 and stops the service. Resetting to 0 keeps the count from going
     * negative.
     */
    private void onRequestFinished() {
        if (--mPendingRequests <= 0) {
            mPendingRequests = 0;
            stopSelf();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The intent can be null on a system restart, and then nothing is uploaded on that
        // start.
        if (intent != null) {

            //Get fitness and Nutrition Items to upload
            ArrayList<ExerciseDiaryLocalVO> exerciseDiaryLocalVOS = mDatabaseHandler.getExerciseLogsReadyToUpload();
            ArrayList<FoodIntakeVO> foodList = mDatabaseHandler.getFoodLogsReadyToUpload();
            if (exerciseDiaryLocalVOS.size() == 0 && foodList.size() == 0) {
                // Execution continues after stopSelf. With both lists empty the loops below do
                // nothing, and the method still returns START_NOT_STICKY.
                stopSelf();//Stop the service if there are no items to sync
            }

            //For each exercise log locally sync with server
            if (exerciseDiaryLocalVOS.size() > 0) {
                // Each exercise log goes in its own one-element list and its own request. Each log
                // is therefore confirmed or left unsent on its own.
                for (ExerciseDiaryLocalVO mExerciseDiaryLocalVO : exerciseDiaryLocalVOS) {
                    ExerciseDiaryVO mExerciseDiaryVO = new ExerciseDiaryVO();
                    mExerciseDiaryVO.setDateOfExercise(mExerciseDiaryLocalVO.getDateOfExercise());
                    // The plan and day-plan ids are sent as strings on ExerciseDiaryVO.
                    mExerciseDiaryVO.setPlanId(String.valueOf(mExerciseDiaryLocalVO.getPlanId()));
                    mExerciseDiaryVO.setDayPlanId(String.valueOf(mExerciseDiaryLocalVO.getDayPlanId()));

                    //Filling exercise object
                    ExerciseVO mExerciseVO = new ExerciseVO();
                    mExerciseVO.setDuration(mExerciseDiaryLocalVO.getDuration());
                    mExerciseVO.setDistance(mExerciseDiaryLocalVO.getDistance());
                    mExerciseVO.setWeight(mExerciseDiaryLocalVO.getWeight());
                    mExerciseVO.setSets(mExerciseDiaryLocalVO.getSets());
                    mExerciseVO.setRepetition(mExerciseDiaryLocalVO.getRepetition());
                    // The id is cast to int for ExerciseVO, while ExerciseCollectionVO receives it
                    // without the cast.
                    mExerciseVO.setExerciseId((int) mExerciseDiaryLocalVO.getExerciseId());

                    ExerciseCollectionVO mExerciseCollectionVO = new ExerciseCollectionVO();
                    mExerciseCollectionVO.setExerciseId(mExerciseDiaryLocalVO.getExerciseId());
                    mExerciseCollectionVO.setExerciseName(mExerciseDiaryLocalVO.getExerciseName());
                    mExerciseCollectionVO.setExerciseCategory(mExerciseDiaryLocalVO.getExerciseCategory());
                    mExerciseCollectionVO.setExerciseCategoryName(mExerciseDiaryLocalVO.getExerciseCategoryName());
                    mExerciseCollectionVO.setExerciseType(mExerciseDiaryLocalVO.getExerciseType());
                    mExerciseCollectionVO.setExerciseTypeName(mExerciseDiaryLocalVO.getExerciseTypeName());
                    mExerciseCollectionVO.setBodyArea(mExerciseDiaryLocalVO.getBodyArea());
                    mExerciseCollectionVO.setBodyAreaName(mExerciseDiaryLocalVO.getBodyAreaName());
                    mExerciseCollectionVO.setYouTubeVideoUrl(mExerciseDiaryLocalVO.getYouTubeVideoUrl());
                    mExerciseCollectionVO.setBenefits(mExerciseDiaryLocalVO.getBenefits());
                    mExerciseCollectionVO.setSequence(mExerciseDiaryLocalVO.getSequence());
                    mExerciseVO.setExerciseCollectionVO(mExerciseCollectionVO);
                    mExerciseDiaryVO.setExerciseVO(mExerciseVO);
                    mExerciseDiaryVO.setPatientId(AppUtil.getCurrentSelectedPatientId(getApplicationContext()));
                    ArrayList<ExerciseDiaryVO> exerciseDiaries = new ArrayList<>();
                    exerciseDiaries.add(mExerciseDiaryVO);
                    // The count is raised before queuing, so a quick callback cannot take it to
                    // zero while more requests are still being added.
                    mPendingRequests++;
                    mRequestQueue.add(logExercises(exerciseDiaries));
                }
            }

            //For each food item locally sync with server
            if (foodList.size() > 0) {
                // Each food log becomes one NutritionDiaryVO with its own request. Its protein,
                // fat and carbohydrate are grouped into a MacroNutrientsVO.
                for (FoodIntakeVO mFoodIntakeVO : foodList) {
                    NutritionDiaryVO mNutritionDiaryVO = new NutritionDiaryVO();
                    mNutritionDiaryVO.setDateConsumed(mFoodIntakeVO.getDateConsumed());
                    MacroNutrientsVO mMacroNutritionDiaryVO = new MacroNutrientsVO();
                    mMacroNutritionDiaryVO.setProtein(mFoodIntakeVO.getProtein());

                    mNutritionDiaryVO.setTimePlanId(mFoodIntakeVO.getTimePlanId());
                    mMacroNutritionDiaryVO.setFat(mFoodIntakeVO.getFat());
                    mMacroNutritionDiaryVO.setCarbohydrate(mFoodIntakeVO.getCarbohydrate());
                    mNutritionDiaryVO.setPlanId(mFoodIntakeVO.getPlanId());
                    mNutritionDiaryVO.setFoodName(mFoodIntakeVO.getFoodName());
                    mNutritionDiaryVO.setDayPlanId(mFoodIntakeVO.getDayPlanId());
                    mNutritionDiaryVO.setFoodId(mFoodIntakeVO.getFoodId());
                    mNutritionDiaryVO.setEnergy(mFoodIntakeVO.getEnergy());
                    mNutritionDiaryVO.setMacroNutrients(mMacroNutritionDiaryVO);
                    mNutritionDiaryVO.setNoOfServings(mFoodIntakeVO.getNoOfServings());

                    // The serving size is always set here, so logFoodRequest can read
                    // getServingSize() without checking for null.
                    ServingSizeVO mServingSizeVO = new ServingSizeVO();

                    mServingSizeVO.setServingSizeId(mFoodIntakeVO.getServingSizeId());
                    mServingSizeVO.setMeasure(mFoodIntakeVO.getMeasure());
                    mServingSizeVO.setQuantity(mFoodIntakeVO.getQuantity());
                    mServingSizeVO.setSize(mFoodIntakeVO.getSize());
                    mServingSizeVO.setWeight(mFoodIntakeVO.getWeight());

                    mNutritionDiaryVO.setServingSize(mServingSizeVO);
                    mNutritionDiaryVO.setPatientId(AppUtil.getCurrentSelectedPatientId(getApplicationContext()));
                    mNutritionDiaryVO.setTimeConsumed(mFoodIntakeVO.getTimeConsumed());
                    mNutritionDiaryVO.setTimeKey(mFoodIntakeVO.getTimeFoodKey());
                    mPendingRequests++;
                    mRequestQueue.add(logFoodRequest(mNutritionDiaryVO));
                }
            }
        }
        // START_NOT_STICKY keeps the system from recreating the service after it is killed; unsent
        // logs stay local for the next start.
        return START_NOT_STICKY;
    }

    /**
     * Builds the POST that logs one meal. The form fields come from getParams when Volley sends
     * the request, and the diary object is captured for the success path.
     */
    private StringRequest logFoodRequest(final NutritionDiaryVO mNutritionDiaryVO) {
        Log.d("logFoodRequestUrl", "https://www.nutrition-app.example/patientNutritionWebservices/logAMeal");
        return new StringRequest(Request.Method.POST, "https://www.nutrition-app.example/patientNutritionWebservices/logAMeal", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.e("LogFoodRequestResponse=", response);
                // Only a response that parses to a ResponseVO with code 0 updates the local table.
                // A parse error is logged and the entry is left as it was.
                if (response != null) {
                    Gson gson = new Gson();
                    Type type = new TypeToken<ResponseVO>() {
                    }.getType();
                    ResponseVO mResponseVO = null;
                    try {
                        mResponseVO = gson.fromJson(response, type);
                    } catch (JsonParseException pe) {
                        Log.e("LogFoodRequestException=", pe.getMessage());
                    }
                    if (mResponseVO != null && (int) mResponseVO.getCode() == 0) {
                        Log.d("FOODID ",mNutritionDiaryVO.getFoodId()+" logged");
                        // The sent diary entry is written to the local food log table with flag 1.
                        mDatabaseHandler.insertIntoFoodLogTbl(mNutritionDiaryVO, 1);
                    }
                }
                // This runs on both the success and failure paths of the response, so the pending
                // count is reduced either way.
                onRequestFinished();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                onRequestFinished();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Each value is built with "" + value, so a null field is sent as the text "null"
                // rather than being left out.
                Map<String, String> siteParam = new HashMap<>();
                siteParam.put("timeConsumed", "" + mNutritionDiaryVO.getTimeConsumed());
                if (mNutritionDiaryVO.getDateConsumed() != null) {
                    // The date is sent as day/month/year with two-digit day and month. The field
                    // is omitted when the date is null or formatting throws.
                    SimpleDateFormat sdfr = new SimpleDateFormat("dd/MM/yyyy");
                    try {
                        siteParam.put("dateConsumed", sdfr.format(mNutritionDiaryVO.getDateConsumed()));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                siteParam.put("planId", "" + mNutritionDiaryVO.getPlanId());
                siteParam.put("dayPlanId", "" + mNutritionDiaryVO.getDayPlanId());
                siteParam.put("foodName", "" + mNutritionDiaryVO.getFoodName());
                siteParam.put("timeKey", "" + mNutritionDiaryVO.getTimeKey());
                siteParam.put("foodId", "" + mNutritionDiaryVO.getFoodId());
                siteParam.put("noOfServings", "" + mNutritionDiaryVO.getNoOfServings());
                siteParam.put("servingSizeId", "" + mNutritionDiaryVO.getServingSize().getServingSizeId());
                siteParam.put("patientId", "" + mNutritionDiaryVO.getPatientId());
                Log.d("LOG_A_MEAL_PARAMS=", siteParam.toString());
                return siteParam;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // The app's shared headers are added on top of Volley's default headers.
                return AppUtil.addHeadersForApp(getApplicationContext(), super.getHeaders());
            }
        };
    }


    /**
     * Builds the POST that logs a list of exercise diaries in one request. On code 0, the whole
     * list is written back locally with flag 1.
     */
    public StringRequest logExercises(final List<ExerciseDiaryVO> mExerciseDiaryVOS) {
        Log.d("logExercisesUrl", "https://www.nutrition-app.example/patientExerciseWebservices/logExercises");
        return new StringRequest(Request.Method.POST,
                "https://www.nutrition-app.example/patientExerciseWebservices/logExercises", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("logExercises response : ", response);
                ResponseVO responseVO;
                if (response != null) {
                    try {
                        // Any exception from parsing, or from calling getCode on a null result, is
                        // caught and printed. In that case the local table is left unchanged and
                        // the count is still reduced below.
                        responseVO = new Gson().fromJson(response, ResponseVO.class);
                        if (responseVO.getCode() == 0) {
                            mDatabaseHandler.insertExerciseLogsTable(mExerciseDiaryVOS,1);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                onRequestFinished();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                onRequestFinished();
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                // The diaries are wrapped in ExerciseDiariesVO and sent as JSON text in the
                // "eDiaries" field. Dates use the date pattern set in the constructor.
                Map<String, String> params = new HashMap<>();
                ExerciseDiariesVO mExerciseDiariesVO = new ExerciseDiariesVO();
                mExerciseDiariesVO.setExerciseDiaryVOs(mExerciseDiaryVOS);
                String listBase64 = gson.toJson(mExerciseDiariesVO);
                params.put("eDiaries", listBase64);
                // The patient id is read again here when the request is sent, rather than taken
                // from the diary objects.
                params.put("patientId", "" + AppUtil.getCurrentSelectedPatientId(getApplicationContext()));
                Log.e("params", params.toString());
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // The headers are built the same way as in logFoodRequest.
                return AppUtil.addHeadersForApp(getApplicationContext(), super.getHeaders());

            }
        };
    }
}
