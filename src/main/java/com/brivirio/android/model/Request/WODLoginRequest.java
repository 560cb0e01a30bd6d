/*
 * Set once through the constructor, with no setters or getters, and with no check on either value.
 */
package com.brivirio.android.model.Request;

/**
 * Body of the sign-in call.
 */
public class WODLoginRequest {

    private String email;
    private String password;

    public WODLoginRequest(String email, String password) {
        this.email = email;
        this.password = password;
    }
}
