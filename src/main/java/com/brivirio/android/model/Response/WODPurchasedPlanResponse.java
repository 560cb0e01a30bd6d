/*
 * A WODResponse whose data is a WODPurchasedPlan, one plan's list of workouts.
 */
package com.brivirio.android.model.Response;

import com.brivirio.android.model.WODPurchasedPlan;

public class WODPurchasedPlanResponse extends WODResponse<WODPurchasedPlan> {
}
