/*
 * Shows hospitals ordered by distance from a location passed in as "latitude" and "longitude"
 * string arguments. onCreateView opens both databases, reads the selected patient and sets up the
 * RecyclerView. onActivityCreated parses the origin and runs an AsyncTask whose background step
 * finds the patient's preferred organisation, loads up to three preferred and up to ten nearby
 * hospitals, each sorted by distance, and joins them with preferred entries first. The joined list
 * lives in fields written on the worker thread and read in onPostExecute, which binds it to a
 * NearbyHospitalsAdapter. The views and database handles must be set in onCreateView before the
 * task runs.
 */
package com.torbedex.fragments;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.model.LatLng;
import com.torbedex.VO.OrgBranchVO;
import com.torbedex.activity.R;
import com.torbedex.adapters.NearbyHospitalsAdapter;
import com.torbedex.databases.DatabaseHandler;
import com.torbedex.databases.DatabaseHandlerAssetHelper;
import com.torbedex.utils.AppUtil;
import com.torbedex.utils.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class NearByFragment extends BaseFragment {

    // Members
    private DatabaseHandler mDatabaseHandler;
    private DatabaseHandlerAssetHelper databaseHandlerAssetHelper;
    private RecyclerView recycler_view;

    /**
     * Filled on the worker thread, after which the nearby entries are appended to it, so once the
     * task ends it holds the whole displayed list; it stays null when no origin was given.
     */
    private List<OrgBranchVO> preferredHospitalsList;
    private List<OrgBranchVO> nearbyHospitalsList;
    /**
     * Read in onCreateView and used by getPreferredOrgTypeId to find the patient's preferred
     * branch.
     */
    private long patientId;
    /**
     * Shown in onPreExecute and hidden in onPostExecute, whether or not an adapter was set.
     */
    private View mProgressBar;

    // Constructor
    public NearByFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {

        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_nearby, container, false);

        // Replaces the StrictMode thread policy of the calling thread with one that permits
        // everything, so disk or network work on that thread is not flagged.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
        patientId = AppUtil.getCurrentSelectedPatientId(getActivity());

        mDatabaseHandler = DatabaseHandler.dbInit(getActivity());
        databaseHandlerAssetHelper = DatabaseHandlerAssetHelper.dbInit(getActivity());
        recycler_view = (RecyclerView) view.findViewById(R.id.recycler_view);
        mProgressBar = view.findViewById(com.facebook.R.id.progress_bar);
        // Set the recycler view properties
        recycler_view.setHasFixedSize(true);

        // Set the layout manager for recyclerview
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recycler_view.setLayoutManager(layoutManager);

        // Return the layout
        return view;
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        LatLng latLng = null;
        Bundle bundle = getArguments();
        // Without arguments, latLng stays null, the background step loads nothing and no adapter
        // is set. A missing key falls back to "0", giving the origin 0.0, 0.0. A non-numeric
        // string makes parseDouble throw NumberFormatException.
        if (bundle != null) {
            String latitude = bundle.getString("latitude", "0");
            String longitude = bundle.getString("longitude", "0");
            latLng = new LatLng(Double.parseDouble(latitude),
                    Double.parseDouble(longitude));
            Log.d("NearByFragment", "latLng=" + latLng);
        }
        // A final copy, so that the anonymous AsyncTask can capture the origin.
        final LatLng finalOrigin = latLng;

        new AsyncTask<Void, Void, Void>() {
            @Override
            protected void onPreExecute() {
                mProgressBar.setVisibility(View.VISIBLE);
            }

            @Override
            protected Void doInBackground(Void... params) {
                // Order matters here: the orgTypeId from the first lookup filters both hospital
                // queries. With 3 preferred and 10 nearby results, the joined list has 13 rows,
                // with the preferred ones on top.
                if (finalOrigin != null) {
                    Log.d("NearByFragment", "Loading tab=" + finalOrigin);
                    // Reset the list of preferred hospitals
                    preferredHospitalsList = new ArrayList<OrgBranchVO>();

                    // Get the org ID of the patient's preferred hospital
                    long orgTypeId = getPreferredOrgTypeId();
                    // Get the list of preferred hospitals using orgTypeId
                    preferredHospitalsList = getPreferredHospitalsList(orgTypeId, finalOrigin);

                    // Get the list of nearby hospitals (at most 10 are kept)
                    nearbyHospitalsList = getNearbyHospitalsList(orgTypeId, finalOrigin);

                    // Preferred hospitals first, followed by the nearby ones
                    preferredHospitalsList.addAll(nearbyHospitalsList);
                }
                return null;
            }

            @Override
            protected void onProgressUpdate(Void... values) {
                super.onProgressUpdate(values);

            }

            @Override
            protected void onPostExecute(Void aVoid) {
                // Set the adapter to recycler view
                if (preferredHospitalsList != null && preferredHospitalsList.size() != 0) {
                    NearbyHospitalsAdapter preferredHospitalsListAdapter = new NearbyHospitalsAdapter(getActivity(), preferredHospitalsList, finalOrigin);
                    Log.d("NearByFragment", "preferredHospitalsListAdapter.size()" + preferredHospitalsList.size());
                    recycler_view.setAdapter(preferredHospitalsListAdapter);
                }
                mProgressBar.setVisibility(View.GONE);
            }
        }.execute();
    }

    /**
     * Queries the asset database for branches around mOrigin for orgTypeId, sorts them by
     * getDistanceInKms ascending and keeps the ten closest. It is called only from doInBackground.
     */
    private List<OrgBranchVO> getNearbyHospitalsList(long orgTypeId, LatLng mOrigin) {
        // Get the list of nearby hospitals
        List<OrgBranchVO> nearbyHospitalsList = DatabaseHandlerAssetHelper.dbInit(getActivity()).getNearbyHospitalsList(getActivity(), mOrigin, orgTypeId);
        Log.d("NearByFragment", "getNearbyHospitalsList=" + nearbyHospitalsList.size());
        // Sort the nearby hospitals list by distance
        Collections.sort(nearbyHospitalsList, new Comparator<OrgBranchVO>() {
            @Override
            public int compare(OrgBranchVO o1, OrgBranchVO o2) {
                // Double.compare gives ascending order: distances 4.2, 1.5 and 3.0 sort to 1.5,
                // 3.0, 4.2.
                return Double.compare(o1.getDistanceInKms(), o2.getDistanceInKms());
            }
        });
        // With 14 results, subList(0, 10) returns a view of the first ten; a list of ten or fewer
        // is returned whole.
        Log.d("NearByFragment", "List size=" + nearbyHospitalsList.size());
        // Return the trimmed list upto ten items
        return (nearbyHospitalsList.size() > 10) ? nearbyHospitalsList.subList(0, 10) : nearbyHospitalsList;
    }



    /**
     * Runs two lookups in sequence: the patient's preferred branch id from the app database, then
     * that branch's organisation id from the asset database. It needs mDatabaseHandler,
     * databaseHandlerAssetHelper and patientId, which are set in onCreateView.
     */
    private long getPreferredOrgTypeId() {
        // Get the Preferred Org-Branch ID of the patient
        long preferredOrgBranchId = mDatabaseHandler.getPreferredOrgBranchId(patientId);
        // Get the Org ID using the above preferred org-branch ID
        return databaseHandlerAssetHelper.getPreferredOrgId(preferredOrgBranchId);
    }

    /**
     * Does the same sort and trim as getNearbyHospitalsList, but on the preferred-hospital query
     * and cut to three, so these entries lead the joined list.
     */
    private List<OrgBranchVO> getPreferredHospitalsList(long orgTypeId, LatLng mOrigin) {
        // Get the list of preferred hospitals
        List<OrgBranchVO> preferredHospitalsList = DatabaseHandlerAssetHelper.dbInit(getActivity()).getPreferredHospitalList(getActivity(), mOrigin, orgTypeId);
        // Sort the preferred hospitals list by distance
        Collections.sort(preferredHospitalsList, new Comparator<OrgBranchVO>() {
            @Override
            public int compare(OrgBranchVO o1, OrgBranchVO o2) {
                return Double.compare(o1.getDistanceInKms(), o2.getDistanceInKms());
            }
        });
        Log.d("NearByFragment", "List size=" + preferredHospitalsList.size());
        // Return the trimmed list upto three items
        return (preferredHospitalsList.size() > 3) ? preferredHospitalsList.subList(0, 3) : preferredHospitalsList;
    }
}
