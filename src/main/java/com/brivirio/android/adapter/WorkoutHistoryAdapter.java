/*
 * Shows a list of workouts as cards in a RecyclerView, each sized to about a third of the list's
 * measured height. Binding fills the title, a group name (or location name when there is no
 * group), a favourite marker, a local-time date and, only when the scoring unit is not "None", the
 * score. An image is loaded through Glide, and the progress bar is hidden once the photo or the
 * fallback logo is shown. The holder turns taps and long presses into one ClickListener callback,
 * which the adapter sets on every bind. A plain tap opens ExercisesDetailActivity for that
 * workout.
 */
package com.brivirio.android.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;
import com.brivirio.android.R;
import com.brivirio.android.activity.ExercisesDetailActivity;
import com.brivirio.android.model.WODWorkouts;
import com.brivirio.android.utils.Utils;

import java.util.List;

public class WorkoutHistoryAdapter extends RecyclerView.Adapter<WorkoutHistoryAdapter.WorkoutViewHolder> {

    private List<WODWorkouts> wodWorkouts;
    /**
     * Passed to Uri.encode so these characters stay literal while spaces and others are
     * percent-encoded; keeping '%' means a URL that is already encoded is not encoded a second
     * time.
     */
    private static final String ALLOWED_URI_CHARS = "@#&=*+-_.,:!?()/~'%";
    private Context context;
    private SharedPreferences pref;
    private static final String PREFS_FILE = "WODGlobalPrefs";
    /**
     * Measured height of the parent RecyclerView, overwritten each time a holder is created;
     * onBindViewHolder derives every card's height from it.
     */
    private int cellHeight;

    public WorkoutHistoryAdapter(List<WODWorkouts> wodWorkouts, Context context)
    {
        this.wodWorkouts = wodWorkouts;
        this.context=context;
        pref = context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
    }
    @Override
    public int getItemCount() {
        return wodWorkouts.size();
    }

    @Override
    public WorkoutViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {

        // Taken from the parent at creation time, so all cards bound afterwards share the latest
        // measurement.
        cellHeight = viewGroup.getMeasuredHeight();
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.card_layout_workout_history, viewGroup, false);
        return new WorkoutViewHolder(v, viewGroup.getContext());
    }

    @Override
    public void onBindViewHolder(final WorkoutViewHolder holder, final int position) {
        // Both typefaces are loaded from assets again on every bind.
        Typeface boldTypeface        =Typeface.createFromAsset(context.getResources().getAssets(),"RobotoCondensed-Bold.ttf");
        Typeface regularTypeface     =Typeface.createFromAsset(context.getResources().getAssets(),"RobotoCondensed-Regular.ttf");

        // Example: a parent measured at 900 px gives (900/3)-10 = 290 px per card, plus a 5 px
        // margin on each side.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,(cellHeight/3)-10);
        params.setMargins(5, 5,5, 5);
        holder.itemView.setLayoutParams(params);

        holder.likeImageView.setVisibility(View.GONE);

        holder.vTitle.setText(wodWorkouts.get(position).getName());

        // A non-empty group name takes priority and switches the icon to the group drawable;
        // otherwise the location name is shown with the location icon.
        if(wodWorkouts.get(position).getGroup_name() != null && !wodWorkouts.get(position).getGroup_name().isEmpty() ) {

            holder.locationImageView.setImageResource(R.drawable.group);
            holder.locationNameTxtView.setText(wodWorkouts.get(position).getGroup_name());
            holder.locationNameTxtView.setTypeface(regularTypeface);
        }
        else{

            holder.locationImageView.setImageResource(R.drawable.location);
            holder.locationNameTxtView.setText(wodWorkouts.get(position).getLocation_name());
            holder.locationNameTxtView.setTypeface(regularTypeface);
        }

        // Only the value 1 marks a favourite. Both branches set visibility because a recycled
        // holder may still show the marker from an earlier row.
        if(wodWorkouts.get(position).getIs_favorite() == 1){

            holder.likeImageView.setVisibility(View.VISIBLE);
        }
        else {

            holder.likeImageView.setVisibility(View.GONE);
        }

        // The stored workout date is turned into a string and handed to Utils for conversion to
        // local time before display.
        holder.dateTx.setText(Utils.utcToConvertLocalTime(wodWorkouts.get(position).getWorkout_date().toString(), context));

        holder.vTitle.setTypeface(boldTypeface);
        holder.dateTx.setTypeface(regularTypeface);

        // Reset to invisible first so a recycled card from a scored workout does not keep its
        // score; INVISIBLE keeps the layout space.
        holder.scoreTx.setVisibility(View.INVISIBLE);
        holder.scoreLabel.setVisibility(View.INVISIBLE);

        // The comparison ignores case, so "none" or "NONE" also hides the score.
        if(!wodWorkouts.get(position).getScoring_unit().equalsIgnoreCase("None")) {

            holder.scoreTx.setVisibility(View.VISIBLE);
            holder.scoreLabel.setVisibility(View.VISIBLE);

            holder.scoreTx.setText(wodWorkouts.get(position).getScore());
            holder.scoreLabel.setText(wodWorkouts.get(position).getScoring_type());

            holder.scoreTx.setTypeface(boldTypeface);
            holder.scoreLabel.setTypeface(regularTypeface);
        }

        // Stays visible until one of the Glide targets below reaches onResourceReady and hides it.
        holder.progressBar.setVisibility(View.VISIBLE);

        if(wodWorkouts.get(position).getWorkout_image_url() != null && !wodWorkouts.get(position).getWorkout_image_url().isEmpty())
        {
            // The URL is encoded with the allowed characters kept, then parsed, so the same Uri
            // feeds both the first and the follow-up Glide request.
            final Uri imgUri = Uri.parse(Uri.encode(wodWorkouts.get(position).getWorkout_image_url(), ALLOWED_URI_CHARS));

            // The logo is shown as placeholder and error image while the first request runs; its
            // callbacks decide the final scale type and hide the spinner.
            Glide.with(context).load(imgUri)
                    .error(R.drawable.homepage_logo)
                    .placeholder(R.drawable.homepage_logo)
                    .into(new GlideDrawableImageViewTarget(holder.workoutImageView)
                    {
                        @Override
                        public void onResourceReady(final GlideDrawable resource, GlideAnimation<? super GlideDrawable> animation) {
                            super.onResourceReady(resource, animation);

                            // On success the same Uri is loaded again into a fresh target, and
                            // only that second target switches to CENTER_CROP and hides the
                            // progress bar.
                            Glide.with(context).load(imgUri)
                                    .into(new GlideDrawableImageViewTarget(holder.workoutImageView) {

                                        @Override
                                        public void onResourceReady(final GlideDrawable resource,
                                                                    GlideAnimation<? super GlideDrawable> animation) {
                                            super.onResourceReady(resource, animation);

                                            holder.workoutImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                                            holder.progressBar.setVisibility(View.GONE);
                                        }
                                    });
                        }

                        @Override
                        public void onLoadFailed(Exception e, Drawable errorDrawable) {
                            super.onLoadFailed(e, errorDrawable);

                            // On failure the logo is loaded instead and fitted with CENTER_INSIDE
                            // so it is shown uncropped, then the spinner is hidden.
                            Glide.with(context).load(R.drawable.homepage_logo)

                                    .into(new GlideDrawableImageViewTarget(holder.workoutImageView) {

                                        @Override
                                        public void onResourceReady(final GlideDrawable resource,
                                                                    GlideAnimation<? super GlideDrawable> animation) {
                                            super.onResourceReady(resource, animation);

                                            holder.workoutImageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                                            holder.progressBar.setVisibility(View.GONE);
                                        }
                                    });
                        }
                    });
        }
        else
        {
            // No URL at all: the logo goes straight in with CENTER_INSIDE and the spinner is
            // hidden once it is ready.
            Glide.with(context).load(R.drawable.homepage_logo)

                    .into(new GlideDrawableImageViewTarget(holder.workoutImageView) {

                        @Override
                        public void onResourceReady(final GlideDrawable resource,
                                                    GlideAnimation<? super GlideDrawable> animation) {
                            super.onResourceReady(resource, animation);

                            holder.workoutImageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                            holder.progressBar.setVisibility(View.GONE);
                        }
                    });
        }

        // A new listener replaces the old one on every bind. Its position parameter hides the
        // outer one and comes from getLayoutPosition at click time, so the intent carries the
        // workout under the tapped row.
        holder.setClickListener(new WorkoutViewHolder.ClickListener() {

            @Override
            public void onClick(View view, int position, boolean isLongClick, Context context)
            {
                if (!isLongClick)
                {
                    Intent intent = new Intent(context, ExercisesDetailActivity.class);
                    // putExtra only accepts this object if WODWorkouts is Serializable or
                    // Parcelable, so the detail screen receives its own copy through the intent.
                    intent.putExtra("wodWorkouts", wodWorkouts.get(position));
                    intent.putExtra("isFromWorkoutHistory",true);
                    context.startActivity(intent);
                }
            }
        });
    }


    /**
     * Looks up the card's views once and routes both tap kinds through ClickListener, with
     * isLongClick telling them apart.
     */
    static class WorkoutViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener
    {
        private ClickListener clickListener;
        TextView vTitle;
        TextView dateTx;
        TextView scoreTx;
        TextView scoreLabel;
        protected TextView locationNameTxtView;
        protected ImageView locationImageView;
        protected ImageView workoutImageView;
        ImageView likeImageView;
        ProgressBar progressBar;
        Context context;

        WorkoutViewHolder(View v, Context activityContext)
        {

            super(v);
            context=activityContext;
            vTitle = (TextView) v.findViewById(R.id.title);
            dateTx = (TextView) v.findViewById(R.id.dateTx);
            scoreTx = (TextView) v.findViewById(R.id.scoreTx);
            scoreLabel = (TextView) v.findViewById(R.id.scoreLabel);
            locationNameTxtView = (TextView) v.findViewById(R.id.locationNameTxtView);
            locationImageView = (ImageView) v.findViewById(R.id.locationImageView);
            workoutImageView   = (ImageView)v.findViewById(R.id.workoutImageView);
            likeImageView    = (ImageView)v.findViewById(R.id.likeImageView);
            progressBar = (ProgressBar) v.findViewById(R.id.progressBar);

            v.setOnClickListener(this);
            v.setOnLongClickListener(this);
        }
        @Override
        public void onClick(View v) {

            // clickListener is assigned in every onBindViewHolder, so it is set before the bound
            // card can be tapped.
            clickListener.onClick(v, getLayoutPosition(), false, context);
        }
        @Override
        public boolean onLongClick(View v) {

            clickListener.onClick(v, getLayoutPosition(), true, context);
            // Returning true consumes the long press, so a plain onClick is not also fired for the
            // same touch.
            return true;
        }
        interface ClickListener {

            void onClick(View v, int position, boolean isLongClick, Context context);
        }
        void setClickListener(ClickListener clickListener) {
            this.clickListener = clickListener;
        }

    }
}
