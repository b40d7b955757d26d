/*
 * Searches medicines by name over HTTP, lists the matches, and passes the chosen one to
 * AddMedicineActivityLatest, or passes an empty string there for a custom entry. A search starts
 * from the search button, or once from a term in the host intent's "ARG_PARAM1" extra when the
 * fragment resumes. searchMedicine checks the term and queues a Volley request tagged with this
 * fragment. The reply is parsed into ResponseVO, and responseHandler swaps the list adapter and
 * toggles empty_view against the list. A separate Remote Config fetch fills in the help icon,
 * description and video link, while the shared progressDialog field is cleared by the response,
 * error and destroy paths.
 */
package com.velvarex;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.ListFragment;

import com.android.volley.AuthFailureError;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.com.g1health.utils.BaseLogAnalyticsEvents;
import com.facebook.FacebookSdk;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.torbedex.VO.ResponseVO;
import com.torbedex.activity.R;
import com.torbedex.utils.AppUtil;
import com.torbedex.utils.AppVolley;
import com.velvarex.adapters.SearchMedicineAdapter;
import com.velvarex.vos.MedicineSearchListVO;
import com.squareup.picasso.Picasso;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SearchMedicineFragment extends ListFragment {

	protected String TAG = SearchMedicineFragment.class.getSimpleName();

	private EditText searchTextView;
	private ImageView searchButton;
	private View mListView;
	private Bundle bundle;
	/**
	 * Last search results, kept across resumes so onResume can rebuild the adapter from them
	 * instead of searching again.
	 */
	private List<MedicineSearchListVO> data;
	private RequestQueue mRequestQueue;
	/**
	 * Null means no dialog is open; searchMedicineRequest creates one only when this is null, so
	 * overlapping searches share a single dialog.
	 */
	private Dialog progressDialog = null;
	/**
	 * Set in onAttach and used for toasts, intents and analytics, so it is null before the
	 * fragment attaches.
	 */
	private Activity myContext;
	LinearLayout empty_view;

	private FirebaseRemoteConfig mFirebaseRemoteConfig;

	private ImageView iv_icon;
	private TextView tv_desc;
	private TextView tv_link;

	@Override
	public void onAttach(Context activity) {
		super.onAttach(activity);
		// The cast requires the host context to be an Activity, otherwise a ClassCastException is
		// thrown here.
		myContext = (Activity) activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle extras = getActivity().getIntent().getExtras();
		// Kept so that onResume can read the search term and then remove it from this same bundle.
		bundle = extras;
		if (bundle != null) {
			extras.getString("ARG_PARAM1");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_search_medicine,
				container, false);

		// Without this call the fragment's onCreateOptionsMenu is never invoked and the add item
		// does not appear.
		setHasOptionsMenu(true);
		searchTextView = (EditText) view.findViewById(R.id.search_food);
		searchButton = (ImageView) view.findViewById(R.id.search_button);
		empty_view = (LinearLayout) view.findViewById(R.id.empty_view);
		iv_icon=(ImageView)view.findViewById(R.id.iv_icon);
		tv_desc=(TextView)view.findViewById(R.id.tv_desc);
		tv_link=(TextView)view.findViewById(R.id.tv_link);
		mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
		FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder().build();
		mFirebaseRemoteConfig.setConfigSettings(configSettings);
		// The XML defaults make getString return usable values before any fetch succeeds and when
		// a fetch fails.
		mFirebaseRemoteConfig.setDefaults(R.xml.remote_config_defaults);
		// Started only after iv_icon, tv_desc and tv_link are looked up, because the completion
		// callback writes into those views.
		fetchRemoteInfoHelp();
		searchButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				BaseLogAnalyticsEvents.createCustomEvent(myContext, "PILL_REMINDER_MEDICINE_SEARCH_CLICKED");
				InputMethodManager inputMgr = (InputMethodManager) myContext
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				// toggleSoftInput flips the keyboard's state rather than only hiding it.
				inputMgr.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
				searchMedicine(searchTextView.getText().toString());
			}
		});

		Button addMedicine = (Button) view.findViewById(R.id.add_medicine_button);
		addMedicine.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// An empty string tells the add screen that no search result was chosen.
				callAddMedicineScreen("");
			}
		});

		return view;
	}
	
	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		BaseLogAnalyticsEvents.createCustomEvent(myContext, "PILL_REMINDER_MEDICINE_SELECTED");
		// The selected item is serialised to JSON so it can travel as the same "ARG_PARAM1" string
		// extra.
		MedicineSearchListVO selectedMedicine = (MedicineSearchListVO)l.getAdapter().getItem(position);
		callAddMedicineScreen(AppUtil.convertToJsonString(selectedMedicine));
		super.onListItemClick(l, v, position, id);
	}
	
	private void callAddMedicineScreen(String medicineObj){
		BaseLogAnalyticsEvents.createCustomEvent(myContext, "PILL_REMINDER_ADD_CUSTOM_MEDICINE_CLICKED");
		Intent addMedicineAct = new Intent(myContext, AddMedicineActivityLatest.class);
		addMedicineAct.putExtra("ARG_PARAM1", medicineObj);
		// Finishing the host first means that backing out of the add screen does not return to
		// this search screen.
		getActivity().finish();
		startActivity(addMedicineAct);
	}

	@Override
	public void onResume() {

		mListView = getListView();
		if (data == null) {
			data = new ArrayList<MedicineSearchListVO>();
		}
		// On the first resume data is empty, so the list is hidden and empty_view is shown until a
		// search returns results.
		if (data.size() > 0) {
			setListAdapter(new SearchMedicineAdapter(myContext, data));
			empty_view.setVisibility(View.GONE);

		} else {
			setListAdapter(null);
			empty_view.setVisibility(View.VISIBLE);
			mListView.setVisibility(View.GONE);
		}

		// A search term passed in by the caller is searched right away, on the first resume only
		if (bundle != null
				&& !TextUtils.isEmpty(bundle.getString("ARG_PARAM1"))) {
			searchTextView.setText("");
			searchTextView.append(bundle.getString("ARG_PARAM1"));
			searchMedicine(bundle.getString("ARG_PARAM1"));
			// Removing the term means a later resume, for example after returning from another
			// app, does not repeat the search.
			bundle.remove("ARG_PARAM1");
		}

		super.onResume();

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

	}

	@Override
	public void onDestroy() {
		// A search still in flight is dropped with the screen, and its progress dialog closed.
		if (mRequestQueue != null) {
			// Matches the tag that searchMedicineRequest sets on every request, so only this
			// fragment's requests are cancelled.
			mRequestQueue.cancelAll(this);
		}
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
			progressDialog = null;
		}
		super.onDestroy();
	}

	/**
	 * Validation runs in order: an empty term shows one toast, and a term under three characters
	 * such as "ab" shows text_search. In both cases, and when offline, no request or progress
	 * dialog is created.
	 */
	private void searchMedicine(String searchTerm) {

		if (TextUtils.isEmpty(searchTerm)) {
			AppUtil.showToast(myContext, "Please enter a medicine name");
		} else {
			if (searchTerm.length() < 3) {
				AppUtil.showToast(FacebookSdk.getApplicationContext(), getString(R.string.text_search));
				return;
			}
			mRequestQueue = AppVolley.getRequestQueue();
			if (AppUtil.isOnline(
					myContext)) {
				mRequestQueue.add(searchMedicineRequest(searchTerm));
			} else {
				AppUtil.showToast(myContext,
						getString(R.string.network_error));

			}
		}
	}

	private StringRequest searchMedicineRequest(String searchTerm) {

		if (progressDialog == null) {
			progressDialog = AppUtil
					.showProgressDialog(myContext);
		}
		String domain = "https://www.pillreminder-api.example";
		
		// Uri.encode escapes the term for the query, so "para cetamol" becomes "para%20cetamol" in
		// the URL.
		String serviceMethod = "/patientExerciseWebservices/searchMedicine?searchTerm="
				+ Uri.encode(searchTerm);

		String serviceURL = domain + serviceMethod;

		StringRequest stringRequest = new StringRequest(serviceURL,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {

						if (response != null) {
							Gson gson = new Gson();

							Type type = new TypeToken<ResponseVO>() {
							}.getType();

							ResponseVO responseVO = null;

							// A JsonParseException leaves responseVO null, and that case falls
							// through to the server_error toast below.
							try {
								responseVO = gson.fromJson(response, type);
							} catch (JsonParseException e) {
								Log.e(TAG,
										"Exception Parsing Response VO : "
												+ e.getMessage());
							}
							if (responseVO != null) {
								responseHandler(responseVO);
							} else {
								AppUtil.showToast(myContext,
										getString(R.string.server_error));
							}
						} else {
							AppUtil.showToast(myContext,
									getString(R.string.server_error));
						}

						// The dialog is closed after every outcome of a reply, whether it parsed
						// or not.
						if (progressDialog != null && progressDialog.isShowing()) {
							progressDialog.dismiss();
							progressDialog = null;
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						try {
							// UI work on the error path happens only while the host activity
							// exists and is not finishing, and any exception thrown there is
							// printed and dropped.
							if (getActivity() != null
									&& !getActivity().isFinishing()) {
								if (progressDialog != null
										&& progressDialog.isShowing()) {
									progressDialog.dismiss();
									progressDialog = null;
								}
								AppUtil.showToast(
										getActivity(),
										getString(R.string.server_error));
							}
						} catch (NullPointerException e) {
							e.printStackTrace();
						} catch (Exception exceptionGeneric) {
							exceptionGeneric.printStackTrace();
						}
					}
				}) {
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				// The app's headers are combined with Volley's default headers for every search
				// request.
				return AppUtil
						.addHeadersForApp(myContext, super.getHeaders());
			}
		};
		stringRequest.setTag(this);

		return stringRequest;
	}

	private void responseHandler(ResponseVO responseVO) {

			// A code of 0 counts as success. A success with a null list changes nothing and shows
			// no toast, while any other code shows server_error.
			if (responseVO.getCode() == 0) {
				if (responseVO.getMedicineSearchList() != null) {
					data = responseVO.getMedicineSearchList();
					// An empty result list replaces the previous results, hides the list and shows
					// empty_view, so stale matches are not left on screen.
					if (data.size() > 0) {
						empty_view.setVisibility(View.GONE);
						mListView.setVisibility(View.VISIBLE);
						setListAdapter(new SearchMedicineAdapter(myContext,
								data));
					} else {
						setListAdapter(null);
						mListView.setVisibility(View.GONE);
						empty_view.setVisibility(View.VISIBLE);

					}
					// An empty result also shows a no_medicine_found toast on top of the empty
					// view.
					if (data == null || data.size() == 0) {
						AppUtil.showToast(myContext,
								getString(R.string.no_medicine_found));
					}
				}
			} else {
				AppUtil.showToast(myContext,
						getString(R.string.server_error));
			}

	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

		inflater.inflate(R.menu.pill_remainder, menu);
		super.onCreateOptionsMenu(menu, inflater);

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// The toolbar add item leads to the same custom-entry path as the add button.
		case R.id.menu_add:
			callAddMedicineScreen("");
			break;

		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	private void fetchRemoteInfoHelp() {
		com.torbedex.utils.Log.d("In","fetchRemoteInfoHelp");
		// An expiration of 0 seconds makes each fetch ask the server instead of reusing a cached
		// result, but the new values become active only when the fetch succeeds.
		mFirebaseRemoteConfig.fetch(0)
				.addOnCompleteListener(myContext, new OnCompleteListener<Void>() {
					@SuppressLint("LongLogTag")
					@Override
					public void onComplete(Task<Void> task) {
						if (task.isSuccessful()) {
							com.torbedex.utils.Log.d("fetch", "fetch:successful");
							mFirebaseRemoteConfig.activateFetched();
						}

						// These are read even after a failed fetch, so they come from the
						// previously activated values or from the XML defaults.
						final String descText = mFirebaseRemoteConfig.getString("pr_add_pill_desc_text");
						final String pr_add_pill_youtube_link = mFirebaseRemoteConfig.getString("pr_add_pill_youtube_link");
						final String iconUrl=mFirebaseRemoteConfig.getString("pr_add_pill_display_icon");
						com.torbedex.utils.Log.e("pr_add_pill_youtube_link",pr_add_pill_youtube_link);
						com.torbedex.utils.Log.e("pr_add_pill_display_icon",iconUrl);
						com.torbedex.utils.Log.e("pr_add_pill_desc_text",descText);
						// The icon is downloaded only when online, and the placeholder drawable
						// stays in the view until the load finishes.
						if(AppUtil.isOnline(myContext)){
							if(!TextUtils.isEmpty(iconUrl)&&iconUrl.length()>0){
								Picasso.with(myContext).load(iconUrl).placeholder(R.drawable.pill_reminder_icon).into(iv_icon);
							}
						}
						// When the link is empty, tv_link keeps the visibility set in the layout
						// and gets no click handler.
						if(!TextUtils.isEmpty(pr_add_pill_youtube_link)&&pr_add_pill_youtube_link.length()>0){
							tv_link.setVisibility(View.VISIBLE);
							tv_link.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View view) {
									openFollowLink(pr_add_pill_youtube_link);
									BaseLogAnalyticsEvents.createCustomEvent(view.getContext(),"PR_ADD_PILL_YOUTUBE_LINK");
								}
							});

						}
						if(!TextUtils.isEmpty(descText)&&descText.length()>0){
							// Config text stores line breaks as the two characters backslash and
							// n, so "Step 1\nStep 2" is shown as two lines.
							tv_desc.setText(descText.replace("\\n","\n"));
						}


					}
				});



	}
	private void openFollowLink(String url) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse(url));
		// The URL opens only when some app can handle ACTION_VIEW for it; otherwise a toast is
		// shown instead of starting the activity.
		if (AppUtil.isAvailable(myContext,
				intent)) {
			myContext.startActivity(intent);
		} else {
			AppUtil.showToast(
					myContext,
					myContext
							.getString(R.string.toast_app_found_open_url));
		}
	}
	
}
