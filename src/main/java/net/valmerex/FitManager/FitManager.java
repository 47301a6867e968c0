/*
 * Bridges Google Fit to React Native JavaScript. It reports whether Google Play services is
 * present, checks and requests write access to workout-exercise data, and records a boxing session
 * over a given time span. Every check, request and sessions client is built from the same
 * FitnessOptions and the account derived from them, so access granted through requestAuthorization
 * is what checkAuthorization and saveWorkout later see. Authorization is asynchronous:
 * requestAuthorization stores its promise, and onActivityResult settles it when a result with the
 * module's request code comes back.
 */
package net.valmerex.FitManager;

import android.app.Activity;
import android.content.Intent;

import com.facebook.react.bridge.ActivityEventListener;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.fitness.Fitness;
import com.google.android.gms.fitness.FitnessOptions;
import com.google.android.gms.fitness.SessionsClient;
import com.google.android.gms.fitness.data.DataType;
import com.google.android.gms.fitness.data.Session;
import com.google.android.gms.fitness.request.SessionInsertRequest;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;

import java.util.concurrent.TimeUnit;

public class FitManager extends ReactContextBaseJavaModule  implements ActivityEventListener {
    FitManager(ReactApplicationContext context) {
        super(context);
        // Without this registration onActivityResult is never called, and the promise stored by
        // requestAuthorization is never settled.
        context.addActivityEventListener(this);
    }

    @Override
    public String getName() {
        return "FitManager";
    }

    /**
     * Tags the permission request so onActivityResult can pick out its result among other activity
     * results.
     */
    private final int authorizationRequestCode = 8588;
    private FitnessOptions getFitnessOptions() {
        return FitnessOptions.builder()
                .addDataType(DataType.TYPE_WORKOUT_EXERCISE, FitnessOptions.ACCESS_WRITE)
                .build();
    }
    private GoogleSignInAccount getGoogleSignInAccount() {
        // The account is scoped to the options above, and it is what hasPermissions and
        // requestPermissions check and what the sessions client writes with.
        return GoogleSignIn.getAccountForExtension(getReactApplicationContext(), getFitnessOptions());
    }

    /**
     * Holds the promise of the latest requestAuthorization call until its result arrives; a second
     * call before then replaces the first promise.
     */
    private Promise authorizationPromise = null;

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case authorizationRequestCode:
                if (authorizationPromise != null) {
                    // Any result other than RESULT_OK, such as the user cancelling, resolves false
                    // rather than rejecting.
                    if (resultCode == Activity.RESULT_OK) {
                        authorizationPromise.resolve(true);
                    }
                    else {
                        authorizationPromise.resolve(false);
                    }
                }
            default:
                break;
        }
    }

    @Override
    public void onNewIntent(Intent intent) { }


    @ReactMethod
    public void isAvailable(Promise promise) {
        // Any status other than SUCCESS, for example one that needs an update, resolves false.
        int availability = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this.getCurrentActivity());
        if (availability == ConnectionResult.SUCCESS) {
            promise.resolve(true);
        }
        else {
            promise.resolve(false);
        }
    }

    @ReactMethod
    public void checkAuthorization(Promise promise) {
        if (GoogleSignIn.hasPermissions(this.getGoogleSignInAccount(), this.getFitnessOptions())) {
            promise.resolve("authorized");
        }
        else {
            promise.resolve("unauthorized");
        }
    }

    @ReactMethod
    public void requestAuthorization(Promise promise) {
        this.authorizationPromise = promise;
        GoogleSignIn.requestPermissions(
            this.getCurrentActivity(), authorizationRequestCode,
            this.getGoogleSignInAccount(), this.getFitnessOptions()
        );
    }

    @ReactMethod
    public void saveWorkout(String identifier, String startString, String endString, double energyBurned, Promise promise) {
        // The times are millisecond timestamps passed as strings, so "1000" and "61000" give a
        // one-minute session. Text that parseLong cannot read throws NumberFormatException here.
        final long start = Long.parseLong(startString), end = Long.parseLong(endString);
        // Equal start and end still pass. Only a reversed span resolves false, and it does so
        // before any request is built.
        if (start > end) {
            promise.resolve(false);
            return;
        }

        Session session = new Session.Builder()
            .setName(identifier)
            .setActivity("boxing")
            .setStartTime(start, TimeUnit.MILLISECONDS)
            .setEndTime(end, TimeUnit.MILLISECONDS)
            .build();

        SessionInsertRequest request = new SessionInsertRequest.Builder()
                .setSession(session)
                .build();

        SessionsClient client = Fitness.getSessionsClient(this.getReactApplicationContext(), this.getGoogleSignInAccount());
        // Both outcomes resolve rather than reject, so callers learn success only from the
        // boolean.
        client.insertSession(request).addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                promise.resolve(true);
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                promise.resolve(false);
            }
        });
    }
}
