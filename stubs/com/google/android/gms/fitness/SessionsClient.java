// Stand-in for Google Fit's SessionsClient (play-services-fitness is not served): does the service's
// work in memory. A session insert is kept only if the account was granted the activity write scope;
// otherwise the real Task fails with a sign-in-required ApiException.
package com.google.android.gms.fitness;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.fitness.data.DataType;
import com.google.android.gms.fitness.request.SessionInsertRequest;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.List;

public class SessionsClient {
    private static final List<SessionInsertRequest> inserted = new ArrayList<>();
    private final GoogleSignInAccount account;

    SessionsClient(GoogleSignInAccount account) {
        this.account = account;
    }

    /**
     * Nothing reaches Google Fit: the request is only added to a list shared by every client, and
     * the Task is already complete when returned.
     */
    public Task<Void> insertSession(SessionInsertRequest request) {
        FitnessOptions needed = FitnessOptions.builder()
                .addDataType(DataType.TYPE_WORKOUT_EXERCISE, FitnessOptions.ACCESS_WRITE).build();
        if (!account.getGrantedScopes().containsAll(needed.getImpliedScopes())) {
            return Tasks.forException(new ApiException(new Status(CommonStatusCodes.SIGN_IN_REQUIRED)));
        }
        synchronized (inserted) {
            inserted.add(request);
        }
        return Tasks.forResult(null);
    }
}
