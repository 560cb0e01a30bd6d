/*
 * Ties a leaderboard to its workout twice: by id and by the full WODWorkouts object, whose name
 * the spinner shows. It also carries the location id, a challenge flag and the users. The
 * primitive fields default to 0 or false when the data lacks them.
 */
package com.brivirio.android.model;

import java.util.List;

/**
 * A workout that has a leaderboard, with one page of its users.
 */
public class WODLeaderboardWorkouts {

    private int workout_id;
    private int location_id;
    private boolean is_challenge;
    private WODWorkouts workout;
    private List<WODLeaderboardUserDetails> users;

    public int getWorkout_id() {
        return workout_id;
    }

    public int getLocation_id() {
        return location_id;
    }

    public boolean is_challenge() {
        return is_challenge;
    }

    public WODWorkouts getWorkout() {
        return workout;
    }

    public List<WODLeaderboardUserDetails> getUsers() {
        return users;
    }
}
