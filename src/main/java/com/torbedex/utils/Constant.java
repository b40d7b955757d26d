package com.torbedex.utils;

/**
 * Keys and fixed values shared across screens.
 */
public class Constant {

    // Keys of the address bundle that FetchAddressIntentService hands back.
    public static final String ADDRESS_LINE_1 = "ADDRESS_LINE_1";
    public static final String CITY = "CITY";
    public static final String DISTRICT = "DISTRICT";
    public static final String POSTAL_CODE = "POSTAL_CODE";

    // Form field names of the profile and device requests.
    public static final String ALT_PHONE_NO = "altPhoneNo";
    public static final String lastBloodDonatedDate = "lastBloodDonatedDate";
    public static final String imei = "imei";

    public static final String HELP_DESK_PREFS_NAME = "HELP_DESK_PREFS";
    public static final String VERSION_KEY = "VERSION_KEY";
    public static final String TAG_GOOGLE_DISTANCE_CALL = "TAG_GOOGLE_DISTANCE_CALL";
    // Notification channel name.
    public static final String name = "G1 Notifications";

    public static final String MAX_ORG_BRANCH_LIMIT = "50";
    // Delay in milliseconds before a list's progress dialog is dismissed.
    public static final long hidePro = 1000;

    public static final double APOLLO_MUNICH_INS_AMOUNT = 499;
    public static final int BOSCH_INS_AMOUNT = 499;

    // Name of the member a consultation is booked for, and the logged-in user's own name.
    public static String MEMBER_NAME = "";
    public static String MYSELF_NAME = "";
}
