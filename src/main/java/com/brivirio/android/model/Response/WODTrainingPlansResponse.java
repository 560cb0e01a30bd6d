/*
 * A WODResponse whose data is a WODTrainingPlans, the plans the user has bought.
 */
package com.brivirio.android.model.Response;

import com.brivirio.android.model.WODTrainingPlans;

public class WODTrainingPlansResponse extends WODResponse<WODTrainingPlans> {
}
