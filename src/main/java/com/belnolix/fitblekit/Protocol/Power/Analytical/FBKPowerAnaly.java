/*
 * Decodes the three power-meter channels, each through its own entry point: receiveRealTimeData
 * for measurements, receiveBlueData for control point replies and receiveZeroData for calibration
 * frames. Each builds a result and hands it straight to m_callBack with an FBKResultType constant.
 * The only state is the previous crank reading, which receiveRealTimeData updates for cadence and
 * clearPowerModel resets. Without a reset, the first cadence on a new link is computed against the
 * old reading.
 */
package com.belnolix.fitblekit.Protocol.Power.Analytical;

import android.util.Log;

import com.belnolix.fitblekit.Protocol.Common.Analytical.FBKResultType;
import com.belnolix.fitblekit.Protocol.Power.Command.FBKPowerCmd;
import com.belnolix.fitblekit.Tools.FBKSpliceBle;

import java.util.HashMap;
import java.util.Map;

/**
 * Parses the power meter's channels and hands each result to the callback.
 *
 * Real-time data is a Cycling Power Measurement, little-endian: flags uint16, instantaneous power
 * sint16 W, then only the fields whose flag bit is set, in this order (bits 1, 3 and 12 carry no
 * field):
 * bit 0   pedal power balance, uint8 in 1/2 %                        "balance"
 * bit 2   accumulated torque, uint16 in 1/32 Nm                       "accumulatedTorque"
 * bit 4   wheel revolutions uint32, last wheel event time uint16      "wheelRevolutions"
 * bit 5   crank revolutions uint16, last crank event time uint16      "crankRevolutions", "cadence"
 * bit 6   extreme force magnitudes, 2 x sint16                        skipped
 * bit 7   extreme torque magnitudes, 2 x sint16                       skipped
 * bit 8   extreme angles, 2 x uint12 in 3 bytes                       skipped
 * bit 9   top dead spot angle, uint16                                 skipped
 * bit 10  bottom dead spot angle, uint16                              skipped
 * bit 11  accumulated energy, uint16 in kJ                            "accumulatedEnergy"
 * A packet shorter than its flags announce is dropped. Cadence in rpm is delta crank revolutions
 * * 60 * 1024 / delta crank event time (1/1024 s), both modulo 65536, against the previous
 * reading (the power model); it is 0 with no previous reading or no time change.
 *
 * Control point replies are 0x20, request op code, result code (0x01 success), value:
 * 0x0C PowerResultCalibration, 0x04 PowerResultSetCrankLength and 0x30 PowerResultShipMode give
 * the result code; 0x05 PowerResultGetCrankLength gives the uint16 at bytes 3-4, in 1/2 mm.
 *
 * Calibration data is the kit's frame: 0xda, length, 0x10, valid flag, big-endian uint16 zero
 * offset, checksum. It gives PowerResultCalibrationData with "isDataValid" and "zeroOffset".
 */
public class FBKPowerAnaly {

    private final static String TAG = "FBKPowerAnaly";

    /** Bytes of each optional field, indexed by its flag bit. */
    private final static int[] FIELD_SIZES = {1, 0, 2, 0, 6, 4, 4, 4, 3, 2, 2, 2};

    private FBKPowerAnalyCallBack m_callBack;

    /** The previous crank revolutions, or -1 with no previous reading. */
    private int m_lastCrankRevolutions = -1;

    /**
     * Only meaningful while m_lastCrankRevolutions is not -1; clearPowerModel leaves it as it is.
     */
    private int m_lastCrankTime;

    public FBKPowerAnaly(FBKPowerAnalyCallBack callBack) {
        m_callBack = callBack;
    }

    /**
     * After this, the next crank reading reports cadence 0 and becomes the new baseline.
     */
    public void clearPowerModel() {
        m_lastCrankRevolutions = -1;
    }

    public void receiveRealTimeData(byte[] byteData) {
        // Four bytes hold the flags and power; anything shorter is dropped.
        if (byteData.length < 4) {
            return;
        }
        int flags = uint16(byteData, 0);
        // offset with the full table gives the end of the last present field. For example, flags
        // 0x0025 (bits 0, 2 and 5) need 4 + 1 + 2 + 4 = 11 bytes; bits above 11 are not counted.
        if (byteData.length < offset(flags, FIELD_SIZES.length)) {
            return;
        }
        Map dataMap = new HashMap<>();
        // The cast to short makes power signed: bytes ff ff give -1 rather than 65535.
        dataMap.put("power", String.format("%d", (short) uint16(byteData, 2)));
        if ((flags & 0x01) != 0) {
            // Balance is always at byte 4 because it is the first optional field; 200 gives 100.0.
            dataMap.put("balance", String.format("%.1f", (byteData[4] & 0xFF) / 2.0));
        }
        if ((flags & 0x04) != 0) {
            dataMap.put("accumulatedTorque", String.format("%.2f", uint16(byteData, offset(flags, 2)) / 32.0));
        }
        if ((flags & 0x10) != 0) {
            int index = offset(flags, 4);
            // Low half, then high half, kept in a long so counts above 2^31 stay positive. The
            // wheel event time after it counts toward the length check but is not reported.
            long revolutions = uint16(byteData, index) + ((long) uint16(byteData, index + 2) << 16);
            dataMap.put("wheelRevolutions", String.format("%d", revolutions));
        }
        if ((flags & 0x20) != 0) {
            int index = offset(flags, 5);
            int revolutions = uint16(byteData, index);
            int time = uint16(byteData, index + 2);
            int cadence = 0;
            // The mask handles the timer wrapping: last 65000 and now 500 give 1036.
            int deltaTime = (time - m_lastCrankTime) & 0xFFFF;
            // With no baseline, or the same event time as before, cadence is 0.
            if (m_lastCrankRevolutions >= 0 && deltaTime != 0) {
                // Last 100 revolutions at 1024 and now 102 at 3072 give 2 * 60 * 1024 / 2048 = 60
                // rpm; integer division drops any fraction.
                cadence = ((revolutions - m_lastCrankRevolutions) & 0xFFFF) * 60 * 1024 / deltaTime;
            }
            // Stored even when cadence was 0, so the next packet has a baseline.
            m_lastCrankRevolutions = revolutions;
            m_lastCrankTime = time;
            dataMap.put("crankRevolutions", String.format("%d", revolutions));
            dataMap.put("cadence", String.format("%d", cadence));
        }
        if ((flags & 0x800) != 0) {
            // Accumulated energy follows every other flagged field, so its offset adds up the
            // sizes for bits 0 to 10.
            dataMap.put("accumulatedEnergy", String.format("%d", uint16(byteData, offset(flags, 11))));
        }
        m_callBack.analyticalResult(dataMap, FBKResultType.PowerResultRealTimeData, this);
    }

    public void receiveBlueData(byte[] byteData) {
        if (byteData.length < 3 || (byteData[0] & 0xFF) != 0x20) {
            return;
        }
        int opCode = byteData[1] & 0xFF;
        int result = byteData[2] & 0xFF;
        if (opCode == 0x0C) {
            m_callBack.analyticalResult(result, FBKResultType.PowerResultCalibration, this);
        } else if (opCode == 0x04) {
            m_callBack.analyticalResult(result, FBKResultType.PowerResultSetCrankLength, this);
        } else if (opCode == 0x05 && byteData.length >= 5) {
            m_callBack.analyticalResult(uint16(byteData, 3), FBKResultType.PowerResultGetCrankLength, this);
        } else if (opCode == FBKPowerCmd.SHIP_MODE_OP) {
            m_callBack.analyticalResult(result, FBKResultType.PowerResultShipMode, this);
        }
    }

    public void receiveZeroData(byte[] byteData) {
        // Header, length, command id, valid flag, two offset bytes and the checksum.
        if (byteData.length < 7) {
            return;
        }
        // Frames whose last byte does not match the checksum are logged and dropped before the
        // header and id are checked.
        if ((byteData[byteData.length - 1] & 0xFF) != FBKSpliceBle.checkSum(byteData)) {
            Log.e(TAG, "Check Number is error");
            return;
        }
        if ((byteData[0] & 0xFF) != 0xda || (byteData[2] & 0xFF) != FBKPowerCmd.CALIBRATION_DATA_ID) {
            return;
        }
        Map zeroInfo = new HashMap<>();
        zeroInfo.put("isDataValid", String.format("%d", byteData[3] & 0xFF));
        // Unlike the measurement channel, this offset is big-endian: 01 2c gives 300.
        zeroInfo.put("zeroOffset", String.format("%d", ((byteData[4] & 0xFF) << 8) + (byteData[5] & 0xFF)));
        m_callBack.analyticalResult(zeroInfo, FBKResultType.PowerResultCalibrationData, this);
    }

    /** Where the field of flag bit sits: 4 plus the sizes of the present fields before it. */
    private static int offset(int flags, int bit) {
        int index = 4;
        for (int number = 0; number < bit; number++) {
            // Only present fields count: offset(0x0025, 5) = 4 + 1 + 2 = 7.
            if ((flags >> number & 1) != 0) {
                index += FIELD_SIZES[number];
            }
        }
        return index;
    }

    private static int uint16(byte[] byteData, int index) {
        // Low byte first, as the measurement format requires; the result is unsigned, from 0 to
        // 65535.
        return (byteData[index] & 0xFF) + ((byteData[index + 1] & 0xFF) << 8);
    }
}
