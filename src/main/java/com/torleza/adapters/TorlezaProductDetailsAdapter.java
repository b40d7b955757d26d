/*
 * Lists test group names as rows that expand on tap to show the tests in each group. Every bind
 * starts the row collapsed. A tap on a collapsed row scans the whole JSON test array for entries
 * whose testGroupName matches the row, ignoring case, and shows their names one per line; a tap on
 * an expanded row collapses it. Test names are lowercased and then capitalized sentence-style by
 * getTextFirstCaptial.
 */
package com.torleza.adapters;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.torbedex.activity.R;
import com.torbedex.databases.DatabaseHandler;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class TorlezaProductDetailsAdapter extends RecyclerView.Adapter<TorlezaProductDetailsAdapter.DataObjectHolder>{
    Context applicationContext;
    /**
     * One row per entry; positions index this list, while allTests is searched again on every
     * expand.
     */
    private final ArrayList<String> testGroupNames;
    private JSONArray allTests;

    public TorlezaProductDetailsAdapter(Activity context, ArrayList<String> gName, JSONArray allTests) {
        applicationContext = context;
        DatabaseHandler.dbInit(context);
        this.testGroupNames = gName;
        this.allTests = allTests;

    }

    @Override
    public TorlezaProductDetailsAdapter.DataObjectHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        View itemLayoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.tests_list_adapter_layout, parent, false);
        return new TorlezaProductDetailsAdapter.DataObjectHolder(itemLayoutView);
    }

    @Override
    public void onBindViewHolder(final TorlezaProductDetailsAdapter.DataObjectHolder holder, int position) {
        String testGroupName = testGroupNames.get(position);
        holder.tvGroupName.setText(testGroupName);
        // Collapsing on bind keeps a recycled holder from showing another group's expanded test
        // list.
        holder.tvTestsInGroup.setVisibility(View.GONE);
        holder.rootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (holder.tvTestsInGroup.getVisibility() == View.VISIBLE) {
                    holder.tvTestsInGroup.setVisibility(View.GONE);
                } else {
                    String allTestsForGroup = "";
                    for (int i = 0; i < allTests.length(); i++) {
                        try {
                            // An entry missing either key throws JSONException, which is printed
                            // and skips only that entry.
                            if (allTests.getJSONObject(i).getString("testGroupName").equalsIgnoreCase(testGroupName)) {
                                allTestsForGroup = allTestsForGroup + getTextFirstCaptial(allTests.getJSONObject(i).getString("testName").toLowerCase()) + "\n";
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();

                        }
                    }
                    // If no test matches, the row stays collapsed and no text is set.
                    if (!TextUtils.isEmpty(allTestsForGroup)) {
                        holder.tvTestsInGroup.setText(allTestsForGroup);
                        holder.tvTestsInGroup.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return testGroupNames.size();
    }

    public static class DataObjectHolder extends RecyclerView.ViewHolder {
        private TextView tvGroupName;
        private TextView tvTestsInGroup;
        private ImageView ivDropDown;
        private LinearLayout rootLayout;


        public DataObjectHolder(View itemView) {
            super(itemView);
            tvGroupName = itemView.findViewById(R.id.tvGroupName);
            ivDropDown = itemView.findViewById(R.id.ivDropDown);
            tvTestsInGroup = itemView.findViewById(R.id.tvTestsInProfile);
            rootLayout = itemView.findViewById(R.id.rootLayout);
        }
    }

    /**
     * Uppercases the first non-whitespace character of the string and of each part after a '.',
     * leaving every other character as it is; for "vitamin b12. total iron" it gives "Vitamin b12.
     * Total iron". An empty string comes back empty.
     */
    public static String getTextFirstCaptial(String inputString) {
        StringBuilder t = new StringBuilder(inputString);
        int l = t.length();
        boolean capitalizeFirst = true;
        // A '.' re-arms the flag, and whitespace after it is passed over, so the next visible
        // character is the one raised.
        for (int x = 0; x < l; x++) {
            if (t.charAt(x) == '.') {
                capitalizeFirst = true;
            } else if (capitalizeFirst && !Character.isWhitespace(t.charAt(x))) {
                t.setCharAt(x, Character.toUpperCase(t.charAt(x)));
                capitalizeFirst = false;
            }
        }
        return t.toString();
    }
}
