/*
 * Holds one contact record: number and name fields, invite and contact-count figures, display,
 * photo and account attributes, plus audit data on who created, last updated and owns it. Every
 * getter and setter returns or stores its field unchanged, with no validation, so the class
 * enforces no rule between fields. It implements neither Serializable nor equals and hashCode, so
 * ObjectOutputStream rejects it and instances compare by identity.
 */
package com.torbedex.VO;

import java.util.Date;

public class BloodyFriend {
    /**
     * Fields have package access, so other classes in com.torbedex.VO can change them without
     * going through the setters.
     */
    String lookUpId;
    /**
     * androidContactId is an int while rawNameContactId is a long; neither is checked against the
     * other.
     */
    int androidContactId;
    String contact;
    /**
     * contactIsdCode is kept apart from contact, and formattedContact is a third independent
     * string; setting one does not update the others.
     */
    String contactIsdCode;
    String formattedContact;
    String contactName;
    /**
     * contactType and status are unbounded ints; the class defines no named values for them.
     */
    int contactType;
    int status;
    /**
     * userInvited and userInvitedCount are independent, so the flag can be false while the count
     * is above zero unless callers keep them in step.
     */
    boolean userInvited;
    int userInvitedCount;
    /**
     * Time fields are plain long values with no unit enforced here; unset ones read as 0.
     */
    long contactLastUpdatedTime;
    long lastContactedTime;
    /**
     * noOfTimesContacted is an int counter with no lower bound enforced.
     */
    int noOfTimesContacted;
    String chatCapability;
    /**
     * presence, inVisibleGroup, sentToVoiceMail and starred are ints rather than booleans, so the
     * setters accept any int value.
     */
    int presence;
    String contactStatus;
    /**
     * contactStatusLabel and statusIcon are longs while contactStatus and contactStatusResPackage
     * are strings; all four are set independently.
     */
    long contactStatusLabel;
    String contactStatusResPackage;
    long contactStatusTime;
    long rawNameContactId;
    String alternativeDisplayName;
    int inVisibleGroup;
    String primaryDisplayName;
    String displayNameSource;
    long statusIcon;
    long photoThumbnailUri;
    long photoId;
    long photoUri;
    int sentToVoiceMail;
    int starred;
    String customRingtone;
    /**
     * accountType and accountName share one declaration but are separate fields with their own
     * accessors.
     */
    String accountType, accountName;
    /**
     * The setter is setWhatsAppNumber while the field and getter are both isWhatsAppNumber, so
     * bean introspection sees a property named whatsAppNumber and field-based mapping sees
     * isWhatsAppNumber.
     */
    boolean isWhatsAppNumber;
    /**
     * createdById and updatedById are boxed Longs, so an unset value reads as null rather than 0;
     * unboxing one into a long then throws NullPointerException.
     */
    Long createdById;
    Long updatedById;
    /**
     * Getters return these Date objects themselves, so changing one obtained from a getter changes
     * this record.
     */
    Date dateCreated;
    Date lastUpdated;
    /**
     * createdBy, updatedBy and ownerProfile hold UserProfile objects beside the numeric ids and
     * ownerPhoneNumber; nothing here keeps the ids and the profile objects in step.
     */
    UserProfile createdBy;
    UserProfile updatedBy;
    UserProfile ownerProfile;
    String ownerPhoneNumber;

    /**
     * Each accessor below reads or writes exactly one field; none copies, trims or defaults its
     * value.
     */
    public String getContactIsdCode() {
        return contactIsdCode;
    }

    public void setContactIsdCode(String contactIsdCode) {
        this.contactIsdCode = contactIsdCode;
    }

    public UserProfile getOwnerProfile() {
        return ownerProfile;
    }

    public void setOwnerProfile(UserProfile ownerProfile) {
        this.ownerProfile = ownerProfile;
    }

    public String getOwnerPhoneNumber() {
        return ownerPhoneNumber;
    }

    public void setOwnerPhoneNumber(String ownerPhoneNumber) {
        this.ownerPhoneNumber = ownerPhoneNumber;
    }



    public String getLookUpId() {
        return lookUpId;
    }

    public void setLookUpId(String lookUpId) {
        this.lookUpId = lookUpId;
    }

    public int getAndroidContactId() {
        return androidContactId;
    }

    public void setAndroidContactId(int androidContactId) {
        this.androidContactId = androidContactId;
    }

    public String getContact() {
        return contact;
    }

    public void setContact(String contact) {
        this.contact = contact;
    }

    public String getFormattedContact() {
        return formattedContact;
    }

    public void setFormattedContact(String formattedContact) {
        this.formattedContact = formattedContact;
    }

    public String getContactName() {
        return contactName;
    }

    public void setContactName(String contactName) {
        this.contactName = contactName;
    }

    public int getContactType() {
        return contactType;
    }

    public void setContactType(int contactType) {
        this.contactType = contactType;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public boolean isUserInvited() {
        return userInvited;
    }

    public void setUserInvited(boolean userInvited) {
        this.userInvited = userInvited;
    }

    public int getUserInvitedCount() {
        return userInvitedCount;
    }

    public void setUserInvitedCount(int userInvitedCount) {
        this.userInvitedCount = userInvitedCount;
    }

    public long getContactLastUpdatedTime() {
        return contactLastUpdatedTime;
    }

    public void setContactLastUpdatedTime(long contactLastUpdatedTime) {
        this.contactLastUpdatedTime = contactLastUpdatedTime;
    }

    public long getLastContactedTime() {
        return lastContactedTime;
    }

    public void setLastContactedTime(long lastContactedTime) {
        this.lastContactedTime = lastContactedTime;
    }

    public int getNoOfTimesContacted() {
        return noOfTimesContacted;
    }

    public void setNoOfTimesContacted(int noOfTimesContacted) {
        this.noOfTimesContacted = noOfTimesContacted;
    }

    public String getChatCapability() {
        return chatCapability;
    }

    public void setChatCapability(String chatCapability) {
        this.chatCapability = chatCapability;
    }

    public int getPresence() {
        return presence;
    }

    public void setPresence(int presence) {
        this.presence = presence;
    }

    public String getContactStatus() {
        return contactStatus;
    }

    public void setContactStatus(String contactStatus) {
        this.contactStatus = contactStatus;
    }

    public long getContactStatusLabel() {
        return contactStatusLabel;
    }

    public void setContactStatusLabel(long contactStatusLabel) {
        this.contactStatusLabel = contactStatusLabel;
    }

    public String getContactStatusResPackage() {
        return contactStatusResPackage;
    }

    public void setContactStatusResPackage(String contactStatusResPackage) {
        this.contactStatusResPackage = contactStatusResPackage;
    }

    public long getContactStatusTime() {
        return contactStatusTime;
    }

    public void setContactStatusTime(long contactStatusTime) {
        this.contactStatusTime = contactStatusTime;
    }

    public long getRawNameContactId() {
        return rawNameContactId;
    }

    public void setRawNameContactId(long rawNameContactId) {
        this.rawNameContactId = rawNameContactId;
    }

    public String getAlternativeDisplayName() {
        return alternativeDisplayName;
    }

    public void setAlternativeDisplayName(String alternativeDisplayName) {
        this.alternativeDisplayName = alternativeDisplayName;
    }

    public int getInVisibleGroup() {
        return inVisibleGroup;
    }

    public void setInVisibleGroup(int inVisibleGroup) {
        this.inVisibleGroup = inVisibleGroup;
    }

    public String getPrimaryDisplayName() {
        return primaryDisplayName;
    }

    public void setPrimaryDisplayName(String primaryDisplayName) {
        this.primaryDisplayName = primaryDisplayName;
    }

    public String getDisplayNameSource() {
        return displayNameSource;
    }

    public void setDisplayNameSource(String displayNameSource) {
        this.displayNameSource = displayNameSource;
    }

    public long getStatusIcon() {
        return statusIcon;
    }

    public void setStatusIcon(long statusIcon) {
        this.statusIcon = statusIcon;
    }

    public long getPhotoThumbnailUri() {
        return photoThumbnailUri;
    }

    public void setPhotoThumbnailUri(long photoThumbnailUri) {
        this.photoThumbnailUri = photoThumbnailUri;
    }

    public long getPhotoId() {
        return photoId;
    }

    public void setPhotoId(long photoId) {
        this.photoId = photoId;
    }

    public long getPhotoUri() {
        return photoUri;
    }

    public void setPhotoUri(long photoUri) {
        this.photoUri = photoUri;
    }

    public int getSentToVoiceMail() {
        return sentToVoiceMail;
    }

    public void setSentToVoiceMail(int sentToVoiceMail) {
        this.sentToVoiceMail = sentToVoiceMail;
    }

    public int getStarred() {
        return starred;
    }

    public void setStarred(int starred) {
        this.starred = starred;
    }

    public String getCustomRingtone() {
        return customRingtone;
    }

    public void setCustomRingtone(String customRingtone) {
        this.customRingtone = customRingtone;
    }

    public String getAccountType() {
        return accountType;
    }

    public void setAccountType(String accountType) {
        this.accountType = accountType;
    }

    public String getAccountName() {
        return accountName;
    }

    public void setAccountName(String accountName) {
        this.accountName = accountName;
    }

    public boolean isWhatsAppNumber() {
        return isWhatsAppNumber;
    }

    /**
     * Assigns without "this." because the parameter name differs from the field name.
     */
    public void setWhatsAppNumber(boolean whatsAppNumber) {
        isWhatsAppNumber = whatsAppNumber;
    }

    /**
     * Returns null when no id was set.
     */
    public Long getCreatedById() {
        return createdById;
    }

    public void setCreatedById(Long createdById) {
        this.createdById = createdById;
    }

    public Long getUpdatedById() {
        return updatedById;
    }

    public void setUpdatedById(Long updatedById) {
        this.updatedById = updatedById;
    }

    public Date getDateCreated() {
        return dateCreated;
    }

    public void setDateCreated(Date dateCreated) {
        this.dateCreated = dateCreated;
    }

    public Date getLastUpdated() {
        return lastUpdated;
    }

    /**
     * Stores the caller's Date object itself, so later changes the caller makes to it also change
     * lastUpdated.
     */
    public void setLastUpdated(Date lastUpdated) {
        this.lastUpdated = lastUpdated;
    }

    /**
     * Returns the same UserProfile object that was set, not a copy.
     */
    public UserProfile getCreatedBy() {
        return createdBy;
    }

    public void setCreatedBy(UserProfile createdBy) {
        this.createdBy = createdBy;
    }

    public UserProfile getUpdatedBy() {
        return updatedBy;
    }

    public void setUpdatedBy(UserProfile updatedBy) {
        this.updatedBy = updatedBy;
    }
}
