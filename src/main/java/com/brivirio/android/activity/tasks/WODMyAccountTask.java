/*
 * A plain GET of "user". The user is identified only by the token header the base task adds, since
 * no user id is sent.
 */
package com.brivirio.android.activity.tasks;

import android.content.SharedPreferences;

import com.brivirio.android.model.Response.WODGetUserResponse;

import org.springframework.http.HttpMethod;

/**
 * The signed-in user's details.
 */
public class WODMyAccountTask extends WODServerTask<String, WODGetUserResponse> {

    public WODMyAccountTask(SharedPreferences pref) {
        super(pref, HttpMethod.GET, "user", WODGetUserResponse.class);
    }
}
