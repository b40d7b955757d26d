package com.torbedex.careteam.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.torbedex.VO.EmergencyContactsVO;
import com.torbedex.VO.OrganisationVO;
import com.torbedex.activity.R;

import java.util.HashMap;
import java.util.List;

/**
 * The care-team list: one group per header (emergency contacts, caregivers, hospitals, medical
 * stores, diagnostic labs) with its contacts or organisations. Each group has an add button and
 * each real entry a delete button, both handed to the listener; a user who is only an emergency
 * contact of this profile sees neither. Placeholder rows (no contact yet) have no delete button.
 */
public class ExpandableListAdapter extends BaseExpandableListAdapter {

    private Context context;
    private ExapandClickListner listner;
    private List<String> listDataHeader;
    private HashMap<String, List> listDataChild;
    private boolean readOnly;

    public interface ExapandClickListner {
        void addBtnClicked(int groupPosition);

        void onDeleteClick(int groupPosition, int childPosition);
    }

    public ExpandableListAdapter(Context context, ExapandClickListner listner, List<String> listDataHeader,
                                 HashMap<String, List> listDataChild, String currentUserRole) {
        this.context = context;
        this.listner = listner;
        this.listDataHeader = listDataHeader;
        this.listDataChild = listDataChild;
        this.readOnly = "Emergency Contact".equalsIgnoreCase(currentUserRole);
    }

    @Override
    public int getGroupCount() {
        return listDataHeader.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        List children = listDataChild.get(listDataHeader.get(groupPosition));
        return children != null ? children.size() : 0;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return listDataHeader.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return listDataChild.get(listDataHeader.get(groupPosition)).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.care_team_group_item, parent, false);
        }
        TextView title = convertView.findViewById(R.id.care_team_group_title);
        ImageView addBtn = convertView.findViewById(R.id.care_team_group_add);
        title.setText((String) getGroup(groupPosition));
        addBtn.setVisibility(readOnly ? View.GONE : View.VISIBLE);
        addBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listner.addBtnClicked(groupPosition);
            }
        });
        return convertView;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.care_team_child_item, parent, false);
        }
        TextView name = convertView.findViewById(R.id.care_team_child_name);
        TextView detail = convertView.findViewById(R.id.care_team_child_detail);
        ImageView deleteBtn = convertView.findViewById(R.id.care_team_child_delete);
        Object child = getChild(groupPosition, childPosition);
        boolean placeholder = true;
        if (child instanceof EmergencyContactsVO) {
            EmergencyContactsVO contactsVO = (EmergencyContactsVO) child;
            name.setText(contactsVO.getFirstName() + " " + contactsVO.getLastName());
            detail.setText(contactsVO.getPhoneNumber() != null ? contactsVO.getPhoneNumber() : "");
            placeholder = contactsVO.getPatientAccessId() == 0;
        } else if (child instanceof OrganisationVO) {
            OrganisationVO organisationVO = (OrganisationVO) child;
            name.setText(organisationVO.getOrgName());
            detail.setText("");
            placeholder = organisationVO.getOrgId() == -1;
        }
        deleteBtn.setVisibility(readOnly || placeholder ? View.GONE : View.VISIBLE);
        deleteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listner.onDeleteClick(groupPosition, childPosition);
            }
        });
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
