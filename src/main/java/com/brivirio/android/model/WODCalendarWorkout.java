/*
 * Holds a single list of the day's WODWorkouts, which stays null when the data omits it.
 */
package com.brivirio.android.model;

import java.util.List;

/**
 * The user's workouts of one calendar day.
 */
public class WODCalendarWorkout {

    private List<WODWorkouts> workout_list;

    public List<WODWorkouts> getWorkout_list() {
        return workout_list;
    }
}
