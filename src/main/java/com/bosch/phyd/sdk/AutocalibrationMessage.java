/*
 * Wraps a calibration data packet and, as a SentMessage, serializes back to exactly the bytes it
 * was built from. canHandleData recognises the packet by its length and two marker bytes. The
 * constructor rejects anything else and reads the calibrated flag from byte 27. getDataBreakDown
 * renders the stored bytes as a tab-separated, field-by-field text description.
 */
package com.bosch.phyd.sdk;

import java.util.Locale;

/**
 * <p>
 *     Autocalibration Message (MQTT Publish) which contains the calibration values.
 * </p>
 */
class AutocalibrationMessage implements ReceivedMessage, SentMessage {

    private byte[] mRawData;
    private boolean mIsCalibrated;

    /**
     * Needs at least 28 bytes, which covers indexes 0 to 27 read below, plus byte 0 equal to 0x30
     * and byte 2 equal to 0x56; the constructor screens out a null array before calling this.
     */
    static boolean canHandleData(byte[] data) {
        if (data.length < 28) {
            return false;
        }

        boolean typeByteMatches = DataUtils.byteAtIndex(0, data) == 0x30;
        boolean functionByteMatches = DataUtils.byteAtIndex(2, data) == 0x56;

        return typeByteMatches && functionByteMatches;
    }

    protected AutocalibrationMessage(byte[] data) {
        if (data == null || !AutocalibrationMessage.canHandleData(data)) {
            throw new InvalidInputException("AutocalibrationMessage cannot handle data.");
        }

        // Kept by reference: serializeData returns this very array, so later changes to the
        // caller's array show up in both.
        mRawData = data;

        byte statusByte = DataUtils.byteAtIndex(27, data);
        // Any nonzero status byte counts as calibrated; for example, 0x01 and 0xff both give true.
        mIsCalibrated = statusByte != 0x00;
    }

    boolean isCalibrated() {
        return mIsCalibrated;
    }

    @Override
    public byte[] serializeData() {
        return mRawData;
    }

    @Override
    public String getDataBreakDown() {
        StringBuilder sb = new StringBuilder();
        sb.append("30\t\t\tMQTT Publish\n");
        sb.append(String.format("%02x\t\t\tLEN", DataUtils.byteAtIndex(1, mRawData)));
        sb.append("\n");
        sb.append("4f\t\t\t'V' Calibration <V>alues");
        sb.append("\n");
        // Bytes 3 to 14 form one 12-byte vector and bytes 15 to 26 the next; byte 27 is the flag.
        sb.append(String.format("%02x %02x %02x %02x %02x %02x %02x %02x %02x %02x %02x %02x\t" +
                        "Gravity Vector IEEE754",
                DataUtils.byteAtIndex(3, mRawData),
                DataUtils.byteAtIndex(4, mRawData),
                DataUtils.byteAtIndex(5, mRawData),
                DataUtils.byteAtIndex(6, mRawData),
                DataUtils.byteAtIndex(7, mRawData),
                DataUtils.byteAtIndex(8, mRawData),
                DataUtils.byteAtIndex(9, mRawData),
                DataUtils.byteAtIndex(10, mRawData),
                DataUtils.byteAtIndex(11, mRawData),
                DataUtils.byteAtIndex(12, mRawData),
                DataUtils.byteAtIndex(13, mRawData),
                DataUtils.byteAtIndex(14, mRawData)));
        sb.append("\n");
        sb.append(String.format("%02x %02x %02x %02x %02x %02x %02x %02x %02x %02x %02x %02x\t" +
                        "Longitudinal Vector IEEE754",
                DataUtils.byteAtIndex(15, mRawData),
                DataUtils.byteAtIndex(16, mRawData),
                DataUtils.byteAtIndex(17, mRawData),
                DataUtils.byteAtIndex(18, mRawData),
                DataUtils.byteAtIndex(19, mRawData),
                DataUtils.byteAtIndex(20, mRawData),
                DataUtils.byteAtIndex(21, mRawData),
                DataUtils.byteAtIndex(22, mRawData),
                DataUtils.byteAtIndex(23, mRawData),
                DataUtils.byteAtIndex(24, mRawData),
                DataUtils.byteAtIndex(25, mRawData),
                DataUtils.byteAtIndex(26, mRawData)));
        sb.append("\n");
        sb.append(String.format("%02x\t\t\tCalibration flag", DataUtils.byteAtIndex(27, mRawData)));

        sb.append("\n");

        // A message of exactly 28 bytes ends after the calibration flag; only longer ones carry
        // the buffer header and the buffered vectors.
        if (mRawData.length > 28) {
            sb.append(String.format("%02x\t\t\tBuffer size", DataUtils.byteAtIndex(28, mRawData)));

            sb.append("\n");
            sb.append(String.format("%02x\t\t\tIndex of oldest Vector in buffer",
                    DataUtils.byteAtIndex(29, mRawData)));
            sb.append("\n");

            // Each buffered value is a 12 byte vector
            int i = 30;
            int bufferedValueIndex = 1;
            // The loop is bounded by the array length, not by the buffer-size byte. For a 58-byte
            // message, bytes 30-41 and 42-53 print as Buffered Values 1 and 2; then 54 + 12 = 66
            // exceeds 58, so the loop stops with i = 54.
            while (i + 12 <= mRawData.length) {
                // Java evaluates the arguments left to right, so the twelve i++ calls print
                // consecutive bytes and leave i at the start of the next vector.
                sb.append(String.format(Locale.getDefault(), "%02x %02x %02x %02x %02x %02x %02x " +
                                "%02x %02x %02x %02x %02x\tBuffered Value %d IEEE754",
                        DataUtils.byteAtIndex(i++, mRawData),
                        DataUtils.byteAtIndex(i++, mRawData),
                        DataUtils.byteAtIndex(i++, mRawData),
                        DataUtils.byteAtIndex(i++, mRawData),
                        DataUtils.byteAtIndex(i++, mRawData),
                        DataUtils.byteAtIndex(i++, mRawData),
                        DataUtils.byteAtIndex(i++, mRawData),
                        DataUtils.byteAtIndex(i++, mRawData),
                        DataUtils.byteAtIndex(i++, mRawData),
                        DataUtils.byteAtIndex(i++, mRawData),
                        DataUtils.byteAtIndex(i++, mRawData),
                        DataUtils.byteAtIndex(i++, mRawData),
                        bufferedValueIndex++));
                sb.append("\n");
            }

            // Fewer than 12 leftover bytes, such as bytes 54-57 in the example above, are printed
            // space-separated on one final line with no trailing space.
            if (i < mRawData.length) {
                StringBuilder remainingBytesBuilder = new StringBuilder();
                while (i < mRawData.length) {
                    remainingBytesBuilder.append(
                            String.format("%02x", DataUtils.byteAtIndex(i, mRawData) & 0xff));
                    if (i == mRawData.length - 1) {
                        remainingBytesBuilder.append("");
                    } else {
                        remainingBytesBuilder.append(" ");
                    }
                    i++;
                }

                sb.append("\t\tRemainder of data: ");
                sb.append(remainingBytesBuilder.toString());
            }
        }
        return sb.toString();
    }
}
