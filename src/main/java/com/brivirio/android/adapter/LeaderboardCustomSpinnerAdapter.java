/*
 * Shows leaderboard workouts in a spinner. The base ArrayAdapter inflates or reuses a row from the
 * constructor's resource, both for the closed spinner and for its drop-down list. showName then
 * overwrites that row's text with the workout's name, in place of the item's toString.
 */
package com.brivirio.android.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.brivirio.android.model.WODLeaderboardWorkouts;

import java.util.List;

/**
 * The leaderboard spinner's rows: each workout by its name.
 */
public class LeaderboardCustomSpinnerAdapter extends ArrayAdapter<WODLeaderboardWorkouts> {

    public LeaderboardCustomSpinnerAdapter(Context context, int resource, List<WODLeaderboardWorkouts> workouts) {
        super(context, resource, workouts);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return showName(super.getView(position, convertView, parent), position);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return showName(super.getDropDownView(position, convertView, parent), position);
    }

    /**
     * The row is cast to TextView, so the resource passed to the constructor must be a layout
     * whose root is a TextView.
     */
    private View showName(View view, int position) {
        ((TextView) view).setText(getItem(position).getWorkout().getName());
        return view;
    }
}
