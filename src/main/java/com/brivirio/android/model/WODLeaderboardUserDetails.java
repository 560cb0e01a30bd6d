/*
 * One read-only row of a leaderboard. The score and its date come as text, and only rank is an
 * int, which stays 0 when the data omits it.
 */
package com.brivirio.android.model;

/**
 * A user's result on a leaderboard.
 */
public class WODLeaderboardUserDetails {

    private String user_name;
    private String score;
    private int rank;
    private String score_date;

    public String getUser_name() {
        return user_name;
    }

    public String getScore() {
        return score;
    }

    public int getRank() {
        return rank;
    }

    public String getScore_date() {
        return score_date;
    }
}
