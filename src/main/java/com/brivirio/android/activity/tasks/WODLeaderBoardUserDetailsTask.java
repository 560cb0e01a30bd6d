/*
 * A GET whose four string parameters fill the path's variables by position, not by name, so
 * execute must get them in the order workout_id, location_id, page, is_challenge.
 */
package com.brivirio.android.activity.tasks;

import android.content.SharedPreferences;

import com.brivirio.android.model.Response.WODLeaderBoardResponse;

import org.springframework.http.HttpMethod;

/**
 * One page of a workout's leaderboard: execute(workout id, location id, page, challenge "1" or
 * "0"). The header's count holds how many users there are in all.
 */
public class WODLeaderBoardUserDetailsTask extends WODServerTask<String, WODLeaderBoardResponse> {

    public WODLeaderBoardUserDetailsTask(SharedPreferences pref) {
        super(pref, HttpMethod.GET, "leaderboard/users?workout_id={workout_id}&location_id={location_id}&page={page}&is_challenge={is_challenge}",
                WODLeaderBoardResponse.class);
    }
}
