/*
 * Wraps results, the list of locations that have workouts today.
 */
package com.brivirio.android.model;

import java.util.List;

public class WODWorkoutCounts {

    private List<WODTodaysWorkoutCounts> results;

    public List<WODTodaysWorkoutCounts> getResults() {
        return results;
    }
}
