/*
 * Renders one row per CustomWeeklyTrackerVo, with a label from getDateWeek and seven tracker cells
 * whose backgrounds show each tracker's status. Binding first resets every cell to the
 * not-available background. It then walks the row's tracker list, matches each getTrackInfo name
 * to a cell and passes that entry's status code to setWeeklyIndividualBg. Any exception during
 * binding, including the one thrown for an unrecognised tracker name, is caught and printed, so a
 * row that fails partway is left partly coloured instead of crashing the list.
 */
package com.torbedex.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.torbedex.VO.CustomWeeklyTrackerVo;
import com.torbedex.VO.TrackerDetail;
import com.torbedex.activity.R;

import java.util.ArrayList;

public class WeeklyTrackerAdapter extends RecyclerView.Adapter<WeeklyTrackerAdapter.ViewHolder> {

    /**
     * Not copied; it may be null, in which case getItemCount reports no rows.
     */
    private ArrayList<CustomWeeklyTrackerVo> weeklyTrackerList;

    public WeeklyTrackerAdapter(Context context, ArrayList<CustomWeeklyTrackerVo> weeklyTrackerList) {
        this.weeklyTrackerList = weeklyTrackerList;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        // attachToRoot is false because RecyclerView attaches the row itself.
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.weekly_item_card_view, parent, false);

        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        try {
            CustomWeeklyTrackerVo customWeeklyTrackerVo = weeklyTrackerList.get(position);
            holder.weekName.setText(customWeeklyTrackerVo.getDateWeek());
            // A tracker missing from this day keeps the layout's not-available background.
            for (TextView cell : new TextView[]{holder.pillReminder, holder.nutrition, holder.exercise, holder.stepCounter, holder.dailyChallenges, holder.vitals, holder.drivingBehaviour})
                cell.setBackgroundResource(R.drawable.tracker_not_available);
            // If two details share a tracker name, the later one's colour wins because both set
            // the same cell.
            for (int j = 0; j < customWeeklyTrackerVo.getTrackerList().size(); j++) {
                TrackerDetail trackerDetail = customWeeklyTrackerVo.getTrackerList().get(j);
                // The match is exact and case-sensitive; a null name makes the String switch throw
                // NullPointerException, which is caught below.
                switch (trackerDetail.getTrackInfo()) {
                    case "Nutrition":
                        setWeeklyIndividualBg(trackerDetail.getStatusCode(), holder.nutrition);
                        break;
                    case "Exercise":
                        setWeeklyIndividualBg(trackerDetail.getStatusCode(), holder.exercise);
                        break;
                    case "Medication":
                        setWeeklyIndividualBg(trackerDetail.getStatusCode(), holder.pillReminder);
                        break;
                    case "Challenges":
                        setWeeklyIndividualBg(trackerDetail.getStatusCode(), holder.dailyChallenges);
                        break;
                    case "Vitals":
                        setWeeklyIndividualBg(trackerDetail.getStatusCode(), holder.vitals);
                        break;

                    case "StepCount":
                        setWeeklyIndividualBg(trackerDetail.getStatusCode(), holder.stepCounter);
                        break;
                    case "DrivingBehaviour":
                        setWeeklyIndividualBg(trackerDetail.getStatusCode(), holder.drivingBehaviour);
                        break;
                    default:
                        // Throwing stops the loop, so trackers after this entry keep the
                        // not-available background; for example, [Nutrition, Sleep, Vitals]
                        // colours the nutrition cell but leaves vitals unset.
                        throw new IllegalStateException("Unexpected value: " + trackerDetail.getTrackInfo());
                }

            }
        } catch (NullPointerException e) {
            // Errors are only printed; the row keeps whatever backgrounds were set before the
            // failure.
            e.printStackTrace();
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Maps a status code to a background: 1 is complete, 3 is not complete, 0 is not available and
     * 2 is the half circle. Any other code leaves the background unchanged, which after the reset
     * in onBindViewHolder is the not-available one.
     */
    private void setWeeklyIndividualBg(int weeklyStatusCode, TextView view) {

        switch (weeklyStatusCode) {

            case 1:
                view.setBackgroundResource(R.drawable.week_complete_task_bg);
                break;
            case 3:
                view.setBackgroundResource(R.drawable.weekly_not_complete_task_bg);
                break;
            case 0:
                view.setBackgroundResource(R.drawable.tracker_not_available);
                break;
            case 2:
                view.setBackgroundResource(R.drawable.tracker_half_circle);
                break;
        }
    }

    @Override
    public int getItemCount() {
        // A null or empty list yields zero rows.
        if (weeklyTrackerList != null && weeklyTrackerList.size() != 0)
            return weeklyTrackerList.size();
        else return 0;
    }

    /**
     * Caches the cell views, looked up once per inflated row.
     */
    class ViewHolder extends RecyclerView.ViewHolder {

        public TextView weekName;
        public TextView pillReminder;
        public TextView nutrition;
        public TextView exercise;
        public TextView stepCounter;
        public TextView dailyChallenges;
        public TextView vitals;
        public TextView drivingBehaviour;

        public ViewHolder(View view) {
            super(view);
            weekName = view.findViewById(R.id.weekName);
            pillReminder = view.findViewById(R.id.pillReminder);
            nutrition = view.findViewById(R.id.nutrition);
            exercise = view.findViewById(R.id.exercise);
            stepCounter = view.findViewById(R.id.stepCounter);
            dailyChallenges = view.findViewById(R.id.dailyChallenges);
            vitals = view.findViewById(R.id.vitals);
            stepCounter = view.findViewById(R.id.stepCounter);
            drivingBehaviour = view.findViewById(R.id.drivingBehaviour);
        }
    }
}
