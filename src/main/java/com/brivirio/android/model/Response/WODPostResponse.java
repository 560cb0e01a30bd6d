/*
 * A WODResponse whose data stays a plain Object, so only the header is typed.
 */
package com.brivirio.android.model.Response;

public class WODPostResponse extends WODResponse<Object> {
}
