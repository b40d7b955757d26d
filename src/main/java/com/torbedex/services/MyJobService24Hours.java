/*
 * Runs as a scheduled job that loads stored users from the local database, keeps those whose role
 * is the care-giver role, and walks them by an index kept in a field. Each Volley response or
 * error advances profileMembersSize and queues the GET for the next profile. Each readable
 * response becomes one status entry in finalMedicationStausArray, classed by comparing consumed
 * records with scheduled dose times. After the last profile, the entries become one custom-layout
 * notification and jobFinished ends the job. The fields carry state from onStartJob into the
 * asynchronous callbacks, so getData must fill the profile list before any request is queued.
 */
package com.torbedex.services;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.text.Html;
import android.util.Log;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.JsonParseException;
import com.torbedex.VO.NotificationMedicationVO;
import com.torbedex.VO.PatientUserVO;
import com.torbedex.activity.R;
import com.torbedex.careteam.CareGiverInfoActivity;
import com.torbedex.careteam.MedicineVO;
import com.torbedex.databases.DatabaseHandler;
import com.torbedex.utils.AppUtil;
import com.torbedex.utils.AppVolley;
import com.torbedex.utils.Constant;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Job that fetches the day-before medication log for every "Care Giver" profile and shows one
 * summary notification. Profiles are requested one at a time, and each response or error triggers
 * the next request.
 */
@SuppressLint("NewApi")
public class MyJobService24Hours extends JobService {

	/**
	 * Opened in getData. It supplies the user rows that decide which patients are requested.
	 */
	DatabaseHandler mDatabaseHandler;
	ArrayList<PatientUserVO> uList;
	/**
	 * The care-giver profiles, in database order. The position of profileMembersSize in this list
	 * decides which patient is requested next and when the chain ends.
	 */
	ArrayList<PatientUserVO> profileMemberListVOList;
	private RequestQueue mRequestQueue;
	String yesterdayDate;
	/**
	 * The index of the profile whose request is in flight. It is reset to 0 when the chain starts
	 * and again after the last profile.
	 */
	int profileMembersSize = 0;
	/**
	 * One entry per answered profile, collected across callbacks. It is cleared at the start of
	 * each run, so a summary only covers the current run.
	 */
	ArrayList<NotificationMedicationVO> finalMedicationStausArray = new ArrayList<>();
	/**
	 * Kept so the final callback can call jobFinished for this run.
	 */
	JobParameters jobParameters;

	@Override
	public boolean onStartJob(JobParameters params) {
		Log.i("MyJobService24Hours", "onStartJob");
		// The requests run on the Volley queue after this returns. The job stays running until
		// the last profile has been answered, and has no work when no request was queued.
		jobParameters = params;
		// Runs synchronously up to queueing the first request, so the size checked on the next
		// line is already known.
		getData();

		return profileMemberListVOList.size() > 0;
	}

	@Override
	public boolean onStopJob(JobParameters params) {
		Log.i("MyJobService24Hours", "onStopJob");
		// Returning false tells the scheduler not to retry a run that the system stopped.
		return false;
	}

	/**
	 * Builds the summary from every entry in the list, but the tap target opens the care-giver
	 * screen for the first entry's patient only. It passes the date that was queried, which is
	 * yesterday.
	 */
	private void SendCustomNotification(ArrayList<NotificationMedicationVO> finalMedicationStatusArray, String date) {
		Log.e("ContentValues", "Notification RECEIVED for PIE");
		Intent intent = new Intent(this, CareGiverInfoActivity.class);
		intent.putExtra("patient_selPatientId", finalMedicationStatusArray.get(0).getId());
		intent.putExtra("patient_selPatientName", finalMedicationStatusArray.get(0).getPatientName());
		intent.putExtra("patient_selDate", date);
		intent.putExtra("patient_selDateId", 2);
		// A distinct action per call makes each Intent differ under Intent.filterEquals, so each
		// notification gets its own PendingIntent instead of reusing an older one with request
		// code 0.
		intent.setAction(Long.toString(System.currentTimeMillis()));
		PendingIntent pIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);

		// code for custom view
		RemoteViews contentView;

		contentView = new RemoteViews(getPackageName(), R.layout.med_notification_dialog);
		String notifcationText = "";
		// Appends one HTML div per patient, coloured by status. An entry whose status matches none
		// of the three strings adds no line.
		for (int i = 0; i < finalMedicationStatusArray.size(); i++) {
			if (finalMedicationStatusArray.get(i).getMedicineStatus().equalsIgnoreCase("Medicine Taken")) {
				notifcationText = notifcationText + "<div>" + finalMedicationStatusArray.get(i).getPatientName()
						+ "\t\t\t\t<span style='color:green' align=right>Medicines taken.</span></div>";
			} else if (finalMedicationStatusArray.get(i).getMedicineStatus()
					.equalsIgnoreCase("Medicine Taken Partially")) {
				notifcationText = notifcationText + "<div>" + finalMedicationStatusArray.get(i).getPatientName()
						+ "\t\t\t\t<span style='color:blue'  align=right>Medicines taken partially.</span></div>";
			} else if (finalMedicationStatusArray.get(i).getMedicineStatus()
					.equalsIgnoreCase("Medicine Not Taken")) {
				notifcationText = notifcationText + "<div>" + finalMedicationStatusArray.get(i).getPatientName()
						+ "\t\t\t\t<span style='color:red'  align=right>Medicines not taken.</span></div>";
			}

		}


		// From Android N the mode-taking fromHtml overload is used; older releases only have the
		// one-argument form.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			contentView.setTextViewText(R.id.tv_incident_details, Html.fromHtml(notifcationText, Html.FROM_HTML_MODE_LEGACY));
		} else {
			contentView.setTextViewText(R.id.tv_incident_details, Html.fromHtml(notifcationText));
		}

		NotificationManager mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			int importance = NotificationManager.IMPORTANCE_HIGH;
			// Creating a channel whose id already exists does not add a second channel, so calling
			// this on each summary is harmless.
			NotificationChannel mNotificationChannel = new NotificationChannel("g1-callambulance", Constant.name, importance);
			mNotificationChannel.enableLights(true);
			mNotificationChannel.setLightColor(Color.RED);
			mNotificationChannel.enableVibration(true);
			mNotificationChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
			mNotificationChannel.setShowBadge(false);
			mNotificationManager.createNotificationChannel(mNotificationChannel);
		}
		NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "g1-callambulance");

		builder.setSmallIcon(R.drawable.g1_notif_icon);
		builder.setContentTitle("G1");
		builder.setLargeIcon(BitmapFactory.decodeResource(getResources(),
				R.mipmap.ic_launcher));
		builder.setContentIntent(pIntent);
		builder.setAutoCancel(true);
		builder.setContent(contentView);

		Notification notification = builder.build();
		builder.setChannelId("g1-callambulance");

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			// Setting the same RemoteViews as the big view makes the expanded notification show
			// the full list too.
			notification.bigContentView = contentView;
		}

		// The fixed id means each new summary replaces the previous one.
		mNotificationManager.notify(121212, notification);
	}


	private void getData() {
		// Entries from an earlier run of this service instance would otherwise leak into this
		// summary.
		finalMedicationStausArray.clear();
		mDatabaseHandler = DatabaseHandler.dbInit(getApplicationContext());
		mRequestQueue = AppVolley.getRequestQueue();
		uList = new ArrayList<>();
		profileMemberListVOList = new ArrayList<>();
		uList = mDatabaseHandler.getAllUser();
		Log.e("DATA::", "users list size" + uList.size());
		for (int i = 0; i < uList.size(); i++) {
			// The role is compared case-insensitively, so "care giver" also matches.
			if (uList.get(i).getRole().equalsIgnoreCase("Care Giver")) {
				profileMemberListVOList.add(uList.get(i));
			}
		}
		Log.e("DATA::", "profileMemberListVOList size" + profileMemberListVOList.size());

		// With no care givers, nothing is queued and onStartJob returns false, ending the job at
		// once.
		if (profileMemberListVOList.size() > 0) {
			profileMembersSize = 0;
			allPillRemindersLoop(profileMembersSize);
			// This logs before any response arrives, so it reports the size right after the clear.
			com.torbedex.utils.Log.e("DATA::::finalMedicationStausArray.size", "" + finalMedicationStausArray.size());

		}
	}

	/**
	 * Queues the request for profile i. The callbacks of that request call this again with i + 1,
	 * so only one request is in flight at a time.
	 */
	private void allPillRemindersLoop(int i) {

		Calendar calendar = Calendar.getInstance();
		Date currentDate = calendar.getTime();
		// Calendar.add rolls over month and year boundaries, so a run on the 1st yields the last
		// day of the previous month.
		calendar.add(Calendar.DATE, -1);
		Date yesterday = calendar.getTime();
		String dateasPerLogic = new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH).format(currentDate);
		// Recomputed per request as dd/MM/yyyy. A chain that crosses midnight could query a later
		// date for later profiles.
		yesterdayDate = new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH).format(yesterday);

		com.torbedex.utils.Log.e("DATA::::for loop.size", "" + yesterdayDate);
		com.torbedex.utils.Log.e("DATA::::for loop.size", "" + i);
		// The first name passed here is the name shown next to the status in the summary.
		mRequestQueue.add(getAllPillReminders(yesterdayDate, profileMemberListVOList.get(i).getPatientId(), profileMemberListVOList.get(i).getFirstName()));

	}

	/**
	 * Builds the request that loads a patient's medication log for the given date.
	 * When the last care-giver profile has been answered, the summary notification is shown.
	 */
	private StringRequest getAllPillReminders(final String selDate, final long selPatientId, final String patientName) {
		// The date and patient id are concatenated into the query string as they are, with no URL
		// encoding.
		String url = "https://www.service.example/rest/CGWebservices/getPatientMedicationLog?date=" + selDate + "&patientId=" + selPatientId;
		com.torbedex.utils.Log.e("DATA::::getPatientMedicationLog", url);


		com.torbedex.utils.Log.e("DATA::::params", selDate + "::" + selPatientId);
		StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {

						com.torbedex.utils.Log.d("ContentValues", "DATA::::RESPONSE getPatientMedicationLog::: \n" + response);
						try {
							// A body containing this marker means no diary exists, and the patient
							// gets no entry. The chain still advances below.
							if ((response != null && !response.contains("No Medication Dairy found"))) {
								NotificationMedicationVO notificationMedicationVO = new NotificationMedicationVO();

								notificationMedicationVO.setId(selPatientId);
								notificationMedicationVO.setPatientName(patientName);
								ArrayList<MedicineVO> allMedicineList = new ArrayList<>();
								JSONObject medicinesListObj = null;

								try {
									medicinesListObj = new JSONObject(response);
									JSONArray medicineDiaryArray = medicinesListObj.getJSONArray("medicationDiaryVOs");
									// An empty diary array leaves the status unset, but the entry
									// is still added below.
									if (medicineDiaryArray.length() > 0) {
										MedicineVO medicineVO = new MedicineVO();
										for (int j = 0; j < medicineDiaryArray.length(); j++) {
											JSONObject jsonObject = medicineDiaryArray.getJSONObject(j);

											// Each scheduled time adds one expected dose. For
											// example, a diary with one medicine at 2 times and
											// another at 1 time gives 3 expected doses.
											if (jsonObject.has("times")) {
												JSONArray timeArray = jsonObject.getJSONArray("times");
												// one entry per scheduled time of the medicine
												for (int k = 0; k < timeArray.length(); k++) {
													medicineVO = new MedicineVO();

													medicineVO.setMedicationName(AppUtil.getJsonString(jsonObject, "medicationName"));
													// getLong throws JSONException when "id" is missing,
													// which drops this whole response into the catch
													// below without adding an entry.
													medicineVO.setId(jsonObject.getLong("id"));
													medicineVO.setTimeConsumed(false);
													allMedicineList.add(medicineVO);
												}
											}


										}


										JSONArray medicationConsumedArray = medicinesListObj.getJSONArray("medicationVOs");
										if (medicationConsumedArray.length() > 0) {
											// Only the counts are compared. With 3 expected doses,
											// 3 consumed records give "Medicine Taken", 1 gives
											// "Medicine Taken Partially", and an empty
											// medicationVOs array gives "Medicine Not Taken".
											if (medicationConsumedArray.length() == allMedicineList.size()) {
												notificationMedicationVO.setMedicineStatus("Medicine Taken");
											} else {
												notificationMedicationVO.setMedicineStatus("Medicine Taken Partially");
											}
										} else {
											notificationMedicationVO.setMedicineStatus("Medicine Not Taken");
										}


									}
									com.torbedex.utils.Log.d("ContentValues", "DATA::::RESPONSE:::finalMedicationStatusArray:::before" + finalMedicationStausArray.size());
									finalMedicationStausArray.add(notificationMedicationVO);
									com.torbedex.utils.Log.d("ContentValues", "DATA::::RESPONSE:::finalMedicationStatusArray:::after" + finalMedicationStausArray.size());


								} catch (JSONException e) {
									// A malformed body skips this patient. Because the catch is
									// inside the outer try, control still reaches the chain step
									// below.
									e.printStackTrace();
								}


							} else {
								System.out.println("CA:::No data found");
							}
							// request the next profile, or show the summary after the last one
							if (profileMembersSize + 1 != profileMemberListVOList.size()) {
								profileMembersSize++;
								allPillRemindersLoop(profileMembersSize);
							} else {
								// Resetting the index lets a later run on this instance start from
								// the first profile.
								profileMembersSize = 0;
								if (finalMedicationStausArray.size() > 0) {
									SendCustomNotification(finalMedicationStausArray, selDate);
								}
								// The job is ended only here or in the error path, after the last
								// profile; false asks for no reschedule.
								jobFinished(jobParameters, false);
							}


						} catch (JsonParseException e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {

				NetworkResponse response = error.networkResponse;
				// With no HTTP response, such as a timeout or no connection, an error dialog is
				// shown through AppUtil.
				if (response != null) {
					int statusCode = response.statusCode;
				} else {
					AppUtil.showErrorDialog(getApplicationContext(), error);
				}
				// that patient is left out: request the next profile, or show the summary after the last one
				if (profileMembersSize + 1 != profileMemberListVOList.size()) {
					profileMembersSize++;
					allPillRemindersLoop(profileMembersSize);
				} else {
					profileMembersSize = 0;
					if (finalMedicationStausArray.size() > 0) {
						SendCustomNotification(finalMedicationStausArray, selDate);
					}
					jobFinished(jobParameters, false);
				}

			}
		}) {
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {

				// Adds the app's headers to Volley's default headers on every request, including
				// retries.
				return AppUtil.addHeadersForApp(getApplicationContext(), super.getHeaders());
			}

		};
		// Each attempt waits up to 15000 ms, with Volley's default retry count and backoff
		// multiplier.
		stringRequest.setRetryPolicy(new DefaultRetryPolicy(15000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		return stringRequest;
	}

}
