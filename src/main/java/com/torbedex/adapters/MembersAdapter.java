/*
 * Binds each patient in patientUserVOS to a members_item row of a list, reusing rows through a
 * ViewHolder kept as the view's tag. Each bind scans covidAssessmentVOS for that patient's
 * assessments to choose a risk label, loads a circular profile picture from external storage with
 * Picasso, and reads gender and date of birth from the local DatabaseHandler. Both lists are held
 * by reference, so later changes to them appear when the list next redraws.
 */
package com.torbedex.adapters;

import android.content.Context;
import android.graphics.Color;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.torbedex.VO.CovidAssessmentVO;
import com.torbedex.VO.PatientUserVO;
import com.torbedex.VO.UserInfoVO;
import com.torbedex.activity.R;
import com.torbedex.databases.DatabaseHandler;
import com.torbedex.utils.AppUtil;
import com.torbedex.utils.CircleTransform;
import com.torbedex.utils.Log;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;

public class MembersAdapter extends BaseAdapter {
    private ArrayList<CovidAssessmentVO> covidAssessmentVOS;
    /**
     * Only this list sets the row count; assessments are matched to rows by patient id during each
     * bind.
     */
    private ArrayList<PatientUserVO> patientUserVOS;
    private Context mContext;

    public MembersAdapter(Context context, ArrayList<PatientUserVO> patientUserVOS, ArrayList<CovidAssessmentVO> covidAssessmentVOS) {
        this.patientUserVOS = patientUserVOS;
        this.covidAssessmentVOS = covidAssessmentVOS;
        mContext = context;
    }

    public int getCount() {
        return patientUserVOS.size();
    }

    public Object getItem(int position) {
        return patientUserVOS.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public int getItemViewType(int position) {
        return position;
    }

    public int getViewTypeCount() {
        return 1;
    }

    /**
     * Fills one row in order: status label, picture, name, then gender and age from the database,
     * returning the same view it inflated or was given.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder=null;
        // Views are inflated and looked up only for a new row; a recycled row brings its cached
        // ViewHolder in the tag.
        if (convertView == null) {
            holder = new ViewHolder();
            LayoutInflater li = LayoutInflater.from(mContext);
            convertView = li.inflate(R.layout.members_item, null);

            holder.nameView = convertView.findViewById(R.id.mName);
            holder.status = convertView.findViewById(R.id.status);

            holder.agegender = convertView.findViewById(R.id.agegender);
            holder.iv_proView = convertView.findViewById(R.id.mImage);
             convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        try {


                PatientUserVO patientUserVO = patientUserVOS.get(position);
            Log.d("TAG"," - "+patientUserVO.getPatientId());
            Log.d("TAG"," - "+covidAssessmentVOS.size());
            // The label is reset before matching because a recycled row still shows the previous
            // patient's text and background.
            holder.status.setText("Get Screened Now");
            holder.status.setBackgroundResource(0);
            // Status codes: 0 = low, 1 = medium, 2 = high risk
            for (int i=0;i<covidAssessmentVOS.size();i++) {
                if(patientUserVO.getPatientId()==covidAssessmentVOS.get(i).getPatientId()) {
                    if (covidAssessmentVOS.get(i).getStatus() == 0) {
                        holder.status.setText(mContext.getResources().getString(R.string.low_risk));
                        holder.status.setTextColor(Color.parseColor("#6dd400"));
                    } else if (covidAssessmentVOS.get(i).getStatus() == 1) {
                        holder.status.setText(mContext.getResources().getString(R.string.medium_risk));
                        holder.status.setTextColor(Color.parseColor("#f7b500"));
                    } else if (covidAssessmentVOS.get(i).getStatus() == 2) {
                        holder.status.setText(mContext.getResources().getString(R.string.high_risk));
                        holder.status.setTextColor(Color.parseColor("#fa6400"));
                    }
                }
            }
            // The default text remaining means no matching assessment with a known status was
            // found, so the label is restyled as a white-on-blue button.
            if(holder.status.getText().equals("Get Screened Now")) {
                holder.status.setTextSize(12);
                holder.status.setBackgroundResource(R.drawable.blue_selector);
                holder.status.setTextColor(Color.parseColor("#ffffff"));
                holder.status.setPadding(20, 10, 20, 10);
            }

            if (patientUserVO.getPicName() != null) {
                // The file path is the external storage root, then the profileImagePath string
                // resource, then the stored picture name.
                String external=Environment.getExternalStorageDirectory().getPath()+mContext.getString(R.string.profileImagePath);
                File path=new File(external+""+patientUserVO.getPicName());
                String fileName=patientUserVO.getPicName()+"";
                // Picasso loads asynchronously, showing default_profile while loading and if the
                // file cannot be read, and crops the result to a circle.
                Picasso.with(mContext)
                        .load(path)
                        .placeholder(R.drawable.default_profile)
                        .error(R.drawable.default_profile)
                        .transform(new CircleTransform())
                        .into(holder.iv_proView);
            } else {
                holder.iv_proView.setImageResource(R.drawable.default_profile);
            }

                holder.nameView.setText(patientUserVO.getFirstName() + " " + patientUserVO.getLastName());
                // The database is queried once for every row bound, including each time a row
                // scrolls back into view.
                DatabaseHandler db = DatabaseHandler.dbInit(mContext);
                UserInfoVO userInfoVO = db.getUserInfo(patientUserVO.getPatientId());
                String gender;
                Log.e("@@@",userInfoVO.getGender() == 2 ? mContext.getString(R.string.female) : mContext.getString(R.string.male) + ", " + userInfoVO.getAge());
                // Gender code 2 shows as female; any other code shows as male.
                gender = (userInfoVO.getGender() == 2 ? mContext.getString(R.string.female) : mContext.getString(R.string.male));
                // Age is computed by AppUtil from the stored date of birth rather than taken from
                // a stored age.
                String age = AppUtil.convertToAge(userInfoVO.getDateOfBirth(), mContext);
                holder.agegender.setText(gender+ ", " + age);


        } catch (Exception e) {
            // Any exception while binding is only printed, so the row is still returned with
            // whatever fields were set before it.
            e.printStackTrace();
        }
        convertView.setTag(holder);
        return convertView;
    }

    /**
     * Caches the row's child views so findViewById runs only when a row is first inflated.
     */
    class ViewHolder {
        TextView nameView;
        TextView agegender;
        ImageView iv_proView;
        TextView status;

    }
}
