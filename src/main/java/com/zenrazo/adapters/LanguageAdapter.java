/*
 * Shows a list of language names as selectable cards, each labelled in its own script when a
 * translation is known. Clicks record the position in the public itemPosition and pass the English
 * name to LangClickListener; onBindViewHolder fills the background for the matching row and
 * outlines the rest.
 */
package com.zenrazo.adapters;

import android.content.Context;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.torbedex.activity.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class LanguageAdapter extends RecyclerView.Adapter<LanguageAdapter.DataObjectHolder> {


    private ArrayList<String> languageList;
    private Context applicationContext;
    private LangClickListener myClickListener;
    /**
     * Public so the owner can set or read the selection; -1 highlights no row.
     */
    public int itemPosition = -1;
    /**
     * Built once in the constructor from string resources, keyed by the exact English name.
     */
    private Map<String, String> transMap = new HashMap<>();


    public interface LangClickListener {
        void onLanguageClick(String language);
    }

    public LanguageAdapter(Context applicationContext, ArrayList<String> timeSlots,
                           LangClickListener myClickListener) {
        this.languageList = timeSlots;
        this.applicationContext = applicationContext;
        this.myClickListener = myClickListener;
        // Needs applicationContext set first, since the map is filled from its string resources.
        transMap = getLipiLangmap();
    }

    // Maps English language names to their labels in the native script.
    private Map<String, String> getLipiLangmap() {
        Map<String, String> lipiLangmap = new HashMap<>();
        lipiLangmap.put("Telugu", applicationContext.getString(R.string.teluguOnly));
        lipiLangmap.put("Kannada", applicationContext.getString(R.string.kannadaOnly));
        lipiLangmap.put("Urdu", applicationContext.getString(R.string.urduOnly));
        lipiLangmap.put("Tamil", applicationContext.getString(R.string.tamilOnly));
        lipiLangmap.put("Hindi", applicationContext.getString(R.string.hindiOnly));
        lipiLangmap.put("Oriya", applicationContext.getString(R.string.oriyaOnly));
        lipiLangmap.put("Assamese", applicationContext.getString(R.string.assameseOnly));
        lipiLangmap.put("Bengali", applicationContext.getString(R.string.bengaliOnly));
        lipiLangmap.put("Malayalam", applicationContext.getString(R.string.malayalamOnly));
        lipiLangmap.put("Marathi", applicationContext.getString(R.string.maratiOnly));
        lipiLangmap.put("Gujarati", applicationContext.getString(R.string.gujaratiOnly));
        return lipiLangmap;
    }

    @Override
    public DataObjectHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.language_card, parent, false);
        return new DataObjectHolder(v);

    }

    @Override
    public void onBindViewHolder(DataObjectHolder holder, int position) {
        String languageData = languageList.get(position);
        // Lookup is exact and case-sensitive: "Hindi" shows the hindiOnly string, while "hindi" or
        // a name not in the map, such as "English", shows as given.
        if (transMap.containsKey(languageData)) {
            holder.slotsTiming.setText(transMap.get(languageData));
        } else {
            holder.slotsTiming.setText(languageData);
        }

        if (itemPosition == position) {
            // SRC_OVER draws the colour over the existing background drawable, filling it for the
            // selected row.
            holder.timeSlotLayout.getBackground().setColorFilter(ContextCompat.getColor(applicationContext, R.color.button_bg_color), PorterDuff.Mode.SRC_OVER);
            holder.slotsTiming.setTextColor(ContextCompat.getColor(applicationContext, R.color.white));
        } else {
            // Unselected rows get a new outlined drawable, which also drops a filter applied while
            // the row was selected.
            holder.timeSlotLayout.setBackground(ContextCompat.getDrawable(applicationContext, R.drawable.button_outer_circle));
            holder.slotsTiming.setTextColor(ContextCompat.getColor(applicationContext, R.color.button_bg_color));
        }

    }

    @Override
    public int getItemCount() {
        // Null and empty lists both give 0 rows.
        if (languageList == null || languageList.size() == 0) {
            return 0;
        } else {
            return languageList.size();
        }

    }

    public class DataObjectHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener {

        private TextView slotsTiming;
        private RelativeLayout timeSlotLayout;

        public DataObjectHolder(View itemView) {
            super(itemView);
            slotsTiming = itemView.findViewById(R.id.slotsTiming);
            timeSlotLayout = itemView.findViewById(R.id.timeSlotLayout);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            try {
                if (getAdapterPosition() == RecyclerView.NO_POSITION) {
                    return;
                }
                // Only the field changes here; no notify call follows, so the highlight moves when
                // rows are next bound.
                itemPosition = getAdapterPosition();
                // The listener receives the English name from the list, not the translated label.
                myClickListener.onLanguageClick(languageList.get(getAdapterPosition()));

            } catch (ArrayIndexOutOfBoundsException e) {
                e.printStackTrace();
            }
        }
    }

}
