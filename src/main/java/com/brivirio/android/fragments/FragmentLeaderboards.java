/*
 * Shows a paged leaderboard for one workout, read from the "WODGlobalPrefs" preferences, in a
 * vertical RecyclerView. Rows live in static lists on FragmentLeaderboardsTabHost
 * (leaderboardUserDetails, wodWorkouts, totalRecords). Each page fetch appends to those lists and
 * rebuilds the adapter, so the fragment and its host activity share that state. The retry button
 * starts again at page 1, and the scroll listener asks for later pages while fewer rows than
 * totalRecords are loaded. getLeaderboardUserDetailsTask runs an async task whose result turns on
 * exactly one of three views: the list, the no-workouts layout or the retry layout.
 */
package com.brivirio.android.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivirio.android.R;
import com.brivirio.android.activity.tasks.WODLeaderBoardUserDetailsTask;
import com.brivirio.android.adapter.LeaderBoardsAdapter;
import com.brivirio.android.fragments.listener.EndlessRecyclerOnScrollListener;
import com.brivirio.android.model.Response.WODLeaderBoardResponse;
import com.brivirio.android.model.WODLeaderboard;
import com.brivirio.android.model.WODLeaderboardUserDetails;
import com.brivirio.android.model.WODLeaderboardWorkouts;
import com.brivirio.android.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.springframework.http.HttpStatus;

public class FragmentLeaderboards extends Fragment {

    /**
     * Bundle key under which newInstance stores its text argument.
     */
    private static final String TEXT_FRAGMENT = "TEXT_FRAGMENT";
    private FragmentActivity myContext;
    private String AUTH_PROGRESS_MSG = "Retrieving leaderboard details.";
    SharedPreferences pref;
    String locationId;
    String workoutID;
    boolean is_challenge;

    LinearLayout retryLayout;
    LinearLayout noWorkoutsLayout;
    RecyclerView recList;
    private List<WODLeaderboardWorkouts> wodLeaderboardWorkouts;
    /**
     * One-based number of the last page requested. The retry button resets it to 1 and the scroll
     * listener raises it by one per new page.
     */
    private int currentPage = 1;
    private static final String PREFS_FILE = "WODGlobalPrefs";

    /**
     * Returns a new fragment carrying the text in its arguments. It is an instance method, so it
     * needs an existing instance to call it.
     */
    public FragmentLeaderboards newInstance(String text) {

        FragmentLeaderboards f = new FragmentLeaderboards();
        Bundle b = new Bundle();
        b.putString(TEXT_FRAGMENT, text);
        f.setArguments(b);

        return f;
    }

    @Override
    public void onAttach(Context activity) {
        // The cast needs a FragmentActivity host. Later the progress dialog is stored on the host
        // as a FragmentLeaderboardsTabHost, so in practice the host must be that class.
        myContext = (FragmentActivity) activity;
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        pref = myContext.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);

        View view = inflater.inflate(R.layout.fragment_leaderboard, container, false);

        Typeface robotoCondensedBold = Typeface.createFromAsset(myContext.getResources().getAssets(),
                "RobotoCondensed-Bold.ttf");
        Typeface robotoCondensedRegular = Typeface.createFromAsset(myContext.getResources().getAssets(),
                "RobotoCondensed-Regular.ttf");

        retryLayout = (LinearLayout) view.findViewById(R.id.retryLayout);
        retryLayout.setVisibility(View.GONE);

        noWorkoutsLayout = (LinearLayout) view.findViewById(R.id.noWorkoutsLayout);
        noWorkoutsLayout.setVisibility(View.GONE);

        // These keys are read each time the view is created, so a selection saved under them takes
        // effect the next time the view is built.
        workoutID = pref.getString("NewWorkoutID", null);
        locationId = pref.getString("NewLocationID", null);
        is_challenge = pref.getBoolean("NewIsChallenge", false);

        TextView noWorkoutLabel = (TextView) view.findViewById(R.id.noWorkoutLabel);
        noWorkoutLabel.setTypeface(robotoCondensedRegular);
        noWorkoutLabel = (TextView) view.findViewById(R.id.retryLabelTxt);
        noWorkoutLabel.setTypeface(robotoCondensedRegular);

        Button b = (Button) view.findViewById(R.id.retryButton);
        b.setTypeface(robotoCondensedBold);
        b.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears the page counter, the local workout list and the shared rows before
                // asking for page 1, so the list is rebuilt instead of appended to.
                currentPage = 1;
                wodLeaderboardWorkouts.clear();
                FragmentLeaderboardsTabHost.leaderboardUserDetails.clear();
                getLeaderboardUserDetailsTask(workoutID, locationId, String.valueOf(1), is_challenge);
            }
        });

        // Starts empty. onPostExecute replaces it with the workouts list from each successful
        // response.
        wodLeaderboardWorkouts = new ArrayList<WODLeaderboardWorkouts>(0);

        recList = (RecyclerView) view.findViewById(R.id.cardList);
        recList.setHasFixedSize(true);

        LinearLayoutManager llm = new LinearLayoutManager(getActivity());
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        recList.setLayoutManager(llm);
        // The first adapter binds the shared static rows, so rows the shared list already holds
        // are shown before any request.
        recList.setAdapter(new LeaderBoardsAdapter(FragmentLeaderboardsTabHost.leaderboardUserDetails, FragmentLeaderboardsTabHost.wodWorkouts, myContext));

        recList.addOnScrollListener(new EndlessRecyclerOnScrollListener(llm) {
            @Override
            public void onLoadMore(int current_page) {
                // Load the next page only while more records remain on the server
                if (current_page > currentPage) {
                    // Compares the loaded rows with the server total. With a total of 25, 20
                    // loaded rows ask for another page, but 25 stop paging.
                    if (FragmentLeaderboardsTabHost.leaderboardUserDetails.size() < FragmentLeaderboardsTabHost.totalRecords) {
                        // The counter is raised before the request goes out, so it names the page
                        // being fetched.
                        currentPage = currentPage + 1;
                        getLeaderboardUserDetailsTask(workoutID, locationId, String.valueOf(currentPage), is_challenge);
                    }
                }
            }
        });

        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    public void getLeaderboardUserDetailsTask(String workoutId, String locationId, String pageNumber, boolean is_challenge) {
        int pageNo = Integer.valueOf(pageNumber);
        // For page 1 all three views are hidden so only the progress dialog shows. For later pages
        // the current list stays visible while it loads.
        if (pageNo == 1) {
            noWorkoutsLayout.setVisibility(View.GONE);
            recList.setVisibility(View.GONE);
            retryLayout.setVisibility(View.GONE);
        }
        WODLeaderBoardUserDetailsTask task = new WODLeaderBoardUserDetailsTask(pref) {
            // onPreExecute replaces this dialog with the one it shows, and onPostExecute dismisses
            // that replacement.
            ProgressDialog dialog = new ProgressDialog(myContext.getBaseContext());

            @Override
            protected void onPreExecute() {
                // The shown dialog is also stored on the host activity.
                dialog = ProgressDialog.show(getActivity(), "", AUTH_PROGRESS_MSG, true);
                ((FragmentLeaderboardsTabHost) myContext).progressDialog = dialog;
            }

            @Override
            protected void onPostExecute(WODLeaderBoardResponse response) {
                dialog.dismiss();
                try {
                    // A response counts as a success only when it is non-null and its header code
                    // is "200". Anything else takes the HTTP-status branch below.
                    if (null != response && "200".equalsIgnoreCase(response.getHeader().getCode())) {
                        // When the shared total is zero, the response data is not read and only
                        // the empty-state layout is shown.
                        if (FragmentLeaderboardsTabHost.totalRecords == 0) {
                            noWorkoutsLayout.setVisibility(View.VISIBLE);
                        } else {
                            WODLeaderboard data = response.getData();
                            wodLeaderboardWorkouts = data.getWorkouts();
                            // Only the first workout entry's users are used. An empty workouts
                            // list throws here, and the catch block below handles it.
                            List<WODLeaderboardUserDetails> leaderboardUserDetails = wodLeaderboardWorkouts.get(0).getUsers();
                            if (leaderboardUserDetails != null && !leaderboardUserDetails.isEmpty()) {
                                recList.setVisibility(View.VISIBLE);
                                FragmentLeaderboardsTabHost.wodWorkouts = wodLeaderboardWorkouts.get(0).getWorkout();
                                FragmentLeaderboardsTabHost.leaderboardUserDetails.addAll(leaderboardUserDetails);
                                // A new adapter is built over the whole shared list after every
                                // page, not a notify on the old one.
                                recList.setAdapter(new LeaderBoardsAdapter(FragmentLeaderboardsTabHost.leaderboardUserDetails, FragmentLeaderboardsTabHost.wodWorkouts, myContext));
                                // After a later page, scroll so the last row of the earlier pages
                                // stays in view. For example, 10 rows plus a new page of 10 gives
                                // 20 - 10 - 1 = 9, the tenth row.
                                if (currentPage > 1) {
                                    recList.scrollToPosition(FragmentLeaderboardsTabHost.leaderboardUserDetails.size() - leaderboardUserDetails.size() - 1);
                                }
                            } else {
                                // An empty page means retry if fewer rows than the total are
                                // loaded, otherwise the empty state; either way the shared rows
                                // are dropped and the list that showed them is hidden.
                                if (FragmentLeaderboardsTabHost.leaderboardUserDetails.size() < FragmentLeaderboardsTabHost.totalRecords) {
                                    retryLayout.setVisibility(View.VISIBLE);
                                } else {
                                    noWorkoutsLayout.setVisibility(View.VISIBLE);
                                }
                                recList.setVisibility(View.GONE);
                                FragmentLeaderboardsTabHost.leaderboardUserDetails.clear();
                                recList.getAdapter().notifyDataSetChanged();
                            }
                        }
                    } else {
                        // A 401 status hands off to Utils.handleFailure and hides all three views.
                        // Any other failure shows the retry layout.
                        if (getHttpStatus() == HttpStatus.UNAUTHORIZED) {
                            Utils.handleFailure(getActivity(), pref);
                            recList.setVisibility(View.GONE);
                            noWorkoutsLayout.setVisibility(View.GONE);
                            retryLayout.setVisibility(View.GONE);
                        } else {
                            recList.setVisibility(View.GONE);
                            noWorkoutsLayout.setVisibility(View.GONE);
                            retryLayout.setVisibility(View.VISIBLE);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Same branching as a failed response, so a parse error, such as an empty
                    // workouts list, ends on the retry layout unless the status was 401.
                    if (getHttpStatus() == HttpStatus.UNAUTHORIZED) {
                        Utils.handleFailure(getActivity(), pref);
                        recList.setVisibility(View.GONE);
                        noWorkoutsLayout.setVisibility(View.GONE);
                        retryLayout.setVisibility(View.GONE);
                    } else {
                        recList.setVisibility(View.GONE);
                        noWorkoutsLayout.setVisibility(View.GONE);
                        retryLayout.setVisibility(View.VISIBLE);
                    }
                }
            }
        };

        // The task gets four string arguments: workout id, location id, page number and the
        // challenge flag as "1" or "0". A non-numeric pageNumber has already thrown
        // NumberFormatException at Integer.valueOf above.
        task.execute(workoutId, locationId, String.valueOf(pageNo), String.valueOf(is_challenge ? 1 : 0));
    }
}
