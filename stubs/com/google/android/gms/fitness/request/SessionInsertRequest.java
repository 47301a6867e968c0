// Stand-in for Google Fit's SessionInsertRequest (play-services-fitness is not served): carries the
// session to insert.
package com.google.android.gms.fitness.request;

import com.google.android.gms.fitness.data.Session;

public class SessionInsertRequest {
    private final Session session;

    private SessionInsertRequest(Session session) {
        this.session = session;
    }

    public static class Builder {
        private Session session;

        public Builder setSession(Session session) {
            this.session = session;
            return this;
        }

        /**
         * Builds even with no session set, where Google Fit's builder throws.
         */
        public SessionInsertRequest build() {
            return new SessionInsertRequest(session);
        }
    }
}
