/*
 * Fills the detail screen from one serialized workout passed in the launching intent, and does no
 * network work of its own.
 */
package com.brivirio.android.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.brivirio.android.R;
import com.brivirio.android.model.WODWorkouts;
import com.brivirio.android.utils.Utils;

/**
 * Shows the workout handed in "wodWorkouts": its name as title, its date, its place and, where
 * the workout is scored, the score.
 */
public class ExercisesDetailActivity extends WODBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exercises_detail);
        // The launching intent must carry this extra, because every following line reads from it.
        WODWorkouts wodWorkouts = (WODWorkouts) getIntent().getSerializableExtra("wodWorkouts");
        setUpToolbar(wodWorkouts.getName());
        ((TextView) findViewById(R.id.dateTx)).setText(Utils.utcToConvertLocalTime(wodWorkouts.getWorkout_date(), this));
        String place = wodWorkouts.getGroup_name();
        ((TextView) findViewById(R.id.locationNameTxtView)).setText(place != null && !place.isEmpty() ? place : wodWorkouts.getLocation_name());
        // The test is case-insensitive and null-safe. A null scoring unit still shows the score,
        // and only "None", in any case, leaves the score view as the layout set it.
        if (!"None".equalsIgnoreCase(wodWorkouts.getScoring_unit())) {
            ((TextView) findViewById(R.id.scoreTx)).setText(wodWorkouts.getScore() + " " + wodWorkouts.getScoring_type());
        }
    }
}
