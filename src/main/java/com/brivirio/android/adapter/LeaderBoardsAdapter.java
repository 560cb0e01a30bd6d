/*
 * Binds a list of leaderboard entries to card rows in a RecyclerView, with the workout's scoring
 * type shown after each score. The list and the workout are held by reference and exposed to
 * subclasses, which call onBindViewHolder and then change the row. The holder keeps the four text
 * views, so binding does no view lookups.
 */
package com.brivirio.android.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brivirio.android.R;
import com.brivirio.android.model.WODLeaderboardUserDetails;
import com.brivirio.android.model.WODWorkouts;

import java.util.List;

/**
 * A workout's leaderboard: a row a user, with rank, name and score in the workout's scoring type.
 */
public class LeaderBoardsAdapter extends RecyclerView.Adapter<LeaderBoardsAdapter.UserViewHolder> {

    protected List<WODLeaderboardUserDetails> userDetails;
    protected WODWorkouts wodWorkouts;
    protected Context context;

    public LeaderBoardsAdapter(List<WODLeaderboardUserDetails> userDetails, WODWorkouts wodWorkouts, Context context) {
        this.userDetails = userDetails;
        this.wodWorkouts = wodWorkouts;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        // The list must not be null, and an empty list shows no rows.
        return userDetails.size();
    }

    @Override
    public UserViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Inflated without attaching to the parent, because RecyclerView adds the row view itself.
        return new UserViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.card_layout_leaderboard, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(UserViewHolder holder, int position) {
        WODLeaderboardUserDetails user = userDetails.get(position);
        // Turning the rank into a string first keeps setText from reading an int rank as a
        // resource id.
        holder.rankTx.setText(String.valueOf(user.getRank()));
        holder.nameTx.setText(user.getUser_name());
        holder.scoreTx.setText(user.getScore() + " " + wodWorkouts.getScoring_type());
        // Reset on every bind because rows are recycled, and FeedsAdapter shows it again after
        // this call.
        holder.dateTx.setVisibility(View.GONE);
    }

    static class UserViewHolder extends RecyclerView.ViewHolder {
        TextView rankTx;
        TextView nameTx;
        TextView dateTx;
        TextView scoreTx;

        UserViewHolder(View v) {
            super(v);
            rankTx = (TextView) v.findViewById(R.id.rankTx);
            nameTx = (TextView) v.findViewById(R.id.nameTx);
            dateTx = (TextView) v.findViewById(R.id.dateTx);
            scoreTx = (TextView) v.findViewById(R.id.scoreTx);
        }
    }
}
