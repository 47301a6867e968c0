/*
 * Runs FitManager with a saved Google sign-in whose account holds Fit's activity write scope.
 * setUp saves the account before creating the module. The tests then expect checkAuthorization to
 * report authorized and saveWorkout to resolve true.
 */
package net.valmerex.FitManager;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.content.Context;
import android.os.Looper;

import com.facebook.react.bridge.ReactApplicationContext;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.internal.Storage;
import com.google.android.gms.common.api.Scope;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** An account granted Fit's activity write scope is signed in before GoogleSignIn is first used. */
@RunWith(RobolectricTestRunner.class)
public class FitManagerSignedInTest {
    private final List<Object> resolved = new ArrayList<>();
    private FitManager fit;

    @Before
    public void setUp() {
        ReactApplicationContext reactContext = new ReactApplicationContext(RuntimeEnvironment.getApplication());
        signIn(reactContext);
        fit = (FitManager) new FitManagerPackage().createNativeModules(reactContext).get(0);
    }

    /** Saves an account granted Fit's activity write scope, as a past sign-in would have. */
    public static void signIn(Context context) {
        // Writes directly to the Play Services sign-in storage under the default options, so no
        // sign-in screen is involved; AppExample calls this too.
        Storage.getInstance(context).saveDefaultGoogleSignInAccount(
                GoogleSignInAccount.fromAccountAndScopes(new Account("user@example.com", "com.google"),
                        new Scope("https://www.googleapis.com/auth/fitness.activity.write")),
                GoogleSignInOptions.DEFAULT_SIGN_IN);
    }

    @Test
    public void checkAuthorizationIsAuthorized() {
        fit.checkAuthorization(resolved::add);
        assertEquals(List.of("authorized"), resolved);
    }

    @Test
    public void saveWorkoutStoresSession() {
        fit.saveWorkout("w1", "1000", "2000", 300, resolved::add);
        // The result arrives only once the main looper runs its queued tasks, so the looper is
        // idled before asserting.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(true), resolved);
    }
}
