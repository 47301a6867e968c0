/*
 * Builds the raw byte arrays for power meter commands, which the caller writes out itself. Only
 * the calibration data request is wrapped in the kit frame; every other command is a bare control
 * point op code with its parameters.
 */
package com.belnolix.fitblekit.Protocol.Power.Command;

import com.belnolix.fitblekit.Tools.FBKSpliceBle;

/**
 * Power meter commands. Cycling Power Control Point frames are the op code then little-endian
 * parameters:
 * 0x0C         start offset compensation (calibration)
 * 0x04 lo hi   set crank length, uint16 in 1/2 mm
 * 0x05         request crank length
 * 0x30         enter ship mode, a manufacturer op code from the range 0x21-0xFF the spec reserves
 * The calibration data request goes to UUID_COMMON_WRITE0A in the kit's frame
 * (FBKSpliceBle.frame): da 04 10 ee, command id 0x10.
 */
public class FBKPowerCmd {

    private final static String TAG = "FBKPowerCmd";

    /** Manufacturer op code for ship mode, echoed in its control point reply. */
    public final static int SHIP_MODE_OP = 0x30;

    /** Kit frame command id of the calibration data request and its reply. */
    public final static int CALIBRATION_DATA_ID = 0x10;

    public byte[] calibrationPower() {
        return new byte[]{0x0C};
    }

    public byte[] getCalibrationResult() {
        // A frame with no parameters: da, total length 4, 0x10, then the checksum (0xda + 4 +
        // 0x10) & 0xFF = 0xee.
        return FBKSpliceBle.frame(CALIBRATION_DATA_ID);
    }

    /** The length is already in 1/2 mm and is written unchanged. */
    public byte[] setCrankLength(int crankLength) {
        // The low byte goes first and only the low 16 bits are kept, so 345 becomes 04 59 01 and
        // 65536 would be sent as 0.
        return new byte[]{0x04, (byte) crankLength, (byte) (crankLength >> 8)};
    }

    public byte[] getCrankLength() {
        return new byte[]{0x05};
    }

    public byte[] enterShipMode() {
        return new byte[]{(byte) SHIP_MODE_OP};
    }
}
