/*
 * Turns boxing-tracker notifications into punch results. receiveBleData keeps only the punch
 * channel. punchData checks the frame's length, header, command id and checksum, then decodes each
 * field into a map and hands it to the owner as BoxingResultRealTime.
 */
package com.belnolix.fitblekit.Protocol.Boxing;

import android.bluetooth.BluetoothGattCharacteristic;
import android.util.Log;

import com.belnolix.fitblekit.Ble.FBKBleDevice.FBKBleUuids;
import com.belnolix.fitblekit.Protocol.Base.FBKProtocolBase;
import com.belnolix.fitblekit.Protocol.Base.FBKProtocolBaseCallBack;
import com.belnolix.fitblekit.Protocol.Common.Analytical.FBKResultType;
import com.belnolix.fitblekit.Tools.FBKSpliceBle;

import java.util.HashMap;
import java.util.Map;

/**
 * Protocol handler for a boxing tracker. A punch arrives on UUID_COMMON_NOTIFY09 in the kit's
 * frame, 20 bytes, multi-byte values big-endian:
 * 0xda, length (20), command id 0x81, fist type (1 byte), fist number (2), fist out time in ms
 * (2), fist in time in ms (2), fist power (2), fist speed (1), fist distance (2), fist date in
 * seconds since 1970 (4), checksum (low 8 bits of the sum of every byte before it).
 * Each field goes to the result map as a decimal string under its fist* key.
 */
public class FBKProtocolBoxing extends FBKProtocolBase {

    private final static String TAG = "FBKProtocolBoxing";

    /**
     * Punch frames have exactly this size; longer or shorter notifications are dropped, so a frame
     * split across notifications is never joined back together.
     */
    private final static int PUNCH_LENGTH = 20;

    public FBKProtocolBoxing(FBKProtocolBaseCallBack protocolBaseCallBack){
        super();
        m_protocolBaseCallBack = protocolBaseCallBack;
    }

    @Override
    public void receiveBleData(BluetoothGattCharacteristic characteristic) {
        super.receiveBleData(characteristic);
        if (FBKSpliceBle.compareUuid(characteristic.getUuid(), FBKBleUuids.UUID_COMMON_NOTIFY09)) {
            punchData(characteristic.getValue());
        }
    }

    private void punchData(byte[] byteData){
        // The length is checked first so the header and id reads cannot run past the array;
        // anything else on this channel is dropped without a log.
        if (byteData.length != PUNCH_LENGTH || (byteData[0] & 0xFF) != 0xda || (byteData[2] & 0xFF) != 0x81) {
            return;
        }
        // A checksum mismatch is logged and the punch dropped.
        if ((byteData[PUNCH_LENGTH-1] & 0xFF) != FBKSpliceBle.checkSum(byteData)) {
            Log.e(TAG, "Check Number is error ！！！");
            return;
        }
        Map<String, String> punchMap = new HashMap<>();
        // The type is at byte 3. Each later field starts where the previous one ends, and the date
        // ends at byte 18, just before the checksum.
        punchMap.put("fistType", String.valueOf(bigEndian(byteData, 3, 1)));
        punchMap.put("fistNumber", String.valueOf(bigEndian(byteData, 4, 2)));
        punchMap.put("fistOutTime", String.valueOf(bigEndian(byteData, 6, 2)));
        punchMap.put("fistInTime", String.valueOf(bigEndian(byteData, 8, 2)));
        punchMap.put("fistPower", String.valueOf(bigEndian(byteData, 10, 2)));
        punchMap.put("fistSpeed", String.valueOf(bigEndian(byteData, 12, 1)));
        punchMap.put("fistDistance", String.valueOf(bigEndian(byteData, 13, 2)));
        punchMap.put("fistDate", String.valueOf(bigEndian(byteData, 15, 4)));
        // The ordinal is sent, so FBKApiBoxing must compare against the same constant.
        m_protocolBaseCallBack.analyticalBleData(punchMap, FBKResultType.BoxingResultRealTime.ordinal(), this);
    }

    /** The unsigned big-endian value of count bytes from start. */
    private static long bigEndian(byte[] byteData, int start, int count){
        long value = 0;
        for (int index = start; index < start+count; index++) {
            // Shifts, then adds, most significant byte first: bytes 01 2c give 300. The mask keeps
            // each byte unsigned, and the long holds a 4-byte date above 2^31 without going
            // negative.
            value = (value << 8) + (byteData[index] & 0xFF);
        }
        return value;
    }
}
