/*
 * Static helpers the protocol handlers share: UUID matching for routing notifications, a one-byte
 * XOR that both scrambles and unscrambles payloads, hex rendering, and the kit's checksummed
 * frame. frame fills every byte and then passes the whole array to checkSum.
 */
package com.belnolix.fitblekit.Tools;

import java.util.UUID;

/**
 * Byte and UUID helpers shared by the protocol handlers.
 */
public class FBKSpliceBle {

    /**
     * True when the characteristic's UUID is the one written as uuidString, in either case.
     */
    public static boolean compareUuid(UUID uuid, String uuidString) {
        // UUID.toString is always lower case, so ignoring case lets callers pass constants written
        // in either case; a null uuid throws.
        return uuid.toString().equalsIgnoreCase(uuidString);
    }

    /**
     * Each byte XOR the key, into a new array. The same call encodes and decodes.
     */
    public static byte[] encryptionData(byte[] byteData, int key) {
        byte[] result = new byte[byteData.length];
        for (int index = 0; index < byteData.length; index++) {
            // Only the low 8 bits of key matter, because each result is cast to a byte; an empty
            // input gives an empty array.
            result[index] = (byte) (byteData[index] ^ key);
        }
        return result;
    }

    /**
     * Two lower-case hex digits a byte, without separators: {0xA2, 0x04} gives "a204".
     */
    public static String bytesToHexString(byte[] byteData) {
        StringBuilder builder = new StringBuilder();
        for (byte value : byteData) {
            // Masking with 0xFF stops a negative byte such as 0xA2 from printing as ffffffa2.
            builder.append(String.format("%02x", value & 0xFF));
        }
        return builder.toString();
    }

    /** The kit's frame: 0xda, total length, command id, parameters, checksum. */
    public static byte[] frame(int cmdId, byte... params) {
        byte[] frame = new byte[params.length + 4];
        frame[0] = (byte) 0xda;
        // Byte 1 counts the whole frame, header and checksum included, so more than 251 parameters
        // would wrap it.
        frame[1] = (byte) frame.length;
        frame[2] = (byte) cmdId;
        System.arraycopy(params, 0, frame, 3, params.length);
        frame[frame.length - 1] = (byte) checkSum(frame);
        return frame;
    }

    /** The low 8 bits of the unsigned sum of every byte except the last. */
    public static int checkSum(byte[] byteData) {
        int sumNumber = 0;
        // Arrays of length 0 or 1 give 0, because the loop never runs.
        for (int index = 0; index < byteData.length - 1; index++) {
            sumNumber += byteData[index] & 0xFF;
        }
        return sumNumber & 0xFF;
    }
}
