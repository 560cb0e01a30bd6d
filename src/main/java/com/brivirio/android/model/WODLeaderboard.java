/*
 * Wraps the list of leaderboard workouts that LeaderboardCustomSpinnerAdapter can show by name.
 */
package com.brivirio.android.model;

import java.util.List;

public class WODLeaderboard {

    private List<WODLeaderboardWorkouts> workouts;

    public List<WODLeaderboardWorkouts> getWorkouts() {
        return workouts;
    }
}
