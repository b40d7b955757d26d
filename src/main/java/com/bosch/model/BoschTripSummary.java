/*
 * A read-only trip summary: brake, acceleration and left/right counts over a threshold, start and
 * end coordinates as Strings, duration, distance, and average and maximum speed. It has only
 * getters and no setters or constructor, so its package-private fields get values only from code
 * in com.bosch.model or through reflection. Any field left unset stays null.
 */
package com.bosch.model;

public class BoschTripSummary {

    /**
     * The four threshold counts are boxed Integers and come back null, not 0, when unset.
     */
    Integer noOfBrakesGreaterThanThreshold;

    Integer noOfAccelerationGreaterThanThreshold;

    Integer noOfLeftGreaterThanThreshold;

    Integer noOfRightGreaterThanThreshold;

    /**
     * Coordinates are Strings, so callers must parse them before doing arithmetic.
     */
    String tripStartLatitude;

    String tripStartLongitude;

    String tripEndLatitude;

    String tripEndLongitude;

    /**
     * A whole-number Long, while distance and both speeds below are Doubles.
     */
    Long tripDuration;

    Double tripDistance;

    Double avgSpeedOftheCar;

    Double maxSpeedOftheCar;

    /**
     * The getter order does not match the field order; each getter simply returns its own field.
     */
    public Double getAvgSpeedOftheCar() {
        return avgSpeedOftheCar;
    }

    public Integer getNoOfBrakesGreaterThanThreshold() {
        return noOfBrakesGreaterThanThreshold;
    }

    public Integer getNoOfAccelerationGreaterThanThreshold() {
        return noOfAccelerationGreaterThanThreshold;
    }

    public Integer getNoOfLeftGreaterThanThreshold() {
        return noOfLeftGreaterThanThreshold;
    }

    public Integer getNoOfRightGreaterThanThreshold() {
        return noOfRightGreaterThanThreshold;
    }

    public String getTripStartLatitude() {
        return tripStartLatitude;
    }

    public String getTripStartLongitude() {
        return tripStartLongitude;
    }

    public String getTripEndLatitude() {
        return tripEndLatitude;
    }

    public String getTripEndLongitude() {
        return tripEndLongitude;
    }

    public Long getTripDuration() {
        return tripDuration;
    }

    public Double getTripDistance() {
        return tripDistance;
    }

    public Double getMaxSpeedOftheCar() {
        return maxSpeedOftheCar;
    }
}
