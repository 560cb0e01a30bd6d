/*
 * A read-only pair of a category's alias and its list of WODWorkouts; both stay null unless the
 * data supplies them.
 */
package com.brivirio.android.model;

import java.util.List;

/**
 * One of today's workout categories: its alias and its workouts.
 */
public class WODCategory {

    private String alias;
    private List<WODWorkouts> workouts;

    public String getAlias() {
        return alias;
    }

    public List<WODWorkouts> getWorkouts() {
        return workouts;
    }
}
