/*
 * Serializes one firmware chunk of 1 to 128 bytes for sending. The output is a 2-byte big-endian
 * chunk index followed by the chunk bytes, so it is at most 130 bytes long.
 */
package com.bosch.phyd.sdk;

import java.nio.ByteBuffer;

class FirmwareUpdateChunkMessage implements SentMessage {
    private int mIndex;
    private byte[] mData;

    FirmwareUpdateChunkMessage(int index, byte[] data) {
        if (data == null || data.length == 0) {
            throw new InvalidInputException("Can't initialize update chunk message with null or empty data.");
        } else if (data.length > 128) {
            throw new InvalidInputException("Can't initialize update chunk message with more than 128 bytes.");
        }

        mData = data;
        mIndex = index;
    }

    @Override
    public byte[] serializeData() {
        int returnLength = 2 + mData.length;

        int indexBytes = 2;
        byte[] indexArray = new byte[indexBytes];
        // High byte first and only the low 16 bits are kept. For example, index 300 becomes 0x01,
        // 0x2C.
        indexArray[0] = (byte) ((mIndex >> (8 * 1)) & 0xFF);
        indexArray[1] = (byte) ((mIndex >> (8 * 0)) & 0xFF);

        ByteBuffer buffer = ByteBuffer.allocate(returnLength);
        buffer.put(indexArray);
        buffer.put(mData);
        return buffer.array();
    }
}
