/*
 * A GET whose single parameter fills {plan_id}. The reply is a WODPurchasedPlanResponse, or null
 * when the call fails.
 */
package com.brivirio.android.activity.tasks;

import android.content.SharedPreferences;

import com.brivirio.android.model.Response.WODPurchasedPlanResponse;

import org.springframework.http.HttpMethod;

/**
 * The workouts of a purchased training plan: execute(plan id).
 */
public class WODPurchasedPlanTask extends WODServerTask<String, WODPurchasedPlanResponse> {

    public WODPurchasedPlanTask(SharedPreferences pref) {
        super(pref, HttpMethod.GET, "plans/workouts?plan_id={plan_id}", WODPurchasedPlanResponse.class);
    }
}
