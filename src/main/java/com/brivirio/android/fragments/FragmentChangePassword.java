/*
 * Screen where the user changes their password. The submit button trims the three fields, checks
 * both passwords against PASSWORD_PATTERN and checks that new and confirm match, then hides the
 * keyboard and calls changePasswordTask. changePasswordTask reads the same fields again to build
 * the request, so they must still hold the validated values when it runs. The result callback
 * always dismisses the progress dialog, then clears the fields, shows the server's message, passes
 * an unauthorized status to Utils.handleFailure, or shows a generic failure. A receiver registered
 * in onCreate and removed in onDestroy closes the screen when an "ACTION_LOGOUT" broadcast
 * arrives.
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
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.brivirio.android.R;
import com.brivirio.android.activity.MainActivity;
import com.brivirio.android.activity.tasks.WODChangePasswordTask;
import com.brivirio.android.model.Request.WODChangePasswordRequest;
import com.brivirio.android.model.Response.WODPostResponse;
import com.brivirio.android.utils.ConnectionUtils;
import com.brivirio.android.utils.Utils;

import org.springframework.http.HttpStatus;

/**
 * Screen to change the password
 */
public class FragmentChangePassword extends AppCompatActivity {
  /**
   * Same preferences file name as FragmentFeeds; the opened preferences are passed to the request
   * task and to Utils.handleFailure.
   */
  private static final String PREFS_FILE = "WODGlobalPrefs";
  private EditText oldPasswordEdtTxt, newPasswordEdtTxt, confirmPasswordEdtTxt;
  private String AUTH_PROGRESS_MSG = "Submitting.";
  SharedPreferences pref;
  private String failedChangeMsg = "Failed to change password. Please try again later";
  private BroadcastReceiver logoutMessageReceiver;

  private static final String NO_CONNECTIVITY_MSG="Please check your WiFi / Mobile Data connection. You are offline";
  /**
   * Requires at least 8 characters drawn only from letters, digits, underscore, dot, comma and
   * hyphen, with no upper limit: "abc12345" matches, "abc123" is too short and "abc 1234" fails on
   * the space.
   */
  protected static final String PASSWORD_PATTERN = "^[A-Za-z0-9_.,\\-]{8,}$";


  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // The fullscreen flag is set on the window before the layout is inflated.
    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    setContentView(R.layout.fragment_change_password);
    setTitle(getResources().getString(R.string.change_password));
    pref = getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
    Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
    setSupportActionBar(toolbar);
    toolbar.setContentInsetStartWithNavigation(0);
    ActionBar actionBar = getSupportActionBar();
    if (actionBar != null) {
      actionBar.setHomeButtonEnabled(true);
      actionBar.setDisplayHomeAsUpEnabled(true);
    }
    IntentFilter filter = new IntentFilter();
    // Only this action is received; any broadcast carrying it closes this screen.
    filter.addAction("ACTION_LOGOUT");
    logoutMessageReceiver = new BroadcastReceiver() {

      @Override
      public void onReceive(Context context, Intent intent) {
        finish();
      }
    };
    // Must stay paired with the unregisterReceiver call in onDestroy.
    registerReceiver(logoutMessageReceiver, filter);

    Typeface regularTypeface = Typeface.createFromAsset(getResources().getAssets(), "RobotoCondensed-Regular.ttf");
    Typeface boldTypeface = Typeface.createFromAsset(getResources().getAssets(), "RobotoCondensed-Bold.ttf");

    TextView labelTxt = (TextView) findViewById(R.id.oldPasswordTxt);
    labelTxt.setTypeface(boldTypeface);

    labelTxt = (TextView) findViewById(R.id.newPasswordTxt);
    labelTxt.setTypeface(boldTypeface);

    labelTxt = (TextView) findViewById(R.id.confirmPasswordTxt);
    labelTxt.setTypeface(boldTypeface);

    TextView messageTxt = (TextView) findViewById(R.id.new_password_alert_msgTextview);
    messageTxt.setTypeface(regularTypeface);

    oldPasswordEdtTxt = (EditText) findViewById(R.id.oldPasswordEditTxt);
    oldPasswordEdtTxt.setTypeface(regularTypeface);

    newPasswordEdtTxt = (EditText) findViewById(R.id.newPasswordEditTxt);
    newPasswordEdtTxt.setTypeface(regularTypeface);

    confirmPasswordEdtTxt = (EditText) findViewById(R.id.confirmPasswordEditTxt);
    confirmPasswordEdtTxt.setTypeface(regularTypeface);

    Button submitButton = (Button) findViewById(R.id.button_submit);
    submitButton.setTypeface(boldTypeface);
    submitButton.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {

        // Values are trimmed before checking, so "  abcdefgh  " is checked and later sent as
        // "abcdefgh".
        String oldPassword = oldPasswordEdtTxt.getText().toString().trim();
        String newPassword = newPasswordEdtTxt.getText().toString().trim();

        if (validatePassword(oldPassword, newPassword)) {
          // The confirm field is not checked against the pattern itself; being equal to an already
          // validated new password is enough.
          if (!newPasswordEdtTxt.getText().toString().trim().equals(confirmPasswordEdtTxt.getText().toString().trim())) {
            Utils.error("Error", "New password and Confirm password should be the same", FragmentChangePassword.this);
          } else {
            InputMethodManager inputManager = (InputMethodManager)
                getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                InputMethodManager.HIDE_NOT_ALWAYS);
            // The request re-reads the fields instead of taking oldPassword and newPassword, so
            // both paths must trim in the same way.
            changePasswordTask();
          }
        }
      }
    });

  }


  /**
   * Asynctask function to change the userPassword
   */
  public void changePasswordTask() {
    // When offline, an error dialog is shown and no task or request is created.
    if (ConnectionUtils.isOnline(this)) {
      WODChangePasswordRequest wodChangePasswordRequest = new WODChangePasswordRequest();
      wodChangePasswordRequest.setOld_password(oldPasswordEdtTxt.getText().toString().trim());
      wodChangePasswordRequest.setPassword(newPasswordEdtTxt.getText().toString().trim());
      WODChangePasswordTask changePasswordTask = new WODChangePasswordTask(pref) {

        // This dialog is replaced in onPreExecute by the one ProgressDialog.show returns, and that
        // one is dismissed in every branch below.
        ProgressDialog dialog = new ProgressDialog(FragmentChangePassword.this);

        @Override
        protected void onPreExecute() {
          dialog = ProgressDialog.show(FragmentChangePassword.this, "", AUTH_PROGRESS_MSG, true);
        }

        @Override
        protected void onPostExecute(WODPostResponse result) {
          try {
            // Success is decided by the response header code string "200", not by the HTTP status;
            // on success the fields are emptied and focus returns to the current-password field.
            if (result != null && "200".equalsIgnoreCase(result.getHeader().getCode())) {
              dialog.dismiss();
              oldPasswordEdtTxt.setText("");
              newPasswordEdtTxt.setText("");
              confirmPasswordEdtTxt.setText("");
              oldPasswordEdtTxt.requestFocus();

              Toast.makeText(getApplicationContext(), "Password changed successfully", Toast.LENGTH_LONG).show();
            } else if(result!=null && !"200".equalsIgnoreCase(result.getHeader().getCode())){
              dialog.dismiss();
              Utils.error("Error",result.getHeader().getMessage(),FragmentChangePassword.this);
            }else if(getHttpStatus() == HttpStatus.UNAUTHORIZED) {
              dialog.dismiss();
              Utils.handleFailure(FragmentChangePassword.this, pref);
            }else {
              dialog.dismiss();
              Utils.error("Error", failedChangeMsg, FragmentChangePassword.this);
            }

          } catch (Exception e) {
            // Any exception, such as a null header, still dismisses the dialog and falls back to
            // the same status check as a null result.
            dialog.dismiss();
            if(getHttpStatus() == HttpStatus.UNAUTHORIZED) {
              Utils.handleFailure(FragmentChangePassword.this, pref);
            }else
            Utils.error("Error", failedChangeMsg, FragmentChangePassword.this);
          }
        }
      };
      changePasswordTask.execute(wodChangePasswordRequest);
    } else {
      Utils.error("Error",NO_CONNECTIVITY_MSG,this);
    }

  }

  /**
   * Function to validate password
   *
   * @param oldPassword : Current password
   * @param newPassword : New password
   * @return true if both passwords are valid, otherwise false after showing an error
   */
  public boolean validatePassword(String oldPassword, String newPassword) {
    // Checks run old then new, and only the first failure is shown before returning false.
    if (!oldPassword.matches(PASSWORD_PATTERN)) {
      Utils.error("Error", "Please enter valid current password", this);
      return false;
    }
    if (!newPassword.matches(PASSWORD_PATTERN)) {
      Utils.error("Error", "Please enter valid new password", this);
      return false;
    }
    return true;
  }


  @Override
  public boolean onCreateOptionsMenu(Menu menu) {

    getMenuInflater().inflate(R.menu.empty_menu, menu);
    return true;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    int id = item.getItemId();

    // The toolbar arrow enabled in onCreate goes through onBackPressed so that the flag reset
    // below also happens for it.
    if (id == android.R.id.home) {
      onBackPressed();
      return true;
    }
    return super.onOptionsItemSelected(item);
  }

  @Override
  public void onBackPressed() {
    super.onBackPressed();
    // Reset to false on every back navigation from this screen.
    MainActivity.isAppMinimize = false;
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // Removes the receiver registered in onCreate.
    unregisterReceiver(logoutMessageReceiver);
  }
}
