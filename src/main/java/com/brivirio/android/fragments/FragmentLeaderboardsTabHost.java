/*
 * Loads the leaderboard workouts into a spinner and, for the chosen workout, loads its users and
 * shows them in a two-tab ViewPager of leaderboard and feed. Control runs from onCreate to
 * getLeaderboardWorkoutsTask, whose success sets up the spinner; the spinner's selection listener
 * calls getLeaderboardUserDetailsTask, which fills the public static fields and only then attaches
 * the pager adapter. The shared preferences file carries the last tab position, a stored workout
 * and location to preselect once, and the latest selection under the New* keys. The tab view,
 * retry and no-workouts layouts are shown or hidden by each request's outcome.
 */
package com.brivirio.android.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.brivirio.android.R;
import com.brivirio.android.activity.MainActivity;
import com.brivirio.android.activity.tasks.WODLeaderBoardUserDetailsTask;
import com.brivirio.android.activity.tasks.WODLeaderBoardWorkoutsTask;
import com.brivirio.android.adapter.LeaderboardCustomSpinnerAdapter;
import com.brivirio.android.model.Response.WODLeaderBoardResponse;
import com.brivirio.android.model.WODLeaderboard;
import com.brivirio.android.model.WODLeaderboardUserDetails;
import com.brivirio.android.model.WODLeaderboardWorkouts;
import com.brivirio.android.model.WODWorkouts;
import com.brivirio.android.utils.ConnectionUtils;
import com.brivirio.android.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.springframework.http.HttpStatus;

/**
 * <p>Class Name :FragmentLeaderboardsTabHost</p>
 * <h4>Task : </h4>
 * <ul>
 * <li>Hosts the "Leaderboard" and "Feed" tabs for the workout chosen in the spinner.</li>
 * </ul>
 *
 */
public class FragmentLeaderboardsTabHost extends AppCompatActivity {
    /**
     * Opened in private mode in onCreate; every preference read or written on this screen goes
     * through this one file.
     */
    private static final String PREFS_FILE = "WODGlobalPrefs";
    //initializing variables elements.
    private ViewPagerAdapter adapter;
    private Spinner workoutSpinner;
    /**
     * Public and static: reset to 0 before each user-details request and set from the response
     * header count on success, so it reads 0 after a failed load.
     */
    public static int totalRecords;
    private String AUTH_PROGRESS_MSG = "Retrieving workout details.";
    private String AUTH_PROGRESS_MSG_FEED = "Retrieving feed details.";
    private String AUTH_PROGRESS_MSG_LEADERBOARD = "Retrieving leaderboard details.";
    /**
     * Workouts list from the latest user-details response; only its first entry is read.
     */
    private List<WODLeaderboardWorkouts> wodLeaderboardWorkouts;
    /**
     * Workout of the first entry in the latest successful user-details response; it is not reset
     * before a new request, so after a failure it still holds the previous workout.
     */
    public static WODWorkouts wodWorkouts;
    SharedPreferences pref;
    LinearLayout retryLayout, noWorkoutsLayout;
    RelativeLayout tabViewLayout;
    /**
     * Workouts from the workouts response; the spinner adapter shows this list and the selection
     * listener indexes into it by position.
     */
    private List<WODLeaderboardWorkouts> wodLeaderboardWorkoutsSpinner;
    /**
     * Replaced by a new empty list in getLeaderboardWorkoutsTask, then cleared and refilled by
     * getLeaderboardUserDetailsTask, which calls clear() and so needs this to be non-null first.
     */
    public static List<WODLeaderboardUserDetails> leaderboardUserDetails;
    private ViewPager viewPager;
    /**
     * The progress dialog last shown on this screen, by it or by one of its tabs. onDestroy
     * dismisses it, so a request still running then leaks no window.
     */
    ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Full-screen flags are set before setContentView, so the layout is inflated in a
        // full-screen window.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.fragment_leaderboard_tab_host);
        //Added titlebar where home button and title of page is added.
        //Get the workout title from intent and set it as a title.
        String title = getIntent().getStringExtra("workoutTitle");
        // The workout title passed by the caller wins; without it the screen falls back to a fixed
        // title.
        if (title != null) {
            setTitle(title);
        } else {
            setTitle("Leaderboards");
        }
        // Must be assigned before the tab listener below is built, because that listener calls
        // pref.edit() when it is constructed.
        pref = getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setContentInsetStartWithNavigation(0);
        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setHomeButtonEnabled(true);
            ab.setDisplayHomeAsUpEnabled(true);
        }

        final Typeface typeface = Typeface.createFromAsset(getResources().getAssets(), "RobotoCondensed-Regular.ttf");
        final Typeface bold = Typeface.createFromAsset(getResources().getAssets(), "RobotoCondensed-Bold.ttf");
        //Retry layout, shown when loading fails.
        retryLayout = (LinearLayout) findViewById(R.id.retryLayout);
        // All three state layouts start hidden; the outcome of the first request decides which one
        // appears.
        retryLayout.setVisibility(View.GONE);
        //No workouts layout, shown when there is no data.
        noWorkoutsLayout = (LinearLayout) findViewById(R.id.noWorkoutsLayout);
        noWorkoutsLayout.setVisibility(View.GONE);
        //Tab layout, shown when data is loaded.
        tabViewLayout = (RelativeLayout) findViewById(R.id.tabViewLayout);
        tabViewLayout.setVisibility(View.GONE);
        //no workout label
        TextView noWorkoutTxt = (TextView) findViewById(R.id.noWorkoutLabel);
        noWorkoutTxt.setTypeface(typeface);
        //retry label
        TextView retryTxt = (TextView) findViewById(R.id.retryLabelTxt);
        retryTxt.setTypeface(typeface);
        //Retry Button
        Button retryButton = (Button) findViewById(R.id.retryButton);
        retryButton.setTypeface(bold);
        // Retry reruns the whole workouts request, not the user-details request, so the spinner is
        // rebuilt from scratch.
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //Call Workout Task
                getLeaderboardWorkoutsTask();
            }
        });

        workoutSpinner = (Spinner) findViewById(R.id.workoutSpinner);
        viewPager = (ViewPager) findViewById(R.id.viewpager);

        final TabLayout tabLayout = (TabLayout) findViewById(R.id.tabs);
        // Tab order must match ViewPagerAdapter.getItem: position 0 builds the leaderboard
        // fragment and position 1 the feed fragment.
        tabLayout.addTab(tabLayout.newTab().setText("Leaderboard"));
        tabLayout.addTab(tabLayout.newTab().setText("Feed"));

        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);

        // The adapter is built here but attached to the pager only after user details load, so
        // neither tab fragment exists before its data is ready.
        adapter = new ViewPagerAdapter(getSupportFragmentManager(), tabLayout.getTabCount());
        // Keeps the selected tab in step when the user swipes the pager.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            // One editor is created with the listener and reused for every tab change.
            SharedPreferences.Editor editor = pref.edit();

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // The saved position drives the next user-details load: for example, picking Feed
                // stores 1, so the next request shows the feed progress message and reopens on
                // page 1.
                editor.putInt("tabPosition", tab.getPosition());
                editor.apply();
                viewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        //Call Workout Task
        getLeaderboardWorkoutsTask();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.empty_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Handle action bar item clicks here.
        switch (item.getItemId()) {

            case android.R.id.home:
                // The toolbar up arrow behaves exactly like the back key.
                onBackPressed();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Runs after super.onBackPressed, so MainActivity's static flag is cleared as this screen
        // closes.
        MainActivity.isAppMinimize = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismisses whichever progress dialog the last request opened, in case a request is still
        // running.
        ConnectionUtils.dismissDialog(progressDialog);
    }

    /**
    Define a new Adapter
    First Argument :  Fragment Manager
    Second Argument : Number of tabs
    **/
    private class ViewPagerAdapter extends FragmentStatePagerAdapter {
        /**
         * Fixed at construction from the tab count, which is 2 here, so getItem is only asked for
         * positions 0 and 1.
         */
        int mNumOfTabs;

        ViewPagerAdapter(FragmentManager fm, int NumOfTabs) {
            super(fm);
            this.mNumOfTabs = NumOfTabs;
        }

        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    // Each call makes a fresh fragment through newInstance; positions outside 0
                    // and 1 return null.
                    return new FragmentLeaderboards().newInstance("Leaderboards");
                case 1:
                    return new FragmentFeeds().newInstance("Feeds");

                default:
                    return null;
            }
        }

        @Override
        public int getCount() {
            return mNumOfTabs;
        }

        @Override
        public int getItemPosition(Object object) {
            // Returning POSITION_NONE tells the pager that no page keeps its place, so on a
            // data-set change it rebuilds the fragments instead of reusing old ones.
            return POSITION_NONE;
        }

    }

    /**
     * <p>Method Name : getLeaderboardWorkoutsTask</p>
     * <h4>Task : </h4>
     * <ul>
     * <li>Call Service API to Get Workouts list </li>
     * <li>Show the retry layout if the request fails.</li>
     * </ul>
     * @see WODLeaderBoardWorkoutsTask
     */
    public void getLeaderboardWorkoutsTask() {

        // Hide every state layout and show the spinner while the request runs; the response
        // decides what appears next.
        tabViewLayout.setVisibility(View.GONE);
        retryLayout.setVisibility(View.GONE);
        noWorkoutsLayout.setVisibility(View.GONE);
        workoutSpinner.setVisibility(View.VISIBLE);
        // A fresh empty list, so getLeaderboardUserDetailsTask can call clear() on it once the
        // spinner triggers a load.
        leaderboardUserDetails = new ArrayList<>(0);
        new WODLeaderBoardWorkoutsTask(pref) {
            // This instance is replaced in onPreExecute by the dialog actually shown, and that is
            // the one onPostExecute dismisses.
            ProgressDialog dialog = new ProgressDialog(FragmentLeaderboardsTabHost.this);

            @Override
            protected void onPreExecute() {
                dialog = ProgressDialog.show(FragmentLeaderboardsTabHost.this, "", AUTH_PROGRESS_MSG, true);
                // Shared with the activity so onDestroy can dismiss it.
                progressDialog = dialog;
            }

            @Override
            protected void onPostExecute(WODLeaderBoardResponse wodHeaderResponse) {
                dialog.dismiss();
                try {
                    // A null response or a header code other than "200" is a failure; the HTTP
                    // status then decides between the unauthorized path and the retry path.
                    if (wodHeaderResponse == null || !"200".equalsIgnoreCase(wodHeaderResponse.getHeader().getCode())) {
                        // On 401 the failure goes to Utils.handleFailure and all three layouts
                        // stay hidden, so no retry is offered.
                        if (getHttpStatus() == HttpStatus.UNAUTHORIZED) {
                            //Unauthorized: let Utils handle the failure.
                            Utils.handleFailure(FragmentLeaderboardsTabHost.this, pref);
                            tabViewLayout.setVisibility(View.GONE);
                            noWorkoutsLayout.setVisibility(View.GONE);
                            retryLayout.setVisibility(View.GONE);
                        } else {
                            //Show Retry Layout.
                            tabViewLayout.setVisibility(View.GONE);
                            noWorkoutsLayout.setVisibility(View.GONE);
                            retryLayout.setVisibility(View.VISIBLE);
                        }
                    } else {
                        //Get the result of workout details.
                        WODLeaderboard wodLeaderboard = wodHeaderResponse.getData();
                        // An empty or null workouts list falls to the no-workouts branch and hides
                        // the spinner.
                        wodLeaderboardWorkoutsSpinner = wodLeaderboard.getWorkouts();
                        if (wodLeaderboardWorkoutsSpinner != null && wodLeaderboardWorkoutsSpinner.size() > 0) {
                            try {
                                tabViewLayout.setVisibility(View.VISIBLE);

                                //Show Spinner with the workouts.
                                LeaderboardCustomSpinnerAdapter adapter = new LeaderboardCustomSpinnerAdapter(FragmentLeaderboardsTabHost.this, android.R.layout.simple_spinner_dropdown_item, wodLeaderboardWorkoutsSpinner);
                                workoutSpinner.setAdapter(adapter);

                                // Both ids are stored as strings and parsed as ints below; the
                                // stored workout is preselected only when both keys are present.
                                String workoutId = pref.getString("WorkoutID", null);
                                String locationId = pref.getString("leaderboardLocationID", null);

                                if (workoutId != null) {
                                    if (locationId != null) {
                                        for (int i = 0; i < wodLeaderboardWorkoutsSpinner.size(); i++) {
                                            // The first item matching both ids is selected: with
                                            // WorkoutID "12" and leaderboardLocationID "3", the
                                            // first item whose workout_id is 12 and location_id is
                                            // 3 wins.
                                            if (Integer.parseInt(workoutId) == wodLeaderboardWorkoutsSpinner.get(i).getWorkout_id() &&
                                                    Integer.parseInt(locationId) == wodLeaderboardWorkoutsSpinner.get(i).getLocation_id()) {
                                                workoutSpinner.setSelection(i);
                                                // Preselect the stored workout once, then forget it.
                                                SharedPreferences.Editor editor = pref.edit();
                                                // The keys are removed only after a match, so an
                                                // unmatched stored workout stays in preferences for
                                                // a later load.
                                                editor.remove("WorkoutID");
                                                editor.remove("leaderboardLocationID");
                                                editor.apply();
                                                break;
                                            }
                                        }
                                    }
                                }
                                // Nothing else here starts the user-details load, so it runs from
                                // this listener, including when the spinner reports its initial
                                // selection.
                                workoutSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                    @Override
                                    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                                        SharedPreferences.Editor editor = pref.edit();
                                        // Records the chosen workout, location and challenge flag
                                        // under the New* keys before requesting its users.
                                        editor.putString("NewWorkoutID", String.valueOf(wodLeaderboardWorkoutsSpinner.get(i).getWorkout_id()));
                                        editor.putString("NewLocationID", String.valueOf(wodLeaderboardWorkoutsSpinner.get(i).getLocation_id()));
                                        editor.putBoolean("NewIsChallenge", wodLeaderboardWorkoutsSpinner.get(i).is_challenge());
                                        editor.apply();
                                        // Ids are passed as strings because the task takes string
                                        // arguments, as the execute call at the end of that method
                                        // shows.
                                        getLeaderboardUserDetailsTask(String.valueOf(wodLeaderboardWorkoutsSpinner.get(i).getWorkout_id()), String.valueOf(wodLeaderboardWorkoutsSpinner.get(i).getLocation_id()), wodLeaderboardWorkoutsSpinner.get(i).is_challenge());
                                    }

                                    @Override
                                    public void onNothingSelected(AdapterView<?> adapterView) {
                                    }
                                });
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            // The request succeeded but returned no workouts, so the spinner is
                            // hidden and only the no-workouts layout is shown.
                            workoutSpinner.setVisibility(View.GONE);
                            noWorkoutsLayout.setVisibility(View.VISIBLE);
                        }
                    }
                } catch (Exception e) {
                    // Any exception while reading the response, such as a missing header or data,
                    // takes the same unauthorized-or-retry path as a failed response.
                    if (getHttpStatus() == HttpStatus.UNAUTHORIZED) {
                        //Unauthorized: let Utils handle the failure.
                        Utils.handleFailure(FragmentLeaderboardsTabHost.this, pref);
                        tabViewLayout.setVisibility(View.GONE);
                        noWorkoutsLayout.setVisibility(View.GONE);
                        retryLayout.setVisibility(View.GONE);
                    } else {
                        //Show Retry Layout.
                        tabViewLayout.setVisibility(View.GONE);
                        noWorkoutsLayout.setVisibility(View.GONE);
                        retryLayout.setVisibility(View.VISIBLE);
                    }
                }
            }
        }.execute("");
    }

    /**
     * <p>Method Name : getLeaderboardUserDetailsTask</p>
     * <h4>Task : </h4>
     * <ul>
     * <li>Call Service API to Get Workout User List </li>
     * <li>Show the retry layout if the request fails.</li>
     * </ul>
     *
     * @see WODLeaderBoardUserDetailsTask
     */
    public void getLeaderboardUserDetailsTask(final String workout_id, final String location_id, final boolean isChallenge) {

        tabViewLayout.setVisibility(View.GONE);
        retryLayout.setVisibility(View.GONE);
        noWorkoutsLayout.setVisibility(View.GONE);
        workoutSpinner.setVisibility(View.VISIBLE);
        // Cleared before the request, so a failed load leaves the list empty rather than holding
        // the previous workout's users.
        leaderboardUserDetails.clear();
        totalRecords = 0;
        new WODLeaderBoardUserDetailsTask(pref) {
            ProgressDialog dialog = new ProgressDialog(FragmentLeaderboardsTabHost.this);

            @Override
            protected void onPreExecute() {
                // The message follows the saved tab: position 0 shows the leaderboard text, and
                // any other position shows the feed text.
                dialog = ProgressDialog.show(FragmentLeaderboardsTabHost.this, "", (pref.getInt("tabPosition", 0) == 0) ? AUTH_PROGRESS_MSG_LEADERBOARD : AUTH_PROGRESS_MSG_FEED, true);
                progressDialog = dialog;
            }

            @Override
            protected void onPostExecute(WODLeaderBoardResponse wodHeaderResponse) {
                dialog.dismiss();
                try {
                    if (wodHeaderResponse == null || !"200".equalsIgnoreCase(wodHeaderResponse.getHeader().getCode())) {
                        if (getHttpStatus() == HttpStatus.UNAUTHORIZED) {
                            //Unauthorized: let Utils handle the failure.
                            Utils.handleFailure(FragmentLeaderboardsTabHost.this, pref);
                            tabViewLayout.setVisibility(View.GONE);
                            noWorkoutsLayout.setVisibility(View.GONE);
                            retryLayout.setVisibility(View.GONE);
                        } else {
                            tabViewLayout.setVisibility(View.GONE);
                            noWorkoutsLayout.setVisibility(View.GONE);
                            retryLayout.setVisibility(View.VISIBLE);
                        }
                    } else {
                        // A count header that is not a number throws here and takes the catch
                        // path, showing retry unless the status is 401.
                        totalRecords = Integer.parseInt(wodHeaderResponse.getHeader().getCount());
                        tabViewLayout.setVisibility(View.VISIBLE);
                        //Get the result of workout details.
                        WODLeaderboard wodLeaderboard = wodHeaderResponse.getData();
                        // Only the first returned workout is used, both for its users and for
                        // wodWorkouts.
                        wodLeaderboardWorkouts = wodLeaderboard.getWorkouts();
                        if (wodLeaderboardWorkouts != null && wodLeaderboardWorkouts.size() > 0) {
                            List<WODLeaderboardUserDetails> userDetails = wodLeaderboardWorkouts.get(0).getUsers();
                            leaderboardUserDetails.addAll(userDetails);
                            wodWorkouts = wodLeaderboardWorkouts.get(0).getWorkout();
                            // Setting the adapter again on each load makes the pager build new tab
                            // fragments after the static fields are filled.
                            viewPager.setAdapter(adapter);
                            // Reopens the tab saved by the tab listener, defaulting to the
                            // leaderboard tab.
                            viewPager.setCurrentItem(pref.getInt("tabPosition", 0));
                        } else {
                            // A success with no workouts shows the no-workouts layout and keeps
                            // the spinner visible, so another workout can be chosen.
                            tabViewLayout.setVisibility(View.GONE);
                            noWorkoutsLayout.setVisibility(View.VISIBLE);
                            retryLayout.setVisibility(View.GONE);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (getHttpStatus() == HttpStatus.UNAUTHORIZED) {
                        //Unauthorized: let Utils handle the failure.
                        Utils.handleFailure(FragmentLeaderboardsTabHost.this, pref);
                        tabViewLayout.setVisibility(View.GONE);
                        noWorkoutsLayout.setVisibility(View.GONE);
                        retryLayout.setVisibility(View.GONE);
                    } else {
                        tabViewLayout.setVisibility(View.GONE);
                        noWorkoutsLayout.setVisibility(View.GONE);
                        retryLayout.setVisibility(View.VISIBLE);
                    }
                }
            }
        }.execute(workout_id, location_id, String.valueOf(1), String.valueOf(isChallenge ? 1 : 0));
    }

}
