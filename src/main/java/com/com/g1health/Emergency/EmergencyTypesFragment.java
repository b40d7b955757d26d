/*
 * Shows the emergency type choice: a list driven by EmergencyTypesAdapter, plus a separate layout
 * for a type that is not listed. Both report to the hosting activity through the listener
 * interface, which onAttach requires. The patient id read from the arguments in onCreate is passed
 * to the adapter.
 */
package com.com.g1health.Emergency;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.torbedex.activity.R;
import com.torbedex.fragments.BaseFragment;
import com.torbedex.utils.Log;

public class EmergencyTypesFragment extends BaseFragment {


    private OnListFragmentInteractionListener mListener;
    /**
     * Stays 0 when no arguments were supplied.
     */
    private long PATIENT_ID;
    /**
     * Set in onAttach, which runs before onCreateView, so the adapter is built with a non-null
     * context.
     */
    Context context;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.e("EmergencyTypesFragment", "EmergencyTypesFragment");
        if (getArguments() != null) {
            PATIENT_ID = getArguments().getLong("patientId");
            Log.e("PATIENT_ID", String.valueOf(PATIENT_ID));
        }
        if (getArguments() != null) {
            int mColumnCount = getArguments().getInt("column-count");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        View view = inflater.inflate(R.layout.emergency_types_fragment_layout, container, false);

        populateEmergencyTypeList(view);

        return view;
    }

    private void populateEmergencyTypeList(View view) {

        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        ((TextView)view.findViewById(R.id.tv_emergency_type)).setSelected(true);
        RelativeLayout relativeLayout = (RelativeLayout) view.findViewById(R.id.unknown_emergency_type_layout);
        relativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reports a choice outside the listed types through its own callback rather than a
                // type code.
                mListener.onOtherEmergencyTypeClicked();
            }
        });
        recyclerView.setHasFixedSize(true);

        LinearLayoutManager llm = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(llm);
        // The adapter keeps the listener that onAttach assigned and calls it directly on each row
        // tap.
        recyclerView.setAdapter(new EmergencyTypesAdapter(context,mListener, PATIENT_ID));
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context=context;
        // The hosting activity must implement the listener; any other host fails fast with a
        // RuntimeException.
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
        mListener = null;
    }

    /**
     * Implemented by the hosting activity: one method receives the emergency type code picked from
     * the list, and the other handles the unlisted-type layout.
     */
    public interface OnListFragmentInteractionListener {
        void onListFragmentInteraction(int i);
        void onOtherEmergencyTypeClicked();
    }

}
