/*
 * Feeds a list-style view with one row per PatientUserVO, showing the full name and a circular
 * profile picture. getView reuses a recycled row when one is passed in and reads its child views
 * from the holder stored as the row's tag, so the layout is inflated and searched only for new
 * rows. Pictures are loaded by Picasso from a file under external storage named by the record's
 * picture name, with a default drawable shown while loading and on error.
 */
package com.meldera.adapters;

import android.content.Context;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.torbedex.VO.PatientUserVO;
import com.torbedex.activity.R;
import com.torbedex.utils.CircleTransform;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;

public class CustomListAdapterDialogNew extends BaseAdapter {
    private ArrayList<PatientUserVO> objectArrayList;
    private Context mContext;

    public CustomListAdapterDialogNew(Context context , ArrayList<PatientUserVO> vos) {
        objectArrayList = vos;
        mContext = context;
    }

    @Override
    public int getCount() {
        return objectArrayList.size();
    }

    @Override
    public Object getItem(int i) {
        return objectArrayList.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position serves as the id, so an item's id changes whenever items before it are
        // added or removed.
        return i;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public int getItemViewType(int i) {
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        View row = convertView;
        final ViewHolder holder;
        if (row == null) {
            holder = new ViewHolder();
            LayoutInflater inflater = LayoutInflater.from(mContext);
            row = inflater.inflate(R.layout.custom_spinner_items, null);
            holder.nameView = row.findViewById(R.id.mName);
            holder.iv_proView = row.findViewById(R.id.mImage);
            row.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        PatientUserVO vo = (PatientUserVO) getItem(i);
        // A row with no picture name cancels any pending Picasso load on the reused ImageView
        // before it sets the default, so an image requested for an earlier row cannot land in this
        // one.
        if (vo.getPicName() != null) {
            // The path is built by plain concatenation: storage root, then the string resource,
            // then the picture name, e.g. root + resource + "a.jpg", so separators must come from
            // the resource.
            String imagePath = Environment.getExternalStorageDirectory().getPath() + mContext.getString(R.string.profileImagePath);
            File imagefile = new File(imagePath + (vo.getPicName()));
            String uriString = "" + vo.getPicName();
            Picasso.with(mContext).load(imagefile).placeholder(R.drawable.default_profile)
                    .error(R.drawable.default_profile).transform(new CircleTransform()).into(holder.iv_proView);
        } else {
            Picasso.with(mContext).cancelRequest(holder.iv_proView);
            holder.iv_proView.setImageResource(R.drawable.default_profile);
        }
        // A null first or last name is printed as the text "null", because Java string
        // concatenation converts null that way.
        holder.nameView.setText(vo.getFirstName() + " " + vo.getLastName());

        row.setTag(holder);
        return row;
    }

    class ViewHolder {
        TextView nameView;
        ImageView iv_proView;
    }
}
