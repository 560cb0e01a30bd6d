/*
 * Lists a training plan's workouts in a RecyclerView. onCreateViewHolder inflates one card per
 * row, and the view holder looks up its three text views once. onBindViewHolder then copies the
 * day, name and description of the workout at that position into those views. The list is kept by
 * reference, so the count and rows follow whatever list the caller passed.
 */
package com.brivirio.android.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brivirio.android.R;
import com.brivirio.android.model.WODWorkoutList;

import java.util.List;

/**
 * A training plan's workouts: a row a workout, with its day of the plan.
 */
public class PurchasedPlanWorkoutAdapter extends RecyclerView.Adapter<PurchasedPlanWorkoutAdapter.PlanWorkoutViewHolder> {

    private List<WODWorkoutList> wodWorkoutLists;

    /**
     * The context is not kept; inflation takes its context from the parent view group.
     */
    public PurchasedPlanWorkoutAdapter(List<WODWorkoutList> wodWorkoutLists, Context context) {
        this.wodWorkoutLists = wodWorkoutLists;
    }

    @Override
    public int getItemCount() {
        return wodWorkoutLists.size();
    }

    @Override
    public PlanWorkoutViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Passing false for attachToRoot lets the RecyclerView attach the card itself, while the
        // parent's layout params still apply.
        return new PlanWorkoutViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.card_layout_plan_workout, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(PlanWorkoutViewHolder holder, int position) {
        WODWorkoutList workout = wodWorkoutLists.get(position);
        // Day 3, for example, shows as "Day 3".
        holder.dayTx.setText("Day " + workout.getDay());
        holder.title.setText(workout.getName());
        holder.descriptionTx.setText(workout.getDescription());
    }

    static class PlanWorkoutViewHolder extends RecyclerView.ViewHolder {
        TextView dayTx;
        TextView title;
        TextView descriptionTx;

        /**
         * The views are looked up once per holder, so binding a reused row needs no further
         * findViewById.
         */
        PlanWorkoutViewHolder(View v) {
            super(v);
            dayTx = (TextView) v.findViewById(R.id.dayTx);
            title = (TextView) v.findViewById(R.id.title);
            descriptionTx = (TextView) v.findViewById(R.id.descriptionTx);
        }
    }
}
