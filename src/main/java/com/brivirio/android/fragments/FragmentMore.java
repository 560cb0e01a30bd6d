package com.brivirio.android.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.helpshift.Core;
import com.brivirio.android.R;
import com.brivirio.android.WODApplication;
import com.brivirio.android.activity.LoginActivity;

/**
 * <p>Class Name :FragmentMore</p>
 * <h4>Task : </h4>
 * <ul>
 * <li>Shows the "More" page: change password, about us and logout.</li>
 * </ul>
 */
public class FragmentMore extends Fragment {
    private static final String TEXT_FRAGMENT = "TEXT_FRAGMENT";
    private FragmentActivity myContext;

    /**
     * Instance method that returns a separate new fragment. The text goes into the arguments so it
     * survives re-creation by the framework.
     */
    public FragmentMore newInstance(String text) {
        FragmentMore f = new FragmentMore();
        Bundle b = new Bundle();
        b.putString(TEXT_FRAGMENT, text);
        f.setArguments(b);
        return f;
    }

    @Override
    public void onAttach(Context context) {
        // The host must be a FragmentActivity, or this cast throws ClassCastException. The
        // reference is kept for the dialog and for finish() at logout.
        myContext = (FragmentActivity) context;
        super.onAttach(context);
    }

    /**
     * onCreateView of Fragment Page more
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_more, container, false);
        //Initialize all variables.
        Typeface regular = Typeface.createFromAsset(WODApplication.getContext().getResources().getAssets(), "RobotoCondensed-Regular.ttf");

        TextView changePasswordTxt = (TextView) v.findViewById(R.id.changePasswordTxt);
        TextView aboutUsTxt = (TextView) v.findViewById(R.id.aboutUsTxt);
        TextView logoutTxt = (TextView) v.findViewById(R.id.logoutTxt);
        LinearLayout changePasswordLayout = (LinearLayout) v.findViewById(R.id.changePasswordLayout);
        LinearLayout aboutUsLayout = (LinearLayout) v.findViewById(R.id.aboutUsLayout);
        LinearLayout logoutLayout = (LinearLayout) v.findViewById(R.id.logoutLayout);
        //Apply Roboto Condensed to all Elements.
        changePasswordTxt.setTypeface(regular);
        aboutUsTxt.setTypeface(regular);
        logoutTxt.setTypeface(regular);
        changePasswordLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Social-login accounts get a separate change-password screen, chosen by the same
                // flag that logout later clears.
                boolean isFromFB = WODApplication.getSharedPreferences().getBoolean("isFromSocialLogin", false);
                if (isFromFB) {
                    Intent intent = new Intent(getActivity(), FragmentFBChangePassword.class);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(getActivity(), FragmentChangePassword.class);
                    startActivity(intent);
                }

            }
        });

        aboutUsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), FragmentAboutUs.class);
                startActivity(intent);
            }
        });

        logoutLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logoutButton();
            }
        });
        // Forces the root view to fill its parent in both directions.
        v.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return v;
    }

    /**
     * <p>Method Name : onActivityCreated</p>
     * <h4>Task : </h4>
     * <ul>
     * <li>Default Implementation</li>
     * </ul>
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    /**
     * <p>Method Name : logoutButton</p>
     * <h4>Task : </h4>
     * <ul>
     * <li>Called when user click on logout button.</li>
     * <li>Shows Alert Dialog with two  button Yes and No</li>
     * <ul>
     * <li> if User Press Yes then Again redirecting to Login page.</li>
     * <li> Else dismiss current dialog.</li>
     * </ul>
     * <li>Check User is logged in social media which means user login with facebook account.</li>
     * <ul>
     * <li>if user login from facebook then logout from facebook</li>
     * </ul>
     * </ul>
     */
    public void logoutButton() {
        //Show Alert Dialog.
        new MaterialDialog.Builder(myContext).title("Confirm")
                .content("Are you sure to logout?")
                .positiveText("Yes")
                .positiveColor(Color.parseColor("#2196F3"))
                .autoDismiss(false)
                .negativeText("No")
                .negativeColor(Color.parseColor("#2196F3"))
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    // autoDismiss(false) is set on the builder, so each button closes the dialog
                    // itself. cancelable(false) means only Yes or No can close it.
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        //Dismiss Dialog.
                        dialog.dismiss();
                        //Check User is logged in social media.
                        boolean isFromFB = WODApplication.getSharedPreferences().getBoolean("isFromSocialLogin", false);
                        if (isFromFB) {
                            // The SDK is initialised before LoginManager is used. Any failure is
                            // only logged, and the local logout still goes ahead.
                            try {
                                //User is logged in from Facebook so Logout from facebook...
                                FacebookSdk.sdkInitialize(myContext.getApplicationContext());
                                LoginManager.getInstance().logOut();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        // remove token and user details from shared preference and go to login page.
                        SharedPreferences.Editor editor = WODApplication.getSharedPreferences().edit();
                        // These keys are removed so no session data stays in preferences after
                        // logout.
                        editor.remove("TOKEN");
                        editor.remove("USERNAME");
                        editor.remove("USERID");
                        editor.remove("IMAGE_URL");
                        editor.remove("LOCATIONS");
                        editor.remove("isFromSocialLogin");
                        editor.remove("LocationID");
                        editor.remove("LocationName");
                        editor.remove("WorkoutUrl");
                        editor.remove("QR_IMAGE");
                        editor.remove("Position");
                        // FIRSTLAUNCH is written as false rather than removed, so it stays set
                        // after logout.
                        editor.putBoolean("FIRSTLAUNCH", false);
                        editor.apply();
                        //Logout from Helpshift.
                        Core.logout();
                        // Login opens only after the preferences are applied and Helpshift is
                        // logged out. Finishing the host activity keeps Back from returning to it.
                        Intent intent = new Intent(getActivity(), LoginActivity.class);
                        startActivity(intent);
                        myContext.finish();
                    }
                }).onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        // The No button closes the dialog without changing any state.
                        dialog.dismiss();
                    }
                })
                .cancelable(false)
                .show();
    }
}
