package com.bosch.phyd.sdk;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Random;

/**
 * Container with two integers, {@link #mMajor} and {@link #mMinor}.
 * <p>
 * You can get the default values stored in the preferences or get a random pair of 16 bit
 * Beacon Values.
 * </p>
 */
@SuppressWarnings("WeakerAccess")
public class BeaconValues implements Serializable {

    /**
     * The constructor rejects values of 0x10000 and above, and the pair 0xFFFF/0xFFFF.
     */
    private int mMajor;
    private int mMinor;

    /**
     * Factory method to get random pair of Beacon values, each one being a 16 bit Integer and not
     * both being 0xFFFF.
     */
    public static BeaconValues getRandomValues() {

        Random rand = new Random();
        // random Major and Minor, each one being a 16 bit Integer
        @SuppressWarnings("MagicNumber")
        int major = rand.nextInt(0xFFFE) + 1;
        @SuppressWarnings("MagicNumber")
        int minor = rand.nextInt(0xFFFE) + 1;

        return new BeaconValues(major, minor);
    }


    /**
     * Factory method that returns the Default Beacon Values stored in the given Preferences.
     * If none are stored yet, random values are generated, stored and returned.
     */
    public static BeaconValues getDefaultBeaconValues(Preferences preferences)
            throws IOException, ClassNotFoundException {
        BeaconValues beaconValues = preferences.getDefaultBeaconValues();
        if (beaconValues != null) {
            return beaconValues;
        }

        beaconValues = BeaconValues.getRandomValues();
        // The generated pair is stored so that later calls return the same values.
        preferences.setDefaultBeaconValues(beaconValues);
        return beaconValues;
    }

    /**
     * @param major Must be a 16 bit Integer
     * @param minor Must be a 16 bit Integer
     * @throws InvalidInputException If both Major and Minor are 0xFFFF or either of them
     *                               are not 16 bit Integer
     */
    public BeaconValues(int major, int minor) {

        int max16BitInt = 0xFFFF;
        if (major == max16BitInt && minor == max16BitInt) {
            throw new InvalidInputException("Both Major and Minor values cannot be 0xFFFF.");
        }

        // Values of 0x10000 or more would not fit the two bytes per value that
        // ChangeBeaconValuesMessage sends.
        if (major >= (max16BitInt + 1) || minor >= (max16BitInt + 1)) {
            throw new InvalidInputException("Major or Minor must have 2 bytes.");
        }

        mMajor = major;
        mMinor = minor;
    }

    /**
     * @return Returns a 16 bit Integer
     */
    public int getMajor() {
        return mMajor;
    }

    /**
     * @return Returns a 16 bit Integer
     */
    public int getMinor() {
        return mMinor;
    }

    boolean isZeroes() {
        // True only when both values are zero.
        return (mMajor | mMinor) == 0;
    }

    @Override
    public String toString() {
        return "BeaconValues: [Major: " + mMajor + ", Minor: " + mMinor + "]";
    }

    @Override
    public boolean equals(Object obj) {
        // Compares values only, so a stored pair equals a freshly parsed pair with the same
        // numbers.
        if (!(obj instanceof BeaconValues)) {
            return false;
        }

        BeaconValues arg = (BeaconValues) obj;
        return this.mMajor == arg.getMajor() && this.mMinor == arg.getMinor();
    }

    /**
     * Uses Java object serialization; deserializeFromBytes reverses it.
     */
    byte[] serializeToBytes() throws IOException {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        ObjectOutput out = new ObjectOutputStream(byteArrayOutputStream);
        out.writeObject(this);
        out.flush();
        byte[] data = byteArrayOutputStream.toByteArray();
        byteArrayOutputStream.close();
        return data;
    }

    static BeaconValues deserializeFromBytes(byte[] data)
            throws IOException, ClassNotFoundException {
        // Null or empty input returns null rather than throwing.
        if (data == null || data.length == 0) {
            return null;
        }

        ByteArrayInputStream bis = new ByteArrayInputStream(data);
        ObjectInput in = new ObjectInputStream(bis);
        BeaconValues beaconValues = (BeaconValues) in.readObject();
        in.close();
        return beaconValues;
    }
}
