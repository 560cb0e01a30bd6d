/*
 * Pages a RecyclerView as it scrolls. Each onScrolled compares the item count with the count
 * recorded at the last load, and the loading flag gates requests so that one onLoadMore waits
 * until more items arrive. The listener starts with loading true and page 1. The first growth of
 * the list therefore arms it, and the first request is for page 2.
 */
package com.brivirio.android.fragments.listener;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * Calls onLoadMore with the next page number once the list is scrolled near its end, and not
 * again until the list has grown.
 */
public abstract class EndlessRecyclerOnScrollListener extends RecyclerView.OnScrollListener {

    // How many rows before the end the next page is asked for.
    private static final int VISIBLE_THRESHOLD = 2;
    private final LinearLayoutManager linearLayoutManager;
    private int previousTotal = 0;
    private boolean loading = true;
    private int current_page = 1;

    public EndlessRecyclerOnScrollListener(LinearLayoutManager linearLayoutManager) {
        this.linearLayoutManager = linearLayoutManager;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        int visibleItemCount = recyclerView.getChildCount();
        int totalItemCount = linearLayoutManager.getItemCount();
        int firstVisibleItem = linearLayoutManager.findFirstVisibleItemPosition();
        // Any rise in the total ends the wait and becomes the baseline for the next load.
        if (loading && totalItemCount > previousTotal) {
            loading = false;
            previousTotal = totalItemCount;
        }
        // With 20 items, 5 children shown and the first visible at 13, the check is 20 - 5 = 15 <=
        // 13 + 2, so the next page is requested.
        if (!loading && totalItemCount - visibleItemCount <= firstVisibleItem + VISIBLE_THRESHOLD) {
            current_page++;
            onLoadMore(current_page);
            // The flag is set after the call, so a list that never grows after a request never
            // asks again.
            loading = true;
        }
    }

    public abstract void onLoadMore(int current_page);
}
