package com.bosch.phyd.sdk;

class FirmwareUpdatePublishMessage implements ReceivedMessage {
    private FirmwareUpdateErrorCode mUpdateResult;

    static boolean canHandleData(byte[] data) {
        byte[] messagePrefix = new byte[]{
                '0', '\u0002', 'F'
        };
        return data.length == 4 && DataUtils.hasPrefix(data, messagePrefix);
    }

    FirmwareUpdatePublishMessage(byte[] data) {
        if (data == null || !canHandleData(data)) {
            throw new InvalidInputException("FirmwareUpdatePublishMessage cannot handle data.");
        }

        mUpdateResult = FirmwareUpdateErrorCode.getValue(DataUtils.unsignedByteAtIndex(3, data));
    }

    FirmwareUpdateErrorCode getUpdateResult() {
        return mUpdateResult;
    }

    @Override
    public String getDataBreakDown() {
        return null;
    }
}
