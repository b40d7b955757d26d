/*
 * Groups one contact's display name and contact type with a list of phone numbers, so a contact
 * with several numbers travels as one object.
 */
package com.torbedex.VO;

import java.util.ArrayList;
import java.util.List;

public class ContactToAddressBook {
    private String displayName;
    private String phoneContactType;
    /**
     * Starts as an empty list, so the getter returns a usable list until a setter call replaces
     * it.
     */
    List<String> phoneNumbersList = new ArrayList<>();

    public List<String> getPhoneNumbersList() {
        return phoneNumbersList;
    }

    public void setPhoneNumbersList(List<String> phoneNumbersList) {
        this.phoneNumbersList = phoneNumbersList;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getPhoneContactType() {
        return phoneContactType;
    }

    public void setPhoneContactType(String phoneContactType) {
        this.phoneContactType = phoneContactType;
    }
}
