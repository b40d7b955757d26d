/*
 * Binds a JSON array of diagnostic profiles to cards showing a name, an icon, a price, a booked
 * count, a test count and the distinct test groups in the profile. The group names are built from
 * the profile's childs array and handed to the ItemClickListner with a flag. The flag is 0 when
 * the card or its details button is tapped. It is 1 when the adapter was created in COVID mode and
 * the card name contains COVID, and that call happens during binding, with no tap. Most sections
 * of a bind sit in their own try block, so a bad field hides only its own view.
 */
package com.torleza.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.torbedex.activity.R;
import com.torbedex.databases.DatabaseHandler;
import com.torbedex.utils.AppUtil;
import com.torbedex.utils.Log;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class TorlezaProductsListAdapter extends RecyclerView.Adapter<TorlezaProductsListAdapter.DataObjectHolder> {

    private JSONArray profilesList;
    private ItemClickListner mListener;
    /**
     * Set once by the constructor; when true, binding a card whose displayed name contains COVID
     * in any case fires the listener with flag 1.
     */
    boolean covid;

    public TorlezaProductsListAdapter(Context mContext, ItemClickListner itemClickListner, JSONArray profileList, boolean isCovid) {
        this.covid = isCovid;
        this.profilesList = profileList;
        DatabaseHandler.dbInit(mContext);
        mListener = itemClickListner;
    }

    public interface ItemClickListner {
        /**
         * testsOrDetails is 0 for a tap and 1 for the automatic COVID call made while binding.
         */
        public void onRecyclerItemClick(JSONObject profile, ArrayList<String> groupNames, int testsOrDetails);
    }

    @Override
    public DataObjectHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        View itemLayoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.torleza_products_list_adapter_layout, parent, false);
        return new DataObjectHolder(itemLayoutView);
    }

    @Override
    public void onBindViewHolder(final DataObjectHolder holder, int position) {
        try {
            JSONObject profile = profilesList.getJSONObject(position);
            // When the display name comes back empty, a fixed label is shown; the COVID check
            // further down reads this displayed text, so the label takes part in that check too.
            holder.tvName.setText(AppUtil.getJsonString(profile,"g1DisplayName").isEmpty()?"G1 - Diagnostic Profile":AppUtil.getJsonString(profile,"g1DisplayName"));
            Log.e("$$code",profile.getString("code"));

            // The profile code picks the card icon: several codes share one image, and any
            // unlisted code falls back to the logo. A missing code throws and ends the whole bind
            // in the outer catch.
            switch (profile.getString("code")) {
                case "P519":
                case "P434":
                    holder.ivImage.setImageResource(R.drawable.masterhealth_checkup_icon);
                    break;
                case "P524":
                    holder.ivImage.setImageResource(R.drawable.fullbody_checkup_icon);
                    break;
                case "P525":
                    holder.ivImage.setImageResource(R.drawable.woman_health_checkup_icon);
                    break;
                case "P001":
                    holder.ivImage.setImageResource(R.drawable.thyroid_icon);
                    break;
                case "P163":
                    holder.ivImage.setImageResource(R.drawable.vitamin_checkup_icon);
                    break;
                case "P420":
                case "P421":
                    holder.ivImage.setImageResource(R.drawable.diabetic_icon);
                    break;
                case "P035":
                    holder.ivImage.setImageResource(R.drawable.lipid_profile_icon);
                    break;
                case "P328":
                case "P329":
                case "COV":
                    holder.ivImage.setImageResource(R.drawable.fever_icon);
                    break;
                default:
                    holder.ivImage.setImageResource(R.drawable.g_1_logo_splash);
                    break;
            }
            holder.tvActualPrice.setText(String.format("\u20B9 %s",AppUtil.getJsonString(profile,"ratePayAmt")));
            try {
                if (!TextUtils.isEmpty(AppUtil.getJsonString(profile,"bookedCount"))) {
                    String bCount = profile.getString("bookedCount");
                    // A count of zero hides the label. A non-numeric value makes parseInt throw,
                    // and the catch hides the label as well. A value of "12" shows "12 people
                    // booked this".
                    if (Integer.parseInt(bCount) == 0) {
                        holder.tvBookedCount.setVisibility(View.GONE);
                    } else {
                        holder.tvBookedCount.setVisibility(View.VISIBLE);
                        holder.tvBookedCount.setText(String.format("%s people booked this", bCount));
                    }
                } else {
                    holder.tvBookedCount.setVisibility(View.GONE);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                holder.tvBookedCount.setVisibility(View.GONE);
            }

            try {
                // Made visible first so that a holder hidden by an earlier zero count shows again;
                // the text set here is overwritten below by the childs length, while a zero
                // testCount leaves the view hidden.
                holder.tvTestCount.setVisibility(View.VISIBLE);
                if (!TextUtils.isEmpty(AppUtil.getJsonString(profile,"testCount"))) {
                    String testCount = profile.getString("testCount");
                    if (Integer.parseInt(testCount) == 0) {
                        holder.tvTestCount.setVisibility(View.GONE);
                    } else {
                        holder.tvTestCount.setText(String.format("%s Tests", testCount));
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                holder.tvTestCount.setVisibility(View.GONE);
            }

            try {
                final JSONArray childs = profile.getJSONArray("childs");
                ArrayList<String> groupNames = new ArrayList<>();
                // The displayed count is the number of child entries, not of distinct groups:
                // three childs in two groups show "3 Tests".
                holder.tvTestCount.setText(String.format("%s Tests", childs.length()));
                if (childs.length() > 0) {
                    for (int i = 0; i < childs.length(); i++) {
                        // Each group name is kept once, in first-seen order, so childs in groups
                        // A, B, A yield "A , B".
                        if (!groupNames.contains(childs.getJSONObject(i).getString("testGroupName"))) {
                            groupNames.add(childs.getJSONObject(i).getString("testGroupName"));
                        }
                    }
                }
                holder.tvTests.setText(TextUtils.join(" , ", groupNames));
                // Runs on every bind of a matching card, so rebinding the same row, for example
                // after scrolling, calls the listener again.
                if(covid && (holder.tvName.getText().toString().toUpperCase().contains("COVID"))){
                    mListener.onRecyclerItemClick(profile, groupNames, 1);
                }
                // The card and the details button both report the same profile and groups with
                // flag 0; the listeners are set again on each bind, so a recycled holder reports
                // this row's profile.
                holder.rootLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mListener.onRecyclerItemClick(profile, groupNames, 0);
                    }
                });
                holder.btViewDetails.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mListener.onRecyclerItemClick(profile, groupNames, 0);
                    }
                });

            } catch (Exception ex) {
                // A profile without a "childs" array hides the test count, and this bind clears
                // the click handlers.
                ex.printStackTrace();
                holder.tvTestCount.setVisibility(View.GONE);
                holder.rootLayout.setOnClickListener(null);
                holder.btViewDetails.setOnClickListener(null);
            }

        } catch (Exception e) {
            // An exception here, such as no profile at this position or a missing code, stops the
            // bind and leaves the later views as the holder last had them.
            e.printStackTrace();

        }
    }

    @Override
    public int getItemCount() {
        return profilesList.length();
    }

    public static class DataObjectHolder extends RecyclerView.ViewHolder {
        private TextView tvName;
        private ImageView ivImage;
        private TextView tvActualPrice;
        private TextView tvTestCount;
        private LinearLayout rootLayout;
        private final Button btViewDetails;
        private TextView tvTests;
        private TextView tvBookedCount;


        public DataObjectHolder(View itemView) {
            super(itemView);
            tvName = itemView.findViewById(R.id.tvName);
            ivImage = itemView.findViewById(R.id.ivImage);
            tvActualPrice = itemView.findViewById(R.id.tvActualPrice);
            tvTestCount = itemView.findViewById(R.id.tvTestCount);
            rootLayout = itemView.findViewById(R.id.rootLayout);
            btViewDetails = itemView.findViewById(R.id.btViewDetails);
            tvTests = itemView.findViewById(R.id.tvTests);
            tvBookedCount = itemView.findViewById(R.id.tvBookedCount);
        }
    }
}
