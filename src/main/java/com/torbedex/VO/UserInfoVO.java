package com.torbedex.VO;

import java.io.Serializable;
import java.util.Date;

public class UserInfoVO implements Serializable {

    private String address;
    private int age;
    private String altPhoneNumber;
    private String altPhoneNumberIsdCode;
    private String bloodDonation;
    private String bloodGroup;
    private String city;
    private String companyName;
    private String country;
    private Date dateOfBirth;
    private String emailId;
    private String familyHistory;
    private String financialStatus;
    private String firstName;
    private String foodHabits;
    private int gender;
    private Date lastBloodDonationDate;
    private String lastName;
    private String maritalStatus;
    private String organDonation;
    private long patientId;
    private String phoneNumber;
    private String phoneNumberIsdCode;
    private String picFileId;
    private String pinCode;
    private long preferredOrgBranchId;
    private long preferredBloodBankId;
    private String registeredAsPublicBloodDonor;
    private String state;
    private boolean notifyBloodDonationRequest;

    public String getAddress() {
        return address;
    }

    public int getAge() {
        return age;
    }

    public String getAltPhoneNumber() {
        return altPhoneNumber;
    }

    public String getAltPhoneNumberIsdCode() {
        return altPhoneNumberIsdCode;
    }

    public String getBloodDonation() {
        return bloodDonation;
    }

    public String getBloodGroup() {
        return bloodGroup;
    }

    public String getCity() {
        return city;
    }

    public String getCompanyName() {
        return companyName;
    }

    public String getCountry() {
        return country;
    }

    public Date getDateOfBirth() {
        return dateOfBirth;
    }

    public String getEmailId() {
        return emailId;
    }

    public String getFamilyHistory() {
        return familyHistory;
    }

    public String getFinancialStatus() {
        return financialStatus;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getFoodHabits() {
        return foodHabits;
    }

    public int getGender() {
        return gender;
    }

    public Date getLastBloodDonationDate() {
        return lastBloodDonationDate;
    }

    public String getLastName() {
        return lastName;
    }

    public String getMaritalStatus() {
        return maritalStatus;
    }

    public String getOrganDonation() {
        return organDonation;
    }

    public long getPatientId() {
        return patientId;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public String getPhoneNumberIsdCode() {
        return phoneNumberIsdCode;
    }

    public String getPicFileId() {
        return picFileId;
    }

    public String getPinCode() {
        return pinCode;
    }

    public long getPreferredOrgBranchId() {
        return preferredOrgBranchId;
    }

    public String getRegisteredAsPublicBloodDonor() {
        return registeredAsPublicBloodDonor;
    }

    public String getState() {
        return state;
    }

    public boolean isNotifyBloodDonationRequest() {
        return notifyBloodDonationRequest;
    }
}
