/*
 * A read-only workout record. Every field is a String except is_favorite, which is an int flag.
 * Because every field is a String or an int, the whole object serialises into an intent extra with
 * no extra work. Callers parse or compare the text of the date, score, unit and type themselves.
 */
package com.brivirio.android.model;

import java.io.Serializable;

/**
 * A workout as the server sends it. Serializable because screens hand it on in intents.
 */
public class WODWorkouts implements Serializable {

    private String name;
    private String group_name;
    private String location_name;
    /**
     * This is an int and not a boolean, so callers compare it with a number; it is 0 when the data
     * omits it.
     */
    private int is_favorite;
    private String workout_date;
    private String scoring_unit;
    private String score;
    private String scoring_type;
    private String workout_image_url;

    public String getName() {
        return name;
    }

    public String getGroup_name() {
        return group_name;
    }

    public String getLocation_name() {
        return location_name;
    }

    public int getIs_favorite() {
        return is_favorite;
    }

    public String getWorkout_date() {
        return workout_date;
    }

    public String getScoring_unit() {
        return scoring_unit;
    }

    public String getScore() {
        return score;
    }

    public String getScoring_type() {
        return scoring_type;
    }

    public String getWorkout_image_url() {
        return workout_image_url;
    }
}
