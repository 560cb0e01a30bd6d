/*
 * Changes only what a tap on an already checked button does, and otherwise behaves as the stock
 * radio button.
 */
package com.brivirio.android.activity;

import android.content.Context;
import android.support.v7.widget.AppCompatRadioButton;
import android.util.AttributeSet;
import android.widget.RadioGroup;

/**
 * A radio button that a second tap unchecks, leaving its group with no choice.
 */
public class ToggleableRadioButton extends AppCompatRadioButton {

    public ToggleableRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void toggle() {
        // Outside a RadioGroup, a checked button stays checked, because the stock radio button
        // toggle never unchecks.
        if (isChecked() && getParent() instanceof RadioGroup) {
            ((RadioGroup) getParent()).clearCheck();
        } else {
            super.toggle();
        }
    }
}
