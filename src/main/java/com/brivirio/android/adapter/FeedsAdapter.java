/*
 * Reuses the leaderboard rows and their binding, showing each result's score date in local time in
 * place of its rank.
 */
package com.brivirio.android.adapter;

import android.content.Context;
import android.view.View;

import com.brivirio.android.model.WODLeaderboardUserDetails;
import com.brivirio.android.model.WODWorkouts;
import com.brivirio.android.utils.Utils;

import java.util.List;

/**
 * A workout's feed: a row a user's result, with when it was posted instead of the rank.
 */
public class FeedsAdapter extends LeaderBoardsAdapter {

    public FeedsAdapter(List<WODLeaderboardUserDetails> userDetails, WODWorkouts wodWorkouts, Context context) {
        super(userDetails, wodWorkouts, context);
    }

    @Override
    public void onBindViewHolder(UserViewHolder holder, int position) {
        // The parent hides dateTx, so the visibility changes must come after this call or the date
        // would stay hidden.
        super.onBindViewHolder(holder, position);
        holder.rankTx.setVisibility(View.GONE);
        holder.dateTx.setVisibility(View.VISIBLE);
        holder.dateTx.setText(Utils.utcToConvertLocalTime(userDetails.get(position).getScore_date(), context));
    }
}
