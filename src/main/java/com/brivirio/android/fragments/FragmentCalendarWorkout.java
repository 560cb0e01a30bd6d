/*
 * Shows a month calendar and, for the selected day, the workouts returned by
 * WODCalendarWorkoutTask in a list of WorkoutHistoryAdapter cards. Choosing a date, tapping retry
 * or receiving an "ACTION_CALENDAR" broadcast all call getWorkoutList with selectedDateCal, which
 * holds the current day as "yyyy-MM-dd". Each result switches between three views: the list, the
 * no-workouts panel or the retry panel. onAttach stores the host activity, and onCreateView then
 * sets up pref, the views and the receiver, which getWorkoutList relies on. The receiver
 * registered in onCreateView is released in onDestroyView.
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
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivirio.android.R;
import com.brivirio.android.activity.tasks.WODCalendarWorkoutTask;
import com.brivirio.android.adapter.WorkoutHistoryAdapter;
import com.brivirio.android.model.Response.WODCalendarWorkoutResponse;
import com.brivirio.android.model.WODWorkouts;
import com.brivirio.android.utils.ConnectionUtils;
import com.brivirio.android.utils.Utils;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.prolificinteractive.materialcalendarview.OnDateSelectedListener;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.springframework.http.HttpStatus;

public class FragmentCalendarWorkout extends Fragment implements OnDateSelectedListener {

    private static final String TEXT_FRAGMENT = "TEXT_FRAGMENT";
    private String AUTH_PROGRESS_MSG = "Retrieving workouts.";
    private List<WODWorkouts> workoutLists;
    /**
     * Current selection as "yyyy-MM-dd"; starts as today and is replaced by onDateSelected, while
     * the receiver and retry button reuse it.
     */
    private String selectedDateCal;
    private FragmentActivity myContext;
    private BroadcastReceiver calendarWorkoutMessageReceiver;
    /**
     * Used both to produce the request date and to normalise the date built in onDateSelected.
     */
    final SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
    SharedPreferences pref;
    private static final String PREFS_FILE = "WODGlobalPrefs";
    LinearLayout retryLayout;
    LinearLayout noWorkoutsLayout;
    RecyclerView recList;
    MaterialCalendarView calendarView;

    /**
     * Returns a separate new fragment carrying the text under TEXT_FRAGMENT; the fragment it is
     * called on is left unchanged.
     */
    public FragmentCalendarWorkout newInstance(String text) {
        FragmentCalendarWorkout f = new FragmentCalendarWorkout();
        Bundle b = new Bundle();
        b.putString(TEXT_FRAGMENT, text);
        f.setArguments(b);
        return f;
    }

    @Override
    public void onAttach(Context context) {
        // The cast throws ClassCastException unless the host is a FragmentActivity; myContext is
        // then used for preferences, the receiver and the adapter.
        myContext = (FragmentActivity) context;
        super.onAttach(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Must be set before getWorkoutList below, because each task is built with pref.
        pref = myContext.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);

        View fView = inflater.inflate(R.layout.fragment_calendar_workout, container, false);

        IntentFilter refreshFilter = new IntentFilter();
        refreshFilter.addAction("ACTION_CALENDAR");

        calendarWorkoutMessageReceiver = new BroadcastReceiver()
        {
            @Override
            public void onReceive(Context context, Intent intent) {

               // Reloads whatever date is currently selected instead of a date taken from the
               // intent.
               getWorkoutList(selectedDateCal);
            }
        };

        // This registration is paired with the unregisterReceiver call in onDestroyView; both must
        // use the same receiver object.
        myContext.registerReceiver(calendarWorkoutMessageReceiver, refreshFilter);

        Typeface boldTypeface = Typeface.createFromAsset(myContext.getResources().getAssets(),"RobotoCondensed-Bold.ttf");
        Typeface regularTypeface     =Typeface.createFromAsset(myContext.getResources().getAssets(),"RobotoCondensed-Regular.ttf");

        retryLayout = (LinearLayout)fView.findViewById(R.id.retryLayout);
        retryLayout.setVisibility(View.GONE);
        noWorkoutsLayout = (LinearLayout)fView.findViewById(R.id.noWorkoutsLayout);
        noWorkoutsLayout.setVisibility(View.GONE);

        calendarView = (MaterialCalendarView) fView.findViewById(R.id.calendarView) ;

        final Calendar currentCal = Calendar.getInstance();
        // Today is preselected to match the first request made further down.
        calendarView.setSelectedDate(currentCal.getTime());

        // A string resource switches modes: "true" lets you choose today or any later day; any
        // other value limits selection to the last 180 days up to today.
        if(getResources().getString(R.string.isCalendarWorkoutFutureDatesEnabled).equalsIgnoreCase("true"))
        {
            calendarView.state().edit()
                    .setMinimumDate(currentCal.getTime())
                    .commit();
        }
        else
        {
            Calendar minimumDate = Calendar.getInstance();
            // Moves the lower bound 180 days before the current date; the upper bound stays at
            // today.
            minimumDate.add(Calendar.DATE, -180);

            calendarView.state().edit()
                    .setMinimumDate(minimumDate.getTime())
                    .setMaximumDate(currentCal.getTime())
                    .commit();
        }

        calendarView.setOnDateChangedListener(this);

        // MATCH_PARENT tile sizes let the calendar cells stretch to fill the widget.
        calendarView.setTileWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        calendarView.setTileHeight(ViewGroup.LayoutParams.MATCH_PARENT);

        Calendar calendar = Calendar.getInstance();
        Date now  = calendar.getTime();

        selectedDateCal = df.format(now);

        // execute runs onPreExecute right away, so the dialog appears now, but onPostExecute is
        // posted to the main thread and runs only after onCreateView returns, when recList and the
        // panels below are assigned.
        getWorkoutList(selectedDateCal);

        TextView noWorkOutTxtView = (TextView)fView.findViewById(R.id.noWorkoutLabel);
        noWorkOutTxtView.setTypeface(regularTypeface);

        TextView retryStaticTxt = (TextView)fView.findViewById(R.id.retryLabelTxt);
        retryStaticTxt.setTypeface(regularTypeface);

        Button retryButton = (Button)fView.findViewById(R.id.retryButton);
        retryButton.setTypeface(boldTypeface);

        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                getWorkoutList(selectedDateCal);
            }
        });

        // Empty starting list so the first successful result has something to clear.
        workoutLists = new ArrayList<WODWorkouts>(0);

        recList = (RecyclerView)fView.findViewById(R.id.cardList);

        // Fixed size is declared because adapter changes do not alter the RecyclerView's own
        // dimensions.
        recList.setHasFixedSize(true);

        LinearLayoutManager llm = new LinearLayoutManager(getActivity());
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        recList.setLayoutManager(llm);

        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(recList.getContext(),DividerItemDecoration.VERTICAL);
        recList.addItemDecoration(dividerItemDecoration);
        // Hidden until a request returns a non-empty workout list.
        recList.setVisibility(View.GONE);

        final ViewGroup.LayoutParams params =  new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        fView.setLayoutParams(params);

        return fView;
    }

    public void getWorkoutList(String selectedDate)
    {
        // Anonymous task subclass; the dialog created here is replaced by the one
        // ProgressDialog.show returns in onPreExecute, which is the one dismissed later.
        WODCalendarWorkoutTask calendarWorkoutTask = new WODCalendarWorkoutTask(pref)
        {   ProgressDialog dialog = new ProgressDialog(myContext.getBaseContext());

            @Override
            protected void onPreExecute()
            {
                dialog= ProgressDialog.show(getActivity(), "",AUTH_PROGRESS_MSG, true);
            }

            @Override
            protected void onPostExecute(WODCalendarWorkoutResponse result)
            {
                ConnectionUtils.dismissDialog(dialog);
                try
                {
                    // Success requires a response whose header code is "200" (case ignored); a
                    // null header or data throws here and ends up in the catch block.
                    if((result != null) && ("200".equalsIgnoreCase(result.getHeader().getCode())))
                    {
                        if(workoutLists != null)
                        {
                            // Clearing empties the list that the previous adapter still holds,
                            // just before it is replaced.
                            workoutLists.clear();
                        }

                        workoutLists = result.getData().getWorkout_list();

                        if(workoutLists != null && !workoutLists.isEmpty())
                        {
                            recList.setVisibility(View.VISIBLE);
                            noWorkoutsLayout.setVisibility(View.GONE);
                            retryLayout.setVisibility(View.GONE);

                            // A new adapter is built for every successful load instead of updating
                            // the old one.
                            WorkoutHistoryAdapter adapter = new WorkoutHistoryAdapter(workoutLists, myContext);
                            recList.setAdapter(adapter);
                        }
                        else
                        {
                            recList.setVisibility(View.GONE);
                            noWorkoutsLayout.setVisibility(View.VISIBLE);
                            retryLayout.setVisibility(View.GONE);
                        }
                    }
                    else if(getHttpStatus() == HttpStatus.UNAUTHORIZED)
                    {
                        // Unauthorized responses go to Utils.handleFailure with all three views
                        // hidden, so neither retry nor the empty panel is offered.
                        Utils.handleFailure(getActivity(), pref);
                        recList.setVisibility(View.GONE);
                        noWorkoutsLayout.setVisibility(View.GONE);
                        retryLayout.setVisibility(View.GONE);
                    }
                    else
                    {
                        // Any other failure, including a null result with a non-401 status, offers
                        // the retry panel.
                        recList.setVisibility(View.GONE);
                        noWorkoutsLayout.setVisibility(View.GONE);
                        retryLayout.setVisibility(View.VISIBLE);
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();

                    // Exceptions while reading the response reach the same unauthorized or retry
                    // decision as the branches above.
                    if(getHttpStatus() == HttpStatus.UNAUTHORIZED)
                    {
                        Utils.handleFailure(getActivity(), pref);
                        recList.setVisibility(View.GONE);
                        noWorkoutsLayout.setVisibility(View.GONE);
                        retryLayout.setVisibility(View.GONE);
                    }
                    else
                    {
                        recList.setVisibility(View.GONE);
                        noWorkoutsLayout.setVisibility(View.GONE);
                        retryLayout.setVisibility(View.VISIBLE);
                    }
                }
            }
        };
        calendarWorkoutTask.execute(selectedDate);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Runs each time the view is destroyed, matching the registration made each time
        // onCreateView runs.
        myContext.unregisterReceiver(calendarWorkoutMessageReceiver);

    }

    @Override
    public void onDateSelected(MaterialCalendarView widget, CalendarDay date, boolean selected)
    {
        if(selected)
        {
           Date dt = null;
            try {

                // The code adds 1 because CalendarDay's month counts from zero. Example: month
                // index 0 and day 7 give "…-1-7", and parsing then formatting with df turns it
                // into "…-01-07".
                dt = df.parse(date.getYear() + "-" + (date.getMonth()+1) + "-" + date.getDay());

            } catch (ParseException e) {
                e.printStackTrace();
            }

            selectedDateCal = df.format(dt);

            // Each newly selected day triggers a fresh request, which shows its own progress
            // dialog.
            getWorkoutList(selectedDateCal);
        }
    }
}
