/*
 * Robolectric tests of the home tab, the first tab of main. After sign-in the tab shows the three
 * category titles from the server's today reply, and a tap on a category passes that category's
 * workouts to TodayWorkoutsActivity and then on to ExercisesDetailActivity. A failed first load
 * shows a retry panel. Leaving the tab and coming back must not register a second leaderboard
 * receiver. A token the server does not know ends on the login screen with the stored token
 * cleared.
 */
package com.brivirio.android.fragments;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.brivirio.android.R;
import com.brivirio.android.WODTestBase;
import com.brivirio.android.activity.ExercisesDetailActivity;
import com.brivirio.android.activity.LoginActivity;
import com.brivirio.android.activity.TodayWorkoutsActivity;
import com.brivirio.android.model.WODWorkouts;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class HomePageTest extends WODTestBase {

    private View homePage() {
        return openTab(0, FragmentHomePage.class).getView();
    }

    @Test
    @SuppressWarnings("unchecked")
    public void showsTodaysThreeCategoriesAndATapOpensTheList() {
        signIn();
        View home = homePage();
        // The server's today reply has one entry per category id, 1 to 3, each with that
        // category's alias, and the three title views show them in id order.
        assertEquals("Strength", text(home, R.id.category1TitleTextView));
        assertEquals("Conditioning", text(home, R.id.category2TitleTextView));
        assertEquals("Skill", text(home, R.id.category3TitleTextView));
        assertEquals("Downtown Box", pref.getString("LocationName", null));

        home.findViewById(R.id.category2Layout).performClick();
        // The started intent is read back rather than followed, so its extras can be checked and
        // then handed to the next screen by hand.
        Intent intent = nextStarted(main);
        assertEquals("Conditioning", intent.getStringExtra("workoutTitle"));
        // The category extra is the category id counted from 1, so the second layout sends 2.
        assertEquals(2, intent.getIntExtra("category", 0));
        List<WODWorkouts> workouts = (List<WODWorkouts>) intent.getSerializableExtra("wodWorkoutLists");
        // Two entries means the server returned two of today's workouts in category 2 for the
        // location the home page asked for.
        assertEquals(2, workouts.size());

        // Building the list screen from that same intent shows it works from the extras alone.
        TodayWorkoutsActivity list = Robolectric.buildActivity(TodayWorkoutsActivity.class, intent).setup().get();
        idle();
        assertEquals("Conditioning", list.getTitle().toString());
        RecyclerView rows = (RecyclerView) list.findViewById(R.id.cardList);
        assertEquals("Fran", text(rows.getChildAt(0), R.id.title));
        rows.getChildAt(0).performClick();
        Intent detail = nextStarted(list);
        assertEquals(ExercisesDetailActivity.class.getName(), detail.getComponent().getClassName());
        ExercisesDetailActivity exercise = Robolectric.buildActivity(ExercisesDetailActivity.class, detail).setup().get();
        assertEquals("Fran", exercise.getTitle().toString());
        assertEquals("Girls", text(exercise.getWindow().getDecorView(), R.id.locationNameTxtView));
    }

    @Test
    public void aServerThatFailsShowsRetryAndRetryLoadsAgain() {
        signIn();
        // Stopping the server before the tab opens makes the first request fail to connect, rather
        // than return an error reply.
        stub.stop();
        View home = homePage();
        assertEquals(View.VISIBLE, home.findViewById(R.id.retryLayout).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.workoutBaseLayout).getVisibility());

        // start() reloads the seed data with a new token map, so the token from signIn no longer
        // exists and a fresh one must be stored before the retry.
        stub.start();
        pref.edit().putString("TOKEN", stub.issueToken(EMAIL)).apply();
        home.findViewById(R.id.retryButton).performClick();
        // A category tapped before the list has come opens nothing.
        home.findViewById(R.id.category1Layout).performClick();
        assertNull(nextStarted(main));
        idle();
        // Once the looper has run, the retried load has replaced the retry panel with the
        // categories.
        assertEquals(View.GONE, home.findViewById(R.id.retryLayout).getVisibility());
        assertEquals("Skill", text(home, R.id.category3TitleTextView));
    }

    @Test
    public void aTabThatComesBackListensForTheLeaderboardOnce() {
        signIn();
        homePage();
        // Leaving for tab 2 and returning to tab 0 runs the home page's show path again; a count
        // of one afterwards shows the receiver is not registered twice.
        showTab(2);
        showTab(0);
        assertEquals(1, receivers("ACTION_LEADERBOARD"));
    }

    @Test
    public void anEndedSessionEndsOnTheLoginScreen() {
        // There is no signIn here: the server's token map has no "expired" entry, so every
        // protected route answers 401 "Session expired".
        pref.edit().putString("TOKEN", "expired").apply();
        homePage();
        assertEquals(LoginActivity.class.getName(), nextStarted(main).getComponent().getClassName());
        // Besides opening the login screen, the app must also remove the stored token.
        assertNull(pref.getString("TOKEN", null));
    }
}
