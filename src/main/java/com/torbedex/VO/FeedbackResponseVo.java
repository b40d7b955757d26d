/*
 * Holds one feedback entry's fields (email, name, notes, component type, contact flag and ids)
 * together with a numeric code and a response message. All values pass through plain getters and
 * setters, with no checks or conversions.
 */
package com.torbedex.VO;

public class FeedbackResponseVo {
    /**
     * The long fields default to 0 until set, so a stored 0 cannot be told apart from an unset
     * value.
     */
    private long code;
    private String email;

    private String feedbackName;
    private long id;
    private String notes;
    private String responseMessage;
    /**
     * A boxed Boolean has three states: null when never set, true and false. Unboxing it into a
     * plain boolean while it is null throws NullPointerException.
     */
    private Boolean contactUsCheck;
    private String componentType;


    private long userProfileId;

    public String getResponseMessage() {
        return responseMessage;
    }

    public void setResponseMessage(String responseMessage) {
        this.responseMessage = responseMessage;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public long getUserProfileId() {
        return userProfileId;
    }

    public void setUserProfileId(long userProfileId) {
        this.userProfileId = userProfileId;
    }

    public long getCode() {
        return code;
    }

    public void setCode(long code) {
        this.code = code;
    }

    public String getFeedbackName() {
        return feedbackName;
    }

    public void setFeedbackName(String feedbackName) {
        this.feedbackName = feedbackName;
    }

    public String getNotes() {
        return notes;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }
    public Boolean getContactUsCheck() {
        return contactUsCheck;
    }

    public void setContactUsCheck(Boolean contactUsCheck) {
        this.contactUsCheck = contactUsCheck;
    }

    public String getComponentType() {
        return componentType;
    }

    public void setComponentType(String componentType) {
        this.componentType = componentType;
    }
}
