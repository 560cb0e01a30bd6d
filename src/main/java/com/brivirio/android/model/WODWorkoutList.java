/*
 * One plan entry. The day is an int that stays 0 when the data omits it, and
 * PurchasedPlanWorkoutAdapter shows it after "Day ".
 */
package com.brivirio.android.model;

/**
 * A workout of a training plan, on its day of the plan.
 */
public class WODWorkoutList {

    private int day;
    private String name;
    private String description;

    public int getDay() {
        return day;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }
}
