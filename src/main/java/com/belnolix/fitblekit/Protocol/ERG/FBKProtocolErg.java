/*
 * Drives an ergometer over BLE. Integer command ids from the API side become command bytes that
 * are written through the shared protocol callback. Notifications are split by characteristic
 * UUID: real-time notifications are parsed into pull records, and notifications on the common
 * notify channel are parsed as command acknowledgements. Both parsers check a trailing one-byte
 * sum checksum and decode big-endian 16-bit fields. They then hand the result to
 * analyticalBleData, tagged with an FBKResultType ordinal. The parsers keep nothing between
 * packets, so each notification is handled on its own.
 */
package com.belnolix.fitblekit.Protocol.ERG;

import android.bluetooth.BluetoothGattCharacteristic;
import android.util.Log;

import com.belnolix.fitblekit.Ble.FBKBleDevice.FBKBleUuids;
import com.belnolix.fitblekit.Protocol.Base.FBKProtocolBase;
import com.belnolix.fitblekit.Protocol.Base.FBKProtocolBaseCallBack;
import com.belnolix.fitblekit.Protocol.Common.Analytical.FBKResultType;
import com.belnolix.fitblekit.Tools.FBKSpliceBle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FBKProtocolErg extends FBKProtocolBase {

    private final static String TAG = "FBKProtocolErg";

    /**
     * Builds the raw command byte arrays that receiveApiCmd writes; this class only forwards them
     * and never inspects their contents.
     */
    private FBKErgCmd m_ergCmd = new FBKErgCmd();

    /**
     * The callback goes into the field inherited from FBKProtocolBase; every write and every
     * parsed result in this class goes through it, so it must not be null.
     */
    public FBKProtocolErg(FBKProtocolBaseCallBack protocolBaseCallBack){
        super();
        m_protocolBaseCallBack = protocolBaseCallBack;
    }

    @Override
    public void receiveApiCmd(int ergCmdId, Object object){
        super.receiveApiCmd(ergCmdId,object);
        // The int is used as an ordinal of FBKErgCmdId, so it must lie inside that enum's range or
        // the values() indexing throws; an id with no branch below sends nothing.
        FBKErgCmdId cmdId  = FBKErgCmdId.values()[ergCmdId];
        if (cmdId == FBKErgCmdId.ErgometerEnterZero) {
            byte[] cmdValue = m_ergCmd.enterZeroMode();
            m_protocolBaseCallBack.writeBleData(cmdValue,this);
        }else if (cmdId == FBKErgCmdId.ErgometerZeroInfo) {
            byte[] cmdValue = m_ergCmd.getZeroInfo();
            m_protocolBaseCallBack.writeBleData(cmdValue,this);
        }else if (cmdId == FBKErgCmdId.ErgometerEnterCalibration) {
            byte[] cmdValue = m_ergCmd.enterCalibrationMode();
            m_protocolBaseCallBack.writeBleData(cmdValue,this);
        }else if (cmdId == FBKErgCmdId.ErgometerCalibrationInfo) {
            byte[] cmdValue = m_ergCmd.getCalibrationInfo();
            m_protocolBaseCallBack.writeBleData(cmdValue,this);
        }else if (cmdId == FBKErgCmdId.ErgometerSetFrequency) {
            // Only this command reads the payload; it must be an Integer, and a null payload fails
            // on unboxing.
            int frequency = (Integer) object;
            byte[] cmdValue = m_ergCmd.setSamplingFrequency(frequency);
            m_protocolBaseCallBack.writeBleData(cmdValue,this);
        }else if (cmdId == FBKErgCmdId.ErgometerGetFrequency) {
            byte[] cmdValue = m_ergCmd.getSamplingFrequency();
            m_protocolBaseCallBack.writeBleData(cmdValue,this);
        }
    }

    @Override
    public void receiveBleData(BluetoothGattCharacteristic characteristic) {
        super.receiveBleData(characteristic);
        // Apart from the base-class call above, characteristics other than these two are ignored.
        if (FBKSpliceBle.compareUuid(characteristic.getUuid(), FBKBleUuids.ERG_NOTIFY_UUID)) {
            realTimeData(characteristic.getValue());
        }else if (FBKSpliceBle.compareUuid(characteristic.getUuid(), FBKBleUuids.UUID_COMMON_NOTIFY09)) {
            cmdAckData(characteristic.getValue());
        }
    }

    @Override
    public void bleErrorReconnect() {
        // The ERG parsers use only local variables, so there is no model of this class's own to
        // reset after a reconnect, unlike the power protocol.
        super.bleErrorReconnect();
    }

    private void realTimeData(byte[] byteData){
        int length = byteData.length;
        // A frame is id, declared length, sequence number, payload, then a checksum byte; fewer
        // than 4 bytes cannot hold even the header plus checksum.
        if (length < 4) {
            return;
        }
        // The checksum is the low byte of the sum of every byte except the last; e.g. A2 04 07
        // sums to 162+4+7=173, so the last byte must be 0xAD.
        int sumNumber = 0;
        for(int index =0; index<length-1; index++){
            sumNumber += (byteData[index] & 0xFF);
        }
        int checkNumber = byteData[length-1] & 0xFF;
        if (checkNumber != (sumNumber % 256)) {
            Log.e("receiveBleData", "Check Number is error ！！！");
            return;
        }

        int messageId = byteData[0] & 0xFF;
        int messageLength = byteData[1] & 0xFF;
        int messageNo = byteData[2] & 0xFF;

        // Only message id 0xa2 is decoded; a frame with any other id passes the checksum and is
        // dropped without a callback.
        if (messageId == 0xa2) {
            // The declared length counts the three header bytes and the checksum, so 4 is taken
            // off before splitting the payload into 8-byte records; a declared 20 leaves 16 bytes,
            // so 2 records.
            int dataLength = messageLength - 4;
            int pullCount = dataLength / 8;
            // The count is capped by what the array actually holds, so a declared length larger
            // than the packet cannot push reads past the end; a declared length below 12 gives
            // zero records and an empty list.
            int availableCount = (length - 4) / 8;
            if (pullCount > availableCount) {
                pullCount = availableCount;
            }
            List coordinateArray = new ArrayList<>();
            // Records start right after the header at index 3 and each takes 8 bytes: pull value,
            // pull count, average and maximum, each a big-endian unsigned 16-bit value.
            int dataNumber = 3;
            for (int number = 0; number < pullCount; number++) {
                int pullValueHigh = byteData[dataNumber] & 0xFF;
                int pullValueDown = byteData[dataNumber+1] & 0xFF;
                // High byte shifted left by 8 plus low byte; e.g. 0x04, 0xD2 gives 1234.
                int pullValue = (pullValueHigh << 8) + pullValueDown;

                int pullNumberHigh = byteData[dataNumber+2] & 0xFF;
                int pullNumberDown = byteData[dataNumber+3] & 0xFF;
                int pullNumber = (pullNumberHigh << 8) + pullNumberDown;

                int avgPullHigh = byteData[dataNumber+4] & 0xFF;
                int avgPullDown = byteData[dataNumber+5] & 0xFF;
                int avgPull = (avgPullHigh << 8) + avgPullDown;

                int maxPullHigh = byteData[dataNumber+6] & 0xFF;
                int maxPullDown = byteData[dataNumber+7] & 0xFF;
                int maxPull = (maxPullHigh << 8) + maxPullDown;

                dataNumber += 8;

                Map coordinate = new HashMap<>();
                // Force values arrive in hundredths and are formatted to two decimals in the
                // default locale, so 1234 becomes "12.34"; the pull count stays an integer string.
                coordinate.put("pullValue",String.format("%.2f",pullValue/100.0));
                coordinate.put("pullCount",String.format("%d",pullNumber));
                coordinate.put("avgValue",String.format("%.2f",avgPull/100.0));
                coordinate.put("maxValue",String.format("%.2f",maxPull/100.0));
                coordinateArray.add(coordinate);
            }
            Map dataMap = new HashMap<>();
            // The result map carries the whole frame as hex, the sequence byte as a string and the
            // list of record maps.
            dataMap.put("rawData",FBKSpliceBle.bytesToHexString(byteData));
            dataMap.put("sortNo",String.format("%d",messageNo));
            dataMap.put("pullData",coordinateArray);
            int resultType = FBKResultType.ErgResultRealTimeData.ordinal();
            m_protocolBaseCallBack.analyticalBleData(dataMap,resultType,this);
        }
    }

    private void cmdAckData(byte[] byteData){
        int length = byteData.length;
        // An empty array is rejected before the checksum step, because that step reads the last
        // byte.
        if (length == 0) {
            return;
        }
        // Same checksum rule as realTimeData; e.g. DA 05 01 00 sums to 224, so the fifth byte must
        // be 0xE0.
        int sumNumber = 0;
        for(int index =0; index<length-1; index++){
            sumNumber += (byteData[index] & 0xFF);
        }
        int checkNumber = byteData[length-1] & 0xFF;
        if (checkNumber != (sumNumber % 256)) {
            Log.e("receiveBleData", "Check Number is error ！！！");
            return;
        }
        // Five bytes is the shortest acknowledgement: message id, a byte not read here, command
        // id, result byte and checksum.
        if( length < 5){
            return;
        }
        // Byte 1 is skipped, so an acknowledgement's declared length is never compared with the
        // array.
        int messageId       = byteData[0] & 0xFF;
        int cmdId           = byteData[2] & 0xFF;
        // Acknowledgements carry message id 0xda, and byte 2 names the command being answered;
        // command ids with no branch below are ignored.
        if (messageId == 0xda) {
            // For 0x01, 0x03, 0x05, 0x06 and 0xFF, the single result byte at index 3 is passed on
            // as a plain int rather than a map.
            if (cmdId == 0x01) {
                int resultNumber    = byteData[3] & 0xFF;
                int resultType      = FBKResultType.ErgResultEnterZero.ordinal();
                m_protocolBaseCallBack.analyticalBleData(resultNumber,resultType,this);
            }else if (cmdId == 0x02) {
                // Zero info reads bytes 3 to 5 plus the checksum, hence at least 7 bytes; a
                // shorter frame is dropped silently.
                if(length < 7){
                    return;
                }
                int isDataValid     = byteData[3] & 0xFF;
                int zeroAdcHigh     = byteData[4] & 0xFF;
                int zeroAdcDown     = byteData[5] & 0xFF;
                // Zero ADC is big-endian over bytes 4 and 5; e.g. 0x01, 0x2C gives 300.
                int zeroAdc         = (zeroAdcHigh << 8) + zeroAdcDown;
                Map zeroInfo = new HashMap<>();
                zeroInfo.put("isDataValid",String.format("%d",isDataValid));
                zeroInfo.put("zeroADC",String.format("%d",zeroAdc));
                int resultType  = FBKResultType.ErgResultZeroInfo.ordinal();
                m_protocolBaseCallBack.analyticalBleData(zeroInfo,resultType,this);
            }else if (cmdId == 0x03) {
                int resultNumber    = byteData[3] & 0xFF;
                int resultType      = FBKResultType.ErgResultEnterCalibration.ordinal();
                m_protocolBaseCallBack.analyticalBleData(resultNumber,resultType,this);
            }else if (cmdId == 0x04) {
                // Calibration info reads a validity byte, calibration ADC in bytes 4–5 and zero
                // ADC in bytes 6–7, so with the checksum it needs at least 9 bytes.
                if(length < 9){
                    return;
                }
                int isDataValid         = byteData[3] & 0xFF;
                int calibrationAdcHigh  = byteData[4] & 0xFF;
                int calibrationAdcDown  = byteData[5] & 0xFF;
                int calibrationAdc      = (calibrationAdcHigh << 8) + calibrationAdcDown;

                int zeroAdcHigh         = byteData[6] & 0xFF;
                int zeroAdcDown         = byteData[7] & 0xFF;
                int zeroAdc             = (zeroAdcHigh << 8) + zeroAdcDown;
                Map calibrationInfo = new HashMap<>();
                calibrationInfo.put("isDataValid",String.format("%d",isDataValid));
                calibrationInfo.put("calibrationADC",String.format("%d",calibrationAdc));
                calibrationInfo.put("zeroADC",String.format("%d",zeroAdc));

                int resultType      = FBKResultType.ErgResultCalibrationInfo.ordinal();
                m_protocolBaseCallBack.analyticalBleData(calibrationInfo,resultType,this);
            }else if (cmdId == 0x05) {
                int resultNumber    = byteData[3] & 0xFF;
                int resultType      = FBKResultType.ErgResultSetFrequency.ordinal();
                m_protocolBaseCallBack.analyticalBleData(resultNumber,resultType,this);
            }else if (cmdId == 0x06) {
                int resultNumber    = byteData[3] & 0xFF;
                int resultType      = FBKResultType.ErgResultGetFrequency.ordinal();
                m_protocolBaseCallBack.analyticalBleData(resultNumber,resultType,this);
            }else if(cmdId == 0xFF){
                int resultNumber    = byteData[3] & 0xFF;
                int resultType      = FBKResultType.ErgResultInvalidCmd.ordinal();
                m_protocolBaseCallBack.analyticalBleData(resultNumber,resultType,this);
            }
        }
    }
}
