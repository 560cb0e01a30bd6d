/*
 * Pairs an optional token with a WODUserDetails; both stay null unless the parsed data sets them.
 */
package com.brivirio.android.model;

/**
 * A user, and the session token when it comes from signing in.
 */
public class WODUser {

    private String token;
    private WODUserDetails user;

    public String getToken() {
        return token;
    }

    public WODUserDetails getUser() {
        return user;
    }
}
