/*
 * The three categories sit in fields _1, _2 and _3 with one getter each, so callers reach them by
 * position instead of iterating.
 */
package com.brivirio.android.model;

/**
 * Today's workouts of one location in its three categories.
 */
public class WODCategories {

    private WODCategory _1;
    private WODCategory _2;
    private WODCategory _3;

    public WODCategory get_1() {
        return _1;
    }

    public WODCategory get_2() {
        return _2;
    }

    public WODCategory get_3() {
        return _3;
    }
}
