/*
 * Lists saved addresses followed by one footer row that asks to add a new address. Addresses fill
 * positions 0 to size-1 and the footer takes the last position; getItemCount and getItemViewType
 * keep these in step, and onCreateViewHolder picks the layout from the type. Edit and delete taps
 * pass the address at that position to the OnAddressEventListener, and a footer tap calls its
 * onAddAddress. In selection mode each row shows a radio button, and tapping a row makes it the
 * single selected row, recorded in selectPosition.
 */
package com.torbedex.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.torbedex.VO.AddressVO;
import com.torbedex.activity.R;

import java.util.List;

public class MyAddressNewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    List<AddressVO> addressList;
    private boolean isAddressSelection;
    /**
     * Position of the selected address, or -1 when none is selected; it is public so the caller
     * can read which address was picked.
     */
    public int selectPosition = -1;
    private final OnAddressEventListener onAddressListener;


    public MyAddressNewAdapter(Context context, List<AddressVO> addressList,
                               OnAddressEventListener onAddressListener, boolean isAddressSelection) {
        this.onAddressListener = onAddressListener;
        this.addressList = addressList;
        this.isAddressSelection = isAddressSelection;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // First we check for the viewType
        if (viewType == 1) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.my_address_cardview, parent,
                            false);
            return new AddressViewHolder(view);
        } else if (viewType == 0) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.add_new_address_footer, parent, false);
            return new FooterViewHolder(view);
        }
        // Reached only for a view type other than 0 or 1, which getItemViewType does not return.
        return null;
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Any exception while binding is printed and swallowed, so a bad address leaves its row
        // partly filled instead of stopping the list.
        try{
            // The footer needs no binding; its click is wired when its holder is created.
            if (holder instanceof AddressViewHolder) {
                AddressVO addressVO = addressList.get(position);
                if (addressVO != null) {
                    AddressViewHolder viewHolder = (AddressViewHolder) holder;
                    // Because every row is rebound after a tap, only the row whose position
                    // matches ends up checked, which unchecks the one picked before.
                    viewHolder.selectRadio.setChecked(selectPosition == position);
                    viewHolder.nameTv.setText((addressVO.getName() != null? addressVO.getName() :"" ));
                    viewHolder.mobileNo.setText((addressVO.getMobileNumber() != null? addressVO.getMobileNumber() :"" ));
                    viewHolder.emailId.setText(addressVO.getEmail());
                    viewHolder.addressTypeTv.setText(addressVO.getAddressType());
                    // The type is lower-cased so that "Home", "HOME" and "home" all match. Unknown
                    // types, such as "Office", show no icon. getAddressType() must not be null.
                    String addressType = addressVO.getAddressType().toLowerCase();
                    switch (addressType) {
                        case "home":
                            viewHolder.addressTypeIv.setImageResource(R.drawable.home_address);
                            break;
                        case "work":
                            viewHolder.addressTypeIv.setImageResource(R.drawable.work_address);
                            break;
                        case "other":
                            viewHolder.addressTypeIv.setImageResource(R.drawable.other_address);
                            break;
                        default:
                            viewHolder.addressTypeIv.setImageDrawable(null);
                            break;
                    }

                    String address = getAddress(addressVO);
                    viewHolder.myAddress.setText(address);


                }

            }
        }catch (Exception e){
            e.printStackTrace();
        }

    }


    /**
     * Builds the line as the additional address, then " , ", then the street address, and shows
     * nothing unless the additional address is non-empty. Additional "A" and street "B" give "A ,
     * B"; additional "A" with no street gives "A , "; an empty additional address gives "" even
     * when a street is set.
     */
    private String getAddress(AddressVO address) {
        String addressText = "";
        if(!TextUtils.isEmpty(address.getAdditionalAddress())){
            addressText = address.getAdditionalAddress()+" , "
                    +(!TextUtils.isEmpty(address.getStreetAddress()) ? address.getStreetAddress(): "");
        }
        return addressText;
    }

    @Override
    public int getItemViewType(int position) {
        // The last position is the footer (0), all others are addresses (1)
        return addressList == null || position == addressList.size() ? 0 : 1;
    }

    /**
     * One more than the list size, to make room for the footer, and a null list still yields the
     * footer alone. With three addresses the count is 4: positions 0 to 2 are addresses and
     * position 3 is the footer.
     */
    @Override
    public int getItemCount() {
        if(addressList==null){
            return 1;
        }else{
            return addressList.size()+1;
        }
    }


    /**
     * Footer row; a tap anywhere on it asks the listener to add a new address.
     */
    class FooterViewHolder extends RecyclerView.ViewHolder {


        public FooterViewHolder(final View itemView) {
            super(itemView);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onAddressListener.onAddAddress();
                }
            });
        }


    }

    class AddressViewHolder extends RecyclerView.ViewHolder {

        private ImageView addressTypeIv;
        private TextView emailId, addressTypeTv, nameTv ,myAddress, mobileNo ,
                editButton ,deleteButton;
        private RadioButton selectRadio;


        public AddressViewHolder(View itemView) {
            super(itemView);

            addressTypeIv = itemView.findViewById(R.id.addressTypeIv);
            emailId = itemView.findViewById(R.id.emailId);
            addressTypeTv = itemView.findViewById(R.id.addressTypeTv);
            nameTv = itemView.findViewById(R.id.nameTv);
            myAddress = itemView.findViewById(R.id.myAddress);
            mobileNo = itemView.findViewById(R.id.mobileNo);
            selectRadio = itemView.findViewById(R.id.selectRadio);
            editButton = itemView.findViewById(R.id.editButton);
            deleteButton = itemView.findViewById(R.id.deleteButton);

            // Selection mode is fixed at construction, so the radio's visibility is set once per
            // holder and does not change on rebind.
            if(isAddressSelection){
                selectRadio.setVisibility(View.VISIBLE);
            }else{
                selectRadio.setVisibility(View.GONE);
            }

            deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int position = getAdapterPosition();
                    // getAdapterPosition returns RecyclerView.NO_POSITION while the row's position
                    // is unknown, such as during a pending update, and such taps are dropped
                    // instead of indexing the list with -1.
                    if (position != RecyclerView.NO_POSITION) {
                        onAddressListener.onDeleteAddress(addressList.get(position));
                    }
                }
            });

            editButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int position = getAdapterPosition();
                    if (position != RecyclerView.NO_POSITION) {
                        onAddressListener.onEditAddress(addressList.get(position));
                    }
                }
            });


            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Records the tapped position and rebinds all rows so the radio buttons match
                    // it. If the position is unknown at that moment it is RecyclerView.NO_POSITION
                    // (-1), which leaves no row checked.
                    selectPosition = getAdapterPosition();
                    notifyDataSetChanged();
                }
            });
        }


    }


    public interface OnAddressEventListener {
        void onDeleteAddress(AddressVO addressVO);
        void onEditAddress(AddressVO addressVO);
        void onAddAddress();
    }
}
