/*
 * Describes one feedback item together with an attached file: a file id, name, content type and
 * creation date, alongside the email, name, notes, component type and contact flag. It shares
 * these feedback fields with FeedbackResponseVo but adds the file fields and has no code or
 * response message.
 */
package com.torbedex.VO;

import java.util.Date;

public class FeedbackVOItem {
    private String email;

    private String feedbackName;

    /**
     * fileId, id and userProfileId default to 0 until set.
     */
    private long fileId;

    private String notes;

    private String componentType;

    /**
     * A boxed Boolean, so a null result from the getter must be checked before unboxing, or it
     * throws NullPointerException.
     */
    private Boolean contactUsCheck;

    private String fileName;
    private String contentType;
    /**
     * The setter stores the Date reference it is given, so later changes to that Date object also
     * show here.
     */
    private Date dateCreated;

    private long id;

    private long userProfileId;

    public void setContentType(String contentType){
        this.contentType = contentType;
    }
    public String getContentType(){
        return this.contentType;
    }

    public String getComponentType() {
        return componentType;
    }

    public void setComponentType(String componentType) {
        this.componentType = componentType;
    }

    public Boolean getContactUsCheck() {
        return contactUsCheck;
    }

    public void setContactUsCheck(Boolean contactUsCheck) {
        this.contactUsCheck = contactUsCheck;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getFeedbackName() {
        return feedbackName;
    }

    public void setFeedbackName(String feedbackName) {
        this.feedbackName = feedbackName;
    }

    public long getFileId() {
        return fileId;
    }

    public void setFileId(long fileId) {
        this.fileId = fileId;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getNotes() {
        return notes;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public long getUserProfileId() {
        return userProfileId;
    }

    public void setUserProfileId(long userProfileId) {
        this.userProfileId = userProfileId;
    }
}
