/*
 * Runs one LE scan and keeps every device seen since the last successful startScan, one entry per
 * address. Each result either replaces the matching entry or appends a new one. A copy of the
 * whole list then goes to bleScanResult, so the listener always gets the full set.
 */
package com.belnolix.fitblekit.API.ScanDevices;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Context;

import com.belnolix.fitblekit.Ble.FBKBleDevice.FBKBleDevice;

import java.util.ArrayList;
import java.util.List;

/**
 * BLE scan. Each result adds or refreshes one device per address, and the whole list found since
 * startScan goes to bleScanResult.
 */
public class FBKApiScan {

    private final static String TAG = "FBKApiScan";

    private FBKApiScanCallBack m_scanCallBack;

    private BluetoothLeScanner m_bleScanner;

    private final List<FBKBleDevice> m_deviceList = new ArrayList<>();

    private final ScanCallback m_leScanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            String address = result.getDevice().getAddress();
            int index = 0;
            // Linear search by address; index ends at the list size when the device is new.
            while (index < m_deviceList.size() && !m_deviceList.get(index).getBleDevice().getAddress().equals(address)) {
                index++;
            }
            if (index < m_deviceList.size()) {
                // Replacing keeps the device's place in the list while refreshing its latest
                // advertisement.
                m_deviceList.set(index, new FBKBleDevice(result));
            }else {
                m_deviceList.add(new FBKBleDevice(result));
            }
            // A copy, so the listener can keep it while later results change the list.
            m_scanCallBack.bleScanResult(new ArrayList<>(m_deviceList), FBKApiScan.this);
        }
    };

    public void startScan(Context context, FBKApiScanCallBack scanCallBack) {
        m_scanCallBack = scanCallBack;
        BluetoothManager bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        BluetoothAdapter bluetoothAdapter = bluetoothManager == null ? null : bluetoothManager.getAdapter();
        m_bleScanner = bluetoothAdapter == null ? null : bluetoothAdapter.getBluetoothLeScanner();
        // There is no scanner when Bluetooth is off or absent. In that case the earlier list is
        // kept and no scan starts.
        if (m_bleScanner == null) {
            m_scanCallBack.bleScanAvailable(false, this);
            return;
        }
        m_deviceList.clear();
        m_bleScanner.startScan(m_leScanCallback);
    }

    public void stopScan() {
        if (m_bleScanner != null) {
            m_bleScanner.stopScan(m_leScanCallback);
        }
    }
}
