/*
 * Sends the user object as the JSON body of a POST to "user", with the token header and Gson
 * conversion from the base task.
 */
package com.brivirio.android.activity.tasks;

import android.content.SharedPreferences;

import com.brivirio.android.model.WODUser;
import com.brivirio.android.model.Response.WODAddMyAccountResponse;

import org.springframework.http.HttpMethod;

/**
 * Stores the user's details: execute(user).
 */
public class WODAddMyAccountTask extends WODServerTask<WODUser, WODAddMyAccountResponse> {

    public WODAddMyAccountTask(SharedPreferences pref) {
        super(pref, HttpMethod.POST, "user", WODAddMyAccountResponse.class);
    }
}
