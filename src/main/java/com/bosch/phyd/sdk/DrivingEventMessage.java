package com.bosch.phyd.sdk;

/**
 * Message that represent a driving event. The driving event is detected by the {@link PhydBoxDevice}.
 *
 *@see DrivingEventHandler
 */
public final class DrivingEventMessage implements ReceivedMessage {
    private DrivingEventType mEventType;
    private int mEventHeaviness;

    static boolean canHandleData(byte[] data) {
        byte[] header = new byte[]{'0', '\u0003', 'P'};
        return data.length == 5 && DataUtils.hasPrefix(data, header);
    }

    /**
     * Message that represent a driving event. The driving event is detected by the {@link PhydBoxDevice}.
     *
     * @param data a byte array with the data from the {@link PhydBoxDevice}.
     */
    DrivingEventMessage(byte[] data) {
        if (data == null || !canHandleData(data))
            throw new InvalidInputException("DrivingEventMessage cannot handle data.");

        mEventType = DrivingEventType.getValueAsType(DataUtils.byteAtIndex(3, data));
        mEventHeaviness = DataUtils.unsignedByteAtIndex(4, data);
    }

    /**
     * Get the heaviness of the detected event. Lower values represents lighter events,
     * while higher numbers represents heavier events. Currently, the maximum heaviness
     * of a detected event is 255.
     *
     * @return the value of the heaviness.
     */
    public int getEventHeaviness() {
        return mEventHeaviness;
    }

    /**
     * Get the type of the event,
     * >> {@link DrivingEventType}.
     *
     * @return the value of the type.
     */
    public DrivingEventType getEventType() {
        return mEventType;
    }

    /**
     * Get the string description of the event type.
     *
     * @return the String description
     */
    public String getEventTypeString() {
        switch (mEventType) {
            case BRAKING:
                return "Breaking";
            case ACCELERATION:
                return "Acceleration";
            case START:
                return "Start";
            case STOP:
                return "Stop";
            case LATERAL_LEFT:
                return "Left";
            case LATERAL_RIGHT:
                return "Right";
            default:
                return "None";
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getDataBreakDown() {
        return "30\t\t\tPublish\n03\t\t\tLEN\n50\t\t\t'P' PHYD Event" +
                "\n" + String.format("%02x", mEventType.getValue()) + "\t\t\tType -> " + getEventTypeString() +
                "\n" + String.format("%02x", mEventHeaviness) + "\t\t\tHeaviness";
    }
}
