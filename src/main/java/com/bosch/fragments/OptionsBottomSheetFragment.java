/*
 * A bottom sheet that lays out menu options in three-column grids, split into connection, data and
 * info sections, and passes taps on to a MenuOptionClickListener. The lists must be supplied
 * through setOptions before the dialog is set up, because setupDialog reads them at that point.
 * The arguments bundle chooses the layout: "ConnectionLogParent" fills all three grids, while
 * "DeviceListParent" hides the connection section. Every grid adapter reports clicks back to this
 * fragment, which resolves the option and forwards it.
 */
package com.bosch.fragments;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bosch.model.settings.MenuOption;
import com.bosch.view.ItemOffsetDecoration;
import com.bosch.view.adapter.OptionsAdapter;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.torbedex.activity.R;

import java.util.List;

public class OptionsBottomSheetFragment extends BottomSheetDialogFragment implements OptionsAdapter.ItemClickListener {

    /**
     * Read only when setupDialog builds the grids; they are handed to the adapters at that point.
     */
    private List<MenuOption> mConnectionOptions;
    private List<MenuOption> mDataOptions;
    private List<MenuOption> mInfoOptions;
    private MenuOptionClickListener mMenuOptionClickListener;
    /**
     * The only adapter kept as a field, so that updateConnectionOptions can reach it. It is
     * created only in initConnectionOptions and stays null otherwise.
     */
    private OptionsAdapter mConnectionOptionsAdapter;

    /**
     * Dismisses the fragment once the sheet reaches the hidden state; slide progress is ignored.
     */
    private BottomSheetBehavior.BottomSheetCallback mBottomSheetBehaviorCallback = new BottomSheetBehavior.BottomSheetCallback() {

        @Override
        public void onStateChanged(@NonNull View bottomSheet, int newState) {
            if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                dismiss();
            }
        }

        @Override
        public void onSlide(@NonNull View bottomSheet, float slideOffset) {
        }
    };

    /**
     * Must run before setupDialog, because the grids take these lists when they are built.
     */
    public void setOptions(List<MenuOption> connectionOptions,List<MenuOption> dataOptions,
                           List<MenuOption> infoOptions ) {
        mConnectionOptions = connectionOptions;
        mDataOptions = dataOptions;
        mInfoOptions = infoOptions;
    }

    /**
     * Requires that setupDialog already built the connection grid with "ConnectionLogParent",
     * since that is where mConnectionOptionsAdapter is created. notifyDataSetChanged then makes
     * the whole grid rebind.
     */
    public void updateConnectionOptions(List<MenuOption> connectionOptions) {
        mConnectionOptionsAdapter.setOptions(connectionOptions);
        mConnectionOptionsAdapter.notifyDataSetChanged();
    }

    public void setMenuOptionClickListener(MenuOptionClickListener listener) {
        mMenuOptionClickListener = listener;
    }

    @SuppressLint("RestrictedApi")
    @Override
    public void setupDialog(Dialog dialog, int style) {
        super.setupDialog(dialog, style);
        View contentView = View.inflate(getContext(), R.layout.fragment_bottomsheet_option, null);
        Bundle args = getArguments();
        if(args != null) {
            if(args.containsKey("ConnectionLogParent")) {
                initConnectionOptions(contentView);
                dialog.setContentView(contentView);
            }
            if(args.containsKey("DeviceListParent")) {
                initDeviceSelectionOptions(contentView);
                dialog.setContentView(contentView);
            }
        }

    }

    /**
     * One ItemOffsetDecoration instance is shared by all three grids for spacing. Each grid uses
     * three columns and routes clicks to this fragment. The returned view is the same one passed
     * in.
     */
    private View initConnectionOptions (View contentView){
        ItemOffsetDecoration padding = new ItemOffsetDecoration(getContext(), R.dimen.feed_8dp);

        RecyclerView rwConn = (RecyclerView) contentView.findViewById(R.id.rw_connection_options);
        rwConn.setLayoutManager(new GridLayoutManager(getContext(), 3));
        rwConn.addItemDecoration(padding);
        // Stored in the field, unlike the other two adapters, so its options can be replaced
        // later.
        mConnectionOptionsAdapter = new OptionsAdapter(getContext());
        mConnectionOptionsAdapter.setClickListener(this);
        rwConn.setAdapter(mConnectionOptionsAdapter);
        mConnectionOptionsAdapter.setOptions(mConnectionOptions);

        RecyclerView rwData = (RecyclerView) contentView.findViewById(R.id.rw_data_options);
        rwData.setLayoutManager(new GridLayoutManager(getContext(), 3));
        rwData.addItemDecoration(padding);
        OptionsAdapter dataOptionsAdapter = new OptionsAdapter(getContext());
        dataOptionsAdapter.setClickListener(this);
        rwData.setAdapter(dataOptionsAdapter);
        dataOptionsAdapter.setOptions(mDataOptions);

        RecyclerView rwInfo = (RecyclerView) contentView.findViewById(R.id.rw_info_options);
        rwInfo.setLayoutManager(new GridLayoutManager(getContext(), 3));
        rwInfo.addItemDecoration(padding);
        OptionsAdapter infoOptionsAdapter = new OptionsAdapter(getContext());
        infoOptionsAdapter.setClickListener(this);
        rwInfo.setAdapter(infoOptionsAdapter);
        infoOptionsAdapter.setOptions(mInfoOptions);
        return contentView;
    }

    /**
     * Hides the connection title, both separators and the connection grid, then builds the data
     * and info grids the same way initConnectionOptions does.
     */
    public View initDeviceSelectionOptions (View contentView) {

        TextView connectionOptionsTitle = (TextView) contentView.findViewById(R.id.txt_conn_separator_title);
        connectionOptionsTitle.setVisibility(View.GONE);
        View separator1 = contentView.findViewById(R.id.view_conn_separator1);
        separator1.setVisibility(View.GONE);
        View separator2 = contentView.findViewById(R.id.view_conn_separator2);
        separator2.setVisibility(View.GONE);

        ItemOffsetDecoration padding = new ItemOffsetDecoration(getContext(), R.dimen.feed_8dp);

        RecyclerView rwConn = (RecyclerView) contentView.findViewById(R.id.rw_connection_options);
        rwConn.setVisibility(View.GONE);

        RecyclerView rwData = (RecyclerView) contentView.findViewById(R.id.rw_data_options);
        rwData.setLayoutManager(new GridLayoutManager(getContext(), 3));
        rwData.addItemDecoration(padding);
        OptionsAdapter dataOptionsAdapter = new OptionsAdapter(getContext());
        dataOptionsAdapter.setClickListener(this);
        rwData.setAdapter(dataOptionsAdapter);
        dataOptionsAdapter.setOptions(mDataOptions);

        RecyclerView rwInfo = (RecyclerView) contentView.findViewById(R.id.rw_info_options);
        rwInfo.setLayoutManager(new GridLayoutManager(getContext(), 3));
        rwInfo.addItemDecoration(padding);
        OptionsAdapter infoOptionsAdapter = new OptionsAdapter(getContext());
        infoOptionsAdapter.setClickListener(this);
        rwInfo.setAdapter(infoOptionsAdapter);
        infoOptionsAdapter.setOptions(mInfoOptions);
        return contentView;
    }

    /**
     * The adapter argument identifies which grid was tapped, so the position is resolved against
     * that grid's own options. Taps are dropped if no listener has been set.
     */
    @Override
    public void onItemClick(OptionsAdapter adapter, View view, int position) {
        MenuOption option = adapter.getOption(position);
        if (mMenuOptionClickListener != null) {
            mMenuOptionClickListener.onMenuOptionClick(this, option);
        }
    }

    /**
     * The fragment is passed along so the receiver can dismiss or update the sheet that produced
     * the click.
     */
    public interface MenuOptionClickListener {
        void onMenuOptionClick(OptionsBottomSheetFragment fragment, MenuOption option);
    }
}
