/*
 * All three values are strings, the code and the count included, so callers compare text such as
 * "200" and not numbers.
 */
package com.brivirio.android.model;

/**
 * The header of every server response: its code ("200" on success), message and a count.
 */
public class WODHeader {

    private String code;
    private String message;
    private String count;

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public String getCount() {
        return count;
    }
}
