package com.torbedex.VO;

import java.io.Serializable;

public class TopicVO implements Serializable {

    private boolean mandatory;
    private int orgId;
    private String orgName;
    private boolean subscription;
    private String topicDisplayName;
    private int topicId;
    private String topicName;

    public void setMandatory(boolean mandatory) {
        this.mandatory = mandatory;
    }

    public void setOrgId(int orgId) {
        this.orgId = orgId;
    }

    public void setOrgName(String orgName) {
        this.orgName = orgName;
    }

    public boolean isSubscription() {
        return subscription;
    }

    public void setSubscription(boolean subscription) {
        this.subscription = subscription;
    }

    public String getTopicDisplayName() {
        return topicDisplayName;
    }

    public void setTopicDisplayName(String topicDisplayName) {
        this.topicDisplayName = topicDisplayName;
    }

    public int getTopicId() {
        return topicId;
    }

    public void setTopicId(int topicId) {
        this.topicId = topicId;
    }

    public String getTopicName() {
        return topicName;
    }

    public void setTopicName(String topicName) {
        this.topicName = topicName;
    }
}
