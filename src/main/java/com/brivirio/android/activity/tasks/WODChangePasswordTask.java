/*
 * Posts the change-password request object as the body to "user/password". The generic post reply
 * reports success through its header code, which isSuccess checks.
 */
package com.brivirio.android.activity.tasks;

import android.content.SharedPreferences;

import com.brivirio.android.model.Request.WODChangePasswordRequest;
import com.brivirio.android.model.Response.WODPostResponse;

import org.springframework.http.HttpMethod;

/**
 * Changes the user's password: execute(request).
 */
public class WODChangePasswordTask extends WODServerTask<WODChangePasswordRequest, WODPostResponse> {

    public WODChangePasswordTask(SharedPreferences pref) {
        super(pref, HttpMethod.POST, "user/password", WODPostResponse.class);
    }
}
