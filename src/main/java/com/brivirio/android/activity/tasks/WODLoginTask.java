/*
 * Posts the credentials object as JSON to "login" through the base task. The caller stores the
 * token from the reply, and later tasks send it.
 */
package com.brivirio.android.activity.tasks;

import android.content.SharedPreferences;

import com.brivirio.android.model.Request.WODLoginRequest;
import com.brivirio.android.model.Response.WODLoginResponse;

import org.springframework.http.HttpMethod;

/**
 * Signs in: execute(email and password); the reply holds the session token.
 */
public class WODLoginTask extends WODServerTask<WODLoginRequest, WODLoginResponse> {

    public WODLoginTask(SharedPreferences pref) {
        super(pref, HttpMethod.POST, "login", WODLoginResponse.class);
    }
}
