package com.torbedex.VO;

import java.io.Serializable;
import java.util.Date;

public class AppointmentQueueVO implements Serializable {

    private long appointmentId;
    private String appointmentWithDisplayName;
    private long appointmentWithProfilePictureId;
    private String appointmentWithQualification;
    private String appointmentWithSpeciality;
    private int meetingType;
    private String meetingUniqueName;
    private String orgPhoneNumber;
    private String patientFirstName;
    private String patientLastName;
    private String paymentRefId;
    private String preferredLanguage;
    private double price;
    private long slotTime;
    private String slotTiming;
    private int status;
    private Date timeOfAppointment;

    public long getAppointmentId() {
        return appointmentId;
    }

    public String getAppointmentWithDisplayName() {
        return appointmentWithDisplayName;
    }

    public long getAppointmentWithProfilePictureId() {
        return appointmentWithProfilePictureId;
    }

    public String getAppointmentWithQualification() {
        return appointmentWithQualification;
    }

    public String getAppointmentWithSpeciality() {
        return appointmentWithSpeciality;
    }

    public int getMeetingType() {
        return meetingType;
    }

    public String getMeetingUniqueName() {
        return meetingUniqueName;
    }

    public String getOrgPhoneNumber() {
        return orgPhoneNumber;
    }

    public String getPatientFirstName() {
        return patientFirstName;
    }

    public String getPatientLastName() {
        return patientLastName;
    }

    public String getPaymentRefId() {
        return paymentRefId;
    }

    public String getPreferredLanguage() {
        return preferredLanguage;
    }

    public double getPrice() {
        return price;
    }

    public long getSlotTime() {
        return slotTime;
    }

    public String getSlotTiming() {
        return slotTiming;
    }

    public int getStatus() {
        return status;
    }

    public Date getTimeOfAppointment() {
        return timeOfAppointment;
    }
}
