/*
 * Builds the emergency screen. Its header shows the public emergency phone number for the
 * requested type. When a last known location is stored and a patient id is supplied, it lists up
 * to three preferred-type branches followed by up to ten nearby branches, each group sorted by
 * stored distance. The location is read as two strings from default shared preferences; if it
 * cannot be built, the no-location text is shown. The hosting activity must implement the listener
 * interface, which receives either a chosen hospital or a tap on the emergency-number layout.
 */
package com.com.g1health.Emergency;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.model.LatLng;
import com.torbedex.VO.OrgBranchVO;
import com.torbedex.VO.PublicProviderVO;
import com.torbedex.activity.R;
import com.torbedex.databases.DatabaseHandler;
import com.torbedex.databases.DatabaseHandlerAssetHelper;
import com.torbedex.fragments.BaseFragment;
import com.torbedex.utils.AppUtil;
import com.torbedex.utils.Log;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class EmergencyProvidersListFragment extends BaseFragment implements View.OnClickListener {

    private OnListFragmentInteractionListener mListener;
    private ImageView ivImage;

    private TextView tvName;
    private TextView tvNoLocationFound;
    private TextView tv_image;
    private DatabaseHandler mDatabaseHandler;
    private RecyclerView lv1;
    private LatLng mLatLng;
    private PublicProviderVO mPublicProviderVO;
    private Bundle mBundle;
    private CountDownTimer countDownTimer;
    private RelativeLayout emriLayout;
    private DatabaseHandlerAssetHelper databaseHandlerAssetHelper;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            int mColumnCount = getArguments().getInt("column-count");
        }
    }

    /**
     * Queries nearby branches for this location and org type from the asset database, sorts them
     * by stored distance, nearest first, and keeps at most ten.
     */
    private List<OrgBranchVO> getNearbyHospitalsList(long preferredOrgTypeId, LatLng mLatLng) {
        List<OrgBranchVO> list = DatabaseHandlerAssetHelper.dbInit(getActivity()).getNearbyHospitalsList(getActivity(), mLatLng, preferredOrgTypeId);
        Log.d("AmbulanceProvidersEmergencyList", "getNearbyHospitalsList=" + list.size());
        Collections.sort(list, new Comparator<OrgBranchVO>() {
            public int compare(OrgBranchVO one, OrgBranchVO two) {
                return Double.compare(one.getDistanceInKms(), two.getDistanceInKms());
            }
        });

        Log.d("AmbulanceProvidersEmergencyList","List size="+list.size());
        // For example, 14 results return the first 10 as a subList view of the sorted list, while
        // 6 results return all 6 unchanged.
        return list.size()>10?list.subList(0,10):list;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.emergency_providers_list_layout, container, false);
        mBundle=getArguments();
        databaseHandlerAssetHelper = DatabaseHandlerAssetHelper.dbInit(getActivity());
        findViewsById(view);

        // The emergency type defaults to 7 when the argument is absent; a null provider makes both
        // the number view and the header fall back to the literal 108.
        mPublicProviderVO = AppUtil.getPublicEmergencyProvider(getActivity(),getArguments().getInt("EMERGENCY_TYPE",7));
        tv_image.setText(mPublicProviderVO!=null?mPublicProviderVO.getEmergencyPhoneNo():"108");
        // The header depends on mPublicProviderVO, so it must be set after the provider is loaded
        // above.
        setDefaultEmergencyProviderDetails();


        //Last known location of the user
        SharedPreferences mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        String latitude = mSharedPreferences.getString("LAST_KNOWN_LOCATION_LAT", "");
        String longitude = mSharedPreferences.getString("LAST_KNOWN_LOCATION_LON", "");

        // Both strings must be non-empty to build a location; a stored value that is not numeric
        // would make parseDouble throw.
        if (!TextUtils.isEmpty(latitude) && !TextUtils.isEmpty(longitude)) {
            mLatLng = new LatLng(Double.parseDouble(latitude), Double.parseDouble(longitude));
        }

        if (mLatLng!=null) {
            // With a patientId that is missing or zero, no adapter is set, so the list stays empty
            // even though a location exists.
            if (mBundle.getLong("patientId",0)!=0) {
                long orgTypeId = getPreferredOrgTypeId();
                Log.d("AmbulanceProvidersEmergencyList","EPLF_MLATLNG="+mLatLng);
                List<OrgBranchVO> orgBranchVOs = getPreferredHospitalsList(orgTypeId, mLatLng);
                List<OrgBranchVO> orgBranchVONearby = getNearbyHospitalsList(orgTypeId, mLatLng);
                // Preferred branches lead the combined list and nearby ones follow; each group
                // keeps its own distance order rather than being sorted together.
                orgBranchVOs.addAll(orgBranchVONearby);
                final EmergencyProvidersListAdapter adapter = new EmergencyProvidersListAdapter(getActivity(), orgBranchVOs, countDownTimer, mListener, mLatLng);
                lv1.setAdapter(adapter);
            }
        }else{
            tvNoLocationFound.setVisibility(View.VISIBLE);
        }

        return view;
    }


    /**
     * Maps the patient's preferred branch id from the app database to an org type id in the asset
     * database. mDatabaseHandler is assigned in findViewsById, so this must only run after that
     * call.
     */
    private long getPreferredOrgTypeId() {

        long orgTypeId = mDatabaseHandler.getPreferredOrgBranchId(mBundle.getLong("patientId",0));
        return databaseHandlerAssetHelper.getPreferredOrgId(orgTypeId);
    }

    /**
     * Same distance sort as the nearby query, but keeps at most three; for example, 5 preferred
     * branches return the nearest 3.
     */
    private List<OrgBranchVO> getPreferredHospitalsList(long preferredOrgTypeId, LatLng mLatLng) {
        List<OrgBranchVO> list = DatabaseHandlerAssetHelper.dbInit(getActivity()).getPreferredHospitalList(getActivity(), mLatLng, preferredOrgTypeId);
        Collections.sort(list, new Comparator<OrgBranchVO>() {
            public int compare(OrgBranchVO one, OrgBranchVO two) {
                return Double.compare(one.getDistanceInKms(), two.getDistanceInKms());
            }
        });

        Log.d("AmbulanceProvidersEmergencyList","List size="+list.size());
        return list.size()>3?list.subList(0,3):list;
    }

    private void findViewsById(View view) {
        // Opens the app database here, which must happen before getPreferredOrgTypeId runs in
        // onCreateView.
        mDatabaseHandler = DatabaseHandler.dbInit(getActivity());

        ivImage = (ImageView) view.findViewById(R.id.iv_image);
        tvName = (TextView) view.findViewById(R.id.tv_name);
        tvNoLocationFound = (TextView) view.findViewById(R.id.tv_no_loc_text);
        tv_image = (TextView) view.findViewById(R.id.tv_image);
        lv1 = (RecyclerView) view.findViewById(R.id.list);
        emriLayout = (RelativeLayout) view.findViewById(R.id.emri_layout);
        // The fragment itself handles this layout's click, in onClick below.
        emriLayout.setOnClickListener(this);

        lv1.setHasFixedSize(true);

        LinearLayoutManager llm = new LinearLayoutManager(getActivity());
        lv1.setLayoutManager(llm);
    }


    private void setDefaultEmergencyProviderDetails() {
        // Produces a header of the form "<calling text> <number> in ".
        tvName.setText(this.getText(R.string.text_calling)+" "+(mPublicProviderVO!=null?mPublicProviderVO.getEmergencyPhoneNo():"108")+" in ");
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stops any running countdown when the fragment leaves the screen.
        stopCounter();
    }

    private void stopCounter() {
        // Does nothing while no timer has been assigned.
        if (null != countDownTimer)
            countDownTimer.cancel();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The hosting activity must implement the listener; any other host fails fast with a
        // RuntimeException at attach time.
        if (context instanceof OnListFragmentInteractionListener) {
            mListener = (OnListFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnListFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clears the listener reference so that the fragment does not hold the activity after
        // detach.
        mListener = null;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.emri_layout:
                Log.d("108.clicked","108.clicked");
                // Disables the layout before notifying so that a repeat tap cannot trigger a
                // second call; nothing in this fragment re-enables it for this view.
                emriLayout.setClickable(false);
                emriLayout.setEnabled(false);
                mListener.on108Clicked();
                break;
        }

    }

    /**
     * Implemented by the hosting activity: one method receives a chosen hospital row and the other
     * receives a tap on the emergency-number layout.
     */
    public interface OnListFragmentInteractionListener {
        void onListFragmentInteraction(OrgBranchVO hospitalVO);
        void on108Clicked();
    }

}
