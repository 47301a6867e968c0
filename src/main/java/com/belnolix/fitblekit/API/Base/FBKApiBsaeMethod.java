/*
 * Drives one device's GATT link from connect to teardown. connectBluetooth opens the link, and the
 * callback reports Connected and discovers services. It then queues the configuration descriptors
 * of the notifying characteristics and writes them one by one, with each onDescriptorWrite
 * starting the next. After that, notifications flow to m_protocolBase, and its results come back
 * through the FBKProtocolBaseCallBack methods that a subclass overrides. m_bluetoothGatt and
 * m_notifyQueue are shared between the public calls and the GATT callback, and m_bluetoothGatt is
 * null before the first connect and after the link closes.
 */
package com.belnolix.fitblekit.API.Base;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import com.belnolix.fitblekit.Ble.FBKBleDevice.FBKBleDeviceStatus;
import com.belnolix.fitblekit.Ble.FBKBleDevice.FBKBleUuids;
import com.belnolix.fitblekit.Protocol.Base.FBKProtocolBase;
import com.belnolix.fitblekit.Protocol.Base.FBKProtocolBaseCallBack;
import com.belnolix.fitblekit.Tools.FBKSpliceBle;

import java.util.ArrayDeque;
import java.util.Queue;
import java.util.UUID;

/**
 * One device's link. It connects, turns on every notifying characteristic one descriptor write at
 * a time (GATT runs one operation at a time), hands notifications to its protocol handler and
 * takes the handler's results. A subclass sets m_protocolBase and turns results into its own
 * callbacks.
 */
public class FBKApiBsaeMethod implements FBKProtocolBaseCallBack {

    private final static String TAG = "FBKApiBsaeMethod";

    protected Context m_context;

    protected FBKApiBaseCallBack m_apiBaseCallBack;

    /**
     * Starts as the base handler, whose hooks do nothing, so notifications are dropped until a
     * subclass constructor puts its own handler here.
     */
    protected FBKProtocolBase m_protocolBase = new FBKProtocolBase();

    private BluetoothDevice m_bluetoothDevice;

    private BluetoothGatt m_bluetoothGatt;

    /**
     * Descriptors still to be written. Service discovery fills it and each completed write drains
     * one, because Android refuses a new GATT write while one is pending.
     */
    private final Queue<BluetoothGattDescriptor> m_notifyQueue = new ArrayDeque<>();

    public FBKApiBsaeMethod(Context context, FBKApiBaseCallBack apiBaseCallBack) {
        m_context         = context;
        m_apiBaseCallBack = apiBaseCallBack;
    }

    private final BroadcastReceiver m_bleListenerReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // ERROR is the default when the extra is missing and matches neither branch; the
            // turning-on and turning-off states are ignored as well.
            int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
            if (state == BluetoothAdapter.STATE_OFF) {
                m_apiBaseCallBack.bleConnectStatus(FBKBleDeviceStatus.BleTurnOff, FBKApiBsaeMethod.this);
            }else if (state == BluetoothAdapter.STATE_ON) {
                m_apiBaseCallBack.bleConnectStatus(FBKBleDeviceStatus.BleTurnOn, FBKApiBsaeMethod.this);
            }
        }
    };

    private final BluetoothGattCallback m_gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            // A non-success status counts as failure whatever newState says: the Gatt is closed
            // and forgotten, so the next connectBluetooth starts clean.
            if (status != BluetoothGatt.GATT_SUCCESS) {
                Log.e(TAG, "connect failed, status " + status);
                gatt.close();
                m_bluetoothGatt = null;
                m_apiBaseCallBack.bleConnectError("GATT status " + status, FBKApiBsaeMethod.this);
            }else if (newState == BluetoothProfile.STATE_CONNECTED) {
                m_apiBaseCallBack.bleConnectStatus(FBKBleDeviceStatus.BleConnected, FBKApiBsaeMethod.this);
                // Discovery must finish before notifications can be switched on;
                // onServicesDiscovered carries the setup on.
                gatt.discoverServices();
            }else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                // This branch frees the Gatt client; disconnectBle only asks for the disconnect
                // and relies on this branch to finish it.
                gatt.close();
                m_bluetoothGatt = null;
                m_apiBaseCallBack.bleConnectStatus(FBKBleDeviceStatus.BleDisconnected, FBKApiBsaeMethod.this);
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            m_notifyQueue.clear();
            for (BluetoothGattService service : gatt.getServices()) {
                for (BluetoothGattCharacteristic characteristic : service.getCharacteristics()) {
                    BluetoothGattDescriptor descriptor = characteristic.getDescriptor(UUID.fromString(FBKBleUuids.CLIENT_CHARACTERISTIC_CONFIG));
                    // A characteristic is queued only if it can notify, the local subscription
                    // succeeds and it has the configuration descriptor. The subscription call runs
                    // before the descriptor check, so it stays set even when nothing is queued.
                    if ((characteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0
                            && gatt.setCharacteristicNotification(characteristic, true) && descriptor != null) {
                        m_notifyQueue.add(descriptor);
                    }
                }
            }
            // Writes the first descriptor; with an empty queue nothing is written and setup ends
            // here.
            writeNextDescriptor(gatt);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            // Moves on to the next descriptor whether or not this write succeeded; an empty queue
            // ends the chain.
            writeNextDescriptor(gatt);
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            m_protocolBase.receiveBleData(characteristic);
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            byte[] value = characteristic.getValue();
            // Only a successful, non-empty Battery Level read is reported, and any other read is
            // ignored. The mask keeps the byte unsigned, so 0xC8 gives 200 rather than -56.
            if (status == BluetoothGatt.GATT_SUCCESS && value != null && value.length > 0
                    && FBKSpliceBle.compareUuid(characteristic.getUuid(), FBKBleUuids.BATTERY_LEVEL_UUID)) {
                m_apiBaseCallBack.batteryPower(value[0] & 0xFF, FBKApiBsaeMethod.this);
            }
        }
    };

    private void writeNextDescriptor(BluetoothGatt gatt) {
        BluetoothGattDescriptor descriptor = m_notifyQueue.poll();
        if (descriptor != null) {
            descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            gatt.writeDescriptor(descriptor);
        }
    }

    /**
     * Reports the adapter being turned off and on, for every API that registered.
     */
    public void registerBleListenerReceiver() {
        m_context.registerReceiver(m_bleListenerReceiver, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
    }

    public void unregisterBleListenerReceiver() {
        // Android throws IllegalArgumentException if the receiver is not registered on this
        // context.
        m_context.unregisterReceiver(m_bleListenerReceiver);
    }

    public void connectBluetooth(String macAddress) {
        BluetoothManager bluetoothManager = (BluetoothManager) m_context.getSystemService(Context.BLUETOOTH_SERVICE);
        // Closing the earlier link stops its callbacks; no Disconnected status is reported for it.
        if (m_bluetoothGatt != null) {
            m_bluetoothGatt.close();
        }
        m_bluetoothDevice = bluetoothManager.getAdapter().getRemoteDevice(macAddress);
        // Connecting is reported before connectGatt, so the listener sees it ahead of any
        // callback. autoConnect false asks for a direct connection.
        m_apiBaseCallBack.bleConnectStatus(FBKBleDeviceStatus.BleConnecting, this);
        m_bluetoothGatt = m_bluetoothDevice.connectGatt(m_context, false, m_gattCallback);
    }

    public void disconnectBle() {
        // Disconnecting is reported even with no open link; Disconnected follows only from the
        // GATT callback.
        m_apiBaseCallBack.bleConnectStatus(FBKBleDeviceStatus.BleDisconnecting, this);
        if (m_bluetoothGatt != null) {
            m_bluetoothGatt.disconnect();
        }
    }

    /**
     * Reads Battery Level; the reply goes to batteryPower. Nothing happens without a link or
     * before the Battery Service is discovered.
     */
    public void readDeviceBatteryPower() {
        BluetoothGattService service = m_bluetoothGatt == null ? null : m_bluetoothGatt.getService(UUID.fromString(FBKBleUuids.BATTERY_SERVICE_UUID));
        if (service != null) {
            m_bluetoothGatt.readCharacteristic(service.getCharacteristic(UUID.fromString(FBKBleUuids.BATTERY_LEVEL_UUID)));
        }
    }

    public BluetoothDevice getBluetoothDevice() {
        return m_bluetoothDevice;
    }

    @Override
    public void analyticalBleData(Object object, int resultType, FBKProtocolBase protocolBase) {
    }

    @Override
    public void writeBleData(byte[] bytes, FBKProtocolBase protocolBase) {
    }

    @Override
    public void writeCmdData(byte[] bytes, String uuid, FBKProtocolBase protocolBase) {
    }
}
