package com.bosch.phyd.sdk;

class FirmwareUpdateInitializationMessage implements SentMessage {
    @Override
    public byte[] serializeData() {
        byte[] data = new byte[]{
                '0', '\u0001', 'F'
        };
        return data;
    }
}
