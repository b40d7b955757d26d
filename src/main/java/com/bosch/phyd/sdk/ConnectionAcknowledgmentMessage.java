package com.bosch.phyd.sdk;

import java.util.Locale;

/**
 * Data message received as acknowledgement to a connection request.
 * This message contains information about:
 *  <ul>
 *      <li>Mode</li>
 *      <li>Customer ID</li>
 *      <li>Return Code</li>
 *      <li>{@link VersionInformation}</li>
 *      <li>MAC Address, Beacon Values and offline events state (longer message only)</li>
 *  </ul>
 */
class ConnectionAcknowledgmentMessage implements ReceivedMessage {

    private byte[] mRawData;
    private ConnectionReturnCode mReturnCode;
    private VersionInformation mVersionInformation;
    private BeaconValues mBeaconValues;
    private boolean mOfflineEventsEnabled;
    private String mMacAddress;

    /**
     * Accepts 12 bytes starting 0x20 0x0a (short form) or 23 bytes starting 0x20 0x15 (long form).
     * The length byte is the total minus 2: 0x0a = 10 and 0x15 = 21.
     */
    static boolean canHandleData(byte[] data) {
        byte[] pattern10_3 = new byte[]{0x20, 0xa};
        byte[] pattern10_4 = new byte[]{0x20, 0x15};

        return data.length == 12 && DataUtils.hasPrefix(data, pattern10_3) ||
                data.length == 23 && DataUtils.hasPrefix(data, pattern10_4);
    }

    static ConnectionAcknowledgmentMessage create(byte[] data) {
        // Null is rejected here because canHandleData reads data.length.
        if (data == null || !ConnectionAcknowledgmentMessage.canHandleData(data)) {
            throw new InvalidInputException(
                    "ConnectionAcknowledgementMessage cannot handle data.");
        }

        ConnectionAcknowledgmentMessage msg = new ConnectionAcknowledgmentMessage();
        // canHandleData has already limited byte 1 to 0x0a or 0x15, so any other value means the
        // long form.
        if (data[1] == 0xa) {
            msg.parse10_3MessageFromData(data);
        } else {
            msg.parse10_4MessageFromData(data);
        }

        return msg;
    }

    private ConnectionAcknowledgmentMessage() {
    }

    /**
     * Parses the short (12 byte) acknowledgement message.
     *
     * @param data contains the data received from peripheral
     */
    void parse10_3MessageFromData(byte[] data) {
        mRawData = data;
        // Return code is at byte 7 and version bytes at 8..11. Mode and customer ID (bytes 2..6)
        // are read only by getDataBreakDown.
        mReturnCode = ConnectionReturnCode.getByValue(DataUtils.unsignedByteAtIndex(7, data));
        DataUtils.byteAtIndex(2, data);
        mVersionInformation = new VersionInformation(
                DataUtils.byteAtIndex(8, data),
                DataUtils.byteAtIndex(9, data),
                DataUtils.byteAtIndex(10, data),
                DataUtils.byteAtIndex(11, data));

        // The short form carries no offline-events flag, so it is reported as enabled. MAC address
        // and beacon values stay null.
        mOfflineEventsEnabled = true;
    }

    /**
     * Parses the long (23 byte) acknowledgement message.
     *
     * @param data contains the data received from peripheral
     */
    void parse10_4MessageFromData(byte[] data) {
        // The long form shares bytes 0..11 with the short one, so those are parsed first; the
        // offline flag is then overwritten from byte 22.
        parse10_3MessageFromData(data);

        // MAC address is stored in bytes 12 to 17
        mMacAddress = String.format(Locale.getDefault(), "%02x:%02x:%02x:%02x:%02x:%02x",
                DataUtils.unsignedByteAtIndex(12, data),
                DataUtils.unsignedByteAtIndex(13, data),
                DataUtils.unsignedByteAtIndex(14, data),
                DataUtils.unsignedByteAtIndex(15, data),
                DataUtils.unsignedByteAtIndex(16, data),
                DataUtils.unsignedByteAtIndex(17, data)
        ).toUpperCase();

        // beacon value major is a 16 bit Integer
        int major = (DataUtils.unsignedByteAtIndex(18, data) << 8) |
                DataUtils.unsignedByteAtIndex(19, data);
        // beacon value minor is a 16 bit Integer
        int minor = (DataUtils.unsignedByteAtIndex(20, data) << 8) |
                DataUtils.unsignedByteAtIndex(21, data);
        // Both values are read high byte first, so bytes 0x01 0x02 give 258. If both are 0xFFFF
        // the constructor throws and the whole message fails to parse.
        mBeaconValues = new BeaconValues(major, minor);
        // Only exactly 0x01 counts as enabled.
        mOfflineEventsEnabled = DataUtils.unsignedByteAtIndex(22, data) == 0x1;
    }

    /**
     * Beacon Values configured into the Peripheral.
     */
    public BeaconValues getBeaconValues() {
        // Null for the short form.
        return mBeaconValues;
    }

    /**
     * Returns true if offline events are enabled, otherwise false
     */
    public boolean isOfflineEventsEnabled() {
        return mOfflineEventsEnabled;
    }

    /**
     * Returns MAC Address from the connected Peripheral
     */
    public String getMacAddress() {
        // Null for the short form; otherwise six upper-case hex pairs separated by colons.
        return mMacAddress;
    }

    /**
     * Returns the return code from the Peripheral.
     *
     * @return {@link ConnectionReturnCode}
     */
    ConnectionReturnCode getReturnCode() {
        return mReturnCode;
    }

    /**
     * Return version information {@link VersionInformation}
     *
     * @return {@link VersionInformation}
     */
    VersionInformation getVersionInformation() {
        return mVersionInformation;
    }

    @Override
    public String getDataBreakDown() {
        StringBuilder sb = new StringBuilder();
        sb.append("20\t\t\t\t\tCONNACK");
        sb.append("\n");

        sb.append(String.format("%02x\t\t\t\t\tLEN", DataUtils.byteAtIndex(1, mRawData)));
        sb.append("\n");

        sb.append(String.format("%02x\t\t\t\t\tMode", DataUtils.byteAtIndex(2, mRawData)));
        sb.append("\n");

        // Customer ID is the 4 bytes at 3..6, shown as 8 hex digits.
        sb.append(String.format("%08x\t\t\tCustomer ID",
                DataUtils.unsigned32BitIntegerStartingAtIndex(3, mRawData)));
        sb.append("\n");

        sb.append(String.format("%02x\t\t\t\t\tReturn Code", DataUtils.byteAtIndex(7, mRawData)));
        sb.append("\n");

        sb.append(String.format(Locale.getDefault(), "%02d\t\t\t\t\tHW Version",
                mVersionInformation.getHardwareVersion()));
        sb.append("\n");

        sb.append(String.format(Locale.getDefault(), "%d.%d\t\t\t\tSW Version",
                mVersionInformation.getSoftwareVersionMajor(),
                mVersionInformation.getSoftwareVersionMinor()));
        sb.append("\n");

        sb.append(String.format(Locale.getDefault(), "%02d\t\t\t\t\tProtocol version",
                mVersionInformation.getCommunicationProtocolVersion()));
        sb.append("\n");

        // Only the long form sets the MAC address, so its presence tells whether beacon values and
        // the offline flag were parsed.
        if (mMacAddress != null) {
            sb.append(mMacAddress);
            sb.append("\tMAC Address");
            sb.append("\n");
            sb.append(mBeaconValues.getMajor());
            sb.append("\t\t\t\tMajor Beacon Value");
            sb.append("\n");
            sb.append(mBeaconValues.getMinor());
            sb.append("\t\t\t\tMinor Beacon Value");
            sb.append("\n");
            sb.append(mOfflineEventsEnabled ? "YES" : "NO");
            sb.append("\t\t\t\t\tOffline Events Enabled");
        }


        return sb.toString();
    }
}
