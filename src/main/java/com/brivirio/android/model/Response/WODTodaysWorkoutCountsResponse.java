/*
 * A WODResponse whose data is a WODWorkoutCounts, the locations that have workouts.
 */
package com.brivirio.android.model.Response;

import com.brivirio.android.model.WODWorkoutCounts;

public class WODTodaysWorkoutCountsResponse extends WODResponse<WODWorkoutCounts> {
}
