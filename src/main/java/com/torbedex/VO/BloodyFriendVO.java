/*
 * Holds one contact with its number, names, blood group, invite and check flags, status values and
 * linked patient id, plus the same display, photo and account attributes that BloodyFriend
 * carries. Implementing Serializable lets Java serialization write it, for example into an Android
 * Bundle or Intent extra. Every field is a primitive or a String, so the whole object serializes
 * without any other class needing to be Serializable. Accessors store and return values unchanged,
 * and some fields are package-private while the rest are private.
 */
package com.torbedex.VO;

import java.io.Serializable;

/**
 * Equality is identity, inherited from Object, so a copy read back from serialization is not equal
 * to the instance written, and two records for the same contact are distinct entries in a HashSet.
 */
public class BloodyFriendVO implements Serializable {
    /**
     * lookUpId, contactId, contact, contactName, bloodGroup, contactType, update_status,
     * userInvited, checkedStatus, serverContactName and _id are visible to the whole
     * com.torbedex.VO package, which can write them directly; every other field is private.
     */
    String lookUpId;
    int contactId;
    String contact;
    private String contactIsdCode;
    /**
     * formattedContact is a separate string from contact and contactIsdCode; the setters do not
     * derive one from the others.
     */
    private String formattedContact;
    /**
     * patientFirstName and patientLastName are kept apart from contactName; no full name is built
     * from them here.
     */
    private String patientFirstName;
    private String patientLastName;
    String contactName;
    String bloodGroup;
    int contactType;
    /**
     * update_status and status are separate ints; changing one leaves the other as it was.
     */
    int update_status;
    boolean userInvited;
    /**
     * checkedStatus is a boolean separate from status and userInvited, so the three can be set in
     * any combination.
     */
    boolean checkedStatus;
    /**
     * Every number and flag here is a primitive, so an unset value reads as 0 or false and never
     * null; only the String fields can be null.
     */
    private int status;
    /**
     * contactPatientId is a long distinct from contactId and _id, both ints; each is set on its
     * own.
     */
    private long contactPatientId;
    /**
     * deepLink and message are free-form strings with no format checked here.
     */
    private String deepLink;
    private String message;
    private long contactLastUpdatedTime;
    private long lastContactedTime;
    private int noOfTimesContacted;
    private String chatCapability;
    /**
     * presence, inVisibleGroup, sentToVoiceMail and starred are ints, so any value passes through
     * the setters unchanged.
     */
    private int presence;
    private String contactStatus;
    private long contactStatusLabel;
    private String contactStatusResPackage;
    private long contactStatusTime;
    /**
     * rawNameContactId is a long while contactId is an int.
     */
    private long rawNameContactId;
    private String alternativeDisplayName;
    private int inVisibleGroup;
    private String primaryDisplayName;
    private String displayNameSource;
    private long statusIcon;
    private long photoThumbnailUri;
    private long photoId;
    private long photoUri;
    private int sentToVoiceMail;
    private int starred;
    private String customRingtone;
    /**
     * accountType and accountName are declared together but are independent fields with their own
     * accessors.
     */
    private String accountType, accountName;
    /**
     * The field and its getter share the name isWhatsAppNumber, but the setter is
     * setWhatsAppNumber, so the bean property is whatsAppNumber while field-based mappers see
     * isWhatsAppNumber.
     */
    private boolean isWhatsAppNumber;


    /**
     * serverContactName is another name field beside contactName, primaryDisplayName and
     * alternativeDisplayName; none is derived from another.
     */
    String serverContactName;
    /**
     * Its accessors are get_id and set_id, so bean introspection names the property _id.
     */
    int _id;

    /**
     * Each accessor below reads or writes one field directly, with no null checks or defaults.
     */
    public String getContactIsdCode() {
        return contactIsdCode;
    }

    public void setContactIsdCode(String contactIsdCode) {
        this.contactIsdCode = contactIsdCode;
    }

    public int get_id() {
        return _id;
    }

    public void set_id(int _id) {
        this._id = _id;
    }

    public String getContact() {
        return contact;
    }

    public void setContact(String contact) {
        this.contact = contact;
    }

    public String getLookUpId() {
        return lookUpId;
    }

    public void setLookUpId(String lookUpId) {
        this.lookUpId = lookUpId;
    }

    public int getContactId() {
        return contactId;
    }

    public void setContactId(int contactId) {
        this.contactId = contactId;
    }

    public int getContactType() {
        return contactType;
    }

    public void setContactType(int contactType) {
        this.contactType = contactType;
    }

    public String getContactName() {
        return contactName;
    }

    public void setContactName(String contactName) {
        this.contactName = contactName;
    }

    public String getBloodGroup() {
        return bloodGroup;
    }

    public void setBloodGroup(String bloodGroup) {
        this.bloodGroup = bloodGroup;
    }

    public int getUpdate_status() {
        return update_status;
    }

    public void setUpdate_status(int update_status) {
        this.update_status = update_status;
    }

    public String getServerContactName() {
        return serverContactName;
    }

    public void setServerContactName(String serverContactName) {
        this.serverContactName = serverContactName;
    }

    /**
     * userInvited is a plain flag; no invitation count is kept beside it, unlike userInvitedCount
     * in BloodyFriend.
     */
    public boolean isUserInvited() {
        return userInvited;
    }

    public void setUserInvited(boolean userInvited) {
        this.userInvited = userInvited;
    }

    public boolean isCheckedStatus() {
        return checkedStatus;
    }

    public void setCheckedStatus(boolean checkedStatus) {
        this.checkedStatus = checkedStatus;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public long getContactPatientId() {
        return contactPatientId;
    }

    public void setContactPatientId(long contactPatientId) {
        this.contactPatientId = contactPatientId;
    }

    public String getDeepLink() {
        return deepLink;
    }

    public void setDeepLink(String deepLink) {
        this.deepLink = deepLink;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getFormattedContact() {
        return formattedContact;
    }

    public void setFormattedContact(String formattedContact) {
        this.formattedContact = formattedContact;
    }

    public String getPatientFirstName() {
        return patientFirstName;
    }

    public void setPatientFirstName(String patientFirstName) {
        this.patientFirstName = patientFirstName;
    }

    public String getPatientLastName() {
        return patientLastName;
    }

    public void setPatientLastName(String patientLastName) {
        this.patientLastName = patientLastName;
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

    public long getContactStatusLabel() {
        return contactStatusLabel;
    }

    public void setContactStatusLabel(long contactStatusLabel) {
        this.contactStatusLabel = contactStatusLabel;
    }

    public int getPresence() {
        return presence;
    }

    public void setPresence(int presence) {
        this.presence = presence;
    }

    public int getInVisibleGroup() {
        return inVisibleGroup;
    }

    public void setInVisibleGroup(int inVisibleGroup) {
        this.inVisibleGroup = inVisibleGroup;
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

    public String getContactStatus() {
        return contactStatus;
    }

    public void setContactStatus(String contactStatus) {
        this.contactStatus = contactStatus;
    }

    public String getContactStatusResPackage() {
        return contactStatusResPackage;
    }

    public void setContactStatusResPackage(String contactStatusResPackage) {
        this.contactStatusResPackage = contactStatusResPackage;
    }

    public String getAlternativeDisplayName() {
        return alternativeDisplayName;
    }

    public void setAlternativeDisplayName(String alternativeDisplayName) {
        this.alternativeDisplayName = alternativeDisplayName;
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
     * Writes the field without "this." because the parameter name whatsAppNumber differs from the
     * field name.
     */
    public void setWhatsAppNumber(boolean whatsAppNumber) {
        isWhatsAppNumber = whatsAppNumber;
    }
}
