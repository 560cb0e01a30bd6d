/*
 * Goes straight to the main screen when a session token is already stored. Otherwise it shows an
 * email and password form whose button runs a background sign-in. On success, the token and user
 * details go into the shared preferences file that the rest of the app reads, and the main screen
 * replaces this one. On failure, an error dialog is shown and the form stays.
 */
package com.brivirio.android.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.brivirio.android.R;
import com.brivirio.android.activity.tasks.WODLoginTask;
import com.brivirio.android.model.Request.WODLoginRequest;
import com.brivirio.android.model.Response.WODLoginResponse;
import com.brivirio.android.model.WODUserDetails;
import com.brivirio.android.utils.ConnectionUtils;
import com.brivirio.android.utils.Utils;

/**
 * The launcher: signs the user in with email and password and keeps the session in the
 * preferences. With a session already kept it opens MainActivity straight away.
 */
public class LoginActivity extends AppCompatActivity {

    /**
     * This is the same file name WODApplication uses, so the keys written here are the ones the
     * other screens read.
     */
    private static final String PREFS_FILE = "WODGlobalPrefs";
    private String AUTH_PROGRESS_MSG = "Signing in.";
    private String failedLoginMsg = "Failed to sign in. Please try again later";
    SharedPreferences pref;
    private EditText emailEdtTxt, passwordEdtTxt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The only session check is whether TOKEN exists, and its value is not checked here.
        pref = getSharedPreferences(PREFS_FILE, MODE_PRIVATE);
        if (pref.getString("TOKEN", null) != null) {
            openMainActivity();
            // Returning before setContentView avoids inflating a form that finish() would throw
            // away at once.
            return;
        }
        setContentView(R.layout.activity_login);
        Typeface regular = Typeface.createFromAsset(getResources().getAssets(), "RobotoCondensed-Regular.ttf");
        Typeface bold = Typeface.createFromAsset(getResources().getAssets(), "RobotoCondensed-Bold.ttf");
        emailEdtTxt = (EditText) findViewById(R.id.emailEditTxt);
        emailEdtTxt.setTypeface(regular);
        passwordEdtTxt = (EditText) findViewById(R.id.passwordEditTxt);
        passwordEdtTxt.setTypeface(regular);
        Button loginButton = (Button) findViewById(R.id.loginButton);
        loginButton.setTypeface(bold);
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login();
            }
        });
    }

    public void login() {
        // The email is trimmed, but the password is kept exactly as typed, so leading or trailing
        // spaces stay part of it.
        String email = emailEdtTxt.getText().toString().trim();
        String password = passwordEdtTxt.getText().toString();
        if (email.isEmpty() || password.isEmpty()) {
            Utils.error("Error", "Please enter your email and password", this);
            return;
        }
        // The task gets the preferences so its request carries the stored TOKEN header. The form
        // only shows when there is no token yet.
        new WODLoginTask(pref) {
            ProgressDialog dialog;

            @Override
            protected void onPreExecute() {
                dialog = ProgressDialog.show(LoginActivity.this, "", AUTH_PROGRESS_MSG, true);
            }

            @Override
            protected void onPostExecute(WODLoginResponse response) {
                ConnectionUtils.dismissDialog(dialog);
                // isSuccess needs a non-null reply whose header code is "200", and anything else
                // goes to the error branch.
                if (isSuccess(response)) {
                    WODUserDetails user = response.getData().getUser();
                    SharedPreferences.Editor editor = pref.edit();
                    editor.putString("TOKEN", response.getData().getToken());
                    editor.putString("USERID", user.getUser_id());
                    editor.putString("USERNAME", user.getFirst_name() + " " + user.getLast_name());
                    editor.putString("EMAILID", user.getEmail());
                    // Records that this session came from the email and password form rather than
                    // a social sign-in.
                    editor.putBoolean("isFromSocialLogin", false);
                    // apply writes to disk later, but the in-memory preferences already hold
                    // TOKEN, so MainActivity and its tasks see it at once.
                    editor.apply();
                    openMainActivity();
                } else {
                    // A reply with a header shows the server's message. No reply at all, from a
                    // network failure or an HTTP error status, shows the fixed fallback text.
                    Utils.error("Error", response != null ? response.getHeader().getMessage() : failedLoginMsg, LoginActivity.this);
                }
            }
        }.execute(new WODLoginRequest(email, password));
    }

    private void openMainActivity() {
        startActivity(new Intent(this, MainActivity.class));
        // finish removes the login screen, so Back from the main screen leaves the app instead of
        // coming back here.
        finish();
    }
}
