/*
 * Presents the questions of one QuestionnaireEntity, creating or refreshing a
 * QuestionnaireItemView per row. In edit mode it enables the move-up and move-down buttons by row
 * position. It also restores keyboard focus: a pending target kept on the parent
 * QuestionnaireContentListView (row, field and cursor) is applied once when that row is bound and
 * then reset to -1. focusPosition, set by addItem, focuses a newly added question on its next
 * bind. Edit mode requires the parent to be a QuestionnaireContentListView, because getView casts
 * it.
 */
package com.alderen.mobile.android.base.lib.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;

import com.alderen.mobile.android.base.lib.entity.QuestionnaireEntity;
import com.alderen.mobile.android.base.lib.entity.QuestionnaireItemEntity;
import com.alderen.mobile.android.base.lib.view.QuestionnaireContentListView;
import com.alderen.mobile.android.base.lib.view.QuestionnaireItemView;

/********************************
 * 功能说明：自定义问卷适配类
 *****************************************/
public class NQuestionAdapter extends BaseAdapter {

    public Context context;
    public LayoutInflater inflater;
    public QuestionnaireEntity entity;
    /**
     * -1 means nothing is pending; addItem sets it to the index of the new last question.
     */
    public int focusPosition = -1;
    public boolean isEditMode;
    public boolean canAnswer;
    

    public NQuestionAdapter(Context context, QuestionnaireEntity entity, boolean isEditMode, boolean canAnswer) {
        this.context = context;
        this.entity = entity;
        this.inflater = LayoutInflater.from(context);
        this.isEditMode = isEditMode;
        this.canAnswer = canAnswer;
    }

    @Override
    public int getCount() {
        return entity.getQuestions().size();
    }

    @Override
    public QuestionnaireItemEntity getItem(int position) {
        return entity.getQuestions().get(position);
    }

    @Override
    public long getItemId(int position) {
        // A null or non-numeric id makes parseLong throw NumberFormatException, so such rows
        // report id 0 and may share it.
        long id = 0l;

        try {
            QuestionnaireItemEntity item = entity.getQuestions().get(position);
            id = Long.parseLong(item.getId());
        } catch (NumberFormatException ex) {
            //ignore
        }

        return id;
    }

    public QuestionnaireEntity getEntity() {
        return entity;
    }

    /**
     * Adds to the entity's own question list but does not notify, so the caller must redraw.
     * Example: with 3 questions the new one gets index 3 and focusPosition becomes 3.
     */
    public void addItem(QuestionnaireItemEntity item) {
        entity.getQuestions().add(item);
        focusPosition = entity.getQuestions().size()-1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        View view = null;

        if (convertView == null) {
            // Without a recycled view a new item view is built; otherwise the static getView
            // refreshes the recycled one for this position.
            view = new QuestionnaireItemView(context, position, getItem(position), isEditMode, canAnswer);
        } else {
            view = QuestionnaireItemView.getView(context, position,
                    (QuestionnaireItemView) convertView, getItem(position), isEditMode, canAnswer);
        }

        if (isEditMode) {
            // The first row cannot move up and the last cannot move down; with a single question
            // both buttons are disabled.
            if (position == 0) {
                ((QuestionnaireItemView) view).btnUp.setEnabled(false);
            } else {
                ((QuestionnaireItemView) view).btnUp.setEnabled(true);
            }

            if (position == entity.getQuestions().size() - 1) {
                ((QuestionnaireItemView) view).btnDown.setEnabled(false);
            } else {
                ((QuestionnaireItemView) view).btnDown.setEnabled(true);
            }

            // A parent focusPosition of 0 targets the title field, and k > 0 targets the content
            // field of the child at index k - 1 in the question's list layout. Example: 2 focuses
            // the second option and puts the cursor at focusSelection.
            if (position == ((QuestionnaireContentListView) viewGroup).position) {
                if (((QuestionnaireContentListView) viewGroup).focusPosition == 0) {
                    ((QuestionnaireItemView) view).etTitle.requestFocus();
                    ((QuestionnaireItemView) view).etTitle.setSelection(((QuestionnaireContentListView) viewGroup).focusSelection);
                } else if (((QuestionnaireContentListView) viewGroup).focusPosition > 0) {
                    View childView = ((QuestionnaireItemView) view).questionListLayout.getChildAt(((QuestionnaireContentListView) viewGroup).focusPosition - 1);
                    EditText etContent = ((QuestionnaireItemView.NQuestionItemView) childView).etContent;

                    etContent.requestFocus();
                    etContent.setSelection(((QuestionnaireContentListView) viewGroup).focusSelection);
                }

                ((QuestionnaireContentListView) viewGroup).focusPosition = -1;
                ((QuestionnaireContentListView) viewGroup).focusSelection = -1;
                ((QuestionnaireContentListView) viewGroup).position = -1;
            }

            // Focuses the newly added question once, then clears the marker so later binds leave
            // focus alone.
            if (position == focusPosition && focusPosition > -1) {
                view.requestFocus();
                focusPosition = -1;
            }
        }

        return view;
    }
}
