/*
 * Base for the Robolectric tests. Before each test it starts a StubServer on the URL in the
 * base_url resource and routes AsyncTask background work onto the calling thread; after each test
 * it stops the server. Subclasses set up a session by writing the preferences the app reads, open
 * MainActivity on a chosen tab, and check outcomes. Helpers read the next started intent, the
 * latest dialog's text, the registered receivers and a fragment of a given type.
 */
package com.brivirio.android;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.brivirio.android.activity.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.Duration;

import stubs.StubServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app against the stand-in server at the base_url setting, a fresh seed each test.
 * AsyncTasks run their background part at once, and idle() delivers their results.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class WODTestBase {

    protected static final String EMAIL = "athlete@example.com";
    protected StubServer stub;
    protected Context context;
    protected SharedPreferences pref;
    protected MainActivity main;
    protected ActivityController<MainActivity> mainController;

    @Before
    public void startServer() {
        context = RuntimeEnvironment.getApplication();
        // The same preferences file the app reads, so values written here reach the app's screens.
        pref = context.getSharedPreferences("WODGlobalPrefs", Context.MODE_PRIVATE);
        stub = new StubServer(context.getString(R.string.base_url));
        stub.start();
        // Runnable::run makes the executor run each background part synchronously inside execute.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @After
    public void stopServer() {
        stub.stop();
    }

    /** The session that signing in keeps. */
    protected void signIn() {
        // Writes the token, user id and email keys, so a screen opens as signed in without going
        // through the login form. The token comes from the stub, so the stub accepts it on later
        // calls.
        pref.edit().putString("TOKEN", stub.issueToken(EMAIL)).putString("USERID", "1").putString("EMAILID", EMAIL).apply();
    }

    protected static void idle() {
        // Advances the paused main looper by 100 ms, running posted messages and any delayed ones
        // that fall due within that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    protected static Intent nextStarted(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    protected static String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Returns null when the latest dialog is not a MaterialDialog or when no dialog has been
        // shown.
        return dialog instanceof MaterialDialog ? String.valueOf(((MaterialDialog) dialog).getContentView().getText()) : null;
    }

    /** Opens the main screen on the tab at position and gives that tab's fragment. */
    protected <T extends Fragment> T openTab(int position, Class<T> type) {
        // setup runs the activity through create, start and resume and makes it visible, so the
        // pager exists before showTab.
        mainController = Robolectric.buildActivity(MainActivity.class).setup();
        main = mainController.get();
        showTab(position);
        return fragment(main, type);
    }

    /** Moves the open main screen to the tab at position, as a finished swipe leaves it. */
    protected void showTab(int position) {
        ((ViewPager) main.findViewById(R.id.viewpager)).setCurrentItem(position, false);
        // Lets the fragment work posted by the page change run before the caller inspects it.
        idle();
    }

    /** How many receivers are registered for the action. */
    protected int receivers(String action) {
        // Counts the receivers the application has registered whose filters match an intent with
        // this action.
        return shadowOf((Application) context).getReceiversForIntent(new Intent(action)).size();
    }

    protected static <T extends Fragment> T fragment(FragmentActivity activity, Class<T> type) {
        // Returns the first fragment of the type in the support manager's order. If none is found,
        // the test fails with the type's simple name.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    protected static String text(android.view.View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
