/*
 * UUID strings for the services, characteristics and descriptor the kit uses. Each is parsed with
 * UUID.fromString or compared through compareUuid where it is used, and the case of the hex digits
 * does not matter to UUID.fromString.
 */
package com.belnolix.fitblekit.Ble.FBKBleDevice;

/**
 * The UUIDs the kit talks to. Bluetooth SIG services and characteristics use their assigned
 * numbers on the SIG base; the kit's own channels share one 128-bit base of their own.
 */
public class FBKBleUuids {

    /** Client Characteristic Configuration descriptor, written to turn notifications on. */
    public static final String CLIENT_CHARACTERISTIC_CONFIG = "00002902-0000-1000-8000-00805f9b34fb";

    /** Battery Service 0x180F and its Battery Level 0x2A19 (one byte, percent). */
    public static final String BATTERY_SERVICE_UUID = "0000180f-0000-1000-8000-00805f9b34fb";
    /**
     * readDeviceBatteryPower reads it, and onCharacteristicRead reports a reply only when the UUID
     * matches this one.
     */
    public static final String BATTERY_LEVEL_UUID   = "00002a19-0000-1000-8000-00805f9b34fb";

    /** Cycling Power Measurement 0x2A63: the power meter's real-time channel. */
    public static final String POWER_NOTIFY_CHAR_UUID  = "00002a63-0000-1000-8000-00805f9b34fb";
    /** Cycling Power Control Point 0x2A66: the power meter's write-and-notify channel. */
    public static final String POWER_WRITE_NOTIFY_UUID = "00002a66-0000-1000-8000-00805f9b34fb";

    /** The kit's own channels. */
    public static final String ERG_NOTIFY_UUID      = "fb1e0008-7c3d-4f1a-9e2b-5a6c7d8e9f00";
    /**
     * FBKProtocolBoxing parses punches only from notifications on this characteristic.
     */
    public static final String UUID_COMMON_NOTIFY09 = "fb1e0009-7c3d-4f1a-9e2b-5a6c7d8e9f00";
    public static final String UUID_COMMON_WRITE0A  = "fb1e000a-7c3d-4f1a-9e2b-5a6c7d8e9f00";
}
