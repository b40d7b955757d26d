package com.bosch.phyd.sdk;

/**
 * Represents a partition on the BoschBox. The partition 0 is where the actual up-to-date firmware is stored,
 * while the partition 1 is where brand new firmware will get stored before being transferred to
 * Partition 0.
 *
 * @see FirmwareUpdateHandler
 */
public enum FirmwarePartition {
    /**
     * The partition PARTITION_0 is where the up-to-date firmware of the board stays in.
     */
    PARTITION_0(0),
    /**
     * The partition PARTITION_1 is where the new firmware is stored, before being copied to
     * partition 0.
     */
    PARTITION_1(1);

    /**
     * The protocol value is stored apart from ordinal(), so reordering the constants does not
     * change what getValue returns.
     */
    private int mValue;

    FirmwarePartition(int value) {
        mValue = value;
    }

    /**
     * Returns the value of the partition.
     *
     * @return 0 if PARTITION_0 or 1 if PARTITION_1 .
     */
    public int getValue() {
        return mValue;
    }
}
