/*
 * A plain GET of "leaderboard/workouts" that sends the stored token. The reply comes back as a
 * WODLeaderBoardResponse, or as null on failure.
 */
package com.brivirio.android.activity.tasks;

import android.content.SharedPreferences;

import com.brivirio.android.model.Response.WODLeaderBoardResponse;

import org.springframework.http.HttpMethod;

/**
 * The workouts that have leaderboards.
 */
public class WODLeaderBoardWorkoutsTask extends WODServerTask<String, WODLeaderBoardResponse> {

    public WODLeaderBoardWorkoutsTask(SharedPreferences pref) {
        super(pref, HttpMethod.GET, "leaderboard/workouts", WODLeaderBoardResponse.class);
    }
}
