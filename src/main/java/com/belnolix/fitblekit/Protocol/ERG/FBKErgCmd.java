/*
 * Builds ergometer command frames. Each method passes its command id and any parameter bytes to
 * FBKSpliceBle.frame and returns the result for the caller to write.
 */
package com.belnolix.fitblekit.Protocol.ERG;

import com.belnolix.fitblekit.Tools.FBKSpliceBle;

/**
 * Ergometer commands, in the same frame as the acknowledgements:
 * byte 0       header 0xda
 * byte 1       total frame length, header and checksum included
 * byte 2       command id, 0x01 to 0x06 in FBKErgCmdId order
 * byte 3..n-2  parameters; only set frequency has one, a big-endian 16-bit value
 * byte n-1     checksum, the low 8 bits of the unsigned sum of every byte before it
 * For example, enter zero mode is da 04 01 df.
 */
public class FBKErgCmd {

    private final static String TAG = "FBKErgCmd";

    public byte[] enterZeroMode() {
        return FBKSpliceBle.frame(0x01);
    }

    public byte[] getZeroInfo() {
        return FBKSpliceBle.frame(0x02);
    }

    public byte[] enterCalibrationMode() {
        return FBKSpliceBle.frame(0x03);
    }

    public byte[] getCalibrationInfo() {
        return FBKSpliceBle.frame(0x04);
    }

    public byte[] setSamplingFrequency(int frequency) {
        // High byte first: 500 gives 01 f4. Only the low 16 bits survive, so 65536 sends 00 00.
        return FBKSpliceBle.frame(0x05, (byte) (frequency >> 8), (byte) frequency);
    }

    public byte[] getSamplingFrequency() {
        return FBKSpliceBle.frame(0x06);
    }
}
