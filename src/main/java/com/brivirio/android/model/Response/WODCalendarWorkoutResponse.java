/*
 * A WODResponse whose data is a WODCalendarWorkout, the workouts of one day.
 */
package com.brivirio.android.model.Response;

import com.brivirio.android.model.WODCalendarWorkout;

public class WODCalendarWorkoutResponse extends WODResponse<WODCalendarWorkout> {
}
