/*
 * Fragment that lists one workout's leaderboard users, loading them a page at a time. Its workout
 * id, location id and challenge flag are read from shared preferences in onCreateView.
 * getFeedsDetailsTask fetches a page and appends its users to the static
 * FragmentLeaderboardsTabHost.leaderboardUserDetails list. FeedsAdapter reads that list, and the
 * tab host's totalRecords limits how far the scroll listener keeps requesting pages. currentPage
 * holds the highest page requested, and retry resets it to 1 and empties the lists. onAttach must
 * run first because myContext supplies preferences, typefaces and the adapter context. The
 * activity it is attached to must be a FragmentLeaderboardsTabHost, since onPreExecute casts it to
 * store the progress dialog.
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
import com.brivirio.android.adapter.FeedsAdapter;
import com.brivirio.android.fragments.listener.EndlessRecyclerOnScrollListener;
import com.brivirio.android.model.Response.WODLeaderBoardResponse;
import com.brivirio.android.model.WODLeaderboard;
import com.brivirio.android.model.WODLeaderboardUserDetails;
import com.brivirio.android.model.WODLeaderboardWorkouts;
import com.brivirio.android.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.springframework.http.HttpStatus;

/**
 * Fragment to display the feeds in the leaderboard
 */
public class FragmentFeeds extends Fragment {
  private static final String PREFS_FILE = "WODGlobalPrefs";
  RecyclerView recList;

  private static final String TEXT_FRAGMENT = "TEXT_FRAGMENT";
  private List<WODLeaderboardWorkouts> wodLeaderboardWorkouts;
  private String AUTH_PROGRESS_MSG = "Retrieving feed details.";
  /**
   * One-based, and only raised by onLoadMore or reset to 1 by retry.
   */
  private int currentPage = 1;
  private FragmentActivity myContext;
  String workoutID, locationId;
  LinearLayout retryLayout, noWorkoutsLayout;
  SharedPreferences pref;
  boolean is_challenge;

  /**
   * An instance method that builds and returns a different, new fragment carrying text under
   * TEXT_FRAGMENT; the calling instance is left unchanged.
   */
  public FragmentFeeds newInstance(String text) {
    FragmentFeeds f = new FragmentFeeds();
    Bundle b = new Bundle();
    b.putString(TEXT_FRAGMENT, text);
    f.setArguments(b);
    return f;
  }

  @Override
  public void onAttach(Context context) {
    // The cast throws ClassCastException unless the host is a FragmentActivity; the reference is
    // kept for later use as the context.
    myContext = (FragmentActivity) context;
    super.onAttach(context);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    pref = myContext.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
    View view = inflater.inflate(R.layout.fragment_feeds, container, false);
    Typeface boldTypeface = Typeface.createFromAsset(myContext.getResources().getAssets(), "RobotoCondensed-Bold.ttf");
    Typeface regularTypeface = Typeface.createFromAsset(myContext.getResources().getAssets(), "RobotoCondensed-Regular.ttf");

    retryLayout = (LinearLayout) view.findViewById(R.id.retryLayout);
    retryLayout.setVisibility(View.GONE);
    noWorkoutsLayout = (LinearLayout) view.findViewById(R.id.noWorkoutsLayout);
    noWorkoutsLayout.setVisibility(View.GONE);
    // Missing keys give null ids and a false challenge flag; the values are read once per view
    // creation and reused for every page.
    workoutID = pref.getString("NewWorkoutID", null);
    locationId = pref.getString("NewLocationID", null);
    is_challenge = pref.getBoolean("NewIsChallenge", false);
    TextView labelTxt = (TextView) view.findViewById(R.id.noWorkoutLabel);
    labelTxt.setTypeface(regularTypeface);
    labelTxt = (TextView) view.findViewById(R.id.retryLabelTxt);
    labelTxt.setTypeface(regularTypeface);

    Button retryButton = (Button) view.findViewById(R.id.retryButton);
    retryButton.setTypeface(boldTypeface);
    retryButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Retry restarts from page 1 and empties both the local and the shared user lists, so the
        // first page repopulates from scratch rather than appending to stale entries.
        currentPage = 1;
        wodLeaderboardWorkouts.clear();
        FragmentLeaderboardsTabHost.leaderboardUserDetails.clear();
        getFeedsDetailsTask(workoutID, locationId, String.valueOf(currentPage), is_challenge);
      }
    });
    // Assigned before any click can reach the retry listener, so its clear() always has a list to
    // work on.
    wodLeaderboardWorkouts = new ArrayList<WODLeaderboardWorkouts>(0);
    recList = (RecyclerView) view.findViewById(R.id.cardList);
    recList.setHasFixedSize(true);
    LinearLayoutManager llm = new LinearLayoutManager(getActivity());
    llm.setOrientation(LinearLayoutManager.VERTICAL);
    recList.setLayoutManager(llm);
    // The adapter wraps the shared static lists; onPostExecute builds a new adapter whenever
    // wodWorkouts is replaced.
    recList.setAdapter(new FeedsAdapter(FragmentLeaderboardsTabHost.leaderboardUserDetails, FragmentLeaderboardsTabHost.wodWorkouts, myContext));
    recList.addOnScrollListener(new EndlessRecyclerOnScrollListener(llm) {

      @Override
      public void onLoadMore(int current_page) {
        // A page is requested only when the listener reports a page beyond currentPage and fewer
        // users are held than totalRecords. For example, with totalRecords 25, 10 users held and
        // currentPage 1, a report of 2 requests page "2". Once 25 are held, no further requests
        // are made.
        if (current_page > currentPage && (FragmentLeaderboardsTabHost.leaderboardUserDetails.size() <
            FragmentLeaderboardsTabHost.totalRecords)) {
          currentPage += 1;
          getFeedsDetailsTask(workoutID, locationId, String.valueOf(currentPage), is_challenge);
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


  /**
   * Asynctask function to load one page of feed entries for the workout
   *
   * @param wodWorkoutId : Workout id
   * @param locationId : Location id
   * @param page : Page number to load
   * @param isChallenge : Whether the workout is a challenge
   */
  public void getFeedsDetailsTask(String wodWorkoutId, String locationId, String page, boolean isChallenge) {
    // Integer.valueOf throws NumberFormatException for a non-numeric page. Page 1 hides all three
    // views so that only the progress dialog shows until the result picks one.
    int pageNo = Integer.valueOf(page);
    if (pageNo == 1) {
      noWorkoutsLayout.setVisibility(View.GONE);
      recList.setVisibility(View.GONE);
      retryLayout.setVisibility(View.GONE);
    }

    WODLeaderBoardUserDetailsTask task = new WODLeaderBoardUserDetailsTask(pref) {
      // This dialog is replaced by ProgressDialog.show in onPreExecute.
      ProgressDialog dialog = new ProgressDialog(myContext.getBaseContext());

      @Override
      protected void onPreExecute() {
        dialog = ProgressDialog.show(getActivity(), "", AUTH_PROGRESS_MSG, true);
        ((FragmentLeaderboardsTabHost) myContext).progressDialog = dialog;
      }

      @Override
      protected void onPostExecute(WODLeaderBoardResponse result) {
        dialog.dismiss();
        try {
          if (result != null && "200".equalsIgnoreCase(result.getHeader().getCode())) {
            // Zero total records means the no-workouts view is shown without reading the response
            // data; totalRecords comes from the tab host, not from this result.
            if (FragmentLeaderboardsTabHost.totalRecords == 0) {
              noWorkoutsLayout.setVisibility(View.VISIBLE);
            } else {
              WODLeaderboard workouts = result.getData();
              wodLeaderboardWorkouts = workouts.getWorkouts();
              // Only the first workout entry's users are used; an empty workouts list throws here
              // and ends in the catch block, which shows retry.
              List<WODLeaderboardUserDetails> workoutDetails = wodLeaderboardWorkouts.get(0).getUsers();
              if (workoutDetails == null || workoutDetails.isEmpty()) {
                // For an empty page, retry is offered while fewer than totalRecords users are
                // held; otherwise the no-workouts state is shown. The shared list is then emptied
                // either way, and the list that showed it is hidden.
                if (FragmentLeaderboardsTabHost.leaderboardUserDetails.size() < FragmentLeaderboardsTabHost.totalRecords) {
                  retryLayout.setVisibility(View.VISIBLE);
                } else {
                  noWorkoutsLayout.setVisibility(View.VISIBLE);
                }
                recList.setVisibility(View.GONE);
                FragmentLeaderboardsTabHost.leaderboardUserDetails.clear();
                recList.getAdapter().notifyDataSetChanged();
              } else {
                recList.setVisibility(View.VISIBLE);
                // The shared workout is replaced by this page's workout before the users are
                // appended, and a new adapter is set so that it sees the new wodWorkouts
                // reference.
                FragmentLeaderboardsTabHost.wodWorkouts = wodLeaderboardWorkouts.get(0).getWorkout();
                FragmentLeaderboardsTabHost.leaderboardUserDetails.addAll(workoutDetails);
                recList.setAdapter(new FeedsAdapter(FragmentLeaderboardsTabHost.leaderboardUserDetails, FragmentLeaderboardsTabHost.wodWorkouts, myContext));
                if (currentPage > 1) {
                  // This keeps the view near the previous page's end after setAdapter resets it to
                  // the top. For example, 10 new users bringing the total to 20 scroll to position
                  // 9, the previous page's last item.
                  recList.scrollToPosition((FragmentLeaderboardsTabHost.leaderboardUserDetails.size() - workoutDetails.size()) - 1);
                }
              }
            }
          } else if (getHttpStatus() == HttpStatus.UNAUTHORIZED) {
            // A null or non-200 result with an unauthorized status goes to the shared failure
            // handler, and all three views stay hidden.
            Utils.handleFailure(getActivity(), pref);
            recList.setVisibility(View.GONE);
            noWorkoutsLayout.setVisibility(View.GONE);
            retryLayout.setVisibility(View.GONE);
          } else {
            // Any other failure shows only the retry view.
            recList.setVisibility(View.GONE);
            noWorkoutsLayout.setVisibility(View.GONE);
            retryLayout.setVisibility(View.VISIBLE);
          }
        } catch (Exception e) {
          // Exceptions take the same status-based branches as a failed result.
          e.printStackTrace();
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
    // Arguments go in the order workout id, location id, page, challenge flag, with the flag sent
    // as "1" or "0". The page is re-stringified from the parsed int, so "02" is sent as "2".
    task.execute(wodWorkoutId, locationId, String.valueOf(pageNo), String.valueOf(isChallenge ? 1 : 0));
  }


}
