/*
 * Shows promotions from organisation branches near a location passed in the fragment arguments,
 * and lets the user narrow them by tag in a dialog. Each onResume reads the location, sends a
 * Volley GET with latitude and longitude, flattens the JSON reply into one PromotionsVO per
 * displayable promotion, and binds that list to the RecyclerView. The hosting activity must
 * implement NearbyOrgsInterface and receives the same list, or null on failure. The tag list is
 * rebuilt from a string resource on each resume. It is shared by the chip adapter, the selection
 * callbacks and the Apply handler, which filters the fetched list locally without another request.
 */
package com.com.g1health.fragments;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.beloo.widget.chipslayoutmanager.ChipsLayoutManager;
import com.beloo.widget.chipslayoutmanager.SpacingItemDecoration;
import com.beloo.widget.chipslayoutmanager.gravity.IChildGravityResolver;
import com.com.g1health.Adapters.NearbyPromotionsListAdapter;
import com.com.g1health.Adapters.TagsAdapter;
import com.com.g1health.utils.NearbyOrgsInterface;
import com.google.android.gms.maps.model.LatLng;
import com.torbedex.VO.PromotionsListVO;
import com.torbedex.VO.PromotionsVO;
import com.torbedex.VO.TagsVO;
import com.torbedex.activity.R;
import com.torbedex.fragments.BaseFragment;
import com.torbedex.utils.AppUtil;
import com.torbedex.utils.AppVolley;
import com.torbedex.utils.DividerItemDecoration;
import com.torbedex.utils.Log;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Also acts as the TagsAdapter click listener, so chip taps come back through tagSelection and
 * tagRemove on this fragment.
 */
public class NearbyPromotionListFragment extends BaseFragment implements TagsAdapter.itemClickListner {

    /**
     * Holds the last fetched rows: one entry per displayable promotion, each carrying a copy of
     * its organisation and branch fields. It is created in onCreateView, so it must exist before
     * any request is built.
     */
    private List<PromotionsVO> promotionsVOArrayList = null;
    private Bundle mBundle;
    private RecyclerView recyclerView;
    /**
     * Read from the arguments under "latLon". It is used for the request query and is handed to
     * every list adapter.
     */
    private LatLng latLng;
    private NearbyPromotionsListAdapter promotionListAdapter;
    /**
     * Set in onAttach from the host context; every success, failure and filter result is reported
     * through it.
     */
    private NearbyOrgsInterface mNearbyOrgsInterface;
    private LinearLayout progressBar, layoutFilter;
    private TextView emptyRecyclerViewText;

    /**
     * Chip model for the filter dialog; each TagsVO carries its own selection flag, which Apply
     * reads back.
     */
    private ArrayList<TagsVO> tagsVOArrayList = null;
    private TagsAdapter tagsAdapter;
    private RecyclerView recyclerViewTags;

    public NearbyPromotionListFragment() {
        // Required empty public constructor
    }

    /**
     * Fails fast with a RuntimeException when the host does not implement NearbyOrgsInterface.
     * This means later calls on mNearbyOrgsInterface can assume it is set.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Log.d("NearbyPromotionListFragment", "onAttach>>>>");
        if (context instanceof NearbyOrgsInterface) {
            mNearbyOrgsInterface = (NearbyOrgsInterface) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnListFragmentInteractionListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.promotions_layout, container, false);
        // Lets this thread's StrictMode policy permit all operations, replacing whatever policy
        // was set before.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        progressBar = (LinearLayout) rootView.findViewById(com.facebook.R.id.progress_bar);
        layoutFilter = (LinearLayout) rootView.findViewById(R.id.layoutFilter);
        emptyRecyclerViewText = (TextView) rootView.findViewById(R.id.tvEmptyPromotions);

        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view_promotions);
        // The list and its vertical divider are configured once per view; later results only swap
        // the adapter.
        recyclerView.setHasFixedSize(true);
        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));
        LinearLayoutManager llm = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(llm);

        // The list is created here, so getPromotionsFromServer and the filter dialog rely on
        // onCreateView having run first.
        promotionsVOArrayList = new ArrayList<>();

        // The filter strip opens a fresh dialog on every tap; the dialog reads the current tags
        // and promotions at that moment.
        layoutFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFilterDialog();

            }
        });
        return rootView;
    }

    /**
     * Runs the fetch on every resume, not just on first display, so returning to the screen
     * reloads the list from the server.
     */
    @Override
    public void onResume() {

        super.onResume();

        // Arguments come from newInstance; "current_tab_position" is only logged here.
        mBundle = getArguments();
        int currentSelectedTab = mBundle.getInt("current_tab_position");
        latLng = mBundle.getParcelable("latLon");
        Log.d("NearbyPromotionListFragment", "currentSelectedTab=" + currentSelectedTab);
        Log.d("NearbyPromotionListFragment", "latLng=" + latLng);
        // With no location no request is sent, and the list keeps whatever it showed before.
        if (latLng != null) {
            // The spinner is shown before the online check and hidden again when offline.
            showProgress(true);
            RequestQueue requestQueue = AppVolley.getRequestQueue();
            // When offline, a toast is the only feedback; the list views are left unchanged.
            if (AppUtil.isOnline(getActivity())) {
                requestQueue.add(getPromotionsFromServer());
            } else {
                showProgress(false);
                AppUtil.showToast(getActivity(), getActivity().getString(R.string.network_error));
            }
        }

        // Rebuilt on each resume, so chip selections made earlier are cleared whenever the
        // fragment resumes.
        tagsVOArrayList = new ArrayList<>();
        String[] tagsNamesArray = getResources().getStringArray(R.array.tagsnames);
        for (int i = 0; i < tagsNamesArray.length; i++) {
            TagsVO tagsVO = new TagsVO();
            // Ids are 1-based positions in the resource array: the first name gets id 1 and the
            // third gets id 3. Filtering matches by name, not by id.
            tagsVO.setTagId(i + 1);
            tagsVO.setTagName(tagsNamesArray[i]);
            tagsVOArrayList.add(tagsVO);
        }

    }

    /**
     * Stores the caller's bundle as arguments; onResume expects it to contain "latLon" and
     * "current_tab_position".
     */
    public static NearbyPromotionListFragment newInstance(Bundle bundle) {

        NearbyPromotionListFragment fragment = new NearbyPromotionListFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Shows or hides the progress UI.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
    private void showProgress(boolean show) {
        // Skips the change when the fragment is not added, since a late network callback may
        // arrive after detach.
        if (isAdded()) {
            if (show) {
                progressBar.setVisibility(View.VISIBLE);
            } else {
                progressBar.setVisibility(View.GONE);
            }
        }


    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Builds the request but does not queue it; the caller adds it to the shared RequestQueue.
     * Clearing the list up front means an open filter dialog sees nothing until the reply arrives.
     */
    private StringRequest getPromotionsFromServer() {

        showProgress(true);
        promotionsVOArrayList.clear();
        String url = "https://www.promotions-service.example/rest/orgBranch/getNearOrgBranchPromotion?";
        String params = null;
        // Coordinates are turned into decimal strings and URL-encoded. For example, 12.5 and 77.6
        // give "latitude=12.5&longitude=77.6" appended after the "?".
        try {
            params = "latitude=" + URLEncoder.encode(latLng.latitude + "", "UTF-8") + "&longitude="
                    + URLEncoder.encode(latLng.longitude + "", "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        url = url + params;
        Log.d("NearbyPromotionListFragment", "Webservice:getPromotionsFromServer:params" + params);
        Log.d("Webservice:getPromotionsFromServer:url ", url);
        // Both listeners run on the main thread, so they touch views directly.
        StringRequest eventDetailReq = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d("NearbyPromotionListFragment", "Webservice:getPromotionsFromServer:response" + response);
                        try {
                            // A reply that lands after the fragment is detached takes the failure
                            // path instead of building an adapter.
                            if (isAdded()) {

                                showProgress(false);
                                // Cleared again here so a reply always replaces the list rather
                                // than appending to it.
                                promotionsVOArrayList.clear();

                                // The body must be a JSON array of organisation branches. Any
                                // parse error falls into the catch below and is reported as a
                                // failure.
                                JSONArray jsonArray = new JSONArray(response);
                                boolean isEntryAvailable = false;
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject jsonObjectDetail = jsonArray.getJSONObject(i);
                                    // Branches whose "promotions" value reads back empty through
                                    // AppUtil.getJsonString are skipped before getJSONArray is
                                    // attempted.
                                    if (!AppUtil.getJsonString(jsonObjectDetail, "promotions").isEmpty()) {
                                        JSONArray jsonArrayDetail = jsonObjectDetail.getJSONArray("promotions");
                                        for (int j = 0; j < jsonArrayDetail.length(); j++) {
                                            // A new PromotionsVO is built per promotion, not per
                                            // branch. A branch with three promotions, two of them
                                            // flagged for display, adds two rows that repeat the
                                            // same branch fields.
                                            PromotionsVO packagesVO = new PromotionsVO();
                                            packagesVO.setOrgId(AppUtil.getJsonLong(jsonObjectDetail, "orgId"));
                                            packagesVO.setOrgDisplayName(AppUtil.getJsonString(jsonObjectDetail, "orgDisplayName"));
                                            packagesVO.setOrgImgId(AppUtil.getJsonLong(jsonObjectDetail, "orgImgId"));
                                            packagesVO.setOrgBranchId(AppUtil.getJsonLong(jsonObjectDetail, "orgBranchId"));
                                            packagesVO.setOrgBranchName(AppUtil.getJsonString(jsonObjectDetail, "orgBranchName"));
                                            packagesVO.setEmergencyPhoneNumber(AppUtil.getJsonString(jsonObjectDetail, "emergencyPhoneNumber"));
                                            packagesVO.setOrgBranchAddressId(AppUtil.getJsonLong(jsonObjectDetail, "orgBranchAddressId"));
                                            packagesVO.setOrgBranchLatitude(AppUtil.getJsonString(jsonObjectDetail, "orgBranchLatitude"));
                                            packagesVO.setOrgBranchLongitude(AppUtil.getJsonString(jsonObjectDetail, "orgBranchLongitude"));
                                            packagesVO.setOrgBranchStreetAddress(AppUtil.getJsonString(jsonObjectDetail, "orgBranchStreetAddress"));
                                            packagesVO.setOrgBranchZone(AppUtil.getJsonString(jsonObjectDetail, "orgBranchZone"));
                                            packagesVO.setOrgBranchCity(AppUtil.getJsonString(jsonObjectDetail, "orgBranchCity"));
                                            packagesVO.setOrgBranchPostalCode(AppUtil.getJsonString(jsonObjectDetail, "orgBranchPostalCode"));

                                            JSONObject jsonObjectPromotions = jsonArrayDetail.getJSONObject(j);
                                            PromotionsListVO promotionsListVO = new PromotionsListVO();
                                            promotionsListVO.setId(AppUtil.getJsonInt(jsonObjectPromotions, "id"));
                                            promotionsListVO.setTitle(AppUtil.getJsonString(jsonObjectPromotions, "title"));
                                            promotionsListVO.setDescription(AppUtil.getJsonString(jsonObjectPromotions, "description"));
                                            promotionsListVO.setPromoStartDate(AppUtil.getJsonString(jsonObjectPromotions, "promoStartDate"));
                                            promotionsListVO.setPromoEndDate(AppUtil.getJsonString(jsonObjectPromotions, "promoEndDate"));
                                            promotionsListVO.setStartDate(AppUtil.getJsonString(jsonObjectPromotions, "startDate"));
                                            promotionsListVO.setEndDate(AppUtil.getJsonString(jsonObjectPromotions, "endDate"));
                                            promotionsListVO.setDiscount(AppUtil.getJsonInt(jsonObjectPromotions, "discount"));
                                            promotionsListVO.setUpdatedById(AppUtil.getJsonLong(jsonObjectPromotions, "updatedById"));
                                            promotionsListVO.setDisplayFlag(AppUtil.getJsonBoolean(jsonObjectPromotions, "displayFlag"));
                                            promotionsListVO.setTags(AppUtil.getJsonString(jsonObjectPromotions, "tags"));
                                            promotionsListVO.setPrice(AppUtil.getJsonInt(jsonObjectPromotions, "price"));
                                            promotionsListVO.setCouponPrice(AppUtil.getJsonInt(jsonObjectPromotions, "couponPrice"));
                                            promotionsListVO.setProCouponCode(AppUtil.getJsonString(jsonObjectPromotions, "proCouponCode"));

                                            // Only promotions with displayFlag true are listed;
                                            // isEntryAvailable records that at least one was
                                            // added.
                                            if (promotionsListVO.isDisplayFlag()) {
                                                isEntryAvailable = true;
                                                packagesVO.setPromotionsListVO(promotionsListVO);
                                                promotionsVOArrayList.add(packagesVO);
                                            }
                                        }
                                    }
                                }
                                // An empty array, or one where nothing is flagged for display,
                                // ends in the same "no promotions" state as a network error.
                                if (isEntryAvailable) {
                                    emptyRecyclerViewText.setVisibility(View.GONE);
                                    recyclerView.setVisibility(View.VISIBLE);
                                    promotionListAdapter = new NearbyPromotionsListAdapter(getActivity(), promotionsVOArrayList, latLng);
                                    recyclerView.setAdapter(promotionListAdapter);
                                    // The host gets the same list instance the adapter shows, so
                                    // it sees later clears of promotionsVOArrayList.
                                    mNearbyOrgsInterface.nearbyPromotionsList(promotionsVOArrayList);
                                } else {
                                    responseFailed();
                                }


                            } else {
                                responseFailed();
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                            responseFailed();
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

                // The error listener only logs the network response and then shows the empty
                // state.
                Log.d("NearbyPromotionListFragment", "loadAmbulancesFromLocal" + error.networkResponse);

                responseFailed();
            }
        }) {

            // Volley's default headers are passed to AppUtil.addHeadersForApp, and whatever map it
            // returns is sent with the request.
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return AppUtil.addHeadersForApp(getActivity(), super.getHeaders());
            }
        };
        // Sets a 15000 ms timeout with 0 retries and a backoff multiplier of 1, so a slow server
        // fails once after 15 seconds.
        eventDetailReq.setRetryPolicy(new DefaultRetryPolicy(15000, 0, 1));
        return eventDetailReq;
    }

    /**
     * Shared empty-state path for network errors, bad JSON, no displayable promotions, a detached
     * fragment and a filter with no matches. It always reports null to the host.
     */
    private void responseFailed() {
        showProgress(false);
        mNearbyOrgsInterface.nearbyPromotionsList(null);
        // Only the text update checks for an attached activity, because getString needs a Context.
        // The visibility changes below run either way.
        if (getActivity() != null) {
            emptyRecyclerViewText.setText(getString(R.string.text_no_promotions_keepwatching_msg));
        }

        emptyRecyclerViewText.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
    }

    /**
     * Builds a new non-cancelable dialog each time. Its chips share tagsVOArrayList, so selections
     * persist across openings until the next onResume or Reset.
     */
    private void showFilterDialog() {
        final Dialog mDialog;
        final Dialog finalMDialog;
        mDialog = new Dialog(getActivity(), android.R.style.Theme_DeviceDefault_Dialog_NoActionBar_MinWidth);

        finalMDialog = mDialog;
        finalMDialog.setCancelable(false);
        finalMDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        finalMDialog.setContentView(R.layout.filter_layout);

        recyclerViewTags = (RecyclerView) finalMDialog.findViewById(R.id.recyclerViewTags);
        recyclerViewTags.setHasFixedSize(true);
        LinearLayoutManager llm_two = new LinearLayoutManager(getActivity());
        // Chips flow left to right and wrap onto new lines. The spacing decoration below uses the
        // chip margin dimensions horizontally and vertically.
        recyclerViewTags.setLayoutManager(getChipLayoutManager());
        recyclerViewTags.setItemAnimator(new DefaultItemAnimator());
        SpacingItemDecoration spacingDecoration = new SpacingItemDecoration(
                getResources().getDimensionPixelOffset(R.dimen.chip_horizontal_margin),
                getResources().getDimensionPixelOffset(R.dimen.chip_vertical_margin));
        recyclerViewTags.addItemDecoration(spacingDecoration);

        final Button btnApply = (Button) finalMDialog.findViewById(R.id.btnApply);
        Button btnReset = (Button) finalMDialog.findViewById(R.id.btnReset);
        final SeekBar mySeekBar = (SeekBar) finalMDialog.findViewById(R.id.seekBar);
        final TextView tvDistance = (TextView) finalMDialog.findViewById(R.id.tvDistance);
        ImageView btnClose = (ImageView) finalMDialog.findViewById(R.id.btnClose);

        // Passing this fragment as the listener routes chip taps to tagSelection and tagRemove,
        // which change flags in tagsVOArrayList.
        tagsAdapter = new TagsAdapter(getActivity(), tagsVOArrayList, this);
        recyclerViewTags.setAdapter(tagsAdapter);

        // Apply joins the selected tag names with commas, keeps promotions whose tags overlap that
        // set, then shows them and reports them to the host.
        btnApply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finalMDialog.dismiss();
                StringBuilder selectedTags = new StringBuilder();
                for (int i = 0; i < tagsVOArrayList.size(); i++) {
                    TagsVO tagsVO = tagsVOArrayList.get(i);
                    if (tagsVO.isTagSlection()) {
                        // Only index 0 is written without a comma. If the first selected tag is at
                        // index 2, the string starts with ",", and the resulting empty entry never
                        // matches because hasSelectedTag skips empty tags.
                        if (i == 0) {
                            selectedTags.append(tagsVO.getTagName());
                        } else {
                            selectedTags.append(",");
                            selectedTags.append(tagsVO.getTagName());
                        }
                    }
                }
                // Filtering runs on the already fetched list, so the result can only be a subset
                // of the last server reply.
                List<PromotionsVO> filtedPromotions = new ArrayList<>();
                boolean isTagExist = false;
                // With no tag selected, the filter is skipped and the whole list is shown.
                if (!selectedTags.toString().isEmpty() && promotionsVOArrayList != null) {
                    for (int i = 0; i < promotionsVOArrayList.size(); i++) {
                        // A promotion is kept when any of its comma-separated tags is one of the
                        // selected tags. With selection "A,B", tags "B" and "A,C" match.
                        if (hasSelectedTag(selectedTags.toString(), promotionsVOArrayList.get(i).getPromotionsListVO().getTags())) {
                            // Untagged promotions are excluded explicitly here.
                            if (!promotionsVOArrayList.get(i).getPromotionsListVO().getTags().isEmpty()) {
                                filtedPromotions.add(promotionsVOArrayList.get(i));
                                isTagExist = true;
                            }
                        }
                    }
                } else {
                    // This shares the same list object rather than copying it, so the adapter and
                    // the host get promotionsVOArrayList itself.
                    filtedPromotions = promotionsVOArrayList;
                    isTagExist = true;
                }

                // When no tag is selected this branch is always taken, even if the fetched list is
                // empty, which gives an adapter with zero rows instead of the empty-state message.
                if (isTagExist) {
                    emptyRecyclerViewText.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);
                    promotionListAdapter = new NearbyPromotionsListAdapter(getActivity(), filtedPromotions, latLng);
                    recyclerView.setAdapter(promotionListAdapter);
                    mNearbyOrgsInterface.nearbyPromotionsList(filtedPromotions);
                } else {
                    responseFailed();
                }
            }
        });

        // Close dismisses the dialog without applying anything; chip selections made in it stay
        // set.
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finalMDialog.dismiss();
            }
        });

        // Reset clears every selection flag and puts the distance control back to 5, all without
        // closing the dialog or changing the list.
        btnReset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                for (int i = 0; i < tagsVOArrayList.size(); i++) {
                    TagsVO tagsVO = tagsVOArrayList.get(i);
                    tagsVO.setTagSlection(false);
                    tagsVOArrayList.set(i, tagsVO);
                }
                tagsAdapter.notifyDataSetChanged();
                // setProgress(5) can also trigger onProgressChanged, which writes the same "5 KM"
                // label.
                mySeekBar.setProgress(5);
                tvDistance.setText("5 KM");
            }
        });

        // The distance label follows the seek bar in whole kilometres. For example, progress 12
        // shows "12 KM".
        mySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seek, int progress, boolean fromUser) {
                tvDistance.setText(progress + " KM");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seek) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seek) {
                tvDistance.setText(seek.getProgress() + " KM");

            }
        });


        finalMDialog.show();

    }

    /**
     * Returns true when any comma-separated entry in tags, once trimmed, equals an entry of
     * selection. For example, selection "Eye,Dental" with tags "Skin, Dental" matches on "Dental".
     * Entries in selection are not trimmed, so matching relies on the names exactly as they were
     * joined.
     */
    private boolean hasSelectedTag(String selection, String tags) {
        List<String> selectedTagList = java.util.Arrays.asList(selection.split(","));
        for (String tag : tags.split(",")) {
            // Empty entries are skipped, so tags like "" or "A,,B" cannot match a blank selection
            // entry.
            if (!tag.trim().isEmpty() && selectedTagList.contains(tag.trim())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Configures the chip layout with scrolling enabled, every item left-aligned and rows laid out
     * horizontally.
     */
    private ChipsLayoutManager getChipLayoutManager() {
        ChipsLayoutManager.Builder builder = ChipsLayoutManager.newBuilder(getActivity());
        builder.setScrollingEnabled(true);
        builder.setGravityResolver(new IChildGravityResolver() {
            @Override
            public int getItemGravity(int position) {
                return Gravity.LEFT;
            }
        });
        builder.setOrientation(ChipsLayoutManager.HORIZONTAL);
        return builder.build();
    }

    /**
     * Called by TagsAdapter with a chip position, which must be a valid index into
     * tagsVOArrayList. The TagsVO is changed in place, and the full refresh redraws every chip.
     */
    @Override
    public void tagSelection(int position) {
        TagsVO tagsVO = tagsVOArrayList.get(position);
        tagsVO.setTagSlection(true);
        tagsVOArrayList.set(position, tagsVO);
        tagsAdapter.notifyDataSetChanged();
    }

    /**
     * Mirror of tagSelection: it clears the flag at the given position, so Apply no longer
     * includes that tag name.
     */
    @Override
    public void tagRemove(int position) {
        TagsVO tagsVO = tagsVOArrayList.get(position);
        tagsVO.setTagSlection(false);
        tagsVOArrayList.set(position, tagsVO);
        tagsAdapter.notifyDataSetChanged();
    }
}
