/*
 * Shows today's three workout categories for a gym location and opens the matching workout list
 * when a category tile is tapped. onCreateView wires the views and registers a broadcast receiver,
 * then calls getTodaysWorkoutCounts. On success that task saves the first location to preferences
 * and chains into getTodaysWorkoutList, which fills wodCategories, the three titles and the three
 * per-category lists that the tile click handlers send on. Both tasks switch between the content
 * ScrollView and the retry layout according to the response and HTTP status. onAttach must run
 * before onCreateView because myContext is used there, and the receiver registered there is
 * removed in onDestroyView.
 */
package com.brivirio.android.fragments;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;
import com.brivirio.android.R;
import com.brivirio.android.activity.TodayWorkoutsActivity;
import com.brivirio.android.activity.tasks.WODTodaysWorkoutCountsTask;
import com.brivirio.android.activity.tasks.WODTodaysWorkoutTask;
import com.brivirio.android.model.Response.WODTodayWorkoutResponse;
import com.brivirio.android.model.Response.WODTodaysWorkoutCountsResponse;
import com.brivirio.android.model.WODCategories;
import com.brivirio.android.model.WODTodaysWorkoutCounts;
import com.brivirio.android.model.WODWorkoutCounts;
import com.brivirio.android.model.WODWorkouts;
import com.brivirio.android.utils.ConnectionUtils;
import com.brivirio.android.utils.Utils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.springframework.http.HttpStatus;

public class FragmentHomePage extends Fragment {

    /**
     * Bundle key under which newInstance stores its text argument.
     */
    private static final String TEXT_FRAGMENT = "TEXT_FRAGMENT";
    /**
     * Preferences file opened in private mode; the code here writes isLeaderBoardRedirection,
     * isFromTrainingPlans, LocationID, LocationName, LocName and LocID to it.
     */
    private static final String PREFS_FILE = "WODGlobalPrefs";
    private TextView category1TitleTextView;
    private TextView category2TitleTextView;
    private TextView category3TitleTextView;
    public ImageView category1BGImageView;
    public ImageView category2BGImageView;
    public ImageView category3BGImageView;
    /**
     * Each list is an empty ArrayList from onCreateView until a successful workout-list response
     * assigns whatever the matching category's getWorkouts returns.
     */
    private List<WODWorkouts> wodCategory1List;
    private List<WODWorkouts> wodCategory2List;
    private List<WODWorkouts> wodCategory3List;
    /**
     * Set in onAttach, so the host must be a FragmentActivity or the cast there throws
     * ClassCastException.
     */
    private FragmentActivity myContext;
    LinearLayout retryLayout;
    ScrollView workoutBaseLayout;
    /**
     * Results of the counts request; only entry 0 is used, as the location for the workout-list
     * request and for the retry button.
     */
    private List<WODTodaysWorkoutCounts> wodTodaysWorkoutCountsList;
    private BroadcastReceiver leaderboardMessageReceiver;
    /**
     * Stays null until the first successful workout-list response, and each tile click handler
     * returns early while it is null.
     */
    WODCategories wodCategories;
    SharedPreferences pref;
    /**
     * Index 0, 1 and 2 give the background for category views 1, 2 and 3 in that order.
     */
    public int[] drawableId = new int[]{R.drawable.homepage_bg_image_1, R.drawable.homepage_bg_image_2, R.drawable.homepage_bg_image_3};

    /**
     * Message shown by the progress dialogs of both requests.
     */
    private String AUTH_PROGRESS_MSG = "Retrieving today's workouts.";

    /**
     * Instance method: it builds a separate fragment whose arguments carry text under
     * TEXT_FRAGMENT and leaves this instance unchanged.
     */
    public FragmentHomePage newInstance(String text) {

        FragmentHomePage f = new FragmentHomePage();
        Bundle b = new Bundle();
        b.putString(TEXT_FRAGMENT, text);

        f.setArguments(b);

        return f;
    }

    @Override
    public void onAttach(Context context) {
        // Stored before super.onAttach so later lifecycle callbacks can reach the activity's
        // context and resources.
        myContext = (FragmentActivity) context;
        super.onAttach(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // pref is read by the receiver, the click handlers and both tasks, so it is assigned
        // before any of them can run.
        pref = myContext.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
        final View rootView = inflater.inflate(R.layout.fragment_home_page, container, false);
        Typeface typefaceForBold = Typeface.createFromAsset(myContext.getResources().getAssets(), "RobotoCondensed-Bold.ttf");
        Typeface typefaceForReg = Typeface.createFromAsset(myContext.getResources().getAssets(), "RobotoCondensed-Regular.ttf");
        IntentFilter filter = new IntentFilter();
        filter.addAction("ACTION_LEADERBOARD");
        // On each ACTION_LEADERBOARD broadcast the whole load is restarted from the counts
        // request.
        leaderboardMessageReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                // The flag is only set when the isLeaderBoardAvailable string resource equals
                // "true" ignoring case, so "TRUE" also sets it; the reload below runs either way.
                if (getResources().getString(R.string.isLeaderBoardAvailable).equalsIgnoreCase("true")) {
                    SharedPreferences.Editor editor = pref.edit();
                    editor.putBoolean("isLeaderBoardRedirection", true);
                    editor.apply();
                }
                getTodaysWorkoutCounts();

            }
        };
        // Registered on the activity, not the fragment, and paired with the unregisterReceiver
        // call in onDestroyView.
        myContext.registerReceiver(leaderboardMessageReceiver, filter);

        ConstraintLayout category1Layout = (ConstraintLayout) rootView.findViewById(R.id.category1Layout);
        ConstraintLayout category2Layout = (ConstraintLayout) rootView.findViewById(R.id.category2Layout);
        ConstraintLayout category3Layout = (ConstraintLayout) rootView.findViewById(R.id.category3Layout);

        category1BGImageView = (ImageView) rootView.findViewById(R.id.category1BGImageView);
        category2BGImageView = (ImageView) rootView.findViewById(R.id.category2BGImageView);
        category3BGImageView = (ImageView) rootView.findViewById(R.id.category3BGImageView);

        category1TitleTextView = (TextView) rootView.findViewById(R.id.category1TitleTextView);
        category2TitleTextView = (TextView) rootView.findViewById(R.id.category2TitleTextView);
        category3TitleTextView = (TextView) rootView.findViewById(R.id.category3TitleTextView);

        category1TitleTextView.setTypeface(typefaceForBold);
        category2TitleTextView.setTypeface(typefaceForBold);
        category3TitleTextView.setTypeface(typefaceForBold);

        TextView retryLabelTxt = (TextView) rootView.findViewById(R.id.retryLabelTxt);
        retryLabelTxt.setTypeface(typefaceForReg);
        final Button retryButton = (Button) rootView.findViewById(R.id.retryButton);
        retryButton.setTypeface(typefaceForBold);

        // Retry resumes from where the load stopped: if counts already arrived, only the workout
        // list for location 0 is requested again, otherwise the counts request is repeated.
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // With one counts entry whose location id is 7, this calls
                // getTodaysWorkoutList("7", name); with a null or empty list it falls to
                // getTodaysWorkoutCounts.
                if (wodTodaysWorkoutCountsList != null && wodTodaysWorkoutCountsList.size() > 0)
                    getTodaysWorkoutList(String.valueOf(wodTodaysWorkoutCountsList.get(0).getLocation_id()), String.valueOf(wodTodaysWorkoutCountsList.get(0).getLocation_name()));
                else
                    getTodaysWorkoutCounts();

            }
        });
        // Start empty; a category tap opens nothing until the first workout list has come.
        wodCategory1List = new ArrayList<>(0);
        wodCategory2List = new ArrayList<>(0);
        wodCategory3List = new ArrayList<>(0);

        retryLayout = (LinearLayout) rootView.findViewById(R.id.retryLayout);
        // The retry panel stays hidden until a request fails.
        retryLayout.setVisibility(View.GONE);
        workoutBaseLayout = (ScrollView) rootView.findViewById(R.id.workoutBaseLayout);
        // Each background skips both the disk cache and the memory cache, so the drawable is
        // decoded again every time the view is created.
        Glide
                .with(getActivity())
                .load(drawableId[0])
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .skipMemoryCache(true)
                .into(new GlideDrawableImageViewTarget(category1BGImageView) {
                    // Only delegates to the default target, which puts the loaded drawable into
                    // category1BGImageView.
                    @Override
                    public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> animation) {
                        super.onResourceReady(resource, animation);

                    }

                });
        Glide
                .with(getActivity())
                .load(drawableId[1])
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .skipMemoryCache(true)
                .into(new GlideDrawableImageViewTarget(category2BGImageView) {
                    // Same as the first target, for category2BGImageView.
                    @Override
                    public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> animation) {
                        super.onResourceReady(resource, animation);

                    }

                });
        Glide
                .with(getActivity())
                .load(drawableId[2])
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .skipMemoryCache(true)
                .into(new GlideDrawableImageViewTarget(category3BGImageView) {
                    // Same as the first target, for category3BGImageView.
                    @Override
                    public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> animation) {
                        super.onResourceReady(resource, animation);

                    }

                });


        /**
         * Redirecting to the corresponding category page when a particular category view is clicked
         */

        category1Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Guards against taps before any workout list has loaded, since
                // wodCategories.get_1() below would throw on null.
                if (wodCategories == null) {
                    return;
                }
                SharedPreferences.Editor editor = pref.edit();
                // Each tile writes false under isFromTrainingPlans just before launching
                // TodayWorkoutsActivity.
                editor.putBoolean("isFromTrainingPlans", false);
                editor.apply();
                Intent i = new Intent(getActivity(), TodayWorkoutsActivity.class);
                // The cast works while the list's runtime type is Serializable, as the initial
                // ArrayList is; a list from getWorkouts that is not Serializable would make this
                // throw.
                i.putExtra("wodWorkoutLists", (Serializable) wodCategory1List);
                i.putExtra("workoutTitle", wodCategories.get_1().getAlias());
                // The category number sent matches the tile: 1 here, 2 and 3 in the other two
                // handlers.
                i.putExtra("category", 1);
                startActivity(i);
            }
        });


        // Same flow as tile 1, using category 2's list, alias and number.
        category2Layout.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View view) {

                if (wodCategories == null) {
                    return;
                }
                SharedPreferences.Editor editor = pref.edit();
                editor.putBoolean("isFromTrainingPlans", false);
                editor.apply();


                Intent i = new Intent(getActivity(), TodayWorkoutsActivity.class);
                i.putExtra("wodWorkoutLists", (Serializable) wodCategory2List);
                i.putExtra("workoutTitle", wodCategories.get_2().getAlias());
                i.putExtra("category", 2);
                startActivity(i);
            }
        });


        // Same flow as tile 1, using category 3's list, alias and number.
        category3Layout.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View view) {

                if (wodCategories == null) {
                    return;
                }
                SharedPreferences.Editor editor = pref.edit();
                editor.putBoolean("isFromTrainingPlans", false);
                editor.apply();

                Intent i = new Intent(getActivity(), TodayWorkoutsActivity.class);
                i.putExtra("wodWorkoutLists", (Serializable) wodCategory3List);
                i.putExtra("workoutTitle", wodCategories.get_3().getAlias());
                i.putExtra("category", 3);
                startActivity(i);
            }
        });
        // The first fetch starts here, so each new view makes a fresh network request.
        getTodaysWorkoutCounts();
        // Makes the root view fill its parent in both directions.
        rootView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return rootView;
    }

    /**
     * Only calls through to the superclass.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);


    }

    /**
     * Shows the content area and hides retry, then runs the counts task; the outcome of
     * onPostExecute decides whether the list request follows.
     */
    public void getTodaysWorkoutCounts() {
        workoutBaseLayout.setVisibility(View.VISIBLE);
        retryLayout.setVisibility(View.GONE);

        new WODTodaysWorkoutCountsTask(pref) {
            // This initial dialog is replaced in onPreExecute by one shown on the activity, which
            // is the one later dismissed.
            ProgressDialog dialog = new ProgressDialog(myContext.getBaseContext());

            @Override
            protected void onPreExecute() {
                dialog = ProgressDialog.show(getActivity(), "", AUTH_PROGRESS_MSG, true);
            }

            @Override
            protected void onPostExecute(final WODTodaysWorkoutCountsResponse response) {
                // Dismissed before any parsing so the dialog closes on every outcome, including
                // exceptions.
                ConnectionUtils.dismissDialog(dialog);

                try {
                    // The header code is compared as the string "200"; a null response goes
                    // straight to the status check in the else branch.
                    if (response != null && "200".equalsIgnoreCase(response.getHeader().getCode())) {

                        WODWorkoutCounts data = response.getData();
                        wodTodaysWorkoutCountsList = data.getResults();

                        if (wodTodaysWorkoutCountsList != null && wodTodaysWorkoutCountsList.size() > 0) {

                            try {

                                // Lists are cleared before the list request, so a tap during that
                                // request, after an earlier successful load, sends an empty list
                                // under the old alias.
                                if (wodCategory1List != null && wodCategory1List.size() > 0) {
                                    wodCategory1List.clear();
                                }
                                if (wodCategory2List != null && wodCategory2List.size() > 0) {
                                    wodCategory2List.clear();
                                }
                                if (wodCategory3List != null && wodCategory3List.size() > 0) {
                                    wodCategory3List.clear();
                                }
                                SharedPreferences.Editor editor = pref.edit();
                                // LocationID and LocationName are saved as soon as counts arrive;
                                // LocID and LocName are only saved once the list request succeeds.
                                editor.putString("LocationID", String.valueOf(wodTodaysWorkoutCountsList.get(0).getLocation_id()));
                                editor.putString("LocationName", String.valueOf(wodTodaysWorkoutCountsList.get(0).getLocation_name()));
                                editor.apply();
                                getTodaysWorkoutList(String.valueOf(wodTodaysWorkoutCountsList.get(0).getLocation_id()), String.valueOf(wodTodaysWorkoutCountsList.get(0).getLocation_name()));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            // An empty result hides both the content and the retry panel, so
                            // neither is shown.
                            workoutBaseLayout.setVisibility(View.GONE);
                            retryLayout.setVisibility(View.GONE);
                        }
                    } else {

                        // getHttpStatus comes from the task; a 401 goes through
                        // Utils.handleFailure with both panels hidden, and any other status shows
                        // retry.
                        if (getHttpStatus() == HttpStatus.UNAUTHORIZED) {

                            Utils.handleFailure(getActivity(), pref);
                            workoutBaseLayout.setVisibility(View.GONE);
                            retryLayout.setVisibility(View.GONE);

                        } else {
                            workoutBaseLayout.setVisibility(View.GONE);
                            retryLayout.setVisibility(View.VISIBLE);
                        }
                    }
                } catch (Exception e) {

                    // Reached for example when the header or data is null; it uses the same status
                    // branching as a non-200 response.
                    if (getHttpStatus() == HttpStatus.UNAUTHORIZED) {

                        Utils.handleFailure(getActivity(), pref);
                        workoutBaseLayout.setVisibility(View.GONE);
                        retryLayout.setVisibility(View.GONE);

                    } else {
                        workoutBaseLayout.setVisibility(View.GONE);
                        retryLayout.setVisibility(View.VISIBLE);

                    }
                }
            }


        }.execute("");
    }

    /**
     * Runs the workout task with loc_id as its argument; only a successful response changes the
     * titles, lists and stored location.
     */
    public void getTodaysWorkoutList(final String loc_id, final String loc_name) {
        workoutBaseLayout.setVisibility(View.VISIBLE);
        retryLayout.setVisibility(View.GONE);
        // Uses the same dialog handling as the counts task: created on the base context, replaced
        // in onPreExecute, dismissed first in onPostExecute.
        new WODTodaysWorkoutTask(pref) {
            ProgressDialog dialog = new ProgressDialog(myContext.getBaseContext());

            @Override
            protected void onPreExecute() {
                dialog = ProgressDialog.show(getActivity(), "", AUTH_PROGRESS_MSG, true);
            }

            @Override
            protected void onPostExecute(final WODTodayWorkoutResponse response) {
                ConnectionUtils.dismissDialog(dialog);

                try {
                    if (response != null && "200".equalsIgnoreCase(response.getHeader().getCode())) {
                        SharedPreferences.Editor editor = pref.edit();
                        // Written only after a 200 response, so LocName and LocID keep the last
                        // location whose workouts actually loaded.
                        editor.putString("LocName", loc_name);
                        editor.putString("LocID", loc_id);
                        editor.apply();
                        workoutBaseLayout.setVisibility(View.VISIBLE);
                        // All three of get_1, get_2 and get_3 must be non-null; a null one throws,
                        // and the catch below then shows retry or handles the 401.
                        wodCategories = response.getData();

                        // Titles and lists are set together per category, so each tile's alias and
                        // list come from the same response.
                        category1TitleTextView.setText(wodCategories.get_1().getAlias());
                        wodCategory1List = wodCategories.get_1().getWorkouts();

                        category2TitleTextView.setText(wodCategories.get_2().getAlias());
                        wodCategory2List = wodCategories.get_2().getWorkouts();

                        category3TitleTextView.setText(wodCategories.get_3().getAlias());
                        wodCategory3List = wodCategories.get_3().getWorkouts();

                    } else {
                        if (getHttpStatus() == HttpStatus.UNAUTHORIZED) {
                            Utils.handleFailure(getActivity(), pref);
                            workoutBaseLayout.setVisibility(View.GONE);
                            retryLayout.setVisibility(View.GONE);

                        } else {
                            workoutBaseLayout.setVisibility(View.GONE);
                            retryLayout.setVisibility(View.VISIBLE);
                        }
                    }
                } catch (Exception e) {
                    // After logging, the same 401 or retry choice is made as for a non-200
                    // response.
                    e.printStackTrace();

                    if (getHttpStatus() == HttpStatus.UNAUTHORIZED) {
                        Utils.handleFailure(getActivity(), pref);
                        workoutBaseLayout.setVisibility(View.GONE);
                        retryLayout.setVisibility(View.GONE);

                    } else {
                        workoutBaseLayout.setVisibility(View.GONE);
                        retryLayout.setVisibility(View.VISIBLE);

                    }


                }
            }


        }.execute(loc_id);
    }

    /**
     * Removes the receiver added in onCreateView, so each created view registers it and each
     * destroyed view unregisters it once.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        myContext.unregisterReceiver(leaderboardMessageReceiver);
    }


}
