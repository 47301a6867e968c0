/*
 * Receives scan updates; isAvailable false means startScan found no scanner and started nothing.
 */
package com.belnolix.fitblekit.API.ScanDevices;

import com.belnolix.fitblekit.Ble.FBKBleDevice.FBKBleDevice;

import java.util.List;

public interface FBKApiScanCallBack {

    void bleScanResult(List<FBKBleDevice> deviceList, FBKApiScan apiScan);

    void bleScanAvailable(Boolean isAvailable, FBKApiScan apiScan);
}
