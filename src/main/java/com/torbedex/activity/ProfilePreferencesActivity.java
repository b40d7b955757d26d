/*
 * Shows and saves the current patient's donation preferences as four switches: blood donation,
 * notify on blood requests, organ donation and public blood donor. getData reads the selected
 * patient's profile and user info from DatabaseHandler, and setDataView sets the switches from
 * them. The update button reads the same records again, setParams turns the switches into Yes/No
 * form fields, and sendPreferences posts them with Volley while a progress dialog is shown. On
 * success the returned DemographicsVO is written to the database and getData refreshes the
 * switches. mProgressDialog is shared by sendPreferences and dismissProgressDialog.
 */
package com.torbedex.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.core.widget.NestedScrollView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.com.g1health.utils.BaseLogAnalyticsEvents;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.torbedex.VO.DemographicsVO;
import com.torbedex.VO.PatientUserVO;
import com.torbedex.VO.UserInfoVO;
import com.torbedex.databases.DatabaseHandler;
import com.torbedex.utils.AppUtil;
import com.torbedex.utils.AppVolley;
import com.torbedex.utils.CommonUtils;
import com.torbedex.utils.Log;

import java.util.HashMap;
import java.util.Map;

public class ProfilePreferencesActivity extends BaseActivity {

	DatabaseHandler mDatabaseHandler;
	PatientUserVO	patientUserVO;
	UserInfoVO infoVO;

	SwitchCompat bloodDonate;
	SwitchCompat bloodRequest;
	SwitchCompat organDonate;
	SwitchCompat sw_public_donor;
	TextView switchUserName;
	NestedScrollView rootView;
	TextView title;
	private RequestQueue mRequestQueue;
	Button update, setTimeButton;
	String from = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.profile_preferences);

		rootView = findViewById(R.id.scroll_view);
		title = findViewById(R.id.title);
		update = findViewById(R.id.add);
		bloodDonate = findViewById(R.id.swblood);
		bloodRequest = findViewById(R.id.swbloodrequest);
		organDonate = findViewById(R.id.sworgan);

		sw_public_donor = findViewById(R.id.sw_public_donor);
		switchUserName = findViewById(R.id.switch_user_name);
		// The name is looked up by the currently selected patient id; a null name leaves the label
		// empty instead of showing the text null.
		String switchName = AppUtil.getCurrentSelectedPatientName(this,
				AppUtil.getCurrentSelectedPatientId(this));
		if( switchName != null ) {
			switchUserName.setText(""+switchName);
		}else {
			switchUserName.setText("");
		}
		// sendPreferences only builds the request; setParams adds it to this queue.
		mRequestQueue = AppVolley.getRequestQueue();

		setTimeButton = findViewById(R.id.bt_settitme);
		setTimeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				Intent in2 = new Intent(ProfilePreferencesActivity.this, SetTimeActivity.class);
				startActivity(in2);
			}
		});
		
		title.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
					// With a "from" extra of "goback" the dashboard is opened and this screen
					// stays in the back stack. Any other non-null "from" value does nothing, and
					// without the extra the screen finishes.
					if (getIntent() != null && getIntent().getStringExtra("from") != null) {
							if (getIntent().getStringExtra("from").equalsIgnoreCase("goback")) {
						
							Intent dashBoard = new Intent(ProfilePreferencesActivity.this, G1DashBoardActivity.class);
							startActivity(dashBoard);
								
							
						}
						
					} else {
						finish();
					}
				
				
			}
		});
		
		ImageView back = findViewById(R.id.back);
		
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Follows the same rule as the title click above.
				if (getIntent() != null && getIntent().getStringExtra("from") != null) {
					if (getIntent().getStringExtra("from").equalsIgnoreCase("goback")) {
				
					Intent dashBoard = new Intent(ProfilePreferencesActivity.this, G1DashBoardActivity.class);
					startActivity(dashBoard);
						
					
				}
				
			} else {
				finish();
			}
				
			}
		});

		
		mDatabaseHandler = DatabaseHandler.dbInit(ProfilePreferencesActivity.this);

		// Must run after mDatabaseHandler is assigned just above, since getData reads through it.
		getData();

		update.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				mDatabaseHandler = DatabaseHandler.dbInit(ProfilePreferencesActivity.this);
				
	    		// The profile is read again at tap time, so the patient id sent is the one
	    		// selected now rather than the one selected at onCreate.
	    		long patientId = AppUtil.getCurrentSelectedPatientId(ProfilePreferencesActivity.this);
					try {	
						patientUserVO = mDatabaseHandler.getProfile(patientId);
						infoVO = mDatabaseHandler.getUserInfo(patientUserVO.getPatientId());
					setParams(infoVO);
		    		    	    	
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			
			}
		});

	}

	/**
	 * The user info is looked up by the id stored in the profile row. If any step throws,
	 * including a null profile reaching getPatientId, the trace is printed and the switches keep
	 * whatever state they had.
	 */
	private void getData() {

		try {
			long patientId = AppUtil.getCurrentSelectedPatientId(this);
			patientUserVO = mDatabaseHandler.getProfile(patientId);
			infoVO = mDatabaseHandler.getUserInfo(patientUserVO.getPatientId());
			setDataView(infoVO);
   
			} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Every preference is sent as the string "Yes" or "No", and patientId as its decimal text. For
	 * example, organ on and the rest off gives organDonation=Yes, bloodDonation=No,
	 * notifyBloodDonationRequest=No and registeredAsPublicBloodDonor=No.
	 */
	public void setParams(UserInfoVO patientUsersInfoVO) {

		Map<String, String> params = new HashMap<>();
		params.put("patientId",patientUsersInfoVO.getPatientId()+"");
		String bloodDonation, bloodRequestString, organDonation;

		if(organDonate.isChecked()){
			organDonation = "Yes";
		}else{
			organDonation="No";
		}
		if(bloodDonate.isChecked()){
			bloodDonation = "Yes";
		}else{
			bloodDonation = bloodDonate.isChecked()?"Yes":"No";
		}
		if(bloodRequest.isChecked()){
			bloodRequestString = "Yes";
		}else{
			bloodRequestString = bloodRequest.isChecked()?"Yes":"No";
		}

		String publicDonor = "No";
		if(sw_public_donor.isChecked()){
			// Log analytics event for public blood donor registration.
			BaseLogAnalyticsEvents.createCustomEvent(getApplicationContext(), "PREFERENCE_BLOOD_GROUP_DONOR_ADDED");
			publicDonor = "Yes";
		}

		params.put("bloodDonation",bloodDonation);
		params.put("organDonation", organDonation);
		params.put("notifyBloodDonationRequest",bloodRequestString);
		params.put("registeredAsPublicBloodDonor", publicDonor);

		// Only a public donor sends a location, taken from the last known coordinates in default
		// shared preferences; if none were stored, both fields are sent as empty strings.
		// BF_SYNC_STATUS is set to 3 before the request is queued, whether or not the save later
		// succeeds.
		if(publicDonor.equals("Yes")){
			String longitude = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("LAST_KNOWN_LOCATION_LON","");
			params.put("longitude", longitude);
			String latitude = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("LAST_KNOWN_LOCATION_LAT","");
			params.put("latitude",latitude);
			CommonUtils.getSP(this).edit().putInt("BF_SYNC_STATUS",3).apply();
		}
		
		Log.d(MyProfileFragment.TAG,"PARAMS= new"+params.toString());
		// When offline only a toast is shown. sendPreferences is not called, so no progress dialog
		// appears and nothing is queued.
		if (AppUtil.isOnline(this)) {
			mRequestQueue.add(sendPreferences(params));
		} else {
			AppUtil.showToast(this, getString(R.string.network_error));
		}
	}

	/**
	 * Non-null only between sendPreferences creating a dialog and dismissProgressDialog closing
	 * it.
	 */
	private ProgressDialog	mProgressDialog	= null;
	private StringRequest sendPreferences(final Map<String, String> params) {

		// The null check keeps repeated saves from stacking a second dialog while one is still
		// open.
		if (mProgressDialog == null) {
			mProgressDialog = CommonUtils.showProgressDialogWithMessage(this, getString(R.string.updating_progress));
		}
		BaseLogAnalyticsEvents.createCustomEvent(this, "DEMOGRAPHICS_PREFERENCE_SAVED");

		String urlString = "https://www.service.example/rest/demographics/save?";
		Log.d(MyProfileFragment.TAG, "URL \n" + urlString);

		StringRequest strReq = new StringRequest(Request.Method.POST, urlString, new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				Log.d(MyProfileFragment.TAG, "RESPONSE \n" + response);

				if (response != null) {
					Gson gson = new Gson();
					DemographicsVO patientUserVO = null;
					
					try {
						patientUserVO = gson.fromJson(response, new TypeToken<DemographicsVO>() { }.getType());
						// A body that parses to null shows an error and returns here, and so does
						// a JsonParseException.
						dismissProgressDialog();
						if ( patientUserVO == null ) {
							AppUtil.showErrorDialog(ProfilePreferencesActivity.this, new ParseError());
							return;
						}
						
						long currentPatientId = AppUtil.getCurrentSelectedPatientId(ProfilePreferencesActivity.this);
						// The database is updated only when the response is for the patient
						// selected now, so switching patients during the request does not write
						// one patient's preferences over another's. The toast and the refresh
						// still run either way.
						if ( patientUserVO.getPatientId() == currentPatientId ) {
							DatabaseHandler databaseHandler = DatabaseHandler.dbInit(ProfilePreferencesActivity.this);
							try {
								databaseHandler.updatePreferenceData(patientUserVO);
							} catch (Exception e) {
								e.printStackTrace();    	        		
							}	
						}
						
						AppUtil.showToast(getApplicationContext(), getString(R.string.toast_msg_emhr_updated));
						// Putting the constant first makes the comparison false rather than
						// throwing when from is null.
						if ("ToProfileActivity".equalsIgnoreCase(from)) {
							Intent intent = new Intent(ProfilePreferencesActivity.this, ToProfileActivity.class);
							intent.putExtra("from", "gobackfrompref");
							startActivity(intent);
							
						} 
						// Reloads the switches from the database so that they show the stored
						// values.
						getData();						
						
						 
					} catch ( JsonParseException e ) {
						e.printStackTrace();
						dismissProgressDialog();
						AppUtil.showErrorDialog(ProfilePreferencesActivity.this, new ParseError(e));
					}
				}
			}

		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {

				Log.d(MyProfileFragment.TAG, "******************* onErrorResponse ******************* \n");
				dismissProgressDialog();
				
				// Show the error message according to HTTP Error Code
				NetworkResponse response = error.networkResponse;
				// With no network response, such as on a timeout or no connection, the generic
				// error dialog is shown. With a response, status 503 shows the error code dialog
				// and any other status shows the generic error dialog.
				if ( response != null ) {
					int errorCode = response.statusCode;
					if ( errorCode == 503 ) {
						
						AppUtil.showErrorCodeDialog(ProfilePreferencesActivity.this);						
					} else {
						AppUtil.showErrorDialog(ProfilePreferencesActivity.this, error);
					}
				} else {
					// Show some alert or display the error
					AppUtil.showErrorDialog(ProfilePreferencesActivity.this, error);
				}
			}
		}) {
			// Form parameters and header parameters of the request

			@Override
			protected java.util.Map<String, String> getParams() throws AuthFailureError {
				// Volley sends this map as the application/x-www-form-urlencoded body of the POST.
				return params;
			};

			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				// Starts from Volley's default headers, which are empty for a StringRequest, and
				// lets AppUtil add the app's own headers.
				Map<String, String> superHeaderParams = super.getHeaders();
				return AppUtil.addHeadersForApp(ProfilePreferencesActivity.this, superHeaderParams);
			}

		};

		// The first attempt times out after 20000 ms and one retry is allowed with multiplier 1.0.
		// Volley grows the timeout by timeout times multiplier, so the retry waits 40000 ms and
		// the error listener can fire about 60 s after sending.
		strReq.setRetryPolicy(new DefaultRetryPolicy(20000, 1, 1.0f));
		return strReq;
	}

	public void setDataView(UserInfoVO patientUsersInfoVO) {

		// A null record leaves all four switches unchanged. A string field turns its switch on
		// only for YES in any letter case; null or any other value turns it off. The notify field
		// is a boolean and maps straight to its switch.
		if (patientUsersInfoVO != null) {

			if (patientUsersInfoVO.getBloodDonation() != null) {
				if (patientUsersInfoVO.getBloodDonation().equalsIgnoreCase("YES")) {
					bloodDonate.setChecked(true);
				} else {
					bloodDonate.setChecked(false);
				}
			} else {
				bloodDonate.setChecked(false);
			}
			System.out.println("pereferceList:::::blood request before calling::" + patientUsersInfoVO.isNotifyBloodDonationRequest());

			if (patientUsersInfoVO.isNotifyBloodDonationRequest() == true) {
				bloodRequest.setChecked(true);
				System.out.println("pereferceList:::::request yes");
			} else {
				bloodRequest.setChecked(false);
				System.out.println("pereferceList:::::requet no");
			}
			if (patientUsersInfoVO.getOrganDonation() != null) {
				
				if (patientUsersInfoVO.getOrganDonation().equalsIgnoreCase("YES")) {
					organDonate.setChecked(true);
					System.out.println("pereferceList:::::organ yes");
				} else {
					organDonate.setChecked(false);
					System.out.println("pereferceList:::::organ no");
				}
			} else {
				organDonate.setChecked(false);
				System.out.println("pereferceList:::::organ no");
			}

			if (patientUsersInfoVO.getRegisteredAsPublicBloodDonor() != null) {

				if (patientUsersInfoVO.getRegisteredAsPublicBloodDonor().equalsIgnoreCase("YES")) {
					sw_public_donor.setChecked(true);
					System.out.println("pereferceList:::::organ yes");
				} else {
					sw_public_donor.setChecked(false);
					System.out.println("pereferceList:::::organ no");
				}
			} else {
				sw_public_donor.setChecked(false);
				System.out.println("pereferceList:::::organ no");
			}
		}
	}

	/**
	 * Dismisses the progress dialog.
	 */
	public void dismissProgressDialog() {
		
		// Both the error listener and each parsed response path call this, and resetting the field
		// lets the next save create a new dialog.
		if ( mProgressDialog != null && mProgressDialog.isShowing() ) {
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}
	}
}
