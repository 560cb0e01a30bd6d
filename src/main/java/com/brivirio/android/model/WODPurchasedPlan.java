/*
 * Its WODWorkoutList entries are the kind of list PurchasedPlanWorkoutAdapter shows, one card per
 * entry.
 */
package com.brivirio.android.model;

import java.util.List;

/**
 * The workouts of a purchased training plan.
 */
public class WODPurchasedPlan {

    private List<WODWorkoutList> workout_list;

    public List<WODWorkoutList> getWorkout_list() {
        return workout_list;
    }
}
