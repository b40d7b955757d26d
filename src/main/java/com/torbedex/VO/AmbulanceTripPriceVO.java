/*
 * Carries pricing data for one ambulance trip option: type codes, facility, emergency id, two
 * prices and a message. Each field sits behind a plain getter and setter with no checks.
 */
package com.torbedex.VO;

public class AmbulanceTripPriceVO {
    /**
     * Named AC in upper case; JavaBeans naming keeps a name whose first two letters are capitals
     * as it is, so isAC and setAC also map to the property "AC".
     */
    private boolean AC;

    private int ambulanceType;

    private int vehicleType;

    private boolean local;

    /**
     * bookingPrice and price are separate doubles with no rule linking them; an unset one reads as
     * 0.0.
     */
    private double bookingPrice;

    private boolean mandatory;

    private String facilityName;

    /**
     * emergencyId is a long while facilityId is an int, so ids above 2147483647 fit only the
     * former.
     */
    private long emergencyId;

    private int facilityId;

    private double price;

    private String message;

    public boolean isAC ()
    {
        return AC;
    }

    public void setAC (boolean AC)
    {
        this.AC = AC;
    }

    public int getAmbulanceType ()
    {
        return ambulanceType;
    }

    public void setAmbulanceType (int ambulanceType)
    {
        this.ambulanceType = ambulanceType;
    }

    public int getVehicleType ()
    {
        return vehicleType;
    }

    public void setVehicleType (int vehicleType)
    {
        this.vehicleType = vehicleType;
    }

    public boolean isLocal() {
        return local;
    }

    public void setLocal(boolean local) {
        this.local = local;
    }

    public void setBookingPrice (double bookingPrice)
    {
        this.bookingPrice = bookingPrice;
    }

    public double getBookingPrice ()
    {
        return bookingPrice;
    }

    public boolean isMandatory ()
    {
        return mandatory;
    }

    public void setMandatory (boolean mandatory)
    {
        this.mandatory = mandatory;
    }

    public String getFacilityName ()
    {
        return facilityName;
    }

    public void setFacilityName (String facilityName)
    {
        this.facilityName = facilityName;
    }

    public long getEmergencyId() {
        return emergencyId;
    }

    public void setEmergencyId(long emergencyId) {
        this.emergencyId = emergencyId;
    }

    public int getFacilityId ()
    {
        return facilityId;
    }

    public void setFacilityId (int facilityId)
    {
        this.facilityId = facilityId;
    }

    public double getPrice ()
    {
        return price;
    }

    public void setPrice (double price)
    {
        this.price = price;
    }

    public String getMessage ()
    {
        return message;
    }

    public void setMessage (String message)
    {
        this.message = message;
    }
}
