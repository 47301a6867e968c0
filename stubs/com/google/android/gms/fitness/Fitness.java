// Stand-in for Google Fit's Fitness (play-services-fitness is not served): hands out the sessions
// client that acts for the given account.
package com.google.android.gms.fitness;

import android.content.Context;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

public class Fitness {
    /**
     * The context is ignored; here the client depends only on the account.
     */
    public static SessionsClient getSessionsClient(Context context, GoogleSignInAccount account) {
        return new SessionsClient(account);
    }
}
