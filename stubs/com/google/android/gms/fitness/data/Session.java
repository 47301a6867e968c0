// Stand-in for Google Fit's Session (play-services-fitness is not served): a named activity over a
// time range, kept in milliseconds.
package com.google.android.gms.fitness.data;

import java.util.concurrent.TimeUnit;

public class Session {
    private final String name, activity;
    private final long startMs, endMs;

    private Session(Builder b) {
        name = b.name;
        activity = b.activity;
        startMs = b.startMs;
        endMs = b.endMs;
    }

    public static class Builder {
        private String name, activity;
        private long startMs, endMs;

        public Builder setName(String name) {
            this.name = name;
            return this;
        }

        public Builder setActivity(String activity) {
            this.activity = activity;
            return this;
        }

        public Builder setStartTime(long time, TimeUnit unit) {
            startMs = unit.toMillis(time);
            return this;
        }

        public Builder setEndTime(long time, TimeUnit unit) {
            endMs = unit.toMillis(time);
            return this;
        }

        /**
         * Checks nothing, where Google Fit's build throws if no start time was set.
         */
        public Session build() {
            return new Session(this);
        }
    }
}
