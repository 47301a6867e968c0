/*
 * Checks FBKProtocolErg in both directions through a RecordedCallBack: commands come out as kit
 * frames in m_writes, and notifications fed in by receive come back as result types and objects.
 * Pull data arrives on ERG_NOTIFY_UUID in a packet headed 0xa2, and replies arrive on
 * UUID_COMMON_NOTIFY09 in the 0xda frame; both end in the same low-byte sum checksum.
 */
package com.belnolix.fitblekit.Protocol.ERG;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.belnolix.fitblekit.Ble.FBKBleDevice.FBKBleUuids;
import com.belnolix.fitblekit.Protocol.RecordedCallBack;
import com.belnolix.fitblekit.Tools.FBKSpliceBle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HexFormat;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class FBKProtocolErgTest {

    private final RecordedCallBack m_callBack = new RecordedCallBack();
    private final List<Integer> m_types = m_callBack.types;
    private final List<Object> m_objects = m_callBack.objects;
    private final List<String> m_writes = m_callBack.writes;
    private final FBKProtocolErg m_erg = new FBKProtocolErg(m_callBack);

    private void receive(String uuid, String hex) {
        RecordedCallBack.receive(m_erg, uuid, hex);
    }

    @Test
    public void commandsAreFramed() {
        for (int id = 0; id < 6; id++) {
            m_erg.receiveApiCmd(id, 0x1234);
        }
        // Ordinal n goes out as command id n + 1, and only ordinal 4 carries the argument,
        // big-endian: da 06 05 12 34 with checksum (218 + 6 + 5 + 0x12 + 0x34) & 0xFF = 0x2b.
        assertEquals(List.of("da0401df", "da0402e0", "da0403e1", "da0404e2", "da060512342b", "da0406e4"), m_writes);
    }

    @Test
    public void pullDataIsParsed() {
        // Length 0x0c counts all 12 bytes. 0x04d2 = 1234 reads as 12.34, and 0x03e8 and 0x07d0
        // read as 10.00 and 20.00. The final 0x52 is the byte sum 850 & 0xFF.
        receive(FBKBleUuids.ERG_NOTIFY_UUID, "a2 0c 07 04d2 0005 03e8 07d0 52");
        Map data = (Map) m_objects.get(0);
        assertEquals(List.of(0), m_types);
        assertEquals("7", data.get("sortNo"));
        assertEquals(List.of(Map.of("pullValue", "12.34", "pullCount", "5", "avgValue", "10.00", "maxValue", "20.00")),
                data.get("pullData"));
    }

    @Test
    public void eachReplyGivesItsResult() {
        for (int id : new int[]{1, 2, 3, 4, 5, 6, 0xFF}) {
            receive(FBKBleUuids.UUID_COMMON_NOTIFY09, HexFormat.of().formatHex(
                    FBKSpliceBle.frame(id, (byte) 1, (byte) 0x12, (byte) 0x34, (byte) 0x56, (byte) 0x78)));
        }
        // Reply 0xFF maps to type 7. After the validity byte, the words are read big-endian:
        // 0x1234 = 4660 and 0x5678 = 22136.
        assertEquals(List.of(1, 2, 3, 4, 5, 6, 7), m_types);
        assertEquals(1, m_objects.get(0));
        assertEquals(Map.of("isDataValid", "1", "zeroADC", "4660"), m_objects.get(1));
        assertEquals(Map.of("isDataValid", "1", "calibrationADC", "4660", "zeroADC", "22136"), m_objects.get(3));
    }

    @Test
    public void badChecksumsAndShortPacketsAreDropped() {
        // Each packet breaks one rule. One pull packet has a checksum off by one, and the other
        // has a valid checksum but no record. One reply sums to 0xe1 but carries 0xe0. The rest
        // have valid checksums but too few payload bytes for their reply.
        receive(FBKBleUuids.ERG_NOTIFY_UUID, "a2 0c 07 04d2 0005 03e8 07d0 53");
        receive(FBKBleUuids.ERG_NOTIFY_UUID, "a2 03 a5");
        receive(FBKBleUuids.UUID_COMMON_NOTIFY09, "da 05 01 01 e0");
        receive(FBKBleUuids.UUID_COMMON_NOTIFY09, "da 04 01 df");
        receive(FBKBleUuids.UUID_COMMON_NOTIFY09, "da 06 02 01 12 f5");
        receive(FBKBleUuids.UUID_COMMON_NOTIFY09, "da 08 04 01 12 34 56 83");
        assertTrue(m_types.isEmpty());
    }

    @Test
    public void overstatedLengthIsCappedToReceivedRecords() {
        // The checksum still sums only the bytes received, 850 + 8 = 858 giving 0x5a, so the only
        // overstatement is the length byte.
        receive(FBKBleUuids.ERG_NOTIFY_UUID, "a2 14 07 04d2 0005 03e8 07d0 5a");
        assertEquals(1, ((List) ((Map) m_objects.get(0)).get("pullData")).size());
    }
}
