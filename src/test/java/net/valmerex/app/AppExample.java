/*
 * Runs one scripted session from start to finish and prints all of it. The sign-in is saved and
 * the Activity resumed before either module exists, so FitManager sees an authorized account and
 * has somewhere to launch its permission screen. The main looper is idled after each adapter
 * broadcast and after both workouts so their queued results are printed. The ERG and power
 * handlers each get their own RecordedCallBack owner, printed at the end.
 */
package net.valmerex.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.content.Intent;
import android.os.Looper;

import com.belnolix.fitblekit.Ble.FBKBleDevice.FBKBleUuids;
import com.belnolix.fitblekit.Protocol.Common.Analytical.FBKResultType;
import com.belnolix.fitblekit.Protocol.ERG.FBKErgCmdId;
import com.belnolix.fitblekit.Protocol.ERG.FBKProtocolErg;
import com.belnolix.fitblekit.Protocol.Power.FBKProtocolPower;
import com.belnolix.fitblekit.Protocol.Power.PowerCmdNumber;
import com.belnolix.fitblekit.Protocol.RecordedCallBack;
import com.belnolix.fitblekit.Tools.FBKSpliceBle;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.modules.core.DeviceEventManagerModule;

import net.valmerex.FitManager.FitManager;
import net.valmerex.FitManager.FitManagerPackage;
import net.valmerex.FitManager.FitManagerSignedInTest;
import net.valmerex.Trackers.PlayedTracker;
import net.valmerex.Trackers.TrackersModule;
import net.valmerex.Trackers.TrackersPackage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HexFormat;

/**
 * The example: does React Native's part (a context with a current Activity, both modules from
 * their packages, a subscription, each @ReactMethod called as JS would) and plays two trackers
 * through Robolectric's Bluetooth shadows, then drives the ERG and power-meter handlers. Every
 * event, promise value, write and parsed result is printed. Run: mvn -q test -Dtest=AppExample
 */
@RunWith(RobolectricTestRunner.class)
public class AppExample {
    private static final String LEFT = "AA:BB:CC:DD:EE:01";
    private static final String RIGHT = "AA:BB:CC:DD:EE:02";
    private static final String SPARE = "AA:BB:CC:DD:EE:03";

    /**
     * Resolving prints the call's label and the value it was resolved with.
     */
    private static Promise promise(String call) {
        return value -> System.out.println("promise " + call + " -> " + value);
    }

    @Test
    public void run() {
        ReactApplicationContext context = new ReactApplicationContext(RuntimeEnvironment.getApplication());
        // The user signed in to Google earlier and granted Fit's workout write access.
        FitManagerSignedInTest.signIn(context);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        context.onHostResume(activity);
        context.setJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class,
                (name, data) -> System.out.println("event " + name + " " + data));
        TrackersModule trackers = (TrackersModule) new TrackersPackage().createNativeModules(context).get(0);
        FitManager fit = (FitManager) new FitManagerPackage().createNativeModules(context).get(0);

        System.out.println("--- TrackersModule");
        PlayedTracker left = new PlayedTracker(LEFT), right = new PlayedTracker(RIGHT);
        // Subscribing before any other call lets every tracker event below reach the emitter.
        trackers.addListener("connectionStatusChange");
        trackers.checkBluetooth();
        trackers.startScan();
        left.advertise("Boxing L");
        right.advertise("Boxing R");
        trackers.stopScan();
        // Both links are opened; each accept then offers battery levels 87 and 64 and reports the
        // link connected.
        trackers.connect(LEFT, RIGHT);
        left.accept(87);
        right.accept(64);
        trackers.checkBatteryLevels();
        left.punch(0);
        for (int state : new int[] {BluetoothAdapter.STATE_OFF, BluetoothAdapter.STATE_ON}) {
            // The adapter goes off and then on, and idling the main looper delivers each
            // broadcast.
            context.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, state));
            shadowOf(Looper.getMainLooper()).idle();
        }
        trackers.disconnect();
        trackers.connectLeftTracker(LEFT);
        left.accept(87);
        trackers.connectRightTracker(SPARE);
        // No tracker accepts SPARE's link. The GATT the module opened for it is dropped with a
        // non-zero status, which the tests show reported as a right-side connectionError.
        shadowOf(new PlayedTracker(SPARE).gatt().getDevice()).simulateGattConnectionChange(133, BluetoothGatt.STATE_DISCONNECTED);
        System.out.println("removeListeners(1), then checkBluetooth: no event reaches JS");
        trackers.removeListeners(1);
        trackers.checkBluetooth();
        trackers.invalidate();
        System.out.println("invalidate, as on a JS reload: receivers left " + shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().size());

        System.out.println("--- FitManager");
        fit.isAvailable(promise("isAvailable"));
        fit.checkAuthorization(promise("checkAuthorization"));
        fit.requestAuthorization(promise("requestAuthorization"));
        System.out.println("permission screen for result " + shadowOf(activity).getNextStartedActivityForResult().requestCode);
        // The permission screen's answer comes back under request code 8588, the code it was
        // launched with, as RESULT_OK.
        context.onActivityResult(activity, 8588, Activity.RESULT_OK, null);
        // Start and end are epoch milliseconds passed as strings, 1,800,000 ms apart; the reversed
        // pair below is refused at once.
        fit.saveWorkout("Boxing session", "1765000000000", "1765001800000", 320.5, promise("saveWorkout"));
        fit.saveWorkout("Reversed", "1765001800000", "1765000000000", 320.5, promise("saveWorkout reversed"));
        shadowOf(Looper.getMainLooper()).idle();

        System.out.println("--- FBKProtocolErg");
        RecordedCallBack ergOwner = new RecordedCallBack();
        FBKProtocolErg erg = new FBKProtocolErg(ergOwner);
        // Set frequency carries 50 as its argument. The reply is a valid frame with checksum (218
        // + 5 + 5 + 1) & 0xFF = 0xe5.
        erg.receiveApiCmd(FBKErgCmdId.ErgometerSetFrequency.ordinal(), 50);
        RecordedCallBack.receive(erg, FBKBleUuids.UUID_COMMON_NOTIFY09, "da 05 05 01 e5");
        // Pull record 1: 0x04d2 reads as 12.34 and the count is 3. 0x03e8 and 0x05dc read as 10.00
        // and 15.00, and the checksum is 852 & 0xFF = 0x54.
        RecordedCallBack.receive(erg, FBKBleUuids.ERG_NOTIFY_UUID, "a2 0c 01 04d2 0003 03e8 05dc 54");
        print(ergOwner);

        System.out.println("--- FBKProtocolPower");
        RecordedCallBack powerOwner = new RecordedCallBack();
        FBKProtocolPower power = new FBKProtocolPower(powerOwner);
        power.receiveApiCmd(PowerCmdNumber.SetCrankLength.ordinal(), 345);
        power.receiveApiCmd(PowerCmdNumber.GetCalibrationData.ordinal(), null);
        // This control point reply to get crank length carries 0x0159 = 345 half-millimetres, the
        // value set above.
        RecordedCallBack.receive(power, FBKBleUuids.POWER_WRITE_NOTIFY_UUID, "20 05 01 5901");
        // With encryption on, the handler decodes each reading, so every reading below is XORed
        // with 0xAA before it is received.
        power.receiveApiCmd(PowerCmdNumber.PowerEncryption.ordinal(), true);
        // Flags 0x0020 (crank revolution data), 200 W, crank revolutions 10 then 11 a second later.
        for (String reading : new String[] {"2000 c800 0a00 0004", "2000 c800 0b00 0008"}) {
            // Event times 0x0400 and 0x0800 are 1024/1024 s apart, so the second reading's cadence
            // is one revolution a second, 60.
            byte[] encoded = FBKSpliceBle.encryptionData(HexFormat.of().parseHex(reading.replace(" ", "")), 0xAA);
            RecordedCallBack.receive(power, FBKBleUuids.POWER_NOTIFY_CHAR_UUID, FBKSpliceBle.bytesToHexString(encoded));
        }
        print(powerOwner);
    }

    private static void print(RecordedCallBack owner) {
        for (String write : owner.writes) {
            System.out.println("write " + write);
        }
        for (int index = 0; index < owner.types.size(); index++) {
            // Types are printed as FBKResultType constants by position, so this relies on each
            // reported int being an ordinal of that enum.
            System.out.println("parsed " + FBKResultType.values()[owner.types.get(index)] + " " + owner.objects.get(index));
        }
    }
}
