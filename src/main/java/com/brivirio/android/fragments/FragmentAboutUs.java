/*
 * Despite its package, this is an activity. On creation it sets the about-us layout and hands the
 * about-us string to the base class's setUpToolbar.
 */
package com.brivirio.android.fragments;

import android.os.Bundle;

import com.brivirio.android.R;
import com.brivirio.android.activity.WODBaseActivity;

/**
 * Screen with a short text about the app.
 */
public class FragmentAboutUs extends WODBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);
        setUpToolbar(getResources().getString(R.string.about_us));
    }
}
