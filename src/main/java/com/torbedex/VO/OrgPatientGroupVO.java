package com.torbedex.VO;

import java.io.Serializable;

public class OrgPatientGroupVO implements Serializable {

    private long groupId;
    private String groupName;
    private long orgId;
    private String orgName;
    private String orgType;

    public long getGroupId() {
        return groupId;
    }

    public String getGroupName() {
        return groupName;
    }

    public long getOrgId() {
        return orgId;
    }

    public String getOrgName() {
        return orgName;
    }

    public String getOrgType() {
        return orgType;
    }
}
