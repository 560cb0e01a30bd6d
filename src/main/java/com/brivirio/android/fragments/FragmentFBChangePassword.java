/*
 * Reuses the change-password screen of FragmentChangePassword. It hides the old-password label and
 * field once the parent has built the layout, and checks only the new password against the
 * parent's PASSWORD_PATTERN.
 */
package com.brivirio.android.fragments;

import android.os.Bundle;
import android.view.View;

import com.brivirio.android.R;
import com.brivirio.android.utils.Utils;

/**
 * Screen to set the password of an account that signed in through a social account and has no
 * password of its own yet: it asks only for the new password and its confirmation.
 */
public class FragmentFBChangePassword extends FragmentChangePassword {

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // The hiding must follow super.onCreate, because findViewById finds these views only after the
    // parent has set its layout.
    findViewById(R.id.oldPasswordTxt).setVisibility(View.GONE);
    findViewById(R.id.oldPasswordEditTxt).setVisibility(View.GONE);
  }

  @Override
  public boolean validatePassword(String oldPassword, String newPassword) {
    // oldPassword is ignored here, and String.matches requires the whole text to fit the pattern.
    if (!newPassword.matches(PASSWORD_PATTERN)) {
      Utils.error("Error", "Please enter valid new password", this);
      return false;
    }
    return true;
  }
}
