/*
 * Drives TrackersModule through its React methods with two PlayedTracker peripherals, recording
 * every event sent to JS as its name plus data. setUp subscribes once, because events reach JS
 * only while a listener is held. Each test then plays the Bluetooth side and compares the ordered
 * event list.
 */
package net.valmerex.Trackers;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattDescriptor;
import android.content.Intent;
import android.os.Looper;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.modules.core.DeviceEventManagerModule;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TrackersModuleTest {
    private static final String LEFT = "AA:BB:CC:DD:EE:01";
    private static final String RIGHT = "AA:BB:CC:DD:EE:02";

    private final List<String> events = new ArrayList<>();
    private ReactApplicationContext context;
    private TrackersModule module;
    private final PlayedTracker left = new PlayedTracker(LEFT);
    private final PlayedTracker right = new PlayedTracker(RIGHT);

    @Before
    public void setUp() {
        context = new ReactApplicationContext(RuntimeEnvironment.getApplication());
        // The emitter is replaced so each emit lands in events as name, a space, then the data's
        // toString.
        context.setJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class,
                (name, data) -> events.add(name + " " + data));
        module = (TrackersModule) new TrackersPackage().createNativeModules(context).get(0);
        // The name given does not limit what reaches JS: bluetooth, scan and punch events all come
        // through on this single subscription.
        module.addListener("connectionStatusChange");
    }

    @Test
    public void eventsReachJsOnlyWhileSubscribed() {
        module.checkBluetooth();
        module.removeListeners(1);
        module.checkBluetooth();
        module.connectLeftTracker(LEFT);
        // Only the first checkBluetooth reaches JS. After removeListeners(1), neither the second
        // check nor the left tracker's connecting status is emitted.
        assertEquals(Arrays.asList("bluetoothAvailable null"), events);
    }

    @Test
    public void scanReportsEachDeviceOnceUntilStopped() {
        module.startScan();
        left.advertise("BoxL");
        left.advertise("BoxL");
        module.stopScan();
        left.advertise("BoxL");
        String found = "bluetoothDevicesFound {devices=[{name=BoxL, id=" + LEFT + "}]}";
        // The repeated advertisement sends the list again with the device listed once. After
        // stopScan, no callback is left to receive the third advertisement.
        assertEquals(Arrays.asList(found, found), events);
    }

    @Test
    public void bothTrackersConnectAndDisconnect() {
        module.connect(LEFT, RIGHT);
        left.accept(80);
        right.accept(75);
        module.disconnect();
        // connect starts both links, and each reports connected on accept. disconnect takes left
        // fully down before it starts on right.
        assertEquals(Arrays.asList(
                "connectionStatusChange {type=left, status=connecting}",
                "connectionStatusChange {type=right, status=connecting}",
                "connectionStatusChange {type=left, status=connected}",
                "connectionStatusChange {type=right, status=connected}",
                "connectionStatusChange {type=left, status=disconnecting}",
                "connectionStatusChange {type=left, status=disconnected}",
                "connectionStatusChange {type=right, status=disconnecting}",
                "connectionStatusChange {type=right, status=disconnected}"), events);
    }

    @Test
    public void rightTrackerConnectsAloneAndItsFailedLinkIsReported() {
        module.connectRightTracker(RIGHT);
        right.accept(75);
        // A drop with a non-zero status after connecting is reported as connectionError, not as a
        // status change.
        shadowOf(right.gatt().getDevice()).simulateGattConnectionChange(133, BluetoothGatt.STATE_DISCONNECTED);
        assertEquals(Arrays.asList(
                "connectionStatusChange {type=right, status=connecting}",
                "connectionStatusChange {type=right, status=connected}",
                "connectionError {type=right}"), events);
    }

    @Test
    public void batteryLevelsOfConnectedTrackersOnly() {
        // Before any link this emits nothing; with only left accepted, only left's level is
        // reported.
        module.checkBatteryLevels();
        module.connect(LEFT, RIGHT);
        left.accept(80);
        events.clear();
        module.checkBatteryLevels();
        assertEquals(Arrays.asList("devicePowerChange {type=left, value=80}"), events);
    }

    @Test
    public void punchWithGoodChecksumOnly() {
        module.connectLeftTracker(LEFT);
        left.accept(80);
        events.clear();
        // The punch with the spoiled checksum is dropped silently, and only the good punch is
        // emitted.
        left.punch(1);
        left.punch(0);
        assertArrayEquals(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE, left.configDescriptorValue());
        assertEquals(Arrays.asList("punchDetect {type=left, value={fistType=1, fistNumber=5, fistOutTime=300, "
                + "fistInTime=200, fistPower=1000, fistSpeed=12, fistDistance=50, fistDate=1694498816}}"), events);
    }

    @Test
    public void adapterOffAndOnForTrackersWithADevice() {
        module.connectLeftTracker(LEFT);
        events.clear();
        for (int state : new int[] {BluetoothAdapter.STATE_OFF, BluetoothAdapter.STATE_ON}) {
            context.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, state));
            // Idling the main looper delivers each broadcast, giving closed then open for left
            // only; right has no device.
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(Arrays.asList(
                "connectionStatusChange {type=left, status=closed}",
                "connectionStatusChange {type=left, status=open}"), events);
    }

    @Test
    public void teardownUnregistersBothReceivers() {
        module.invalidate();
        // invalidate must unregister every receiver the module registered, leaving none on the
        // application.
        assertEquals(0, shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().size());
    }
}
