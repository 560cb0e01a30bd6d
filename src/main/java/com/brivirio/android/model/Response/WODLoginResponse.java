/*
 * A WODResponse whose data is a WODUser, which carries the session token.
 */
package com.brivirio.android.model.Response;

import com.brivirio.android.model.WODUser;

public class WODLoginResponse extends WODResponse<WODUser> {
}
