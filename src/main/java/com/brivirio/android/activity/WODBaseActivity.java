/*
 * Base for the secondary screens. A subclass sets its layout and then calls setUpToolbar, and both
 * the Toolbar's Up arrow and the device Back go through onBackPressed.
 */
package com.brivirio.android.activity;

import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.brivirio.android.R;

/**
 * A screen opened over MainActivity: its Toolbar has an Up button, and going back clears
 * MainActivity.isAppMinimize as the other such screens do.
 */
public class WODBaseActivity extends AppCompatActivity {

    protected void setUpToolbar(String title) {
        setTitle(title);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Removes the gap between the Up arrow and the title.
        toolbar.setContentInsetStartWithNavigation(0);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Up goes to onBackPressed, rather than to a parent screen, so it clears the flag too.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // This must happen on every return to MainActivity. Otherwise its onRestart would treat
        // the return as coming back from the background and reload the home page.
        MainActivity.isAppMinimize = false;
    }
}
