/*
 * Callbacks that every device API reports through. Each one passes the FBKApiBsaeMethod that
 * raised it, so one listener can tell several devices apart. FBKApiBsaeMethod itself raises
 * bleConnectStatus, bleConnectError and batteryPower straight from GATT and broadcast callbacks,
 * so calls may arrive off the main thread.
 */
package com.belnolix.fitblekit.API.Base;

import com.belnolix.fitblekit.Ble.FBKBleDevice.FBKBleDeviceStatus;

import java.util.Map;

/**
 * What every device API reports about its link and the device itself.
 */
public interface FBKApiBaseCallBack {

    void bleConnectStatus(FBKBleDeviceStatus connectStatus, FBKApiBsaeMethod apiBsaeMethod);

    void bleConnectInfo(String infoString, FBKApiBsaeMethod apiBsaeMethod);

    void bleConnectStatusLog(String logString, FBKApiBsaeMethod apiBsaeMethod);

    /**
     * Sent after a failed connection, once the link is already closed; the text is "GATT status "
     * followed by Android's status code.
     */
    void bleConnectError(String errorString, FBKApiBsaeMethod apiBsaeMethod);

    /**
     * power is the first byte of Battery Level read as unsigned, so it can be 0 to 255.
     */
    void batteryPower(int power, FBKApiBsaeMethod apiBsaeMethod);

    void deviceBaseInfo(FBKBleBaseInfo baseInfo, FBKApiBsaeMethod apiBsaeMethod);

    void firmwareVersion(String version, FBKApiBsaeMethod apiBsaeMethod);

    void softwareVersion(String version, FBKApiBsaeMethod apiBsaeMethod);

    void hardwareVersion(String version, FBKApiBsaeMethod apiBsaeMethod);

    void protocolVersion(String version, FBKApiBsaeMethod apiBsaeMethod);

    void privateVersion(Map<String, String> versionMap, FBKApiBsaeMethod apiBsaeMethod);

    void privateMacAddress(Map<String, String> macMap, FBKApiBsaeMethod apiBsaeMethod);

    void deviceModelString(String modelString, FBKApiBsaeMethod apiBsaeMethod);

    void deviceManufacturerName(String manufacturerName, FBKApiBsaeMethod apiBsaeMethod);

    void deviceSerialNumber(String serialNumber, FBKApiBsaeMethod apiBsaeMethod);

    void deviceSystemData(byte[] systemData, FBKApiBsaeMethod apiBsaeMethod);
}
