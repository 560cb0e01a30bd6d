/*
 * Both the id and the name are text, so a plan is identified by a string such as "1", and that
 * string survives an intent extra.
 */
package com.brivirio.android.model;

import java.io.Serializable;

/**
 * A training plan the user has bought. Serializable because it is handed on in an intent.
 */
public class WODTrainingPlanDetails implements Serializable {

    private String id;
    private String name;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
