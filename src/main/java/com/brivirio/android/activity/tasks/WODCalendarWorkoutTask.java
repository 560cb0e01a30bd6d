/*
 * A GET whose one string parameter fills {date} in the query. The reply is read as a
 * WODCalendarWorkoutResponse, or is null when the call fails.
 */
package com.brivirio.android.activity.tasks;

import android.content.SharedPreferences;

import com.brivirio.android.model.Response.WODCalendarWorkoutResponse;

import org.springframework.http.HttpMethod;

/**
 * The user's workouts of a day: execute(yyyy-MM-dd).
 */
public class WODCalendarWorkoutTask extends WODServerTask<String, WODCalendarWorkoutResponse> {

    public WODCalendarWorkoutTask(SharedPreferences pref) {
        super(pref, HttpMethod.GET, "workouts/calendar?date={date}", WODCalendarWorkoutResponse.class);
    }
}
