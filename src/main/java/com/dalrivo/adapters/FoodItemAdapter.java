/*
 * Shows the planned foods for one meal time and, when todayOrYesterday is set, lets the user log
 * each food with a checkbox. Checking a row builds a diary record, stores it in the local
 * database, and, if the device is online, posts it to the logAMeal service. A response to that
 * post updates the same local entry and closes the shared progress dialog. The Context passed in
 * is cast to Activity for the dialog and error handling, so it must be an Activity.
 */
package com.dalrivo.adapters;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.com.g1health.utils.BaseLogAnalyticsEvents;
import com.dalrivo.vo.FoodIntakeVO;
import com.dalrivo.vo.MacroNutrientsVO;
import com.dalrivo.vo.NutritionDiaryVO;
import com.dalrivo.vo.ServingSizeVO;
import com.torbedex.activity.R;
import com.torbedex.databases.DatabaseHandler;
import com.torbedex.utils.AppUtil;
import com.torbedex.utils.AppVolley;
import com.torbedex.utils.CommonUtils;
import com.torbedex.utils.Log;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class FoodItemAdapter extends RecyclerView.Adapter<FoodItemAdapter.DataObjectHolder> {



    private static String TAG = "FoodItemAdapter";


    /**
     * The planned foods, one row each. getItemCount reads this list directly, so it must not be
     * null.
     */
    ArrayList<FoodIntakeVO> timeFoodVOS ;
    private Context applicationContext;
    String timeConsumed;
    private RequestQueue mRequestQueue;
    DatabaseHandler mDatabaseHandler;
    Date dateConsumed;
    /**
     * Foods already logged for this meal, matched to rows by food id. The list may be null or
     * empty.
     */
    ArrayList<FoodIntakeVO> nutritionDiariesVO;
    /**
     * When false, the checkbox is hidden and nothing can be logged from this list.
     */
    boolean todayOrYesterday;
    /**
     * One dialog is shared by all requests from this adapter. It is created only when null and
     * reset to null on dismiss, so overlapping requests share it and the first to finish closes
     * it.
     */
    ProgressDialog progressDialog=null;


    public FoodItemAdapter(Context applicationContext, ArrayList<FoodIntakeVO> timeFoodVOS, String timeConsumed, Date dateConsumed, ArrayList<FoodIntakeVO> nutritionDiariesVO, boolean todayOrYesterday) {
        this.timeFoodVOS = timeFoodVOS;
        this.applicationContext =applicationContext;
        this.timeConsumed =timeConsumed;
        this.dateConsumed =dateConsumed;
        this.todayOrYesterday =todayOrYesterday;
        this.nutritionDiariesVO =nutritionDiariesVO;
         // Every logging request goes through this queue, and every local write goes through
         // mDatabaseHandler.
         mRequestQueue = AppVolley.getRequestQueue();
        mDatabaseHandler = DatabaseHandler.dbInit(applicationContext);
    }

    //Creates the view holder for a food row
    @Override
    public FoodItemAdapter.DataObjectHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_food_item, parent, false);
        return new DataObjectHolder(view);
    }

    @Override
    public void onBindViewHolder(final DataObjectHolder holder, final int position) {


        final FoodIntakeVO timeFoodVO = timeFoodVOS.get(position);

        // The quantity text uses the serving count and the upper-cased size. For example, 2
        // servings of "cup" shows "2 CUP(S)". Without a quantity the text is cleared, so a
        // recycled row doesn't keep the old label.
        if(timeFoodVO.getQuantity()!=null) {
            holder.tv_food_qty.setText(timeFoodVO.getNoOfServings() + " " + timeFoodVO.getSize().toUpperCase() + "(S)");
        } else {
            holder.tv_food_qty.setText("");
        }

        // Per-serving energy is multiplied by the serving count before the text is appended. For
        // example, energy 120 with 2 servings gives 240 followed by " kcal".
        holder.tv_food_kcal.setText(timeFoodVO.getEnergy() * timeFoodVO.getNoOfServings()+" kcal");
        holder.tv_food_name.setText(timeFoodVO.getFoodName() + "");

        if (todayOrYesterday) {
            holder.checkbox_logging.setVisibility(View.VISIBLE);
            // The old listener is detached before the checked state is reset. Otherwise setChecked
            // on a recycled holder would fire the previous row's listener and log the wrong food.
            holder.checkbox_logging.setOnCheckedChangeListener(null);
            holder.checkbox_logging.setChecked(false);
            holder.checkbox_logging.setEnabled(true);
            if (nutritionDiariesVO != null && nutritionDiariesVO.size()>0) {
                // Any diary entry with this row's food id makes the box checked and disabled, so
                // an already logged food can't be logged again. The loop does not stop at the
                // first match, and later matches set the same state.
                for (int j = 0; j < nutritionDiariesVO.size(); j++) {
                    if (nutritionDiariesVO.get(j).getFoodId() == timeFoodVO.getFoodId()) {
                        holder.checkbox_logging.setChecked(true);
                        holder.checkbox_logging.setEnabled(false);
                    }
                }
            }
            holder.checkbox_logging.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {



                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                    // The box starts unchecked and enabled, so the only change that reaches here
                    // is a check. Forcing it on and disabling it makes each bound row log at most
                    // once.
                    holder.checkbox_logging.setChecked(true);
                    holder.checkbox_logging.setEnabled(false);

                    Bundle bundle = new Bundle();
                    bundle.putString("food_name", timeFoodVO.getFoodName());
                    BaseLogAnalyticsEvents.createCustomEventWithParams("NF_FOOD_LOGGED",bundle);

                    NutritionDiaryVO mNutritionDiaryVO = new NutritionDiaryVO();
                    // Without a date the record's date stays unset, and the success handler then
                    // uses the current time when it updates the local entry.
                    if (dateConsumed != null) {
                        mNutritionDiaryVO.setDateConsumed(dateConsumed);
                    }

                    MacroNutrientsVO mMacroNutrientsVO = new MacroNutrientsVO();
                    mMacroNutrientsVO.setProtein(timeFoodVO.getProtein());
                    mNutritionDiaryVO.setTimePlanId(timeFoodVO.getTimePlanId());
                    mMacroNutrientsVO.setFat(timeFoodVO.getFat());
                    mMacroNutrientsVO.setCarbohydrate(timeFoodVO.getCarbohydrate());
                    mNutritionDiaryVO.setPlanId(timeFoodVO.getPlanId() + "");
                    mNutritionDiaryVO.setDayPlanId(timeFoodVO.getDayPlanId());
                    mNutritionDiaryVO.setFoodId(timeFoodVO.getFoodId());
                    mNutritionDiaryVO.setFoodName(timeFoodVO.getFoodName());
                    mNutritionDiaryVO.setEnergy(timeFoodVO.getEnergy());
                    mNutritionDiaryVO.setMacroNutrients(mMacroNutrientsVO);
                    mNutritionDiaryVO.setNoOfServings(timeFoodVO.getNoOfServings());
                    ServingSizeVO mServingSizeVO = new ServingSizeVO();
                    mServingSizeVO.setSize(timeFoodVO.getSize());
                    mServingSizeVO.setServingSizeId(timeFoodVO.getServingSizeId());
                    mServingSizeVO.setQuantity(timeFoodVO.getQuantity());
                    mServingSizeVO.setMeasure(timeFoodVO.getMeasure());
                    mNutritionDiaryVO.setServingSize(mServingSizeVO);

                    mNutritionDiaryVO.setPatientId(AppUtil.getCurrentSelectedPatientId(applicationContext));
                    mNutritionDiaryVO.setTimeConsumed(timeConsumed);
                    mNutritionDiaryVO.setTimeKey(timeFoodVO.getTimeFoodKey());

                    //Save food in local database
                    mDatabaseHandler.insertIntoFoodLogTbl(mNutritionDiaryVO, 0);



                    // When offline, nothing is sent and only the local record exists.
                    if (AppUtil.isOnline(applicationContext)) {
                        Map<String, String> params = new HashMap<>();
                        params.put("patientId", AppUtil.getCurrentSelectedPatientId(applicationContext) + "");
                        params.put("dayPlanId", timeFoodVO.getDayPlanId() + "");
                        params.put("planId", timeFoodVO.getPlanId() + "");

                        // The service receives the date as day/month/year in the default time
                        // zone. The missing date falls back to the current moment.
                        SimpleDateFormat gmtFormat = new SimpleDateFormat("dd/MM/yyyy");
                        if (dateConsumed != null) {
                            params.put("dateConsumed", gmtFormat.format(dateConsumed));
                        } else {
                            params.put("dateConsumed", gmtFormat.format(Calendar.getInstance().getTime()));
                        }

                        params.put("timeKey", timeFoodVO.getTimeFoodKey() + "");

                        params.put("foodId", timeFoodVO.getFoodId() + "");
                        params.put("noOfServings", timeFoodVO.getNoOfServings() + "");
                        params.put("servingSizeId", timeFoodVO.getServingSizeId() + "");
                        // Each value is concatenated with "", so a null field is sent as the text
                        // "null".
                        params.put("timeConsumed", timeConsumed + "");


                        // Building the request also shows the progress dialog, which the response
                        // or error handler closes.
                        mRequestQueue.add(logAMealRequest(applicationContext, params, mNutritionDiaryVO));
                    }
                }
            });
        } else {
            holder.checkbox_logging.setVisibility(View.GONE);
        }






    }

    @Override
    public int getItemCount() {
        return timeFoodVOS.size();
    }

    public static  class DataObjectHolder extends RecyclerView.ViewHolder {

        CheckBox checkbox_logging;
        TextView tv_food_name,tv_food_qty,tv_food_kcal;

        //View holder constructor
        public DataObjectHolder(View itemView) {
            super(itemView);

            checkbox_logging = itemView.findViewById(R.id.checkbox_logging);
            tv_food_qty = itemView.findViewById(R.id.tv_food_qty);
            tv_food_kcal  = itemView.findViewById(R.id.tv_food_kcal);
            tv_food_name   = itemView.findViewById(R.id.tv_food_name);
        }







    }

    /**
     * Builds the form POST for one logged food. Its handlers close the shared progress dialog and
     * report the outcome. The mNutritionDiaryVO argument supplies the keys for the local entry to
     * update on success.
     */
    private StringRequest logAMealRequest(final Context applicationContext, final Map<String, String> params, final NutritionDiaryVO mNutritionDiaryVO) {
        String logAMealUrl = "https://api.example/patientNutritionWebservices/logAMeal";
        if (progressDialog == null) {
            progressDialog = CommonUtils.showProgressDialog((Activity) applicationContext);
        }
        Log.d(TAG, "logAMeal url : " + logAMealUrl);
        return new StringRequest(Request.Method.POST, logAMealUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d(TAG, "logAMeal response : " + response);
                        // Any non-null body counts as success, whatever it contains. The local
                        // entry is then found by patient, plan, day plan, time plan, food id and a
                        // yyyy-MM-dd date. This differs from the dd/MM/yyyy format sent to the
                        // server, and it falls back to today when no date was set.
                        if (response != null) {
                            AppUtil.showToast(applicationContext, "Food logged successfully");

                            SimpleDateFormat gmtFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
                            mDatabaseHandler.updateNutritionFoodLog(mNutritionDiaryVO.getPatientId(),
                                    mNutritionDiaryVO.getPlanId(), mNutritionDiaryVO.getDayPlanId(),
                                    mNutritionDiaryVO.getTimePlanId(), mNutritionDiaryVO.getFoodId(),
                                    gmtFormat.format(mNutritionDiaryVO.getDateConsumed() != null
                                            ? mNutritionDiaryVO.getDateConsumed()
                                            : Calendar.getInstance().getTime()));
                        }
                     // The dialog is closed for every successful response, including a null body.
                     dismissProgressDialog(applicationContext);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d(TAG, "logAMeal error : " + error.getMessage());

                  // Only errors that carry an HTTP response show a dialog: the error code dialog
                  // for status 503, and the general error dialog for others. Errors without a
                  // response, such as a connection failure, only close the progress dialog. The
                  // local entry stays as inserted.
                  dismissProgressDialog(applicationContext);
                if (error != null) {
                    if (error.networkResponse != null) {
                        if (error.networkResponse.statusCode == 503) {
                            AppUtil.showErrorCodeDialog(((Activity) applicationContext));
                        } else {
                            AppUtil.showErrorDialog(applicationContext, error);
                        }
                    }
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> hashMapParams = new HashMap<>();
                // The service receives a copy of the caller's map, so the log line and the request
                // body show the same values.
                hashMapParams.putAll(params);
                Log.e(TAG, "logAMeal params are" + hashMapParams.toString());
                return hashMapParams;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = super.getHeaders();
                // App headers are added on top of whatever the base request already supplies.
                return AppUtil.addHeadersForApp(applicationContext, headers);
            }
        };
    }
    /**
     * Nothing is dismissed while the activity is finishing. In that case progressDialog stays
     * non-null, and later requests reuse that reference instead of creating a new dialog.
     */
    public void dismissProgressDialog(Context applicationContext){
        if (!((Activity) applicationContext).isFinishing()) {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
                progressDialog = null;
            }
        }
    }



}
