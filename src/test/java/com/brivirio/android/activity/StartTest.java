/*
 * End-to-end checks of sign-in and the main screen against the StubServer. They cover launching
 * through the package's launcher intent, signing in through the login form, a kept session, the
 * list of bought training plans, the leaderboard broadcast and reloading the home page. Each test
 * builds activities with Robolectric and calls idle after every server call so that its result is
 * delivered. Outcomes are read from the next started intent, the latest dialog, the preferences
 * and view texts.
 */
package com.brivirio.android.activity;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.afollestad.materialdialogs.MaterialDialog;
import com.brivirio.android.R;
import com.brivirio.android.WODTestBase;
import com.brivirio.android.fragments.FragmentHomePage;
import com.brivirio.android.fragments.FragmentLeaderboardsTabHost;
import com.brivirio.android.model.WODTrainingPlanDetails;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import stubs.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class StartTest extends WODTestBase {

    private LoginActivity launch() {
        Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // Checks that the manifest makes LoginActivity the launcher, then builds it from that same
        // intent.
        assertEquals(LoginActivity.class.getName(), launcher.getComponent().getClassName());
        return Robolectric.buildActivity(LoginActivity.class, launcher).setup().get();
    }

    private void signInWith(LoginActivity login, String email, String password) {
        ((EditText) login.findViewById(R.id.emailEditTxt)).setText(email);
        ((EditText) login.findViewById(R.id.passwordEditTxt)).setText(password);
        login.findViewById(R.id.loginButton).performClick();
        idle();
    }

    @Test
    public void seedUserSignsInAndReachesTheHomeTab() {
        LoginActivity login = launch();
        assertFalse(login.isFinishing());
        signInWith(login, EMAIL, "password1");

        // A successful sign-in starts MainActivity, finishes the login screen and stores the
        // user's full name under USERNAME.
        Intent main = nextStarted(login);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertTrue(login.isFinishing());
        assertEquals("Alex Morgan", pref.getString("USERNAME", null));
        // Robolectric only records a started intent, so the test builds MainActivity from it
        // itself.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        idle();
        View home = fragment(activity, FragmentHomePage.class).getView();
        // The alias of category 1 appears as the first category title.
        assertEquals("Strength", text(home, R.id.category1TitleTextView));
    }

    @Test
    public void aKeptSessionOpensTheMainScreenStraightAway() {
        // With a token already stored, launching goes straight to MainActivity without any input.
        signIn();
        LoginActivity login = launch();
        assertEquals(MainActivity.class.getName(), nextStarted(login).getComponent().getClassName());
        assertTrue(login.isFinishing());
    }

    @Test
    public void wrongPasswordAndEmptyEmailAreRefused() {
        LoginActivity login = launch();
        // A wrong password brings the server's refusal text, and a blank email is refused with a
        // different message.
        signInWith(login, EMAIL, "password2");
        assertEquals("Invalid email or password", dialogText());
        signInWith(login, "", "password1");
        assertEquals("Please enter your email and password", dialogText());
        // Neither attempt starts a screen or leaves a token behind.
        assertNull(nextStarted(login));
        assertNull(pref.getString("TOKEN", null));
    }

    private void openTrainingPlans() {
        signIn();
        openTab(0, FragmentHomePage.class);
        // Calls the training-plans action directly with a RoboMenuItem instead of opening the
        // menu.
        main.onOptionsItemSelected(new RoboMenuItem(R.id.action_training_plans));
        idle();
    }

    @Test
    public void aBoughtPlanListsItsWorkouts() {
        // The purchase must be recorded before the screen opens, because the action asks the
        // server for the plans.
        stub.recordPurchase(EMAIL, "1");
        openTrainingPlans();
        MaterialDialog plans = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals(1, plans.getItems().size());
        assertEquals("Strength Foundations", plans.getItems().get(0).toString());
        // Tapping the first row starts PurchasedPlanActivity, with the plan as a Serializable
        // extra under "purchased_plans".
        plans.getRecyclerView().getChildAt(0).performClick();

        Intent intent = nextStarted(main);
        assertEquals("1", ((WODTrainingPlanDetails) intent.getSerializableExtra("purchased_plans")).getId());
        // Building the activity from the recorded intent requests the plan's workouts, and idle
        // delivers them to the list.
        PurchasedPlanActivity plan = Robolectric.buildActivity(PurchasedPlanActivity.class, intent).setup().get();
        idle();
        RecyclerView list = (RecyclerView) plan.findViewById(R.id.cardList);
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals("Squat Basics", text(list.getChildAt(0), R.id.title));
    }

    @Test
    public void withoutAPurchaseTheAppSaysNoPlanIsBought() {
        openTrainingPlans();
        // With no purchase recorded for the account, a dialog says so and no plan screen starts.
        assertEquals("You have not purchased any training plan.", dialogText());
        assertNull(nextStarted(main));
    }

    @Test
    public void aPlanNotBoughtIsNotShown() {
        signIn();
        Intent intent = new Intent(context, PurchasedPlanActivity.class);
        // The extra is built with Gson because WODTrainingPlanDetails has no setters or value
        // constructor; this account has not bought plan 2.
        intent.putExtra("purchased_plans", new com.google.gson.Gson().fromJson("{\"id\":\"2\",\"name\":\"Engine Builder\"}", WODTrainingPlanDetails.class));
        PurchasedPlanActivity plan = Robolectric.buildActivity(PurchasedPlanActivity.class, intent).setup().get();
        idle();
        // Asking for a plan the account has not bought ends with the retry panel shown and the
        // list hidden.
        assertEquals(View.VISIBLE, plan.findViewById(R.id.retryLayout).getVisibility());
        assertEquals(View.GONE, plan.findViewById(R.id.cardList).getVisibility());
    }

    @Test
    public void theLeaderboardBroadcastOpensTheLeaderboardsOnceOnReturn() {
        signIn();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        // The broadcast only sets a preference flag; nothing opens until MainActivity resumes.
        context.sendBroadcast(new Intent("ACTION_LEADERBOARD"));
        idle();
        assertTrue(pref.getBoolean("isLeaderBoardRedirection", false));
        // The first resume acts on the flag: it starts the leaderboards screen and removes the
        // flag, so the second resume starts nothing.
        controller.pause().resume();
        assertEquals(FragmentLeaderboardsTabHost.class.getName(), nextStarted(controller.get()).getComponent().getClassName());
        assertFalse(pref.contains("isLeaderBoardRedirection"));
        controller.pause().resume();
        assertNull(nextStarted(controller.get()));
    }

    @Test
    public void comingBackToTheAppReloadsTheHomePageButBackFromAScreenDoesNot() {
        signIn();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        View home = fragment(controller.get(), FragmentHomePage.class).getView();
        // Renames category 1 to Power on the server while holding the stub's lock; the page still
        // shows the old name.
        synchronized (stub) {
            for (StubServer.Category category : stub.data.categories) {
                category.alias = category.category_id == 1 ? "Power" : category.alias;
            }
        }
        // Opens category 1's workouts, then stops MainActivity the way leaving for another screen
        // does.
        home.findViewById(R.id.category1Layout).performClick();
        controller.pause().stop();
        // After backing out of the workouts screen, MainActivity restarts and the title still
        // reads Strength, so that return did not reload the page.
        Robolectric.buildActivity(TodayWorkoutsActivity.class, nextStarted(controller.get())).setup().get().onBackPressed();
        controller.restart().start().resume();
        idle();
        assertEquals("Strength", text(home, R.id.category1TitleTextView));

        // A stop and restart with no screen in between does reload the page, which picks up Power.
        controller.pause().stop();
        controller.restart().start().resume();
        idle();
        assertEquals("Power", text(home, R.id.category1TitleTextView));
    }
}
