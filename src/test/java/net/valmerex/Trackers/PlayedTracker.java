/*
 * Plays the peripheral side of one boxing tracker at a fixed address through Robolectric's
 * shadows. advertise feeds scan results to the app's running scans. accept offers services on the
 * newest GATT the app opened and reports the link connected. punch notifies checksummed frames on
 * the punch characteristic. The same characteristic object is reused for every link.
 */
package net.valmerex.Trackers;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;

import com.belnolix.fitblekit.Ble.FBKBleDevice.FBKBleUuids;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/** A boxing tracker played through Robolectric's Bluetooth shadows, for the tests and the example. */
public class PlayedTracker {
    /**
     * All instances share the default adapter, so two trackers live on one simulated adapter and
     * differ only by address.
     */
    private final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
    private final String address;
    private final BluetoothGattCharacteristic punches = new BluetoothGattCharacteristic(
            UUID.fromString(FBKBleUuids.UUID_COMMON_NOTIFY09), BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);

    public PlayedTracker(String address) {
        this.address = address;
        shadowOf(adapter).setEnabled(true);
        // The app writes this config descriptor to turn punch notifications on, and
        // configDescriptorValue reads it back.
        punches.addDescriptor(new BluetoothGattDescriptor(
                UUID.fromString(FBKBleUuids.CLIENT_CHARACTERISTIC_CONFIG), BluetoothGattDescriptor.PERMISSION_WRITE));
    }

    public BluetoothGatt gatt() {
        List<BluetoothGatt> gatts = shadowOf(adapter.getRemoteDevice(address)).getBluetoothGatts();
        // The newest connection wins when a device was connected more than once; if none was
        // opened, this throws.
        return gatts.get(gatts.size() - 1);
    }

    /** Hands one advertisement of the given name to every running scan. */
    public void advertise(String name) {
        byte[] advertisement = new byte[name.length() + 2];
        // This is one advertising structure: a length byte counting the type byte and the name,
        // then type 0x09 (complete local name). "BoxL" gives 05 09 followed by its four bytes.
        advertisement[0] = (byte) (name.length() + 1);
        advertisement[1] = 0x09;
        System.arraycopy(name.getBytes(), 0, advertisement, 2, name.length());
        ScanResult result = new ScanResult(adapter.getRemoteDevice(address), ScanRecord.parseFromBytes(advertisement), -60, 0L);
        // Iterating over a copy lets a callback start or stop a scan without changing the
        // collection in mid-loop.
        for (ScanCallback callback : new ArrayList<>(shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks())) {
            callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
        }
    }

    /** Accepts the link that the app opened, offering Battery Level and the punch channel. */
    public void accept(int batteryLevel) {
        BluetoothGatt gatt = gatt();
        BluetoothGattService battery = new BluetoothGattService(
                UUID.fromString(FBKBleUuids.BATTERY_SERVICE_UUID), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic level = new BluetoothGattCharacteristic(UUID.fromString(FBKBleUuids.BATTERY_LEVEL_UUID),
                BluetoothGattCharacteristic.PROPERTY_READ, BluetoothGattCharacteristic.PERMISSION_READ);
        level.setValue(new byte[] {(byte) batteryLevel});
        battery.addCharacteristic(level);
        BluetoothGattService kit = new BluetoothGattService(
                UUID.fromString(FBKBleUuids.UUID_COMMON_WRITE0A), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        kit.addCharacteristic(punches);
        shadowOf(gatt).addDiscoverableService(battery);
        shadowOf(gatt).addDiscoverableService(kit);
        // Services and the notification permission are in place before notifyConnection reports
        // the link.
        shadowOf(gatt).allowCharacteristicNotification(punches);
        shadowOf(gatt).notifyConnection(address);
    }

    /** Notifies one punch; a checksumError other than 0 spoils its checksum. */
    public void punch(int checksumError) {
        byte[] frame = {(byte) 0xda, 20, (byte) 0x81, 1, 0, 5, 0x01, 0x2c, 0, (byte) 0xc8, 0x03, (byte) 0xe8, 12, 0, 50,
                0x65, 0, 0, 0, 0};
        int sum = checksumError;
        // This follows the rule of FBKSpliceBle.checkSum over bytes 0 to 18, plus checksumError.
        // The cast to byte keeps the low 8 bits, so a checksumError of 1 makes the checksum one
        // too high.
        for (int index = 0; index < 19; index++) {
            sum += frame[index] & 0xFF;
        }
        frame[19] = (byte) sum;
        punches.setValue(frame);
        // The value is also set on the characteristic for any reader of getValue, and the
        // three-argument callback passes the bytes directly.
        shadowOf(gatt()).getGattCallback().onCharacteristicChanged(gatt(), punches, frame);
    }

    public byte[] configDescriptorValue() {
        return punches.getDescriptor(UUID.fromString(FBKBleUuids.CLIENT_CHARACTERISTIC_CONFIG)).getValue();
    }
}
