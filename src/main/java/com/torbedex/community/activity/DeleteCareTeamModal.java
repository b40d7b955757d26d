package com.torbedex.community.activity;

/**
 * The care-team entry a delete was asked for: a contact (by patientAccessId, orgId 0) or an
 * organisation (by orgId), with its place in the care-team list.
 */
public class DeleteCareTeamModal {

    private long patientAccessId;
    private long orgId;
    private int groupPosition;
    private int childPosition;

    public DeleteCareTeamModal(long patientAccessId, long orgId, int groupPosition, int childPosition) {
        this.patientAccessId = patientAccessId;
        this.orgId = orgId;
        this.groupPosition = groupPosition;
        this.childPosition = childPosition;
    }

    public long getPatientAccessId() {
        return patientAccessId;
    }

    public int getOrgId() {
        return (int) orgId;
    }

    public int getGroupPosition() {
        return groupPosition;
    }

    public int getChildPosition() {
        return childPosition;
    }
}
