/* Stand-in for the driving sensor's SDK (not available): byte helpers used by the message classes. */
package com.bosch.phyd.sdk;

import java.util.Arrays;

class DataUtils {

    static byte byteAtIndex(int index, byte[] data) {
        return data[index];
    }

    /**
     * The byte at index read as 0..255.
     */
    static int unsignedByteAtIndex(int index, byte[] data) {
        return data[index] & 0xFF;
    }

    /**
     * Four bytes from index, high byte first, read as 0..0xFFFFFFFF.
     */
    static long unsigned32BitIntegerStartingAtIndex(int index, byte[] data) {
        long value = 0;
        for (int i = index; i < index + 4; i++) {
            value = (value << 8) | (data[i] & 0xFF);
        }
        return value;
    }

    static boolean hasPrefix(byte[] data, byte[] prefix) {
        if (data == null || prefix == null || data.length < prefix.length) {
            return false;
        }
        for (int i = 0; i < prefix.length; i++) {
            if (data[i] != prefix[i]) {
                return false;
            }
        }
        return true;
    }

    /**
     * Lower-case hex pairs without separators, e.g. {0x0a, 0xff} gives "0aff".
     */
    static String hexEncodedString(byte[] data) {
        StringBuilder sb = new StringBuilder();
        for (byte b : data) {
            sb.append(String.format("%02x", b & 0xFF));
        }
        return sb.toString();
    }

    /**
     * Splits into consecutive parts of maximumSize bytes; the last part holds the rest.
     */
    static byte[][] splitIntoPartsOfMaximumSize(byte[] data, int maximumSize) {
        int numberOfParts = (data.length + maximumSize - 1) / maximumSize;
        byte[][] parts = new byte[numberOfParts][];
        for (int i = 0; i < numberOfParts; i++) {
            parts[i] = Arrays.copyOfRange(data, i * maximumSize, Math.min(data.length, (i + 1) * maximumSize));
        }
        return parts;
    }
}
