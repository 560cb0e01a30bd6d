/*
 * Filled through two setters and never read back through a getter; a password left unset stays
 * null.
 */
package com.brivirio.android.model.Request;

/**
 * Body of the change-password call: the current password and the new one.
 */
public class WODChangePasswordRequest {

    private String old_password;
    private String password;

    public void setOld_password(String old_password) {
        this.old_password = old_password;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
