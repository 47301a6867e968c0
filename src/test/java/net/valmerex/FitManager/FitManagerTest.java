/*
 * Runs FitManager with no saved Google account and a resumed Activity. The permission screen can
 * therefore be launched and its answer fed back through onActivityResult. Every path is expected
 * to be refused except the user pressing OK.
 */
package net.valmerex.FitManager;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.facebook.react.bridge.ReactApplicationContext;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** No account is signed in, so Google Fit grants nothing. */
@RunWith(RobolectricTestRunner.class)
public class FitManagerTest {
    private final List<Object> resolved = new ArrayList<>();
    private ReactApplicationContext reactContext;
    private Activity activity;
    private FitManager fit;

    @Before
    public void setUp() {
        reactContext = new ReactApplicationContext(RuntimeEnvironment.getApplication());
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // onHostResume makes activity the context's current Activity, and the permission screen is
        // launched from it.
        reactContext.onHostResume(activity);
        fit = (FitManager) new FitManagerPackage().createNativeModules(reactContext).get(0);
    }

    private void answerPermissionScreen(int resultCode) {
        fit.requestAuthorization(resolved::add);
        // The screen must be started with request code 8588, and the answer is delivered under the
        // same code; the null Intent carries no data.
        assertEquals(8588, shadowOf(activity).getNextStartedActivityForResult().requestCode);
        reactContext.onActivityResult(activity, 8588, resultCode, null);
    }

    @Test
    public void isAvailableIsFalseWithoutPlayServices() {
        // Robolectric provides no Play Services, so availability is expected to be false.
        fit.isAvailable(resolved::add);
        assertEquals(List.of(false), resolved);
    }

    @Test
    public void checkAuthorizationIsUnauthorized() {
        fit.checkAuthorization(resolved::add);
        assertEquals(List.of("unauthorized"), resolved);
    }

    @Test
    public void requestAuthorizationResolvesTrueOnOk() {
        answerPermissionScreen(Activity.RESULT_OK);
        assertEquals(List.of(true), resolved);
    }

    @Test
    public void requestAuthorizationResolvesFalseWhenCancelled() {
        answerPermissionScreen(Activity.RESULT_CANCELED);
        assertEquals(List.of(false), resolved);
    }

    @Test
    public void saveWorkoutRejectsReversedRange() {
        fit.saveWorkout("w1", "2000", "1000", 300, resolved::add);
        // A start after the end is refused at once, without idling the looper.
        assertEquals(List.of(false), resolved);
    }

    @Test
    public void saveWorkoutIsRefusedWithoutAccess() {
        fit.saveWorkout("w1", "1000", "2000", 300, resolved::add);
        // With a valid range, the refusal comes later, from a task on the main looper.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(false), resolved);
    }
}
