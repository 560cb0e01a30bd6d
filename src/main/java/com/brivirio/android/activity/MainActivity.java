/*
 * Hosts four tab pages in a ViewPager kept in step with a TabLayout, and adds Toolbar actions for
 * the leaderboards and the purchased training plans. The static isAppMinimize flag is shared with
 * the screens this one opens. It tells a return from one of those screens apart from a return
 * after the app went to the background, and only the second case reloads the home page's counts.
 * On resume, a one-shot preference flag can also send the user to the leaderboards.
 */
package com.brivirio.android.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.afollestad.materialdialogs.MaterialDialog;
import com.brivirio.android.R;
import com.brivirio.android.activity.tasks.WODTrainingPlansTask;
import com.brivirio.android.fragments.FragmentCalendarWorkout;
import com.brivirio.android.fragments.FragmentHomePage;
import com.brivirio.android.fragments.FragmentLeaderboardsTabHost;
import com.brivirio.android.fragments.FragmentMore;
import com.brivirio.android.fragments.FragmentMyAccount;
import com.brivirio.android.model.Response.WODTrainingPlansResponse;
import com.brivirio.android.model.WODTrainingPlanDetails;
import com.brivirio.android.utils.ConnectionUtils;
import com.brivirio.android.utils.Utils;

import org.springframework.http.HttpStatus;

import java.util.List;

/**
 * The main screen: today's workouts, the calendar, the account and "More" in tabs, with the
 * leaderboards and the purchased training plans in its Toolbar.
 */
public class MainActivity extends AppCompatActivity {

    /**
     * Set when this screen goes to the background. The screens it opens clear it on back, so
     * coming back with it still set means the app was left, and the home page is reloaded.
     */
    public static boolean isAppMinimize;
    /**
     * This is the same preferences file the login screen writes, so its TOKEN authenticates the
     * training plans request.
     */
    private static final String PREFS_FILE = "WODGlobalPrefs";
    private String AUTH_PROGRESS_MSG = "Retrieving training plans.";
    SharedPreferences pref;
    /**
     * Set by the adapter when it builds page 0. It is null until then, which onRestart checks.
     */
    private FragmentHomePage homePage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        pref = getSharedPreferences(PREFS_FILE, MODE_PRIVATE);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        final ViewPager viewPager = (ViewPager) findViewById(R.id.viewpager);
        final TabLayout tabLayout = (TabLayout) findViewById(R.id.tabs);
        tabLayout.addTab(tabLayout.newTab().setText("Home"));
        tabLayout.addTab(tabLayout.newTab().setText("Calendar"));
        tabLayout.addTab(tabLayout.newTab().setText("Account"));
        tabLayout.addTab(tabLayout.newTab().setText("More"));
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        // The adapter builds pages on demand, so homePage is only known after page 0 has been
        // built.
        viewPager.setAdapter(new ViewPagerAdapter(getSupportFragmentManager()));
        // The two listeners keep both sides in step. Swiping moves the tab indicator, and tapping
        // a tab moves the pager to the same position.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Set by the home page's "ACTION_LEADERBOARD" receiver: open the leaderboards once.
        if (pref.getBoolean("isLeaderBoardRedirection", false)) {
            // The flag is removed before the leaderboards start, so the redirect happens once and
            // not on every later resume.
            pref.edit().remove("isLeaderBoardRedirection").apply();
            startActivity(new Intent(this, FragmentLeaderboardsTabHost.class));
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Trace: pressing Home runs onStop, which sets the flag to true. Coming back runs
        // onRestart with it still true, so the counts reload. Opening a WODBaseActivity screen
        // also sets the flag through onStop, but that screen's Back clears it before this one
        // restarts, so nothing reloads.
        if (isAppMinimize && homePage != null) {
            homePage.getTodaysWorkoutCounts();
        }
        // The flag is cleared in every case, so the next restart starts from a known state.
        isAppMinimize = false;
    }

    @Override
    protected void onStop() {
        super.onStop();
        // This runs whenever the screen stops, including when it opens one of its own screens, and
        // those screens undo it on Back.
        isAppMinimize = true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_menu, menu);
        // The leaderboards action shows only when the isLeaderBoardAvailable string resource
        // equals "true", ignoring case, and any other value hides it.
        menu.findItem(R.id.action_leaderboards).setVisible(getResources().getString(R.string.isLeaderBoardAvailable).equalsIgnoreCase("true"));
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_leaderboards) {
            startActivity(new Intent(this, FragmentLeaderboardsTabHost.class));
            return true;
        }
        if (item.getItemId() == R.id.action_training_plans) {
            getTrainingPlans();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Loads the user's purchased training plans and offers them in a list; a pick opens
     * PurchasedPlanActivity.
     */
    public void getTrainingPlans() {
        new WODTrainingPlansTask(pref) {
            ProgressDialog dialog;

            @Override
            protected void onPreExecute() {
                dialog = ProgressDialog.show(MainActivity.this, "", AUTH_PROGRESS_MSG, true);
            }

            @Override
            protected void onPostExecute(WODTrainingPlansResponse response) {
                ConnectionUtils.dismissDialog(dialog);
                // There are three outcomes. A header code of "200" lists the plans, an HTTP 401
                // goes to Utils.handleFailure, and every other failure, including no reply, shows
                // a generic error.
                if (isSuccess(response)) {
                    final List<WODTrainingPlanDetails> plans = response.getData().getPlans();
                    // A null or empty plan list is reported as having no purchases rather than as
                    // an error.
                    if (plans == null || plans.isEmpty()) {
                        Utils.error("Training plans", "You have not purchased any training plan.", MainActivity.this);
                        return;
                    }
                    // Names are copied in list order, so the dialog's index maps straight back to
                    // plans.get(which).
                    String[] names = new String[plans.size()];
                    for (int i = 0; i < names.length; i++) {
                        names[i] = plans.get(i).getName();
                    }
                    new MaterialDialog.Builder(MainActivity.this).title("Training plans")
                            .items(names)
                            .itemsCallback(new MaterialDialog.ListCallback() {
                                @Override
                                public void onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                                    Intent intent = new Intent(MainActivity.this, PurchasedPlanActivity.class);
                                    // The whole plan object travels as an intent extra to the plan
                                    // screen.
                                    intent.putExtra("purchased_plans", plans.get(which));
                                    startActivity(intent);
                                }
                            }).show();
                } else if (getHttpStatus() == HttpStatus.UNAUTHORIZED) {
                    Utils.handleFailure(MainActivity.this, pref);
                } else {
                    Utils.error("Error", "Failed to retrieve your training plans. Please try again later", MainActivity.this);
                }
            }
        }.execute("");
    }

    /**
     * Positions 0 to 3 match the tab order set in onCreate, so getCount must stay equal to the
     * number of tabs.
     */
    private class ViewPagerAdapter extends FragmentPagerAdapter {

        ViewPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    // Keeps a reference so onRestart can reload the home page's counts.
                    homePage = new FragmentHomePage().newInstance("Home");
                    return homePage;
                case 1:
                    return new FragmentCalendarWorkout().newInstance("Calendar");
                case 2:
                    return new FragmentMyAccount().newInstance("Account");
                // Any position other than 0, 1 and 2 gives the More page, and with getCount at 4
                // that can only be position 3.
                default:
                    return new FragmentMore().newInstance("More");
            }
        }

        @Override
        public int getCount() {
            return 4;
        }
    }
}
