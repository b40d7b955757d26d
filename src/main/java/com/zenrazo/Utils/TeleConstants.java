/*
 * Builds relative endpoint paths with query strings for the telehealth backend by joining fixed
 * path text and the arguments through string concatenation. Values go in exactly as Java's
 * toString renders them, with no encoding step. The getPackageDetails overloads share one path and
 * base query and differ only in the extra keys they append.
 */
package com.zenrazo.Utils;

public class TeleConstants {
    /**
     * For example, specialityId 3, min 0 and max 10 give
     * v1/symptoms/list?specialityIds=3&min=0&max=10.
     */
    public static String getSpecialitySymptomsList(long specialityId, int min, int max) {
        return "v1/symptoms/list?specialityIds=" + specialityId + "&min=" + min + "&max=" + max;
    }

    public static String VerifyOTP(String emailId, String otpToken) {
        return "rest/OtpValidation/validateOtpEmail?emailId=" + emailId + "&otpToken=" + otpToken;
    }


    public static String getImageUrl(long uploadedImageId) {

        return "webservices/getUploadedImage/" + uploadedImageId;
    }

    /**
     * The expertName argument is sent under the stockKeepingUnit key.
     */
    public static String getPackageDetails(long orgId, String serviceTag, String expertName) {

        return "rest/ServicePackage/getPackageDetails?orgId=" + orgId + "&serviceType="
                + serviceTag + "&stockKeepingUnit=" + expertName;

    }


    public static String getPackageDetails(long orgId, String serviceTag, String expertName, long patientId, int specialityId) {

        return "rest/ServicePackage/getPackageDetails?orgId=" + orgId + "&serviceType="
                + serviceTag + "&stockKeepingUnit=" + expertName + "&patientId=" + patientId + "&specialityId="
                + specialityId;

    }


    /**
     * Coordinates use Java's double formatting, so 12.5 appears as 12.5 but 0.0001 appears as
     * 1.0E-4 in the query.
     */
    public static String getPackageDetails(long orgId, String serviceTag, String expertName, double initiatedLat, double initiatedLon
            , double destinationLat, double destinationLon) {

        return "rest/ServicePackage/getPackageDetails?orgId=" + orgId + "&serviceType=" + serviceTag + "&stockKeepingUnit=" + expertName +
                "&initiatedLat=" + initiatedLat + "&initiatedLon=" + initiatedLon + "&destinationLat=" + destinationLat + "&destinationLon=" + destinationLon;
    }


    /**
     * The specialistId argument is sent under the specialityId key, next to the fixed asMap=true
     * and newFlow=true flags.
     */
    public static String getTimeSlots(String appointmentDate, int specialistId, long userProfileId) {

        return "userPracticeLocation/getTeleHealthAvailableSlots?asMap=true&appointmentDate=" + appointmentDate + "&specialityId=" + specialistId + "&newFlow=true&userProfileId=" + userProfileId;

    }


    public static String CancelAppointment(long appointmentId, String status) {

        return "patientWebservices/updateAppointmentStatus?id=" + appointmentId + "&status=" + status;

    }

    public static String getOrgId() {

        return "rest/OtpValidation/getOrganizationId?&patientId=";
    }

    public static String MY_APPOINTMENTS_RECORD_ID ="myRecordId";

}
