/*
 * Checks the calendar tab. Selecting a past day loads that day's workouts from the StubServer into
 * the list, and a day with none shows the empty panel. Switching tabs away and back leaves only
 * one refresh receiver registered. selectDay signs in, opens tab 1, sets the calendar view's date
 * and calls the fragment's onDateSelected directly.
 */
package com.brivirio.android.fragments;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.brivirio.android.R;
import com.brivirio.android.WODTestBase;
import com.brivirio.android.activity.ExercisesDetailActivity;
import com.brivirio.android.model.WODWorkouts;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;

import org.junit.Test;

import java.util.Calendar;

import static org.robolectric.Shadows.shadowOf;

import static org.junit.Assert.assertEquals;

public class CalendarTest extends WODTestBase {

    private FragmentCalendarWorkout calendar;

    private View selectDay(int daysAgo) {
        signIn();
        calendar = openTab(1, FragmentCalendarWorkout.class);
        Calendar day = Calendar.getInstance();
        // Counts back from today, so daysAgo 2 picks the day before yesterday whenever the test
        // runs.
        day.add(Calendar.DATE, -daysAgo);
        MaterialCalendarView calendarView = (MaterialCalendarView) calendar.getView().findViewById(R.id.calendarView);
        calendarView.setSelectedDate(day);
        calendar.onDateSelected(calendarView, CalendarDay.from(day), true);
        idle();
        return calendar.getView();
    }

    @Test
    public void aDayWithWorkoutsListsThemAndATapOpensOne() {
        View view = selectDay(2);
        RecyclerView list = (RecyclerView) view.findViewById(R.id.cardList);
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(2, list.getAdapter().getItemCount());
        // findViewHolderForAdapterPosition finds only rows that are laid out, so both rows must be
        // on screen after idle.
        View grace = list.findViewHolderForAdapterPosition(0).itemView;
        View drills = list.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("Grace", text(grace, R.id.title));
        assertEquals("Girls", text(grace, R.id.locationNameTxtView));
        assertEquals("Downtown Box", text(drills, R.id.locationNameTxtView));
        assertEquals("185", text(grace, R.id.scoreTx));
        assertEquals(View.VISIBLE, grace.findViewById(R.id.scoreTx).getVisibility());
        // The unscored row keeps its score view INVISIBLE, so the layout keeps its space, while
        // its like button is GONE and takes no space.
        assertEquals(View.INVISIBLE, drills.findViewById(R.id.scoreTx).getVisibility());
        assertEquals(View.VISIBLE, grace.findViewById(R.id.likeImageView).getVisibility());
        assertEquals(View.GONE, drills.findViewById(R.id.likeImageView).getVisibility());

        grace.performClick();
        // Reads from the application's shadow, which records activity starts made from any context
        // in the app.
        Intent intent = shadowOf(main.getApplication()).getNextStartedActivity();
        assertEquals(ExercisesDetailActivity.class.getName(), intent.getComponent().getClassName());
        // The tapped row's WODWorkouts travels whole as a Serializable extra.
        assertEquals("Grace", ((WODWorkouts) intent.getSerializableExtra("wodWorkouts")).getName());
    }

    @Test
    public void aDayWithoutWorkoutsShowsTheNoWorkoutsPanel() {
        // Four days back has no workouts, so only the no-workouts panel shows and both the list
        // and the retry panel stay hidden.
        View view = selectDay(4);
        assertEquals(View.VISIBLE, view.findViewById(R.id.noWorkoutsLayout).getVisibility());
        assertEquals(View.GONE, view.findViewById(R.id.cardList).getVisibility());
        assertEquals(View.GONE, view.findViewById(R.id.retryLayout).getVisibility());
    }

    @Test
    public void aTabThatComesBackListensForRefreshesOnce() {
        signIn();
        openTab(1, FragmentCalendarWorkout.class);
        // Moving two tabs away and back lets the calendar's view go and return. A single receiver
        // afterwards shows that registering again did not add a second one.
        showTab(3);
        showTab(1);
        assertEquals(1, receivers("ACTION_CALENDAR"));
    }
}
