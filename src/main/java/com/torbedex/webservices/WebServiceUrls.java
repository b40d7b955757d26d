package com.torbedex.webservices;

/**
 * Paths of the app's web services. Callers put the host in front; paths that end in "?" or
 * carry a query already are followed by the caller's parameters.
 */
public class WebServiceUrls {

    public static final String LOGOUT_API_URL = "rest/userDevice/logout";
    public static final String LIKE_FEED_URL = "rest/feed/like/";
    public static final String verifyPromoCode = "rest/promotionCoupon/verifyPromoCode/";
    public static final String myOrdersList = "serviceOrders/searchOrdersList";
    public static final String deleteContacts = "patientWebservices/deleteCareGiverOrEC?";
    public static final String deleteReport = "patientWebservices/deletePatientFile?";
    public static final String emergencyInfoSearch = "rest/emergencyInfo/search";
    public static final String getNearbyAEDsList = "rest/aed/getNearbyAEDsList?";
    public static final String getOrgBranchBloodAvailability = "rest/orgBranch/getOrgBranchBloodAvailability?";
    public static final String getProfileLastUpdatedDetails = "patientWebservices/getProfileLastUpdatedDetails";
    public static final String getProfileTrackerDetails = "rest/profileTracker/getProfileTrackerDetails";
    public static final String getTorleZaApiKey = "rest/diagnosticRequestDetails/getApiKey";
    public static final String getDiagnosticTestsList = "rest/diagnosticRequestDetails/getDiagnosticTestsList?max=100";
    public static final String insuranceUploadList = "rest/insuranceUpload/list";
    public static final String verifyEmail = "rest/insuranceUpload/verifyEmail?";
    public static final String verifyMobile = "rest/insuranceUpload/verifyMobile?";
    public static final String confirmEmail = "rest/insuranceUpload/confirmEmail";
    public static final String confirmMobile = "rest/insuranceUpload/confirmMobile?";
    public static final String apollo_munich_info = "https://www.service.example/insurance/info";

    /**
     * Path that saves the shipping address of order orderId; the address id goes in the form.
     */
    public static String saveAddress(long orderId) {
        return "rest/serviceOrders/saveAddress?orderId=" + orderId;
    }
}
