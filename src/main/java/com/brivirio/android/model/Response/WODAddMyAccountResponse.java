/*
 * A WODResponse whose data is a WODUser; the subclass keeps that type through erasure.
 */
package com.brivirio.android.model.Response;

import com.brivirio.android.model.WODUser;

public class WODAddMyAccountResponse extends WODResponse<WODUser> {
}
