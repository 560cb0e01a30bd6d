/*
 * A WODResponse whose data is a WODCategories, today's workouts in three categories.
 */
package com.brivirio.android.model.Response;

import com.brivirio.android.model.WODCategories;

public class WODTodayWorkoutResponse extends WODResponse<WODCategories> {
}
