/*
 * A GET whose first parameter fills {location_id} by position. The reply is a
 * WODTodayWorkoutResponse, or null when the call fails.
 */
package com.brivirio.android.activity.tasks;

import android.content.SharedPreferences;

import com.brivirio.android.model.Response.WODTodayWorkoutResponse;

import org.springframework.http.HttpMethod;

/**
 * Today's workouts of a location in three categories: execute(location id).
 */
public class WODTodaysWorkoutTask extends WODServerTask<String, WODTodayWorkoutResponse> {

    public WODTodaysWorkoutTask(SharedPreferences pref) {
        super(pref, HttpMethod.GET, "workouts/today?location_id={location_id}", WODTodayWorkoutResponse.class);
    }
}
