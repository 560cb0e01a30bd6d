/*
 * Wraps the list of WODTrainingPlanDetails, which stays null until the parsed data fills it.
 */
package com.brivirio.android.model;

import java.util.List;

/**
 * The training plans the user has bought.
 */
public class WODTrainingPlans {

    private List<WODTrainingPlanDetails> plans;

    public List<WODTrainingPlanDetails> getPlans() {
        return plans;
    }
}
