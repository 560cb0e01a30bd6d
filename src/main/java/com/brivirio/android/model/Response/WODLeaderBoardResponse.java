/*
 * A WODResponse whose data is a WODLeaderboard, a list of leaderboard workouts.
 */
package com.brivirio.android.model.Response;

import com.brivirio.android.model.WODLeaderboard;

public class WODLeaderBoardResponse extends WODResponse<WODLeaderboard> {
}
