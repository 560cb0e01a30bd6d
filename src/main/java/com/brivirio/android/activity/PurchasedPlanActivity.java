/*
 * Shows the workouts of one purchased training plan, received as the "purchased_plans" intent
 * extra, in a vertical RecyclerView. onCreate clears the matching pending-plan preference,
 * registers two broadcast receivers that close the screen, wires the retry button and starts the
 * first fetch through getTrainingPlanTask. Each fetch hides the list and retry layout, then its
 * result decides which of them, if any, becomes visible; a successful load also stores the plan id
 * under "purchasedPlanID". onDestroy unregisters both receivers registered in onCreate.
 */
package com.brivirio.android.activity;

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
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivirio.android.R;
import com.brivirio.android.activity.tasks.WODPurchasedPlanTask;
import com.brivirio.android.adapter.PurchasedPlanWorkoutAdapter;
import com.brivirio.android.model.Response.WODPurchasedPlanResponse;
import com.brivirio.android.model.WODTrainingPlanDetails;
import com.brivirio.android.model.WODWorkoutList;
import com.brivirio.android.utils.Utils;

import java.util.List;

import org.springframework.http.HttpStatus;

public class PurchasedPlanActivity extends AppCompatActivity {

	/**
	 * Private preferences file; the same instance is passed to WODPurchasedPlanTask and to
	 * Utils.handleFailure.
	 */
	private static final String PREFS_FILE = "WODGlobalPrefs";
	SharedPreferences pref;
	private WODTrainingPlanDetails purchasedPlan;
	private List<WODWorkoutList> wodWorkoutLists;
	private RecyclerView recList;
	LinearLayout retryLayout;
	private BroadcastReceiver planCompletedMessageReceiver;
	private BroadcastReceiver logoutMessageReceiver;
	private String AUTH_PROGRESS_MSG = "Retrieving training plan details.";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_purchased_plan);
		pref = getSharedPreferences(PREFS_FILE, MODE_PRIVATE);
		Intent intent = getIntent();
		// The extra must be present: if it is missing, purchasedPlan is null and setTitle on the
		// next line throws a NullPointerException.
		purchasedPlan = (WODTrainingPlanDetails) intent.getSerializableExtra("purchased_plans");
		setTitle(purchasedPlan.getName());
		// The pending plan has now been opened, so it is no longer pending.
		if (purchasedPlan.getId().equals(pref.getString("PendingPlanID", ""))) {
			SharedPreferences.Editor editor = pref.edit();
			editor.remove("PendingPlanID");
			editor.apply();
		}
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		toolbar.setContentInsetStartWithNavigation(0);
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setHomeButtonEnabled(true);
			// Show the Up button in the action bar.
			actionBar.setDisplayHomeAsUpEnabled(true);
		}
		// Both receivers only call finish, so a completed plan or a logout broadcast closes this
		// screen; they stay registered until onDestroy.
		IntentFilter filter = new IntentFilter();
		filter.addAction("ACTION_PLAN_COMPLETED");
		planCompletedMessageReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				finish();
			}
		};
		registerReceiver(planCompletedMessageReceiver, filter);
		IntentFilter logoutFilter = new IntentFilter();
		logoutFilter.addAction("ACTION_LOGOUT");
		logoutMessageReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                finish();
            }
        };
		registerReceiver(logoutMessageReceiver, logoutFilter);
		Typeface bold = Typeface.createFromAsset(getResources().getAssets(), "RobotoCondensed-Bold.ttf");
		Typeface reg = Typeface.createFromAsset(getResources().getAssets(), "RobotoCondensed-Regular.ttf");
		TextView retryLabel = (TextView) findViewById(R.id.retryLabelTxt);
		retryLabel.setTypeface(reg);
		Button retryBtn = (Button) findViewById(R.id.retryButton);
		retryBtn.setTypeface(bold);
		// Retry re-runs the whole fetch, which hides both views again before the new request
		// starts.
		retryBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getTrainingPlanTask();
			}
		});
		retryLayout = (LinearLayout) findViewById(R.id.retryLayout);
		// Hidden at start; it becomes visible only after a failed fetch that was not UNAUTHORIZED.
		retryLayout.setVisibility(View.GONE);
		recList = (RecyclerView) findViewById(R.id.cardList);
		recList.setHasFixedSize(true);
		LinearLayoutManager llm = new LinearLayoutManager(this);
		llm.setOrientation(LinearLayoutManager.VERTICAL);
		recList.setLayoutManager(llm);
		getTrainingPlanTask();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.empty_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				onBackPressed();
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// The Up button also routes here, so both ways of leaving reset MainActivity's static
		// isAppMinimize flag after the normal back handling.
		MainActivity.isAppMinimize = false;
	}

	/**
	 * Each call starts a new task for the current plan id and hides both views first, so only the
	 * outcome of that request chooses what is shown.
	 */
	public void getTrainingPlanTask() {
		recList.setVisibility(View.GONE);
		retryLayout.setVisibility(View.GONE);
		new WODPurchasedPlanTask(pref) {
			// This first dialog is only a placeholder; onPreExecute replaces it with the shown
			// dialog that onPostExecute dismisses.
			ProgressDialog dialog = new ProgressDialog(getBaseContext());

			@Override
			protected void onPreExecute() {
				// Show a progress spinner while the plan is loading
				dialog = ProgressDialog.show(PurchasedPlanActivity.this, "", AUTH_PROGRESS_MSG, true);
			}

			@Override
			protected void onPostExecute(WODPurchasedPlanResponse response) {
				// Remove progress spinner, we got our response.
				dialog.dismiss();
				try {
					// Success needs a non-null response whose header code is the string "200"; a
					// numeric status alone is not enough here.
					if (response != null && "200".equalsIgnoreCase(response.getHeader().getCode())) {
						recList.setVisibility(View.VISIBLE);
						retryLayout.setVisibility(View.GONE);
						wodWorkoutLists = response.getData().getWorkout_list();
						SharedPreferences.Editor editor = pref.edit();
						// The plan id is recorded only after its workouts have loaded.
						editor.putString("purchasedPlanID", purchasedPlan.getId());
						editor.apply();
						recList.setAdapter(new PurchasedPlanWorkoutAdapter(wodWorkoutLists, PurchasedPlanActivity.this));
					} else if (getHttpStatus() == HttpStatus.UNAUTHORIZED) {
						Utils.handleFailure(PurchasedPlanActivity.this, pref);
						recList.setVisibility(View.GONE);
						retryLayout.setVisibility(View.GONE);
					} else {
						recList.setVisibility(View.GONE);
						retryLayout.setVisibility(View.VISIBLE);
					}
				} catch (Exception e) {
					if (getHttpStatus() == HttpStatus.UNAUTHORIZED) {
						Utils.handleFailure(PurchasedPlanActivity.this, pref);
						recList.setVisibility(View.GONE);
						retryLayout.setVisibility(View.GONE);
					} else {
						recList.setVisibility(View.GONE);
						retryLayout.setVisibility(View.VISIBLE);
					}
				}
			}
		}.execute(purchasedPlan.getId());
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Both receivers are unregistered to match their registration in onCreate.
		unregisterReceiver(planCompletedMessageReceiver);
		unregisterReceiver(logoutMessageReceiver);
	}

}
