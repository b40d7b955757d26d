package com.torbedex.VO;

import java.io.Serializable;

public class OrganisationVO implements Serializable {

    private long orgId;
    private String orgName;
    private String orgType;

    public long getOrgId() {
        return orgId;
    }

    public void setOrgId(long orgId) {
        this.orgId = orgId;
    }

    public String getOrgName() {
        return orgName;
    }

    public void setOrgName(String orgName) {
        this.orgName = orgName;
    }
}
