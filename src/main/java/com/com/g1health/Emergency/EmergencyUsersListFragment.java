package com.com.g1health.Emergency;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.torbedex.VO.PatientUserVO;
import com.torbedex.activity.R;
import com.torbedex.databases.DatabaseHandler;
import com.torbedex.fragments.BaseFragment;
import com.torbedex.utils.SortPatientUserVO;

import java.util.ArrayList;
import java.util.Collections;

/**
 * First emergency step: whom the emergency is for. The chosen family member goes to the host
 * through the listener; the stranger row uses a separate callback.
 */
public class EmergencyUsersListFragment extends BaseFragment {

    private OnListFragmentInteractionListener mListener;

    public static Fragment newInstance() {
        return new EmergencyUsersListFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.emergency_users_list_fragment, container, false);
        RecyclerView recyclerView = view.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        ArrayList<PatientUserVO> users = DatabaseHandler.dbInit(getActivity()).getAllUser();
        Collections.sort(users, new SortPatientUserVO());
        recyclerView.setAdapter(new EmergencyUsersListAdapter(getActivity().getApplicationContext(), users, mListener));
        view.findViewById(R.id.stranger_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onStrangerClicked();
            }
        });
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement the listener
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

    public interface OnListFragmentInteractionListener {
        void onListFragmentInteraction(PatientUserVO patientUserVO);

        void onStrangerClicked();
    }
}
