package com.alderen.mobile.android.base.lib.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

/**
 * List of QuestionnaireItemViews that keeps the text field being edited across a relayout:
 * before each layout it records the focused question (position), its field (focusPosition, 0 the
 * title, n option n-1) and the cursor (focusSelection); NQuestionAdapter.getView restores the
 * focus and resets them to -1.
 */
public class QuestionnaireContentListView extends ListView {
	public int position = -1;
	public int focusPosition = -1;
	public int focusSelection = -1;

	public QuestionnaireContentListView(Context context) {
		super(context);
	}

	public QuestionnaireContentListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public QuestionnaireContentListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void layoutChildren() {
		View focused = getFocusedChild();
		if (focused instanceof QuestionnaireItemView) {
			QuestionnaireItemView item = (QuestionnaireItemView) focused;
			View field = item.findFocus();
			if (item.focusPosition >= 0 && field instanceof EditText) {
				position = item.position;
				focusPosition = item.focusPosition;
				focusSelection = ((EditText) field).getSelectionStart();
			}
		}
		super.layoutChildren();
	}
}
