/*
 * A RadioButton whose toggle flips both ways, so a checked button can be unchecked by a tap.
 */
package com.alderen.mobile.android.lib.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RadioButton;

/**
 * A RadioButton that a second tap unchecks again, like a check box, so a row's choice can be
 * cleared.
 */
public class RadioButtonPlus extends RadioButton {
	public RadioButtonPlus(Context context) {
		super(context);
	}

	public RadioButtonPlus(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public RadioButtonPlus(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void toggle() {
		// RadioButton's own toggle only ever checks; flipping the state here is what lets a second
		// tap clear it.
		setChecked(!isChecked());
	}
}
