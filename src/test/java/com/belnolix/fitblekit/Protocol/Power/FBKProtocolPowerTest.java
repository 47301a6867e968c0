/*
 * Checks FBKProtocolPower through a RecordedCallBack on three channels: Cycling Power
 * measurements, control point replies, and kit frames on UUID_COMMON_NOTIFY09. The handler keeps
 * state across calls: the encryption switch decides whether readings are XOR-decoded, and the
 * previous reading feeds the cadence until a reconnect or ClearPowerModel clears it.
 */
package com.belnolix.fitblekit.Protocol.Power;

import static com.belnolix.fitblekit.Ble.FBKBleDevice.FBKBleUuids.*;
import static com.belnolix.fitblekit.Protocol.Power.PowerCmdNumber.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.belnolix.fitblekit.Protocol.RecordedCallBack;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class FBKProtocolPowerTest {

    private final RecordedCallBack m_callBack = new RecordedCallBack();
    private final List<Integer> m_types = m_callBack.types;
    private final List<Object> m_objects = m_callBack.objects;
    private final List<String> m_writes = m_callBack.writes;
    private final FBKProtocolPower m_power = new FBKProtocolPower(m_callBack);

    private void receive(String uuid, String hex) {
        RecordedCallBack.receive(m_power, uuid, hex);
    }

    private List<Object> fields(String key) {
        List<Object> values = new ArrayList<>();
        for (Object object : m_objects) {
            values.add(((Map) object).get(key));
        }
        return values;
    }

    @Test
    public void commandsAreWritten() {
        m_power.receiveApiCmd(PowerCalibration.ordinal(), null);
        m_power.receiveApiCmd(PowerEncryption.ordinal(), true);
        m_power.receiveApiCmd(GetCalibrationData.ordinal(), null);
        m_power.receiveApiCmd(SetCrankLength.ordinal(), 345);
        m_power.receiveApiCmd(GetCrankLength.ordinal(), null);
        m_power.receiveApiCmd(ClearPowerModel.ordinal(), null);
        m_power.receiveApiCmd(PowerShipMode.ordinal(), null);
        // PowerEncryption and ClearPowerModel write nothing, so seven commands give five writes.
        // Only the calibration data request goes through writeCmdData with its UUID.
        assertEquals(List.of("0c", UUID_COMMON_WRITE0A + ":da0410ee", "045901", "05", "30"), m_writes);
    }

    @Test
    public void channelsGiveTheirResults() {
        // Every flag set: the skipped fields must be stepped over to reach the energy.
        receive(POWER_NOTIFY_CHAR_UUID, "ff1f fa00 64 4001 00000100 0008 0a00 0004 11112222 33334444 555555 6666 7777 0500");
        // A control point reply is 0x20, the request op code and a result byte; the crank length
        // reply adds 0x0159 = 345, little-endian.
        receive(POWER_WRITE_NOTIFY_UUID, "20 0c 01");
        receive(POWER_WRITE_NOTIFY_UUID, "20 04 01");
        receive(POWER_WRITE_NOTIFY_UUID, "20 05 01 5901");
        receive(POWER_WRITE_NOTIFY_UUID, "20 30 01");
        // The checksum is (218 + 7 + 0x10 + 1 + 0x12 + 0x34) & 0xFF = 0x38, and the offset reads
        // big-endian as 0x1234 = 4660.
        receive(UUID_COMMON_NOTIFY09, "da 07 10 01 1234 38");
        assertEquals(List.of(8, 9, 10, 11, 12, 13), m_types);
        // Balance 0x64 = 100 half-percents gives 50.0, and torque 0x0140 = 320 thirty-seconds
        // gives 10.00. Cadence is 0 because there is no earlier reading.
        assertEquals(Map.of("power", "250", "balance", "50.0", "accumulatedTorque", "10.00", "wheelRevolutions", "65536",
                "crankRevolutions", "10", "cadence", "0", "accumulatedEnergy", "5"), m_objects.get(0));
        assertEquals(List.of(1, 1, 345, 1), m_objects.subList(1, 5));
        assertEquals(Map.of("isDataValid", "1", "zeroOffset", "4660"), m_objects.get(5));
    }

    @Test
    public void shortPacketsAndBadChecksumsAreDropped() {
        // Each packet is cut short or spoiled: too few bytes for flags and power, the crank flag
        // without its event time, replies missing their result or length, a checksum one too high,
        // and a valid frame holding a single offset byte.
        receive(POWER_NOTIFY_CHAR_UUID, "0000 fa");
        receive(POWER_NOTIFY_CHAR_UUID, "2000 fa00 0a00");
        receive(POWER_WRITE_NOTIFY_UUID, "20 0c");
        receive(POWER_WRITE_NOTIFY_UUID, "20 05 01");
        receive(UUID_COMMON_NOTIFY09, "da 07 10 01 1234 39");
        receive(UUID_COMMON_NOTIFY09, "da 06 10 01 12 03");
        assertTrue(m_types.isEmpty());
    }

    @Test
    public void realTimeDataIsDecodedOnlyWhenEncrypted() {
        m_power.receiveApiCmd(PowerEncryption.ordinal(), true);
        // These bytes are 0000 fa00 XOR 0xAA, the key AppExample encodes with, so both readings
        // carry 250.
        receive(POWER_NOTIFY_CHAR_UUID, "aaaa 50aa");
        m_power.receiveApiCmd(PowerEncryption.ordinal(), false);
        receive(POWER_NOTIFY_CHAR_UUID, "0000 fa00");
        assertEquals(List.of("250", "250"), fields("power"));
    }

    @Test
    public void cadenceComesFromThePreviousReadingUntilForgotten() {
        // Crank revolutions 0xfffe and event time 0xfc00 = 64512 in 1/1024 s both roll over to 0.
        // That is 2 revolutions in 1024/1024 s, so the second reading is expected at 120.
        receive(POWER_NOTIFY_CHAR_UUID, "2000 0000 feff 00fc");
        receive(POWER_NOTIFY_CHAR_UUID, "2000 0000 0000 0000");
        // After the reconnect, and again after ClearPowerModel, the next reading has no
        // predecessor and gives 0. The repeated last reading also gives 0, because no time has
        // passed.
        m_power.bleErrorReconnect();
        receive(POWER_NOTIFY_CHAR_UUID, "2000 0000 0100 0002");
        m_power.receiveApiCmd(ClearPowerModel.ordinal(), null);
        receive(POWER_NOTIFY_CHAR_UUID, "2000 0000 0200 0004");
        receive(POWER_NOTIFY_CHAR_UUID, "2000 0000 0200 0004");
        assertEquals(List.of("0", "120", "0", "0", "0"), fields("cadence"));
    }
}
