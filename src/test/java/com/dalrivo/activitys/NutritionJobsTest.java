package com.dalrivo.activitys;

import static com.torbedex.AppTestSupport.idleUntil;
import static com.torbedex.AppTestSupport.nextStarted;
import static com.torbedex.AppTestSupport.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.PersistableBundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import co.lujun.androidtagview.TagContainerLayout;
import com.dalrivo.fragments.AddNewMealFragment;
import com.dalrivo.services.SyncNutritionFitnessOfflineDataService;
import com.dalrivo.vo.NutritionDiaryVO;
import com.dalrivo.vo.NutritionPlanPatientVO;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.torbedex.AppTestSupport;
import com.torbedex.activity.DashBoardFragment;
import com.torbedex.activity.G1DashBoardActivity;
import com.torbedex.activity.R;
import com.torbedex.activity.SetTimeActivity;
import com.torbedex.receivers.AlarmReceiver1;
import com.torbedex.databases.DatabaseHandler;
import com.torbedex.services.MyJobServiceDiet;
import com.torbedex.stub.StubHttpsServer;
import com.torbedex.utils.AppUtil;
import com.torbedex.utils.CommonUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStreamReader;
import java.lang.reflect.Constructor;
import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class NutritionJobsTest {

    /** The first row of the list that shows text, after the list is laid out. */
    static View row(RecyclerView list, String text) {
        idleUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), 0);
        list.layout(0, 0, 1000, list.getMeasuredHeight());
        for (int i = 0; i < list.getChildCount(); i++) {
            if (contains(list.getChildAt(i), text)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + text);
    }

    static boolean contains(View view, String text) {
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString().contains(text);
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                if (contains(((android.view.ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++) {
            T found = find(((android.view.ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The app's dialog that shows text, once it shows. */
    static View dialog(String text) {
        View[] found = new View[1];
        idleUntil(() -> {
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                if (d.isShowing() && contains(d.getWindow().getDecorView(), text)) {
                    found[0] = d.getWindow().getDecorView();
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    static void pressOk(String text) {
        dialog(text).findViewById(android.R.id.button1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** From the dashboard's nutrition tile, the user gives details, goal, food type, health, and takes both plans. */
    static ActivityController<NutritionPlansActivity> takePlans(G1DashBoardActivity dashboard) {
        return takePlans(dashboard, "Lose Weight", "Balanced vegetarian", "Beginner fitness");
    }

    /** As above, for the goal given; the plans recommended for it are the ones named. */
    static ActivityController<NutritionPlansActivity> takePlans(G1DashBoardActivity dashboard, String goalName, String dietPlan, String exercisePlan) {
        DashBoardFragment home = null;
        for (Fragment f : dashboard.getSupportFragmentManager().getFragments()) {
            if (f instanceof DashBoardFragment) {
                home = (DashBoardFragment) f;
            }
        }
        row(home.getView().findViewById(R.id.recyclerViewStayHealth), dashboard.getString(R.string.tab_nutritions_exercises)).performClick();
        UserDetailsConfirmationActivity details = start(nextStarted(), UserDetailsConfirmationActivity.class);
        ((EditText) details.findViewById(R.id.userName)).setText("Asha Rao");
        ((EditText) details.findViewById(R.id.userAge)).setText("34");
        ((EditText) details.findViewById(R.id.userHeight)).setText("170");
        ((EditText) details.findViewById(R.id.userWeight)).setText("70");
        details.findViewById(R.id.userFemale).performClick();
        details.findViewById(R.id.proceedBt).performClick();
        NutritionGoalActivity goal = start(nextStarted(), NutritionGoalActivity.class);
        row(goal.findViewById(R.id.recyclerView), goalName).performClick();
        goal.findViewById(R.id.proceedBt).performClick();
        FoodPreferActivity food = start(nextStarted(), FoodPreferActivity.class);
        food.findViewById(R.id.vegIv).performClick();
        food.findViewById(R.id.proceedBt).performClick();
        DietPlanChipsActivity chips = start(nextStarted(), DietPlanChipsActivity.class);
        ((TagContainerLayout) chips.findViewById(R.id.dietChips)).getTagView(0).performClick();
        chips.findViewById(R.id.proceedBt).performClick();
        NutritionPlans diet = start(nextStarted(), NutritionPlans.class);
        idleUntil(() -> dietPlan.equals(((TextView) diet.findViewById(R.id.recomndedTitle)).getText().toString()));
        diet.findViewById(R.id.nutrition_btn_subcrib).performClick();
        pressOk(dashboard.getString(R.string.text_congratulations_you_subscribe_plans));
        ExercisePlans exercise = start(nextStarted(), ExercisePlans.class);
        idleUntil(() -> exercisePlan.equals(((TextView) exercise.findViewById(R.id.recomndedTitle)).getText().toString()));
        exercise.findViewById(R.id.exercise_btn_subcrib).performClick();
        pressOk(dashboard.getString(R.string.text_congratulations_you_subscribe_plans));
        return Robolectric.buildActivity(NutritionPlansActivity.class, nextStarted()).setup();
    }

    @Test
    public void userGetsADietAndAnExercisePlan() throws Exception {
        G1DashBoardActivity dashboard = AppTestSupport.signIn();
        NutritionPlansActivity plans = takePlans(dashboard).get();
        long patientId = AppUtil.getCurrentSelectedPatientId(plans);
        DatabaseHandler db = DatabaseHandler.dbInit(plans);
        assertEquals(1, db.getPatientNutritionPlanId(patientId, Calendar.getInstance()));
        assertEquals(1, db.getExerciseCurrentPlanPlanId(patientId, Calendar.getInstance()));
        assertTrue(StubHttpsServer.requests().stream().anyMatch(r -> r.get("path").endsWith("getDefaultPlans") && r.get("query").contains("nutri_goal_Lose-Weight")));
        // the diet view shows the day's planned calories: 3 x 58 + 120
        idleUntil(() -> "294".equals(((TextView) plans.findViewById(R.id.tv_cals_left)).getText().toString()));
    }

    /** A user who wants to gain weight gets other plans than one who wants to lose it (above). */
    @Test
    public void anotherGoalGetsOtherPlans() throws Exception {
        NutritionPlansActivity plans = takePlans(AppTestSupport.signIn(), "Gain Weight", "High protein vegetarian", "Strength builder").get();
        long patientId = AppUtil.getCurrentSelectedPatientId(plans);
        DatabaseHandler db = DatabaseHandler.dbInit(plans);
        assertEquals(2, db.getPatientNutritionPlanId(patientId, Calendar.getInstance()));
        assertEquals(2, db.getExerciseCurrentPlanPlanId(patientId, Calendar.getInstance()));
    }

    @Test
    public void userLogsAMealAndAnExerciseAndSeesTheDay() throws Exception {
        ActivityController<NutritionPlansActivity> controller = takePlans(AppTestSupport.signIn());
        NutritionPlansActivity plans = controller.get();
        // the planned breakfast: tick the idli
        row(plans.findViewById(R.id.recycler_view), "Breakfast").findViewById(R.id.ll_diet_item).performClick();
        DietPlanLoggingActivity breakfast = start(nextStarted(), DietPlanLoggingActivity.class);
        assertEquals("174 kcal", ((TextView) breakfast.findViewById(R.id.total_cals)).getText().toString());
        row(breakfast.findViewById(R.id.recycler_view), "Idli").findViewById(R.id.checkbox_logging).performClick();
        idleUntil(() -> StubHttpsServer.requests().stream().anyMatch(r -> r.get("path").endsWith("logAMeal")));
        // and a bowl of dal found through search
        breakfast.findViewById(R.id.addMealIv).performClick();
        SearchFoodActivity search = start(nextStarted(), SearchFoodActivity.class);
        ((EditText) search.findViewById(R.id.search_food)).setText("Dal");
        row(search.findViewById(R.id.recyclerView), "Dal").findViewById(R.id.imageView1).performClick();
        idleUntil(() -> search.getSupportFragmentManager().findFragmentByTag("dialog") != null);
        AddNewMealFragment meal = (AddNewMealFragment) search.getSupportFragmentManager().findFragmentByTag("dialog");
        ((Spinner) meal.getView().findViewById(R.id.numberOfServing)).setSelection(1);
        idleUntil(() -> true);
        meal.getView().findViewById(R.id.buttonDone).performClick();
        idleUntil(search::isFinishing);
        // the exercise tab: tick the walk and say yes
        ((TabLayout) plans.findViewById(R.id.nutrition_tabs)).getTabAt(1).select();
        idleUntil(() -> plans.findViewById(R.id.tv_goals_left) != null);
        row(plans.findViewById(R.id.recycler_view), "Walking").findViewById(R.id.cb_logging).performClick();
        pressOk("Do you want to log exercise ?");
        idleUntil(() -> StubHttpsServer.requests().stream().anyMatch(r -> r.get("path").endsWith("logExercises") && r.get("body").contains("Walking")));
        idleUntil(() -> "0".equals(((TextView) plans.findViewById(R.id.tv_goals_left)).getText().toString()));
        // back on the diet tab: the day's diary and what is left of the goal (294 - 3 x 58)
        ((TabLayout) plans.findViewById(R.id.nutrition_tabs)).getTabAt(0).select();
        controller.pause().resume();
        idleUntil(() -> plans.findViewById(R.id.tv_cals_left) != null);
        assertEquals("120", ((TextView) plans.findViewById(R.id.tv_cals_left)).getText().toString());
        assertTrue(contains(row(plans.findViewById(R.id.recycler_view), "Breakfast"), "Idli, Dal"));
        assertTrue(StubHttpsServer.requests().stream().anyMatch(r -> r.get("host").startsWith("www.foodlog") && r.get("body").contains("noOfServings=2")));
    }

    /** Squats found through search and logged as 3 sets of 10 are listed with those amounts under the planned walk. */
    @Test
    public void anExerciseFoundThroughSearchIsListedWithItsAmounts() throws Exception {
        ActivityController<NutritionPlansActivity> controller = takePlans(AppTestSupport.signIn());
        NutritionPlansActivity plans = controller.get();
        ((TabLayout) plans.findViewById(R.id.nutrition_tabs)).getTabAt(1).select();
        idleUntil(() -> plans.findViewById(R.id.tv_goals_left) != null);
        row(plans.findViewById(R.id.recycler_view), "Walking");
        plans.findViewById(R.id.addExercise).performClick();
        SearchExerciseActivity search = start(nextStarted(), SearchExerciseActivity.class);
        ((EditText) search.findViewById(R.id.search_food)).setText("Squat");
        row(search.findViewById(R.id.recyclerView), "Squats").findViewById(R.id.imageView1).performClick();
        Dialog form = ShadowDialog.getLatestDialog();
        ((EditText) form.findViewById(R.id.et_sets)).setText("3");
        ((EditText) form.findViewById(R.id.et_repetition)).setText("10");
        form.findViewById(R.id.addFoodBt).performClick();
        idleUntil(search::isFinishing);
        controller.pause().resume();
        assertEquals("3 sets, 10 repetitions", ((TextView) row(plans.findViewById(R.id.recycler_view), "Squats")
                .findViewById(R.id.tv_food_items)).getText().toString());
    }

    @Test
    public void aMealAddedForYesterdayIsListedOnYesterday() throws Exception {
        G1DashBoardActivity dashboard = AppTestSupport.signIn();
        ActivityController<NutritionPlansActivity> controller = takePlans(dashboard);
        NutritionPlansActivity plans = controller.get();
        // today's exercise is not yet missed
        ((TabLayout) plans.findViewById(R.id.nutrition_tabs)).getTabAt(1).select();
        idleUntil(() -> plans.findViewById(R.id.tv_goals_left) != null);
        assertEquals(plans.getString(R.string.text_upcoming), ((TextView) row(plans.findViewById(R.id.recycler_view), "Walking")
                .findViewById(R.id.tv_status)).getText().toString());
        // yesterday's breakfast: a bowl of dal found through search
        ((TabLayout) plans.findViewById(R.id.nutrition_tabs)).getTabAt(0).select();
        idleUntil(() -> plans.findViewById(R.id.tv_cals_left) != null);
        row(plans.findViewById(R.id.recycler_view), "Breakfast");
        // the diet plan was taken two days ago
        ContentValues taken = new ContentValues();
        taken.put("start_date", System.currentTimeMillis() - 2 * 86_400_000L);
        DatabaseHandler.dbInit(plans).getWritableDatabase().update("nutrition_plan", taken, null, null);
        plans.findViewById(R.id.image_sel_date_left).performClick();
        row(plans.findViewById(R.id.recycler_view), "Breakfast").findViewById(R.id.ll_diet_item).performClick();
        ActivityController<DietPlanLoggingActivity> breakfast = Robolectric.buildActivity(DietPlanLoggingActivity.class, nextStarted()).setup();
        breakfast.get().findViewById(R.id.addMealIv).performClick();
        SearchFoodActivity search = start(nextStarted(), SearchFoodActivity.class);
        ((EditText) search.findViewById(R.id.search_food)).setText("Dal");
        row(search.findViewById(R.id.recyclerView), "Dal").findViewById(R.id.imageView1).performClick();
        idleUntil(() -> search.getSupportFragmentManager().findFragmentByTag("dialog") != null);
        ((AddNewMealFragment) search.getSupportFragmentManager().findFragmentByTag("dialog")).getView().findViewById(R.id.buttonDone).performClick();
        idleUntil(search::isFinishing);
        breakfast.pause().resume();
        row(breakfast.get().findViewById(R.id.recycler_view), "Dal");
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DATE, -1);
        String day = new java.text.SimpleDateFormat("dd/MM/yyyy", java.util.Locale.ENGLISH).format(yesterday.getTime());
        assertTrue(StubHttpsServer.requests().stream().anyMatch(r -> r.get("path").endsWith("logAMeal") && r.get("body").contains(day.replace("/", "%2F"))));
    }

    @Test
    public void aReminderTimeSetFiresItsNotification() throws Exception {
        G1DashBoardActivity dashboard = AppTestSupport.signIn();
        takePlans(dashboard);
        dashboard.findViewById(R.id.tab_help_center).performClick();
        DietPlanNotificationActivity reminders = start(nextStarted(), DietPlanNotificationActivity.class);
        reminders.findViewById(R.id.breakfastTime).performClick();
        TimePicker picker = find(dialog("Set Breakfast Time"), TimePicker.class);
        picker.setCurrentHour(7);
        picker.setCurrentMinute(45);
        pressOk("Set Breakfast Time");
        assertEquals("07:45 AM", CommonUtils.getSP(reminders).getString("Breakfast", null));
        reminders.findViewById(R.id.lunchTime).performClick();
        find(dialog("Set Lunch Time"), TimePicker.class).setCurrentHour(13);
        pressOk("Set Lunch Time");
        // and the care giver's daily report time
        dashboard.findViewById(R.id.tab_care_giver).performClick();
        SetTimeActivity careGiver = start(nextStarted(), SetTimeActivity.class);
        careGiver.findViewById(R.id.btn_settime).performClick();
        TimePicker reportTime = find(dialog("Select time"), TimePicker.class);
        reportTime.setCurrentHour(20);
        reportTime.setCurrentMinute(0);
        pressOk("Select time");
        assertTrue(((TextView) careGiver.findViewById(R.id.tv_time)).getText().toString().endsWith("08:00 PM "));
        // each alarm goes off, the receiver hands the meal to the diet job (the report to the 24-hour job), the job tells of the meal
        AlarmManager alarms = reminders.getSystemService(AlarmManager.class);
        JobScheduler jobs = reminders.getSystemService(JobScheduler.class);
        for (String time : new String[]{"Lunch", null, "Breakfast"}) {
            shadowOf(time == null ? careGiver.getSystemService(AlarmManager.class) : alarms).getScheduledAlarms().stream().filter(a -> a.operation != null && AlarmReceiver1.class.getName().equals(shadowOf(a.operation)
                    .getSavedIntent().getComponent().getClassName()) && java.util.Objects.equals(time, shadowOf(a.operation).getSavedIntent()
                    .getStringExtra("timename"))).findFirst().get().operation.send();
            idleUntil(() -> time == null ? jobs.getPendingJob(2) != null : jobs.getPendingJob(1) != null && time.equals(jobs.getPendingJob(1).getExtras().getString("timename")));
        }
        Robolectric.setupService(MyJobServiceDiet.class).onStartJob(jobParameters(jobs.getPendingJob(1)));
        Notification shown = shadowOf(reminders.getSystemService(NotificationManager.class)).getAllNotifications().get(0);
        assertEquals("Time to take your Breakfast", shadowOf(shown).getContentTitle());
        assertEquals("Idli", shadowOf(shown).getContentText());
    }

    /** What the system hands a job it runs. */
    static JobParameters jobParameters(JobInfo job) throws Exception {
        Constructor<?> c = java.util.Arrays.stream(JobParameters.class.getDeclaredConstructors())
                .max(java.util.Comparator.comparingInt(Constructor::getParameterCount)).get();
        Object[] args = new Object[c.getParameterCount()];
        for (int i = 0; i < args.length; i++) {
            Class<?> t = c.getParameterTypes()[i];
            args[i] = t == PersistableBundle.class ? job.getExtras() : t == int.class ? job.getId() : t == boolean.class ? false : null;
        }
        c.setAccessible(true);
        return (JobParameters) c.newInstance(args);
    }

    @Test
    public void aMealLoggedOfflineIsSentOnceTheNetworkIsBack() throws Exception {
        NutritionPlansActivity plans = takePlans(AppTestSupport.signIn()).get();
        ConnectivityManager network = plans.getSystemService(ConnectivityManager.class);
        NetworkInfo online = network.getActiveNetworkInfo();
        shadowOf(network).setActiveNetworkInfo(null);
        row(plans.findViewById(R.id.recycler_view), "Lunch").findViewById(R.id.ll_diet_item).performClick();
        DietPlanLoggingActivity lunch = start(nextStarted(), DietPlanLoggingActivity.class);
        row(lunch.findViewById(R.id.recycler_view), "Dal").findViewById(R.id.checkbox_logging).performClick();
        DatabaseHandler db = DatabaseHandler.dbInit(plans);
        assertEquals(1, db.getFoodLogsReadyToUpload().size());
        // the network is back and the user opens the app again
        shadowOf(network).setActiveNetworkInfo(online);
        Robolectric.buildActivity(G1DashBoardActivity.class).setup();
        Intent sync = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        while (sync.getComponent() == null || !sync.getComponent().getClassName().equals(SyncNutritionFitnessOfflineDataService.class.getName())) {
            sync = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        }
        Robolectric.buildService(SyncNutritionFitnessOfflineDataService.class, sync).create().startCommand(0, 1);
        idleUntil(() -> db.getFoodLogsReadyToUpload().isEmpty());
        assertTrue(StubHttpsServer.requests().stream().anyMatch(r -> r.get("host").startsWith("www.nutrition-app")
                && r.get("body").contains("foodId=2")));
    }

    /** The first plan of the seed taken for patient 0, with servings of one food logged at today's breakfast. */
    static NutritionPlansActivity breakfastLogged(long foodId, double servings) {
        JsonObject seed = JsonParser.parseReader(new InputStreamReader(NutritionJobsTest.class.getResourceAsStream("/stub-seed.json")))
                .getAsJsonObject().getAsJsonArray("nutritionPlans").get(0).getAsJsonObject();
        seed.addProperty("patientId", "0");
        seed.addProperty("startDate", "2020-01-01T00:00:00Z");
        NutritionPlanPatientVO plan = new Gson().fromJson(seed, NutritionPlanPatientVO.class);
        DatabaseHandler db = DatabaseHandler.dbInit(RuntimeEnvironment.getApplication());
        db.insertUsersNutritionPlan(plan, plan.getPlanForWeek());
        db.insertUsersDayPlan(plan.getDayPlans().get("1"), 0, 1);
        db.insertUsersFood(1, "1", plan.getDayPlans().get("1").getNutritionTimePlanVOs(), 0);
        NutritionDiaryVO food = new NutritionDiaryVO();
        food.setPlanId("1");
        food.setDayPlanId("1");
        food.setTimePlanId("11");
        food.setFoodId(foodId);
        food.setEnergy(58);
        food.setNoOfServings(servings);
        food.setDateConsumed(new java.util.Date());
        db.insertIntoFoodLogTbl(food, 1);
        return Robolectric.buildActivity(NutritionPlansActivity.class).setup().get();
    }

    @Test
    public void eatingMoreThanThePlanLeavesNothingOfTheGoal() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // the planned idli
        NutritionPlansActivity plans = breakfastLogged(1, 6.0);
        // 294 planned, 6 x 58 = 348 eaten
        assertEquals("0", ((TextView) plans.findViewById(R.id.tv_cals_left)).getText().toString());
        assertEquals(app.getString(R.string.text_completed), ((TextView) row(plans.findViewById(R.id.recycler_view), "Breakfast")
                .findViewById(R.id.tv_status)).getText().toString());
    }

    /** A breakfast of dal found through search, instead of the planned idli, is on track. */
    @Test
    public void aBreakfastLoggedOnlyThroughSearchIsOnTrack() {
        NutritionPlansActivity plans = breakfastLogged(2, 1.0);
        assertEquals(plans.getString(R.string.text_on_track), ((TextView) row(plans.findViewById(R.id.recycler_view), "Breakfast")
                .findViewById(R.id.tv_status)).getText().toString());
    }

    /** The patient's stored picture is asked of the server when the details screen opens. */
    @Test
    public void theDetailsScreenLoadsThePatientsPicture() {
        AppTestSupport.startServer();
        ContentValues info = new ContentValues();
        info.put("patient_id", 0);
        info.put("data", "{\"patientId\":0,\"firstName\":\"Asha\",\"picFileId\":\"77\"}");
        DatabaseHandler.dbInit(RuntimeEnvironment.getApplication()).getWritableDatabase().insert("user_info", null, info);
        Robolectric.buildActivity(UserDetailsConfirmationActivity.class).setup();
        idleUntil(() -> StubHttpsServer.requests().stream().anyMatch(r -> r.get("path").endsWith("webservices/getPatientAttachment")
                && r.get("query").contains("id=77")));
    }

    @Test
    public void aSearchThatFindsNothingSaysSo() {
        AppTestSupport.startServer();
        SearchFoodActivity search = Robolectric.buildActivity(SearchFoodActivity.class).setup().get();
        ((EditText) search.findViewById(R.id.search_food)).setText("Pizza");
        idleUntil(() -> search.findViewById(R.id.recyclerView).getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, search.findViewById(R.id.text_status).getVisibility());
    }

    /** Two and a half minutes typed in the duration field, which takes decimals: the screen stays, with its form open. */
    @Test
    public void aDecimalDurationLeavesTheExerciseFormOpen() {
        AppTestSupport.startServer();
        SearchExerciseActivity search = Robolectric.buildActivity(SearchExerciseActivity.class).setup().get();
        ((EditText) search.findViewById(R.id.search_food)).setText("Walk");
        row(search.findViewById(R.id.recyclerView), "Walking").findViewById(R.id.imageView1).performClick();
        Dialog form = ShadowDialog.getLatestDialog();
        ((EditText) form.findViewById(R.id.et_duration)).setText("2.5");
        form.findViewById(R.id.addFoodBt).performClick();
        assertTrue(form.isShowing() && !search.isFinishing());
    }

    /** On a phone set to Spanish, a bowl of dal added to the plan's breakfast (at 08:00 AM) is sent. */
    @Test
    public void aMealAddedInAnotherLanguageIsSent() {
        java.util.Locale before = java.util.Locale.getDefault();
        java.util.Locale.setDefault(new java.util.Locale("es", "ES"));
        try {
            AppTestSupport.startServer();
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchFoodActivity.class).putExtra("timeConsumed", "08:00 AM")
                    .putExtra("dateConsumed", "2026-01-05 08:00:00").putExtra("timeKey", "11").putExtra("dayPlanId", "1").putExtra("planId", 1L);
            SearchFoodActivity search = Robolectric.buildActivity(SearchFoodActivity.class, intent).setup().get();
            ((EditText) search.findViewById(R.id.search_food)).setText("Dal");
            row(search.findViewById(R.id.recyclerView), "Dal").findViewById(R.id.imageView1).performClick();
            idleUntil(() -> search.getSupportFragmentManager().findFragmentByTag("dialog") != null);
            ((AddNewMealFragment) search.getSupportFragmentManager().findFragmentByTag("dialog")).getView().findViewById(R.id.buttonDone).performClick();
            idleUntil(() -> StubHttpsServer.requests().stream().anyMatch(r -> r.get("path").endsWith("logAMeal")));
        } finally {
            java.util.Locale.setDefault(before);
        }
    }
}
