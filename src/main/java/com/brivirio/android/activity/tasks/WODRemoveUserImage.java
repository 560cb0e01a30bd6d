/*
 * Uses the one-argument base constructor and makes its own DELETE of "user/image" with no body.
 * The result is true only when the reply carries header code "200".
 */
package com.brivirio.android.activity.tasks;

import android.content.SharedPreferences;

import com.brivirio.android.model.Response.WODPostResponse;

import org.springframework.http.HttpMethod;

/**
 * Removes the user's profile image. True when the server removed it.
 */
public class WODRemoveUserImage extends WODServerTask<String, Boolean> {

    public WODRemoveUserImage(SharedPreferences pref) {
        super(pref);
    }

    @Override
    protected Boolean doInBackground(String... params) {
        return isSuccess(call(HttpMethod.DELETE, "user/image", null, WODPostResponse.class));
    }
}
