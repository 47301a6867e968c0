/*
 * Link states sent to bleConnectStatus. FBKApiBsaeMethod reports BleConnecting, BleConnected,
 * BleDisconnecting and BleDisconnected for the link, and BleTurnOff and BleTurnOn for the adapter.
 */
package com.belnolix.fitblekit.Ble.FBKBleDevice;

/**
 * The states of one device's link, reported through bleConnectStatus.
 */
public enum FBKBleDeviceStatus {
    BleTurnOff,                                                                     ///<Bluetooth turned off
    BleTurnOn,                                                                      ///<Bluetooth turned on
    BleSearching,                                                                   ///<Searching
    BleConnecting,                                                                  ///<Connecting
    /**
     * Sent as soon as the link is up, before services are discovered and notifications switched
     * on, so device data may not flow yet.
     */
    BleConnected,                                                                   ///<Connected
    Blesynchronizing,                                                               ///<Synchronizing
    BleSyncOver,                                                                    ///<Sync finished
    BleSyncFailed,                                                                  ///<Sync failed
    /**
     * Sent by disconnectBle even when no link is open.
     */
    BleDisconnecting,                                                               ///<Disconnecting
    BleDisconnected,                                                                ///<Disconnected
    BleReconnect                                                                    ///<Reconnecting
}
