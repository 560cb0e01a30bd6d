/*
 * Holds only a location's id and name, read-only; the class has no count field.
 */
package com.brivirio.android.model;

/**
 * A location that has workouts today.
 */
public class WODTodaysWorkoutCounts {

    private int location_id;
    private String location_name;

    public int getLocation_id() {
        return location_id;
    }

    public String getLocation_name() {
        return location_name;
    }
}
