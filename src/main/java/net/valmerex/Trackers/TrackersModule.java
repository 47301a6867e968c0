/*
 * Exposes a pair of boxing trackers, one per hand, to React Native. JavaScript calls scan,
 * connect, disconnect and battery reads, and the module turns the tracker library's callbacks into
 * named events. Each hand has its own FBKApiBoxing instance, and both report back to this module,
 * so each per-device callback first works out whether it concerns the left or the right tracker.
 * Events are sent only while listenerCount, kept by addListener and removeListeners, is above
 * zero. The BLE listener receivers are registered in the constructor and unregistered in
 * invalidate.
 */
package net.valmerex.Trackers;

import android.bluetooth.BluetoothDevice;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.belnolix.fitblekit.API.Base.FBKApiBsaeMethod;
import com.belnolix.fitblekit.API.Base.FBKBleBaseInfo;
import com.belnolix.fitblekit.API.Boxing.FBKApiBoxing;
import com.belnolix.fitblekit.API.Boxing.FBKApiBoxingCallBack;
import com.belnolix.fitblekit.API.ScanDevices.FBKApiScan;
import com.belnolix.fitblekit.API.ScanDevices.FBKApiScanCallBack;
import com.belnolix.fitblekit.Ble.FBKBleDevice.FBKBleDevice;
import com.belnolix.fitblekit.Ble.FBKBleDevice.FBKBleDeviceStatus;
import com.belnolix.fitblekit.Protocol.Boxing.FBKBoxingAxis;

import java.util.List;
import java.util.Map;

public class TrackersModule extends ReactContextBaseJavaModule implements FBKApiScanCallBack, FBKApiBoxingCallBack {
    private ReactApplicationContext reactContext;
    /**
     * Counts JavaScript subscriptions through addListener and removeListeners; sendEvent emits
     * only while this count is positive.
     */
    private int listenerCount = 0;

    private FBKApiScan scanner;
    private FBKApiBoxing boxingApiLeft;
    private FBKApiBoxing boxingApiRight;

    TrackersModule(ReactApplicationContext context) {
        super(context);
        this.reactContext = context;
        this.scanner = new FBKApiScan();

        // Both instances take this module as their callback, so one set of handlers serves both
        // hands and must tell them apart.
        this.boxingApiLeft = new FBKApiBoxing(this.reactContext, this);
        this.boxingApiLeft.registerBleListenerReceiver();

        this.boxingApiRight = new FBKApiBoxing(this.reactContext, this);
        this.boxingApiRight.registerBleListenerReceiver();
    }

    private void sendEvent(String eventName, WritableMap params) {
        // With no listener the event is dropped, not queued, so anything raised before JavaScript
        // subscribes is lost.
        if (this.listenerCount > 0) {
            this.reactContext
                .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                .emit(eventName, params);
        }
    }

    @Override
    public String getName() {
        return "TrackersModule";
    }

    /**
     * React Native calls this when it tears the module down; the receivers go with it.
     */
    @Override
    public void invalidate() {
        this.boxingApiLeft.unregisterBleListenerReceiver();
        this.boxingApiRight.unregisterBleListenerReceiver();
    }

    @ReactMethod
    public void addListener (String eventName) {
        this.listenerCount++;
    }

    @ReactMethod
    public void removeListeners (Integer count) {
        // Subtracts the count the JavaScript emitter reports. For example, three addListener calls
        // followed by removeListeners(3) bring the count back to zero and silence all events.
        this.listenerCount -= count.intValue();
    }

    @ReactMethod
    public void checkBluetooth() {
        // Emits bluetoothAvailable with a null payload; no adapter state is read here.
        this.sendEvent("bluetoothAvailable", null);
    }

    @ReactMethod
    public void startScan() {
        // Results come back through bleScanResult, because this module is passed as the scan
        // callback.
        this.scanner.startScan(this.reactContext, this);
    }

    @ReactMethod
    public void stopScan() {
        this.scanner.stopScan();
    }

    @ReactMethod
    public void connect(String leftAddress, String rightAddress) {
        // The two connections start one after the other, and each outcome comes back separately
        // through bleConnectStatus or bleConnectError.
        this.boxingApiLeft.connectBluetooth(leftAddress);
        this.boxingApiRight.connectBluetooth(rightAddress);
    }

    @ReactMethod
    public void connectLeftTracker(String leftAddress) {
        this.boxingApiLeft.connectBluetooth(leftAddress);
    }

    @ReactMethod
    public void connectRightTracker(String rightAddress) {
        this.boxingApiRight.connectBluetooth(rightAddress);
    }

    @ReactMethod
    public void disconnect() {
        this.boxingApiLeft.disconnectBle();
        this.boxingApiRight.disconnectBle();
    }

    @ReactMethod
    public void checkBatteryLevels() {
        // Nothing is returned here. Each level arrives later through batteryPower as its own
        // devicePowerChange event.
        this.boxingApiLeft.readDeviceBatteryPower();
        this.boxingApiRight.readDeviceBatteryPower();
    }

    // FBKApiScanCallBack
    @Override
    public void bleScanAvailable(Boolean available, FBKApiScan fbkApiScan) {}

    @Override
    public void bleScanResult(List<FBKBleDevice> list, FBKApiScan fbkApiScan) {
        // Each device becomes a map of its library-reported name and its Bluetooth hardware
        // address. For example, two devices found give {devices: [{name, id}, {name, id}]} in a
        // single bluetoothDevicesFound event.
        WritableArray devices = Arguments.createArray();
        for (int i = 0; i < list.size(); i++) {
            FBKBleDevice device = list.get(i);

            WritableMap deviceDetails = Arguments.createMap();
            deviceDetails.putString("name", device.getDeviceName());
            deviceDetails.putString("id", device.getBleDevice().getAddress());
            devices.pushMap(deviceDetails);
        }

        WritableMap scanDetails = Arguments.createMap();
        scanDetails.putArray("devices", devices);
        this.sendEvent("bluetoothDevicesFound", scanDetails);
    }

    // FBKApiBoxingCallBack
    @Override
    public void bleConnectStatus(FBKBleDeviceStatus fbkBleDeviceStatus, FBKApiBsaeMethod fbkApiBsaeMethod) {
        // A callback without a Bluetooth device is ignored, since the hand cannot be worked out.
        BluetoothDevice trackerDevice = fbkApiBsaeMethod.getBluetoothDevice();
        if (trackerDevice == null) {
            return;
        }

        // Only the left instance's device is compared, so any other device, including one matching
        // neither tracker, is reported as right.
        String trackerType = trackerDevice.equals(this.boxingApiLeft.getBluetoothDevice()) ? "left" : "right";

        // Stays "none" for any status not matched below, so JavaScript still gets an event for it.
        String status = "none";
        if (fbkBleDeviceStatus == FBKBleDeviceStatus.BleTurnOff) {
            status = "closed";
        }
        else if (fbkBleDeviceStatus == FBKBleDeviceStatus.BleTurnOn) {
            status = "open";
        }
        else if (fbkBleDeviceStatus == FBKBleDeviceStatus.BleSearching) {
            status = "searching";
        }
        else if (fbkBleDeviceStatus == FBKBleDeviceStatus.BleConnecting) {
            status = "connecting";
        }
        else if (fbkBleDeviceStatus == FBKBleDeviceStatus.BleConnected) {
            status = "connected";
        }
        else if (fbkBleDeviceStatus == FBKBleDeviceStatus.Blesynchronizing) {
            status = "synchronization";
        }
        else if (fbkBleDeviceStatus == FBKBleDeviceStatus.BleSyncOver) {
            status = "syncOver";
        }
        else if (fbkBleDeviceStatus == FBKBleDeviceStatus.BleSyncFailed) {
            status = "syncFailed";
        }
        else if (fbkBleDeviceStatus == FBKBleDeviceStatus.BleDisconnecting) {
            status = "disconnecting";
        }
        else if (fbkBleDeviceStatus == FBKBleDeviceStatus.BleDisconnected) {
            status = "disconnected";
        }
        else if (fbkBleDeviceStatus == FBKBleDeviceStatus.BleReconnect) {
            status = "reconnect";
        }

        WritableMap statusDetails = Arguments.createMap();
        statusDetails.putString("type", trackerType);
        statusDetails.putString("status", status);
        this.sendEvent("connectionStatusChange", statusDetails);
    }

    @Override
    public void bleConnectInfo(String s, FBKApiBsaeMethod fbkApiBsaeMethod) {}

    @Override
    public void bleConnectStatusLog(String s, FBKApiBsaeMethod fbkApiBsaeMethod) {}

    @Override
    public void bleConnectError(String s, FBKApiBsaeMethod fbkApiBsaeMethod) {
        BluetoothDevice trackerDevice = fbkApiBsaeMethod.getBluetoothDevice();
        if (trackerDevice == null) {
            return;
        }

        // Uses the same left-device comparison as bleConnectStatus; the error text s is not
        // forwarded, only which hand failed.
        String trackerType = trackerDevice.equals(this.boxingApiLeft.getBluetoothDevice()) ? "left" : "right";
        WritableMap errorDetails = Arguments.createMap();
        errorDetails.putString("type", trackerType);
        this.sendEvent("connectionError", errorDetails);
    }

    @Override
    public void batteryPower(int batteryLevel, FBKApiBsaeMethod fbkApiBsaeMethod) {
        BluetoothDevice trackerDevice = fbkApiBsaeMethod.getBluetoothDevice();
        if (trackerDevice == null) {
            return;
        }

        String trackerType = trackerDevice.equals(this.boxingApiLeft.getBluetoothDevice()) ? "left" : "right";
        WritableMap statusDetails = Arguments.createMap();
        statusDetails.putString("type", trackerType);
        // Passes the library's level through unchanged, with no scaling.
        statusDetails.putInt("value", batteryLevel);
        this.sendEvent("devicePowerChange", statusDetails);
    }

    /**
     * Stored records, axis switching, raw axis data and the device information callbacks below are
     * accepted but not sent to JavaScript.
     */
    @Override
    public void boxingRecord(Object o, FBKApiBoxing fbkApiBoxing) {}

    @Override
    public void boxingAxisSwitchResult(boolean b, FBKApiBoxing fbkApiBoxing) {}

    @SuppressWarnings("unchecked")
    @Override
    public void realTimeBoxing(Object punchObject, FBKApiBoxing fbkApiBoxing) {
        // The API instance itself is compared here, not its device, so no null device check is
        // needed.
        String trackerType = fbkApiBoxing == this.boxingApiLeft ? "left" : "right";
        // The library delivers a punch as an untyped object, cast here to a string map. The values
        // are forwarded as strings without parsing.
        Map<String, String> map = (Map) punchObject;

        WritableMap punchMap = Arguments.createMap();
        punchMap.putString("fistType", map.get("fistType"));
        punchMap.putString("fistNumber", map.get("fistNumber"));
        punchMap.putString("fistOutTime", map.get("fistOutTime"));
        punchMap.putString("fistInTime", map.get("fistInTime"));
        punchMap.putString("fistPower", map.get("fistPower"));
        punchMap.putString("fistSpeed", map.get("fistSpeed"));
        punchMap.putString("fistDistance", map.get("fistDistance"));
        punchMap.putString("fistDate", map.get("fistDate"));

        WritableMap punchDetails = Arguments.createMap();
        punchDetails.putString("type", trackerType);
        punchDetails.putMap("value", punchMap);
        // The punch fields are nested under value, and type records which hand threw the punch.
        this.sendEvent("punchDetect", punchDetails);
    }

    @Override
    public void realtimeAxis(List<FBKBoxingAxis> list, int i, int i1, FBKApiBoxing fbkApiBoxing) {}

    @Override
    public void deviceBaseInfo(FBKBleBaseInfo fbkBleBaseInfo, FBKApiBsaeMethod fbkApiBsaeMethod) {}

    @Override
    public void firmwareVersion(String s, FBKApiBsaeMethod fbkApiBsaeMethod) {}

    @Override
    public void softwareVersion(String s, FBKApiBsaeMethod fbkApiBsaeMethod) {}

    @Override
    public void hardwareVersion(String s, FBKApiBsaeMethod fbkApiBsaeMethod) {}

    @Override
    public void protocolVersion(String s, FBKApiBsaeMethod fbkApiBsaeMethod) {}

    @Override
    public void privateVersion(Map<String, String> map, FBKApiBsaeMethod fbkApiBsaeMethod) {}

    @Override
    public void privateMacAddress(Map<String, String> map, FBKApiBsaeMethod fbkApiBsaeMethod) {}

    @Override
    public void deviceModelString(String s, FBKApiBsaeMethod fbkApiBsaeMethod) {}

    @Override
    public void deviceManufacturerName(String s, FBKApiBsaeMethod fbkApiBsaeMethod) {}

    @Override
    public void deviceSerialNumber(String s, FBKApiBsaeMethod fbkApiBsaeMethod) {}

    @Override
    public void deviceSystemData(byte[] bytes, FBKApiBsaeMethod fbkApiBsaeMethod) {}
}
