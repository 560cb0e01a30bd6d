/*
 * A GET with no path variables. The reply is a WODTodaysWorkoutCountsResponse, or null with the
 * status kept when the call fails.
 */
package com.brivirio.android.activity.tasks;

import android.content.SharedPreferences;

import com.brivirio.android.model.Response.WODTodaysWorkoutCountsResponse;

import org.springframework.http.HttpMethod;

/**
 * The locations that have workouts today.
 */
public class WODTodaysWorkoutCountsTask extends WODServerTask<String, WODTodaysWorkoutCountsResponse> {

    public WODTodaysWorkoutCountsTask(SharedPreferences pref) {
        super(pref, HttpMethod.GET, "workouts/today/counts", WODTodaysWorkoutCountsResponse.class);
    }
}
