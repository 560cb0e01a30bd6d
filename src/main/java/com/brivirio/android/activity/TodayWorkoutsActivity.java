/*
 * Shows a list of workouts serialized into the launching intent, using the same row adapter as the
 * workout history.
 */
package com.brivirio.android.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.brivirio.android.R;
import com.brivirio.android.adapter.WorkoutHistoryAdapter;
import com.brivirio.android.model.WODWorkouts;

import java.util.List;

/**
 * Lists the workouts of one of today's categories, handed in "wodWorkoutLists" with its title
 * in "workoutTitle". A row opens the workout.
 */
public class TodayWorkoutsActivity extends WODBaseActivity {

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_today_workouts);
        // setUpToolbar must come after setContentView, because it looks up the Toolbar in the
        // inflated layout.
        setUpToolbar(getIntent().getStringExtra("workoutTitle"));
        List<WODWorkouts> wodWorkoutLists = (List<WODWorkouts>) getIntent().getSerializableExtra("wodWorkoutLists");
        RecyclerView recList = (RecyclerView) findViewById(R.id.cardList);
        recList.setLayoutManager(new LinearLayoutManager(this));
        recList.setAdapter(new WorkoutHistoryAdapter(wodWorkoutLists, this));
    }
}
