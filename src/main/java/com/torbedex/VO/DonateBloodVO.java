/*
 * Holds one contact's name, formatted number and the owner's phone number, along with four int
 * counters: a starred value, a formatted-contact count, a day count and a contacted count. Every
 * field is filled through setters, and nothing here computes one value from another.
 */
package com.torbedex.VO;

public class DonateBloodVO {
    String contactName,formattedContact,ownerPhoneNumber;
    /**
     * All four ints default to 0, so a count that is never set reads as 0.
     */
    int starred,formattedContactCount,days,noOfTimesContacted;

    public String getOwnerPhoneNumber() {
        return ownerPhoneNumber;
    }

    public void setOwnerPhoneNumber(String ownerPhoneNumber) {
        this.ownerPhoneNumber = ownerPhoneNumber;
    }

    public int getNoOfTimesContacted() {
        return noOfTimesContacted;
    }

    public void setNoOfTimesContacted(int noOfTimesContacted) {
        this.noOfTimesContacted = noOfTimesContacted;
    }

    public int getDays() {
        return days;
    }

    public void setDays(int days) {
        this.days = days;
    }

    public int getFormattedContactCount() {
        return formattedContactCount;
    }

    public void setFormattedContactCount(int formattedContactCount) {
        this.formattedContactCount = formattedContactCount;
    }

    public int getStarred() {
        return starred;
    }

    public void setStarred(int starred) {
        this.starred = starred;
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
}
