/*
 * Connects a power meter's BLE traffic to an FBKPowerAnaly parser, and its API commands to
 * FBKPowerCmd byte builders. Notifications are routed by characteristic UUID to one of three
 * analyzer entry points. Real-time data is transformed first when the encryption flag is on.
 * Analyzer results come back through an inner callback that turns the FBKResultType into its
 * ordinal and forwards it to the shared protocol callback. The analyzer's model is cleared on
 * request and after every reconnect.
 */
package com.belnolix.fitblekit.Protocol.Power;

import android.bluetooth.BluetoothGattCharacteristic;

import com.belnolix.fitblekit.Ble.FBKBleDevice.FBKBleUuids;
import com.belnolix.fitblekit.Protocol.Base.FBKProtocolBase;
import com.belnolix.fitblekit.Protocol.Base.FBKProtocolBaseCallBack;
import com.belnolix.fitblekit.Protocol.Common.Analytical.FBKResultType;
import com.belnolix.fitblekit.Protocol.Power.Analytical.FBKPowerAnaly;
import com.belnolix.fitblekit.Protocol.Power.Analytical.FBKPowerAnalyCallBack;
import com.belnolix.fitblekit.Protocol.Power.Command.FBKPowerCmd;
import com.belnolix.fitblekit.Tools.FBKSpliceBle;

public class FBKProtocolPower extends FBKProtocolBase {

    private final static String TAG = "FBKProtocolPower";

    private FBKPowerCmd     m_powerCmd;

    private FBKPowerAnaly   m_powerAnaly;

    /**
     * Off by default, so real-time data reaches the analyzer unchanged until a PowerEncryption
     * command sets it to true.
     */
    private boolean         m_isEncryption = false;

    public FBKProtocolPower(FBKProtocolBaseCallBack protocolBaseCallBack){
        super();
        m_protocolBaseCallBack  = protocolBaseCallBack;
        m_powerCmd              = new FBKPowerCmd();
        // The callback field below is set by a field initializer, which runs after super() and
        // before the rest of this constructor body, so it is already non-null here.
        m_powerAnaly            = new FBKPowerAnaly(m_powerAnalyCallBack);
    }

    private FBKPowerAnalyCallBack m_powerAnalyCallBack = new FBKPowerAnalyCallBack() {
        @Override
        public void analyticalResult(Object object, FBKResultType resultType, FBKPowerAnaly powerAnaly) {
            // Converts the enum to its ordinal and names this protocol object as the source,
            // matching how the ERG protocol reports results.
            m_protocolBaseCallBack.analyticalBleData(object, resultType.ordinal(),
                    FBKProtocolPower.this);
        }
    };

    @Override
    public void receiveBleData(BluetoothGattCharacteristic characteristic) {
        super.receiveBleData(characteristic);
        if(FBKSpliceBle.compareUuid(characteristic.getUuid(), FBKBleUuids.POWER_NOTIFY_CHAR_UUID)){
            if (m_isEncryption) {
                // When the flag is set, the value is run through FBKSpliceBle.encryptionData with
                // 0xAA before analysis; the other two characteristics are never transformed.
                byte[] value = FBKSpliceBle.encryptionData(characteristic.getValue(), 0xAA);
                m_powerAnaly.receiveRealTimeData(value);
            }else {
                m_powerAnaly.receiveRealTimeData(characteristic.getValue());
            }
        }else if(FBKSpliceBle.compareUuid(characteristic.getUuid(), FBKBleUuids.POWER_WRITE_NOTIFY_UUID)){
            m_powerAnaly.receiveBlueData(characteristic.getValue());
        }else if(FBKSpliceBle.compareUuid(characteristic.getUuid(), FBKBleUuids.UUID_COMMON_NOTIFY09)){
            m_powerAnaly.receiveZeroData(characteristic.getValue());
        }
    }

    @Override
    public void receiveApiCmd(int cmdNumber,Object object){
        super.receiveApiCmd(cmdNumber,object);
        // cmdNumber is taken as a PowerCmdNumber ordinal, so it must be in range; the enum's
        // declaration order fixes which command each int means.
        PowerCmdNumber powerCmdNumber = PowerCmdNumber.values()[cmdNumber];
        if(powerCmdNumber == PowerCmdNumber.PowerCalibration){
            byte[] cmdValue = m_powerCmd.calibrationPower();
            m_protocolBaseCallBack.writeBleData(cmdValue,this);
        }
        // PowerCalibration is matched by the separate if above and then finds no match in this
        // chain. GetCalibrationData is sent with writeCmdData to the common 0A characteristic
        // instead of the default write path.
        if(powerCmdNumber == PowerCmdNumber.GetCalibrationData){
            byte[] cmdValue = m_powerCmd.getCalibrationResult();
            m_protocolBaseCallBack.writeCmdData(cmdValue,FBKBleUuids.UUID_COMMON_WRITE0A,this);
        }else if (powerCmdNumber == PowerCmdNumber.PowerEncryption) {
            // Only changes how later real-time notifications are handled; nothing is written to
            // the device, and a null payload fails on unboxing.
            m_isEncryption = (Boolean) object;
        }else if(powerCmdNumber == PowerCmdNumber.SetCrankLength){
            // The payload must be an Integer; it is handed to FBKPowerCmd with no range check
            // here.
            int crankLength = (Integer) object;
            byte[] cmdValue = m_powerCmd.setCrankLength(crankLength);
            m_protocolBaseCallBack.writeBleData(cmdValue,this);
        }else if (powerCmdNumber == PowerCmdNumber.GetCrankLength){
            byte[] cmdValue = m_powerCmd.getCrankLength();
            m_protocolBaseCallBack.writeBleData(cmdValue,this);
        }else if(powerCmdNumber == PowerCmdNumber.ClearPowerModel){
            // Resets the analyzer locally without writing anything to the device.
            m_powerAnaly.clearPowerModel();
        }else if(powerCmdNumber == PowerCmdNumber.PowerShipMode){
            byte[] cmdValue = m_powerCmd.enterShipMode();
            m_protocolBaseCallBack.writeBleData(cmdValue,this);
        }
    }

    @Override
    public void bleErrorReconnect() {
        super.bleErrorReconnect();
        // Clears the analyzer's model after a reconnect, the same reset that ClearPowerModel
        // performs on request.
        m_powerAnaly.clearPowerModel();
    }
}
