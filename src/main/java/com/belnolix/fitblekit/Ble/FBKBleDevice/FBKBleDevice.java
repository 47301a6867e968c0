/*
 * Pairs a found device with the scan result that last advertised it. FBKApiScan makes a new one
 * for each result, so its list holds the newest.
 */
package com.belnolix.fitblekit.Ble.FBKBleDevice;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;

/**
 * One device seen by a scan, with the latest scan result that advertised it.
 */
public class FBKBleDevice {

    private BluetoothDevice m_bleDevice;

    private ScanResult m_scanResult;

    public FBKBleDevice(ScanResult scanResult) {
        m_bleDevice  = scanResult.getDevice();
        m_scanResult = scanResult;
    }

    /**
     * The name the device advertises in its scan record, else the name Android knows it by.
     */
    public String getDeviceName() {
        ScanRecord scanRecord = m_scanResult.getScanRecord();
        String name = scanRecord == null ? null : scanRecord.getDeviceName();
        // Null when the scan record carries no name and Android has none for the device either.
        return name != null ? name : m_bleDevice.getName();
    }

    public BluetoothDevice getBleDevice() {
        return m_bleDevice;
    }
}
