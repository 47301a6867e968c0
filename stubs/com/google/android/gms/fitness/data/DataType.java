// Stand-in for Google Fit's DataType (play-services-fitness is not served): the OAuth scope category
// ("activity" for workouts) that reading or writing it needs.
package com.google.android.gms.fitness.data;

public class DataType {
    // The data type "com.google.activity.exercise".
    public static final DataType TYPE_WORKOUT_EXERCISE = new DataType("activity");
    /**
     * This field is not part of Google Fit's DataType.
     */
    public final String scopeCategory;

    private DataType(String scopeCategory) {
        this.scopeCategory = scopeCategory;
    }
}
