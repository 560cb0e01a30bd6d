/*
 * Robolectric tests of FragmentLeaderboardsTabHost. Its spinner lists the server's leaderboard
 * workouts, and choosing one loads that workout's ranked scores in pages of ten, with the header
 * count giving the total. The host keeps the loaded rows and the total in the static fields
 * leaderboardUserDetails and totalRecords; both tabs show them, and the tests read them directly.
 * Scrolling loads later pages, an empty later page swaps in a retry panel, a workout with no
 * scores shows the no-workouts panel, and destroying the screen mid-load closes its progress
 * dialog.
 */
package com.brivirio.android.fragments;

import android.app.Dialog;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.brivirio.android.R;
import com.brivirio.android.WODTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class LeaderboardsTest extends WODTestBase {

    /**
     * Spinner position that the first test proves shows Murph.
     */
    private static final int MURPH = 2;
    /**
     * Set by open(); the helpers and tests reach the host's fragments and fields through it.
     */
    private FragmentLeaderboardsTabHost host;

    private Spinner open() {
        signIn();
        host = Robolectric.buildActivity(FragmentLeaderboardsTabHost.class).setup().get();
        // Lets the leaderboard workouts request finish, so the spinner has its entries before it
        // is returned.
        idle();
        return (Spinner) host.findViewById(R.id.workoutSpinner);
    }

    private Spinner openMurph() {
        Spinner spinner = open();
        // Changing the selection starts the page 1 leaderboard users request for that workout.
        spinner.setSelection(MURPH);
        idle();
        return spinner;
    }

    @Test
    public void theSpinnerListsTheWorkoutsAndAChoiceShowsItsFirstPageInRankOrder() {
        Spinner spinner = openMurph();
        // The server lists only workouts with at least one non-empty score, newest workout_date
        // first, so the seeded scores decide both this count and Murph's position.
        assertEquals(6, spinner.getAdapter().getCount());
        assertEquals("Murph", ((TextView) spinner.getSelectedView()).getText().toString());
        // The header count is the size of the whole ranked list, 13 scores. Page 1 covers indexes
        // 0 up to min(13, 10), so only 10 rows arrive.
        assertEquals(13, FragmentLeaderboardsTabHost.totalRecords);
        assertEquals(10, FragmentLeaderboardsTabHost.leaderboardUserDetails.size());

        RecyclerView rows = (RecyclerView) fragment(host, FragmentLeaderboards.class).getView().findViewById(R.id.cardList);
        // Rank is the list index plus one, and For Time scores sort lowest first, so row 0 holds
        // the smallest time.
        assertEquals("1", text(rows.getChildAt(0), R.id.rankTx));
        assertEquals("2", text(rows.getChildAt(1), R.id.rankTx));
        assertEquals("2380 For Time", text(rows.getChildAt(0), R.id.scoreTx));

        ((TabLayout) host.findViewById(R.id.tabs)).getTabAt(1).select();
        idle();
        // The second tab shows the same rows, with the rank hidden and the score date shown.
        RecyclerView feed = (RecyclerView) fragment(host, FragmentFeeds.class).getView().findViewById(R.id.cardList);
        assertEquals(View.GONE, feed.getChildAt(0).findViewById(R.id.rankTx).getVisibility());
        assertEquals(View.VISIBLE, feed.getChildAt(0).findViewById(R.id.dateTx).getVisibility());
    }

    @Test
    public void scrollingToTheEndLoadsTheSecondPageAndStopsAtTheTotal() {
        openMurph();
        View leaderboard = fragment(host, FragmentLeaderboards.class).getView();
        RecyclerView rows = (RecyclerView) leaderboard.findViewById(R.id.cardList);
        // Scrolling far past the last row reaches the end and requests page 2. That page covers
        // indexes 10 up to min(13, 20): three more rows, ranks 11 to 13.
        rows.scrollBy(0, 10000);
        idle();
        assertEquals(13, FragmentLeaderboardsTabHost.leaderboardUserDetails.size());
        assertEquals(13, rows.getAdapter().getItemCount());
        assertEquals(13, FragmentLeaderboardsTabHost.leaderboardUserDetails.get(12).getRank());

        // The list size now equals totalRecords, so a second scroll to the end must not request
        // page 3, and the count stays at 13.
        rows.scrollBy(0, 10000);
        idle();
        assertEquals(13, rows.getAdapter().getItemCount());
        assertEquals(View.GONE, leaderboard.findViewById(R.id.noWorkoutsLayout).getVisibility());
        assertEquals(View.GONE, leaderboard.findViewById(R.id.retryLayout).getVisibility());
    }

    @Test
    public void aLaterPageThatComesBackEmptyHidesTheRowsAndRetryStartsAgain() {
        openMurph();
        // Server handler threads route each request while holding the StubServer monitor, so edits
        // to its data lock the same object.
        synchronized (stub) {
            // Keeping only users 1 to 10 leaves ten scores. The page 2 reply then spans indexes 10
            // up to min(10, 20), an empty users list, while its count still says 10.
            stub.data.scores.removeIf(score -> score.workout_id == 201 && Integer.parseInt(score.user_id) > 10);
        }
        View leaderboard = fragment(host, FragmentLeaderboards.class).getView();
        RecyclerView rows = (RecyclerView) leaderboard.findViewById(R.id.cardList);
        rows.scrollBy(0, 10000);
        idle();
        // An empty later page hides the list and shows retry, rather than keeping the first ten
        // rows.
        assertEquals(View.GONE, rows.getVisibility());
        assertEquals(View.VISIBLE, leaderboard.findViewById(R.id.retryLayout).getVisibility());

        // Retry starts again from page 1, which brings back the ten remaining scores.
        leaderboard.findViewById(R.id.retryButton).performClick();
        idle();
        assertEquals(View.VISIBLE, rows.getVisibility());
        assertEquals(10, rows.getAdapter().getItemCount());
    }

    @Test
    public void closingTheScreenWhileItLoadsClosesItsProgress() {
        signIn();
        List<Runnable> running = new ArrayList<>();
        // The load task is queued instead of run, so it stays pending and the progress dialog is
        // still showing when the screen is destroyed.
        ShadowPausedAsyncTask.overrideExecutor(running::add);
        ActivityController<FragmentLeaderboardsTabHost> screen = Robolectric.buildActivity(FragmentLeaderboardsTabHost.class).setup();
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        // The screen is paused, stopped and destroyed in the order Android uses; destroying it
        // must dismiss the dialog the pending load opened.
        screen.pause().stop().destroy();
        assertFalse(progress.isShowing());
        // Running the queued work afterwards delivers the late result to a destroyed activity, and
        // the test fails if that throws.
        running.forEach(Runnable::run);
        idle();
    }

    @Test
    public void aWorkoutWithNoUsersShowsTheNoWorkoutsPanel() {
        // The spinner is filled first, while workout 201 still has scores, because the server
        // leaves workouts with no scores out of the leaderboard workouts list.
        Spinner spinner = open();
        synchronized (stub) {
            stub.data.scores.removeIf(score -> score.workout_id == 201);
        }
        // With no ranked scores, leaderboardUsers stops at this workout and replies with an empty
        // workouts list.
        spinner.setSelection(MURPH);
        idle();
        assertEquals(View.VISIBLE, host.noWorkoutsLayout.getVisibility());
        assertEquals(View.GONE, host.tabViewLayout.getVisibility());
    }
}
