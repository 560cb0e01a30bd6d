/*
 * Robolectric tests of the More tab, the fourth tab of main. They cover the change-password screen
 * against the server's POST user/password: its checks before any request, a 401 reply, no network,
 * and the variant for social sign-ins. They also cover the about-us screen and the logout dialog.
 * Each test reaches a screen by tapping in the tab, then builds the started activity from its
 * intent. The server's stored password, read through stub.user, shows whether a request changed
 * anything.
 */
package com.brivirio.android.fragments;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.EditText;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.brivirio.android.R;
import com.brivirio.android.WODTestBase;
import com.brivirio.android.activity.LoginActivity;
import com.brivirio.android.activity.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MoreTest extends WODTestBase {

    private View openMore() {
        signIn();
        return openTab(3, FragmentMore.class).getView();
    }

    /**
     * Which screen the tab starts depends on the stored isFromSocialLogin flag. The helper checks
     * that the started class is the one asked for, then builds it from that intent.
     */
    private <T extends FragmentChangePassword> T openChangePassword(Class<T> type) {
        View more = openMore();
        more.findViewById(R.id.changePasswordLayout).performClick();
        Intent intent = nextStarted(main);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * Fills all three fields anew on each call, so a test can submit twice on one screen.
     */
    private void submit(FragmentChangePassword screen, String old, String password, String confirm) {
        ((EditText) screen.findViewById(R.id.oldPasswordEditTxt)).setText(old);
        ((EditText) screen.findViewById(R.id.newPasswordEditTxt)).setText(password);
        ((EditText) screen.findViewById(R.id.confirmPasswordEditTxt)).setText(confirm);
        // The field typed in last has the focus, as on a device.
        shadowOf(screen).setCurrentFocus(screen.findViewById(R.id.confirmPasswordEditTxt));
        screen.findViewById(R.id.button_submit).performClick();
        idle();
    }

    @Test
    public void aNewPasswordSavedWithTheRightCurrentOneSignsTheUserIn() {
        FragmentChangePassword screen = openChangePassword(FragmentChangePassword.class);
        // The server checks the old password against "password1", stores the new one and answers
        // with code 200.
        submit(screen, "password1", "new_pass.1", "new_pass.1");
        assertEquals("Password changed successfully", ShadowToast.getTextOfLatestToast());

        // Clearing preferences drops the token, so the login below has to pass the server's
        // password check with the new password.
        pref.edit().clear().apply();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.emailEditTxt)).setText(EMAIL);
        ((EditText) login.findViewById(R.id.passwordEditTxt)).setText("new_pass.1");
        login.findViewById(R.id.loginButton).performClick();
        idle();
        // Reaching MainActivity proves the server kept the new password.
        assertEquals(MainActivity.class.getName(), nextStarted(login).getComponent().getClassName());
    }

    @Test
    public void aWrongCurrentPasswordShowsTheServersMessage() {
        FragmentChangePassword screen = openChangePassword(FragmentChangePassword.class);
        // A wrong current password gets HTTP 200 with header code 400 and this message, which the
        // app shows in a dialog.
        submit(screen, "password9", "new_pass.1", "new_pass.1");
        assertEquals("Current password is incorrect", dialogText());
        assertEquals("password1", stub.user(EMAIL).password);
    }

    @Test
    public void aShortPasswordAndADifferentConfirmationAreRefusedBeforeAnyCall() {
        FragmentChangePassword screen = openChangePassword(FragmentChangePassword.class);
        // short_7 has seven characters and is refused, while the ten-character new_pass.1 passes
        // the length check.
        submit(screen, "password1", "short_7", "short_7");
        assertEquals("Please enter valid new password", dialogText());
        submit(screen, "password1", "new_pass.1", "new_pass.2");
        assertEquals("New password and Confirm password should be the same", dialogText());
        // If either submit had been sent, the server would have stored a new password, so an
        // unchanged one proves no request was made.
        assertEquals("password1", stub.user(EMAIL).password);
    }

    @Test
    public void anEndedSessionClosesTheProgressAndOpensTheLogin() {
        FragmentChangePassword screen = openChangePassword(FragmentChangePassword.class);
        // The token is changed after the screen opens, so only the submit meets the unknown token
        // and its 401 reply.
        pref.edit().putString("TOKEN", "expired").apply();
        submit(screen, "password1", "new_pass.1", "new_pass.1");
        // The progress dialog shown for the request must be dismissed as the login screen opens
        // and this screen finishes.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(LoginActivity.class.getName(), nextStarted(screen).getComponent().getClassName());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void offlineShowsTheNoConnectionMessage() {
        FragmentChangePassword screen = openChangePassword(FragmentChangePassword.class);
        // With no active network the app must refuse before sending, which the unchanged password
        // confirms.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        submit(screen, "password1", "new_pass.1", "new_pass.1");
        assertEquals("Please check your WiFi / Mobile Data connection. You are offline", dialogText());
        assertEquals("password1", stub.user(EMAIL).password);
    }

    @Test
    public void aSocialAccountSetsAPasswordWithoutACurrentOne() {
        // A null password makes the server skip the current-password check, as for an account made
        // by social sign-in.
        stub.user(EMAIL).password = null;
        // Set before opening, so the tab starts FragmentFBChangePassword.
        pref.edit().putBoolean("isFromSocialLogin", true).apply();
        FragmentFBChangePassword screen = openChangePassword(FragmentFBChangePassword.class);
        assertEquals(View.GONE, screen.findViewById(R.id.oldPasswordEditTxt).getVisibility());
        // The hidden current-password field is left empty.
        submit(screen, "", "new_pass.1", "new_pass.1");
        assertEquals("new_pass.1", stub.user(EMAIL).password);
    }

    @Test
    public void aboutUsOpensItsScreen() {
        openMore().findViewById(R.id.aboutUsLayout).performClick();
        Intent intent = nextStarted(main);
        FragmentAboutUs about = Robolectric.buildActivity(FragmentAboutUs.class, intent).setup().get();
        assertEquals(context.getString(R.string.about_us_text), text(about.getWindow().getDecorView(), R.id.aboutUsTxt));
    }

    @Test
    public void logoutAfterYesLeavesNoTokenAndAfterNoChangesNothing() {
        View more = openMore();
        more.findViewById(R.id.logoutLayout).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.NEGATIVE).performClick();
        // Choosing No keeps the token and starts nothing.
        assertTrue(pref.contains("TOKEN"));
        assertNull(nextStarted(main));

        // A second tap opens a fresh dialog for the Yes path.
        more.findViewById(R.id.logoutLayout).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        // Yes removes the token, starts the login screen and finishes main.
        assertFalse(pref.contains("TOKEN"));
        assertEquals(LoginActivity.class.getName(), nextStarted(main).getComponent().getClassName());
        assertTrue(main.isFinishing());
    }
}
