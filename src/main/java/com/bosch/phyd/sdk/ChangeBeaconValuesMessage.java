/*
 * Encodes a BeaconValues pair into the seven-byte command that sets Major and Minor on the
 * peripheral: header 0x30, length 0x05, type 0x42, then Major and Minor as two bytes each, high
 * byte first. A null BeaconValues is rejected at construction.
 */
package com.bosch.phyd.sdk;

/**
 * <p>
 * Message that sets new {@link BeaconValues} (Major and Minor) on the peripheral.
 * </p>
 */
class ChangeBeaconValuesMessage implements SentMessage {

    private BeaconValues mBeaconValues;

    ChangeBeaconValuesMessage(BeaconValues beaconValues) {

        if (beaconValues == null) {
            throw new InvalidInputException("BeaconValues cannot be null");
        }

        mBeaconValues = beaconValues;
    }

    @Override
    public byte[] serializeData() {

        final int majMinByteLength = Short.SIZE / Byte.SIZE;
        final int header = 0x30;
        final int length = 0x05;
        final int type = 0x42;

        int major = mBeaconValues.getMajor();
        int minor = mBeaconValues.getMinor();

        // Each value takes two bytes, high byte first: Major 0x1234 (4660) becomes 0x12 then 0x34.
        // The masks keep only the low 16 bits of each value.
        byte[] majorBytes = new byte[majMinByteLength];
        byte[] minorBytes = new byte[majMinByteLength];

        // Bitwise make sure to use a maximum of 2 Bytes
        majorBytes[0] = (byte) ((major & 0xFF00) >> Byte.SIZE);
        majorBytes[1] = (byte) ((major & 0x00FF));
        minorBytes[0] = (byte) ((minor & 0xFF00) >> Byte.SIZE);
        minorBytes[1] = (byte) ((minor & 0x00FF));

        return new byte[]{
                (byte) header,
                (byte) length,
                (byte) type,
                // Major
                majorBytes[0],
                majorBytes[1],
                // Minor
                minorBytes[0],
                minorBytes[1]};
    }
}
