package com.alderen.mobile.android.base.lib.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

/**
 * List of QuestionnaireItemViews that keeps the text field being edited across a relayout:
 * before each layout it records the focused question (position), its field (focusPosition, 0 the
 * title, n option n-1, found where the field now is, as options can have been removed) and the
 * cursor (focusSelection), or -1 when no field has focus; NQuestionAdapter.getView restores the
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
		position = focusPosition = focusSelection = -1;
		View focused = getFocusedChild();
		if (focused instanceof QuestionnaireItemView) {
			QuestionnaireItemView item = (QuestionnaireItemView) focused;
			View field = item.findFocus();
			int at = (field == item.etTitle) ? 0 : -1;
			for (int i = 0; i < item.questionListLayout.getChildCount(); i++) {
				if (((QuestionnaireItemView.NQuestionItemView) item.questionListLayout.getChildAt(i)).etContent == field) {
					at = i + 1;
				}
			}
			if (at >= 0) {
				position = item.position;
				focusPosition = at;
				focusSelection = ((EditText) field).getSelectionStart();
			}
		}
		super.layoutChildren();
	}
}
