/*
 * A GET of "plans". MainActivity runs it from its Toolbar and passes an HTTP 401 reply to
 * Utils.handleFailure.
 */
package com.brivirio.android.activity.tasks;

import android.content.SharedPreferences;

import com.brivirio.android.model.Response.WODTrainingPlansResponse;

import org.springframework.http.HttpMethod;

/**
 * The training plans the user has bought.
 */
public class WODTrainingPlansTask extends WODServerTask<String, WODTrainingPlansResponse> {

    public WODTrainingPlansTask(SharedPreferences pref) {
        super(pref, HttpMethod.GET, "plans", WODTrainingPlansResponse.class);
    }
}
