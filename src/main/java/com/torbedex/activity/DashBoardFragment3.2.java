package com.torbedex.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.bosch.phyd.sdk.SdkContext;
import com.bosch.service.ConnectionService;
import com.bosch.utils.Utils;
import com.com.g1health.utils.BaseLogAnalyticsEvents;
import com.prisaren.CPRActivity;
import com.velrovik.MedicineOrders;
import com.dalrivo.activitys.NutritionPlansActivity;
import com.dalrivo.activitys.UserDetailsConfirmationActivity;
import com.torbedex.VO.PatientUserVO;
import com.torbedex.careteam.CareTeamActivity;
import com.torbedex.dashboard.adapters.PopularFeaturesAdapter3;
import com.torbedex.dashboard.adapters.StayHealthAdapter;
import com.torbedex.dashboard.models.BannerVO;
import com.torbedex.dashboard.models.StayHealthDashBoardVO;
import com.torbedex.databases.DatabaseHandler;
import com.torbedex.fragments.LocationFragment;
import com.torbedex.reports.MyReportsActivity;
import com.torbedex.utils.AppUtil;
import com.torbedex.utils.CommonUtils;
import com.velvarex.MedicineReminderActivity;
import com.meldera.CovidSelfCheck;
import com.zenrazo.Utils.TeleConstants;
import com.zenrazo.activitys.SpecialityActivity;
import com.torleza.activities.TorlezaProductsListActivity;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Dashboard fragment that fills two tile grids from preference flags and routes tile taps by
 * integer key.
 */
@SuppressLint("ValidFragment")
public class DashBoardFragment3 extends LocationFragment implements View.OnClickListener, StayHealthAdapter.OnItemTileClickListener
		, PopularFeaturesAdapter3.OnItemTileClickListener {

	private String TAG = "DashBoardFragment";



	private RecyclerView recyclerViewPopularFeatures;


	private PopularFeaturesAdapter3 popularFeaturesAdapter;

	private PatientUserVO mPatientUserVO;

	private Activity mContext;

	private DatabaseHandler mDatabaseHandler;

	private RequestQueue mRequestQueue;

	BroadcastReceiver mReceiver = null;

	private SharedPreferences defaultSharedPreferences, employerSharedpreferences;


	private void setRecycleViewDataPopularFutures(View v) {
		recyclerViewPopularFeatures = (RecyclerView) v.findViewById(R.id.recyclerViewPopularFeatures);
		recyclerViewPopularFeatures.setNestedScrollingEnabled(false);

		// Two columns. With nested scrolling disabled, the grid moves with its scrolling parent.
		final GridLayoutManager gridLayoutManager = new GridLayoutManager(mContext, 2);
		recyclerViewPopularFeatures.setLayoutManager(gridLayoutManager);
		popularFeaturesAdapter = new PopularFeaturesAdapter3(mContext, this);
		recyclerViewPopularFeatures.setAdapter(popularFeaturesAdapter);
		popularFeaturesAdapter.setPopularList(setDataForPopularFeaturesArrayList());
	}

	/**
	 * List order is display order. "Raise Alarm" (112) is always first and reports (115) always
	 * last. The other tiles appear only when their preference flag is exactly "1"; a missing flag
	 * defaults to "0" and hides the tile.
	 */
	private ArrayList<BannerVO> setDataForPopularFeaturesArrayList() {
		ArrayList<BannerVO> bannerVOS = new ArrayList<>();

		bannerVOS.add(new BannerVO(R.drawable.em_button, "Raise Alarm", "In an Emergency", 112));


		String is_ambulance_book_display = CommonUtils.getSP(mContext).getString("is_ambulance_book_display", "0");

		if (is_ambulance_book_display.equals("1")) {
			bannerVOS.add(new BannerVO(R.drawable.book_ambulance1, "Book Ambulance",
					"Not in Emergency", 113));
		}

		String is_medicine_order_display = CommonUtils.getSP(mContext).getString("is_medicine_order_display", "0");

		if (is_medicine_order_display.equals("1"))
			bannerVOS.add(new BannerVO(R.drawable.medicines, mContext.getResources().getString(R.string.order_medicine), "18%-22% Off", 101));

		String is_tele_consult_display = CommonUtils.getSP(mContext).getString("is_tele_consult_display", "0");

		if (is_tele_consult_display.equals("1"))
			bannerVOS.add(new BannerVO(R.drawable.teleconsult, "Book Tele Consultation", "", 111));


		String is_lab_tests_display = CommonUtils.getSP(mContext).getString("is_lab_tests_display", "0");

		if (is_lab_tests_display.equals("1"))
			bannerVOS.add(new BannerVO(R.drawable.lab_test, mContext.getResources().getString(R.string.text_order_lab_tests), "", 114));
		bannerVOS.add(new BannerVO(R.drawable.nutrition, mContext.getResources().getString(R.string.view_reports), "", 115));

		return bannerVOS;
	}



	private ArrayList<StayHealthDashBoardVO> healthDashBoardVOArrayList;

	/**
	 * The keys 5, 6, 7, 1 and 8 here must match the cases in onClickTile. With the field defaults
	 * below, the care-team tile is added and the CPR tile is not.
	 */
	private ArrayList<StayHealthDashBoardVO> setDataForStayHealthArrayList() {
		healthDashBoardVOArrayList = new ArrayList<>();
		healthDashBoardVOArrayList.add(new StayHealthDashBoardVO(R.drawable.nutrition, mContext.getResources().getString(R.string.tab_nutritions_exercises), false, 5));
		healthDashBoardVOArrayList.add(new StayHealthDashBoardVO(R.drawable.pillreminder, mContext.getResources().getString(R.string.tab_velvarex), false, 6));
		healthDashBoardVOArrayList.add(new StayHealthDashBoardVO(R.drawable.ic_vitals, mContext.getResources().getString(R.string.label_vitals), false, 7));
		if(careTeamDispaly)
			healthDashBoardVOArrayList.add(new StayHealthDashBoardVO(R.drawable.care_team_blue, mContext.getResources().getString(R.string.title_activity_contacts), false, 1));
		if(cprDisplay){
			healthDashBoardVOArrayList.add(new StayHealthDashBoardVO(R.drawable.ic_vitals, "CPR", false, 8));
		}
		return healthDashBoardVOArrayList;
	}



	@Override
	public void onClickTile(int key) {
		// Keys 2, 3, 4 and 9 are handled but never produced by setDataForStayHealthArrayList.
		switch (key) {
			case 1:
				BaseLogAnalyticsEvents.createCustomEvent(mContext, "LN_CARE_TEAM");
				openCareTeam();
				break;

			case 2:
				BaseLogAnalyticsEvents.createCustomEvent(mContext, "DASHBOARD_MEDICINE_ORDERS");
				openMedicineOrder();
				break;

			case 3:
				BaseLogAnalyticsEvents.createCustomEvent(mContext, "DASHBOARD_DIAGNOSTICS_CLICKED");
				openLabsTests();
				break;

			case 4:
				BaseLogAnalyticsEvents.createCustomEvent(mContext, "DASHBOARD_TELE_CONSULT_CLICKED");
				openTeleHealth();
				break;

			case 5:
				BaseLogAnalyticsEvents.createCustomEvent(mContext, "DASHBOARD_NUTRITION_AND_FITNESS_CLICKED");
				openDietExercise();
				break;

			case 6:
				BaseLogAnalyticsEvents.createCustomEvent(mContext, "DASHBOARD_TILES_PILL_REMINDER_CLICKED");
				openPillReminders();
				break;

			case 7:
				BaseLogAnalyticsEvents.createCustomEvent(getActivity(), "DASHBOARD_VITALS_CLICKED");
				openVitals();
				break;
			case 8:
				openCPR();
				break;
			case 9:
				BaseLogAnalyticsEvents.createCustomEvent(getActivity(), "DASHBOARD_REPORTS_CLICKED");
				Intent intent = new Intent(mContext, MyReportsActivity.class);
				mContext.startActivity(intent);
				break;


		}
	}

	private boolean careTeamDispaly = true, cprDisplay = false;

	@Override
	public void onClickItem(int key) {
		switch (key) {


			// Keys must match those given to BannerVO in setDataForPopularFeaturesArrayList.
			// Unknown keys do nothing.
			case 101:
				BaseLogAnalyticsEvents.createCustomEvent(mContext, "POPULAR_MEDICINE_CLICK");
				Intent intent5 = new Intent(mContext, MedicineOrders.class);
				mContext.startActivity(intent5);

				break;
			case 102:
				BaseLogAnalyticsEvents.createCustomEvent(mContext, "POPULAR_INSURANCE_CLICK");
				loadInsuranceBuyFragment();
				break;
			case 105:
				BaseLogAnalyticsEvents.createCustomEvent(mContext, "COVID_NEWS_CLICKED");
				Intent i = new Intent(mContext, NewsActivity.class);
				mContext.startActivity(i);
				break;
			case 104:
				BaseLogAnalyticsEvents.createCustomEvent(mContext, "COVID_SELF_CHECKER_CLICKED");
				// Without fine location the screen is not opened; permission is requested and the
				// user must tap again. Request code 131 is also used by openTeleHealth.
				if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION)
						== PackageManager.PERMISSION_GRANTED) {
					if (AppUtil.isOnline(mContext)) {
						mContext.startActivity(new Intent(mContext, CovidSelfCheck.class));
					} else {
						AppUtil.showToast(mContext, getString(R.string.network_error));
					}
				} else {
					ActivityCompat.requestPermissions(mContext,
							new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
							131);
				}
				break;
			case 103:
				BaseLogAnalyticsEvents.createCustomEvent(mContext, "COVID_NEARBY_CLICKED");
				// COVID_NEARBY is true for this entry into NearBy and false for the ambulance
				// entry in case 113.
				CommonUtils.getSP(mContext).edit().putBoolean("COVID_NEARBY", true).apply();
				NearBy("nearBy");
				break;
			case 106:
				BaseLogAnalyticsEvents.createCustomEvent(mContext, "COVID_LAB_TEST_CLICKED");
				openLabsTests();
				break;

			case 107:
				AppUtil.getCurrentSelectedPatientId(mContext);
				BaseLogAnalyticsEvents.createCustomEvent(mContext, "COVID_TELE_CONSULT_CLICKED");
				Intent intent = new Intent(mContext, SpecialityActivity.class);
				// This takes the first speciality, so getSpecList must return a non-empty list or
				// get(0) throws.
				intent.putExtra("SPECIALITY", (Serializable) AppUtil.getSpecList(mContext).get(0));
				startActivity(intent);
				break;

			case 108:
				BaseLogAnalyticsEvents.createCustomEvent(mContext, "COVID_SELFIE_TRACK_CLICKEDED");
				mContext.startActivity(new Intent(mContext, TakeSelfieActivity.class));
				break;

			case 109:
				BaseLogAnalyticsEvents.createCustomEvent(mContext, "COVID_MORE_FEATURES_CLICKED");
				break;

			case 110:
				BaseLogAnalyticsEvents.createCustomEvent(mContext, "COVID_SOS_CLICKED");
				loadEmergencyFlow();
				break;

			case 111:
				BaseLogAnalyticsEvents.createCustomEvent(mContext, "POPULAR_TELE_CONSULT_CLICK");
				openTeleHealth();
				break;

			case 113:
				BaseLogAnalyticsEvents.createCustomEvent(mContext, "DB_CIRCLE_BOOK_AN_AMBULANCE_CLICKED");

				android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(mContext);
				builder.setTitle("");
				builder.setMessage(mContext.getString(R.string.text_this_will_allow_emergency));
				builder.setPositiveButton(R.string.text_ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
						CommonUtils.getSP(mContext).edit().putBoolean("COVID_NEARBY", false).apply();
						NearBy(mContext.getString(R.string.text_ambulance));
					}
				});
				builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
					}
				});
				android.app.AlertDialog alert = builder.create();
				alert.show();

				break;

			case 112:
				// The emergency count is incremented and persisted before the flow starts.
				// Analytics receives the new total as a string.
				int emeCount = defaultSharedPreferences.getInt("EMERGENCY_RAISED_COUNT", 0);
				SharedPreferences.Editor editor = defaultSharedPreferences.edit();
				emeCount = emeCount + 1;
				editor.putInt("EMERGENCY_RAISED_COUNT", emeCount).apply();
				BaseLogAnalyticsEvents.setUserProperty("Emergency_Raised", String.valueOf(emeCount));

				BaseLogAnalyticsEvents.createCustomEvent(mContext, "DASHBOARD_EMERGENCY_BUTTON_CLICKED");
				loadEmergencyFlow();
				break;

			case 114:
				BaseLogAnalyticsEvents.createCustomEvent(mContext, "DASHBOARD_DIAGNOSTICS_CLICKED");
				openLabsTests();
				break;

			case 115:
				BaseLogAnalyticsEvents.createCustomEvent(mContext, "DASHBOARD_REPORTS_CLICKED");
				Intent intent3 = new Intent(mContext, MyReportsActivity.class);
				mContext.startActivity(intent3);
				break;
		}
	}

	private void openCPR(){
	    mContext.startActivity(new Intent(mContext, CPRActivity.class));
    }
	private void openCareTeam() {
		AppUtil.setFromFCMValue(mContext, false);
		// ec_displayed_only is set to "1" before the care-team screen opens.
		CommonUtils.getSP(mContext).edit().putString("ec_displayed_only", "1").apply();
		mContext.startActivity(new Intent(mContext, CareTeamActivity.class));
	}


	private void openMedicineOrder() {
		AppUtil.setFromFCMValue(mContext, false);
		mContext.startActivity(new Intent(mContext, MedicineOrders.class));
	}

	private void openLabsTests() {
		AppUtil.setFromFCMValue(mContext, false);
		mContext.startActivity(new Intent(mContext, TorlezaProductsListActivity.class));
	}

	private void openDietExercise() {
		AppUtil.setFromFCMValue(mContext, false);

		// If the patient has neither a nutrition plan nor an exercise plan for today (both IDs 0),
		// the details confirmation screen opens instead of the plans list.
		if (mDatabaseHandler.getPatientNutritionPlanId(mPatientUserVO.getPatientId(), Calendar.getInstance()) == 0
				&& mDatabaseHandler.getExerciseCurrentPlanPlanId(mPatientUserVO.getPatientId(), Calendar.getInstance()) == 0) {
			mContext.startActivity(new Intent(mContext, UserDetailsConfirmationActivity.class));
		} else {
			mContext.startActivity(new Intent(mContext, NutritionPlansActivity.class));
		}

	}

	private int REQUEST_CODE_ADD_MEDICINE = 567;

	private void openPillReminders() {
		AppUtil.setFromFCMValue(mContext, false);
		// The result is started from the host activity, so it is delivered to that activity's
		// onActivityResult, not to this fragment.
		mContext.startActivityForResult(new Intent(mContext, MedicineReminderActivity.class), REQUEST_CODE_ADD_MEDICINE);
	}

	private void openVitals() {
		AppUtil.setFromFCMValue(mContext, false);
		getActivity().startActivity(new Intent(getActivity(), VitalsNewActivity.class));
	}

	private void openTeleHealth() {
		// Both storage permissions are required. Otherwise the permissions are requested and
		// nothing opens, and TELE_HEALTH_TYPE is written only on the granted path.
		if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
				&& ContextCompat.checkSelfPermission(mContext, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {

			AppUtil.setFromFCMValue(mContext, false);
			CommonUtils.getSP(mContext).edit().putString("TELE_HEALTH_TYPE", "TELE_CONSULANT").apply();
			Intent intent = new Intent(getContext(), SpecialityActivity.class);
			mContext.startActivity(intent);

		} else {
			ActivityCompat.requestPermissions(mContext,
					new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE},
					131);
		}

	}

	private void getApiCalls() {
		// The contacts count request is queued only when online; offline it is skipped without a
		// toast.
		if (AppUtil.isOnline(mContext))
			mRequestQueue.add(getBFContactsCount());

		if (CommonUtils.getSP(mContext).getBoolean("DEEPLINK_ENABLE", false)) {
			// The flag is cleared before the link is checked, so a pending deep link is acted on
			// at most once. DEEPLINK itself is cleared only when it matches.
			CommonUtils.getSP(mContext).edit().putBoolean("DEEPLINK_ENABLE", false).apply();
			if (CommonUtils.getDeepLink(mContext).equalsIgnoreCase("bosch")) {
				CommonUtils.getSP(mContext).edit().putString("DEEPLINK", "").apply();
				openBoschActivity();
			}
		}


		Log.e("toastMsg",""+CommonUtils.getSP(mContext).getBoolean("IS_BOSCH_RUNNING", false));


		if(CommonUtils.getSP(mContext).getBoolean("IS_BOSCH_RUNNING", false)
				&& Utils.arePermissionsGranted(mContext)
				&& com.bosch.utils.Utils.isLocationEnabled(mContext)
				&& com.bosch.utils.Utils.isBleEnabled()){

			// This first ensures the service is running. If the SDK context is still uninitialised
			// afterwards, the block below stops it and starts it again.
			if (!ConnectionService.isRunning()){
				ConnectionService.startService(mContext);
			}

			if (!SdkContext.isInitialized()){
				// Restart the service when the SDK context is not initialized.
				ConnectionService.stopService();
				ConnectionService.startService(mContext);
			}
		}
//       Check Unverified Member

		String rolesStr = CommonUtils.getSP(mContext).getString("ROLES", "");
		Log.e("Roles->", "Roles -> " + rolesStr);
		// This is a substring test on the stored roles string, so any role containing this text
		// triggers OTP generation.
		if (rolesStr.contains("ROLE_UNVERIFIED_MEMBER") && AppUtil.isOnline(mContext)) {
			StringRequest stringRequest = otpValidationGenerateOtp();
			mRequestQueue.add(stringRequest);
		}

		mReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {

				if (intent.getAction().equalsIgnoreCase("ACTION_SYNC_STATUS")) {
					// Sync status broadcasts need no handling here.
				}
			}
		};


		if (AppUtil.isOnline(mContext)) {
			Calendar mCalendar = Calendar.getInstance();
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

			String currentDate = "::" + df.format(mCalendar.getTime());

			// Go back to the first day of the current week.
			Calendar c1 = Calendar.getInstance();
			// Calendar.DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so this steps back to
			// Sunday and keeps the current time of day. On a Wednesday (4) it subtracts 3 days.
			c1.add(Calendar.DAY_OF_WEEK, -(c1.get(Calendar.DAY_OF_WEEK) - 1));
			String startDate = "::" + df.format(c1.getTime());

			// The challenges window runs from that Sunday, at the current clock time, up to now,
			// both formatted as "yyyy-MM-dd HH:mm:ss".
			StringRequest stringRequest = getChallenges(df.format(c1.getTime()), df.format(mCalendar.getTime()));
			mRequestQueue.add(stringRequest);
		} else {
			AppUtil.showToast(mContext, mContext.getString(R.string.network_error));
		}

		employerSharedpreferences = mContext.getSharedPreferences("employerPref", 0);
		// The org ID is fetched when the key is missing or holds an empty value. Once a non-empty
		// value is stored, no further request is made.
		if (employerSharedpreferences.contains("employerUserProperty")) {
			if (TextUtils.isEmpty(employerSharedpreferences.getString("employerUserProperty", ""))) {
				if (AppUtil.isOnline(mContext))
					mRequestQueue.add(getOrgId());
				else
					AppUtil.showToast(mContext, mContext.getString(R.string.network_error));
			}
		} else {
			if (AppUtil.isOnline(mContext))
				mRequestQueue.add(getOrgId());
			else
				AppUtil.showToast(mContext, mContext.getString(R.string.network_error));
		}
	}

	private StringRequest getOrgId() {
		PatientUserVO loggedInPatientVO = AppUtil.getLoggedPatientVO(mContext);
		// The patient ID is appended directly after the org-ID path from TeleConstants.
		String url = "https://www.service.example/" + TeleConstants.getOrgId() + loggedInPatientVO.getPatientId();

		StringRequest stringRequest = new StringRequest(
				Request.Method.GET, url, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				try {
					JSONObject jsonObject = new JSONObject(response);
					if (!jsonObject.isNull("response")) {
						// The match is case-sensitive and made after trimming, so only "Success"
						// passes.
						String status = jsonObject.getString("response").trim().trim();
						if (status.equals("Success")) {
							// A zero organizationId stores nothing, so employerUserProperty stays
							// absent or empty and the next getApiCalls requests it again.
							if (jsonObject.getLong("organizationId") != 0l) {
								long organizationId = jsonObject.getLong("organizationId");
								String orgName = jsonObject.getString("orgName");
								String employerUserProperty = organizationId + "_" + orgName;

								// Caps the analytics value at 10 characters. For example,
								// organizationId 12345 with orgName "Example Org" gives
								// "12345_Example Org", which becomes "12345_Exam".
								if (employerUserProperty.length() >= 10)
									employerUserProperty = employerUserProperty.substring(0, Math.min(employerUserProperty.length(), 10));

								Bundle params = new Bundle();
								params.putString("organization_Id", employerUserProperty);
								BaseLogAnalyticsEvents.createCustomEventWithParams("COMPANY_ORGANIZATION_ID", params);
								BaseLogAnalyticsEvents.setUserProperty("COMPANY_ORGANIZATION_ID", employerUserProperty);

								SharedPreferences.Editor editor = employerSharedpreferences.edit();
								editor.putLong("organizationId", organizationId);
								editor.putString("orgName", orgName);
								editor.putString("employerUserProperty", employerUserProperty);
								editor.apply();
							}
						}
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, new com.android.volley.Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// Only a 503 among HTTP error responses shows a dialog; other status codes are
				// dropped silently. Errors with no response at all, such as a timeout or no
				// connection, get the generic error dialog.
				if (error.networkResponse != null) {
					if (error.networkResponse.statusCode == 503) {
						AppUtil.showErrorCodeDialog(mContext);
					}
				} else {
					AppUtil.showErrorDialog(mContext, error);
				}
			}
		}) {
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				// The app's headers are added on top of Volley's default headers for every
				// attempt.
				Map<String, String> params = AppUtil.addHeadersForApp(mContext, super.getHeaders());
				return params;
			}
		};

		// Volley's DefaultRetryPolicy allows one retry here. The first attempt times out at 15 s,
		// and with multiplier 1 the retry's timeout grows to 30 s.
		stringRequest.setRetryPolicy(new DefaultRetryPolicy(15000, 1, 1f));

		return stringRequest;
	}


}
