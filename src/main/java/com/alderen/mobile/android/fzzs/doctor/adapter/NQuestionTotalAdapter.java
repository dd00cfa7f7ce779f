/*
 * Shows per-question answer statistics for one questionnaire in a ListView. The constructor builds
 * a header holding the questionnaire name and two counts and attaches it to the ListView it is
 * given. getView then renders each question's title followed by one row per answer option with its
 * percentage. The list passed in is kept by reference, so later changes to it show on the next
 * redraw.
 */
package com.alderen.mobile.android.fzzs.doctor.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alderen.mobile.android.base.lib.entity.QuestionnaireItemEntity;
import com.alderen.mobile.android.fzzs.doctor.R;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class NQuestionTotalAdapter extends BaseAdapter {

	private Activity activity;
	/**
	 * Allows at most one fractional digit and drops a trailing zero: 66.666 formats as "66.7" and
	 * 50.0 as "50".
	 */
	private DecimalFormat decimalFormat = new DecimalFormat("###.#");

	private List<QuestionnaireItemEntity> list = new ArrayList<QuestionnaireItemEntity>();

	private ListView lvList;

	public NQuestionTotalAdapter() {

	}

	public NQuestionTotalAdapter(Activity activity, List<QuestionnaireItemEntity> questionnaireList, ListView listView,
			String questionnaireName, String recovery, String answerNumber) {
		this.activity = activity;
		this.list = questionnaireList;
		this.lvList = listView;

		View view = getHeadView(activity, questionnaireName, recovery, answerNumber);

		// The header is added with no data object and as not selectable, so it cannot be picked.
		// Like any ListView header it takes position 0 in the ListView's own positions, one ahead
		// of this adapter's positions.
		lvList.addHeaderView(view, null, false);
	}

	/**
	 * Inflates the header with no parent, forces its panel visible and fills in the three texts
	 * exactly as passed, with no formatting of the counts.
	 */
	private View getHeadView(Activity activity, String questionnaireName, String recovery, String answerNumber) {
		View view = LayoutInflater.from(activity).inflate(R.layout.n_question_head_layout, null);

		view.findViewById(R.id.n_question_head_ll_panel).setVisibility(View.VISIBLE);

		TextView tvName = (TextView) view.findViewById(R.id.n_question_head_tv_title);
		TextView tvRecovery = (TextView) view.findViewById(R.id.n_question_head_tv_send_count);
		TextView tvAnswerNumber = (TextView) view.findViewById(R.id.n_question_head_tv_complete_count);

		// The name is wrapped in 《》 brackets, e.g. "Sleep" becomes "《Sleep》".
		tvName.setText(String.format("《%s》", questionnaireName));
		tvRecovery.setText(recovery);
		tvAnswerNumber.setText(answerNumber);

		return view;
	}

	@Override
	public int getCount() {
		return list != null ? list.size() : -1;
	}

	@Override
	public Object getItem(int position) {
		return list != null ? list.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final QuestionnaireItemEntity mEntity = list.get(position);
		LinearLayout llOptionPanel;

		// A fresh row is inflated on every call. Option rows are appended with addView, so reusing
		// convertView as it stands would keep the option rows from the item it showed before.
		convertView = LayoutInflater.from(activity).inflate(R.layout.n_questionnaire_total_item_layout, null);

		TextView optionTitle = (TextView) convertView.findViewById(R.id.n_questionnaire_total_item_option_title);

		optionTitle.setText(mEntity.getTitle());

		llOptionPanel = (LinearLayout) convertView.findViewById(R.id.n_questionnaire_total_item_ll_panel);

		// The percent list sets the number of option rows, and content is read at the same index,
		// so the two lists are paired by position. A null percent list gives a title with no
		// option rows.
		for (int i = 0; mEntity.getPercent() != null && i < mEntity.getPercent().size(); i++) {
			LinearLayout view = (LinearLayout) LayoutInflater.from(activity).inflate(
					R.layout.n_i_questionnaire_total_item_layout, null);

			TextView i_title = (TextView) view.findViewById(R.id.n_i_questionnaire_total_item_title);
			TextView i_percent = (TextView) view.findViewById(R.id.n_i_questionnaire_total_item_percent);

			i_title.setText(String.valueOf(mEntity.getContent().get(i)));
			// The "%" sign is appended after formatting, e.g. 33.333 shows as "33.3%".
			i_percent.setText(String.format("%s%s", decimalFormat.format(mEntity.getPercent().get(i)), "%"));

			llOptionPanel.addView(view);
		}

		return convertView;
	}
}
