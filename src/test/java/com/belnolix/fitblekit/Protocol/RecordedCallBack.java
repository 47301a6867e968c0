/*
 * Acts as the owner a protocol handler reports to. Parsed results go into types and objects at
 * matching indexes, and every write is kept as lower-case hex, so tests can compare whole
 * sequences with List.of.
 */
package com.belnolix.fitblekit.Protocol;

import android.bluetooth.BluetoothGattCharacteristic;

import com.belnolix.fitblekit.Protocol.Base.FBKProtocolBase;
import com.belnolix.fitblekit.Protocol.Base.FBKProtocolBaseCallBack;

import java.util.ArrayList;
import java.util.HexFormat;
import java.util.List;
import java.util.UUID;

/** A protocol handler's owner that records what the handler parses and writes (tests, example). */
public class RecordedCallBack implements FBKProtocolBaseCallBack {
    public final List<Integer> types = new ArrayList<>();
    public final List<Object> objects = new ArrayList<>();
    public final List<String> writes = new ArrayList<>();

    @Override
    public void analyticalBleData(Object object, int resultType, FBKProtocolBase protocolBase) {
        types.add(resultType);
        objects.add(object);
    }

    @Override
    public void writeBleData(byte[] bytes, FBKProtocolBase protocolBase) {
        writes.add(HexFormat.of().formatHex(bytes));
    }

    @Override
    public void writeCmdData(byte[] bytes, String uuid, FBKProtocolBase protocolBase) {
        // The UUID prefix tells these writes apart from writeBleData's plain hex in the same list.
        writes.add(uuid + ":" + HexFormat.of().formatHex(bytes));
    }

    /** Hands the bytes written as hex (spaces allowed) to the handler as a notification on uuid. */
    public static void receive(FBKProtocolBase handler, String uuid, String hex) {
        BluetoothGattCharacteristic characteristic = new BluetoothGattCharacteristic(UUID.fromString(uuid),
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
        // parseHex rejects text of odd length or with non-hex characters, so a malformed vector
        // throws before the handler sees it.
        characteristic.setValue(HexFormat.of().parseHex(hex.replace(" ", "")));
        handler.receiveBleData(characteristic);
    }
}
