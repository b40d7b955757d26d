package com.torbedex.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.torbedex.VO.AddressVO;
import com.torbedex.activity.R;
import com.torbedex.utils.AppUtil;

import java.util.List;

/**
 * The saved delivery addresses. In selection mode a tap selects one row (getSelectPosition, -1
 * until a row is picked); the edit button hands the address to the listener.
 */
public class AddressSelectionAdapter extends RecyclerView.Adapter<AddressSelectionAdapter.ViewHolder> {

    private Context context;
    private List<AddressVO> addressList;
    private OnEditClickListener onEditClickListener;
    private boolean isSelection;
    private int selectPosition = -1;

    public interface OnEditClickListener {
        void onEditClick(AddressVO addressVO);
    }

    public AddressSelectionAdapter(Context context, List<AddressVO> addressList, OnEditClickListener onEditClickListener,
                                   boolean isSelection) {
        this.context = context;
        this.addressList = addressList;
        this.onEditClickListener = onEditClickListener;
        this.isSelection = isSelection;
    }

    public int getSelectPosition() {
        return selectPosition;
    }

    public AddressVO getSelectedAddress() {
        return selectPosition >= 0 && selectPosition < addressList.size() ? addressList.get(selectPosition) : null;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.address_selection_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final AddressVO addressVO = addressList.get(position);
        holder.addressTypeTv.setText(addressVO.getAddressType() != null ? addressVO.getAddressType() : "");
        holder.addressTv.setText(AppUtil.getAddress(addressVO));
        holder.selectRb.setVisibility(isSelection ? View.VISIBLE : View.GONE);
        holder.selectRb.setChecked(position == selectPosition);
        holder.editIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onEditClickListener.onEditClick(addressVO);
            }
        });
    }

    @Override
    public int getItemCount() {
        return addressList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        RadioButton selectRb;
        TextView addressTypeTv;
        TextView addressTv;
        ImageView editIv;

        public ViewHolder(View v) {
            super(v);
            selectRb = v.findViewById(R.id.address_select_rb);
            addressTypeTv = v.findViewById(R.id.address_type_tv);
            addressTv = v.findViewById(R.id.address_tv);
            editIv = v.findViewById(R.id.address_edit_iv);
            selectRb.setOnClickListener(this);
            v.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (isSelection && getAdapterPosition() != RecyclerView.NO_POSITION) {
                selectPosition = getAdapterPosition();
                notifyDataSetChanged();
            }
        }
    }
}
