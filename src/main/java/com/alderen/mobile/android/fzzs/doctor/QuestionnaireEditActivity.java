/*
 * Shows one questionnaire fetched by id, and lets the user edit it and save it back with an HTTP
 * PUT. onCreate binds the views, starts the GET and then wires the listeners. A successful load
 * builds a read-only NQuestionAdapter and enables the controls. The head bar's right view switches
 * between read-only and edit mode, and each switch rebuilds the adapter and swaps the list footer.
 * Entering edit mode stores a serialized snapshot, so that leaving with the back key restores the
 * last saved state. A successful save refreshes that snapshot.
 */
package com.alderen.mobile.android.fzzs.doctor;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.alderen.mobile.android.base.lib.activity.BaseActivity;
import com.alderen.mobile.android.base.lib.activity.SelectPatientsActivity;
import com.alderen.mobile.android.base.lib.adapter.NQuestionAdapter;
import com.alderen.mobile.android.base.lib.async.AsyncHttpClientUtil;
import com.alderen.mobile.android.base.lib.async.NormalHttpResponseHandler;
import com.alderen.mobile.android.base.lib.entity.QuestionnaireEntity;
import com.alderen.mobile.android.base.lib.entity.QuestionnaireItemEntity;
import com.alderen.mobile.android.base.lib.util.Utils;
import com.alderen.mobile.android.base.lib.view.CommonActionDialog;
import com.alderen.mobile.android.base.lib.view.CusLoadingProgress;
import com.alderen.mobile.android.lib.util.ViewUtil;
import com.alderen.mobile.android.lib.view.CusHeadView;

import java.util.Collections;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;

public class QuestionnaireEditActivity extends BaseActivity {

	private CusHeadView cusHead;

	private ListView lvQuestionList;

	private EditText etTitle;
	private ImageButton ibOk;

	private RelativeLayout rlTitleLayout;

	/**
	 * Rebuilt on every switch between read-only and edit mode, so listeners that call getEntity
	 * always reach the adapter currently shown.
	 */
	private NQuestionAdapter questionAdapter;

	private CusLoadingProgress mProgress;

	/**
	 * True between entering edit mode and a successful save or a confirmed back-key cancel; the
	 * back key and the left head view ask for confirmation only while it is set.
	 */
	private boolean isEdit;

	private LinearLayout llSend;
	private Button btnStatistic;
	private Button btnSend;

	/**
	 * Inflated without a parent and never put in the layout directly; it is added as the list
	 * footer only in edit mode, in place of emptyHeadView.
	 */
	private LinearLayout llTypeLayout;
	private RelativeLayout rlControlLayout;

	private Button btnMultiSelect;
	private Button btnSingleSelect;
	private Button btnText;

	private View emptyHeadView;

	// Serialized snapshot of the questionnaire taken when editing starts
	private byte[] objectCopy;

	/**
	 * Replaced on load and on a back-key cancel; in edit mode the adapter is built over this same
	 * object, so item edits change it directly.
	 */
	private QuestionnaireEntity entity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.n_questionnaire_layout);
		// Views must be bound before initData, because getQuestionnaire uses mProgress and the
		// list as soon as a response arrives.
		findView();
		initData();
		setListener();
	}

	private void findView() {
		mProgress = new CusLoadingProgress(this);
		cusHead = (CusHeadView) findViewById(R.id.n_questionnaire_layout_ch_head);
		lvQuestionList = (ListView) findViewById(R.id.n_questionnaire_layout_list);

		rlTitleLayout = (RelativeLayout) findViewById(R.id.n_questionnaire_layout_title_layout);
		etTitle = (EditText) rlTitleLayout
				.findViewById(R.id.n_questionnaire_layout_title_layout_et_title);
		ibOk = (ImageButton) rlTitleLayout
				.findViewById(R.id.n_questionnaire_layout_title_layout_ib_ok);

		llSend = (LinearLayout) findViewById(R.id.n_questionnaire_layout_ll_send);
		btnStatistic = (Button) llSend
				.findViewById(R.id.n_questionnaire_layout_ll_send_btn_statistic);
		btnSend = (Button) llSend
				.findViewById(R.id.n_questionnaire_layout_ll_send_btn_send);

		llTypeLayout = (LinearLayout) LayoutInflater.from(this).inflate(
				R.layout.n_questionnaire_type_layout, null);
		rlControlLayout = (RelativeLayout) llTypeLayout
				.findViewById(R.id.n_questionnaire_type_layout_btns_layout);

		btnMultiSelect = (Button) rlControlLayout
				.findViewById(R.id.n_questionnaire_type_layout_btn_multi_select);
		btnSingleSelect = (Button) rlControlLayout
				.findViewById(R.id.n_questionnaire_type_layout_btn_single_select);
		btnText = (Button) rlControlLayout
				.findViewById(R.id.n_questionnaire_type_layout_btn_text);

		// A 4dp spacer used as the read-only footer, swapped with llTypeLayout whenever the mode
		// changes.
		emptyHeadView = new View(this);
		emptyHeadView.setLayoutParams(new AbsListView.LayoutParams(
				AbsListView.LayoutParams.MATCH_PARENT, ViewUtil.dipToPx(this, 4)));
		emptyHeadView.setBackgroundColor(Color.parseColor("#f5f5f5"));

		View headView = new View(this);
		headView.setLayoutParams(new AbsListView.LayoutParams(
				AbsListView.LayoutParams.MATCH_PARENT, ViewUtil.dipToPx(this, 4)));
		headView.setBackgroundColor(Color.parseColor("#f5f5f5"));
		lvQuestionList.addHeaderView(headView);
		lvQuestionList.addFooterView(emptyHeadView);

		cusHead.getTvTitle().setText("问卷详情");

		// The send button is shown only when the activity was started with the "question_action"
		// action.
		if (!"question_action".equals(getIntent().getAction())) {
			btnSend.setVisibility(View.GONE);
		}

		// Everything editable or server-bound stays disabled until getQuestionnaire succeeds,
		// because the click handlers read entity, which is null before then.
		etTitle.setEnabled(false);
		ibOk.setVisibility(View.GONE);

		btnStatistic.setEnabled(false);
		btnSend.setEnabled(false);
		cusHead.getRightTv().setEnabled(false);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// In edit mode the back key is consumed (returns true), and confirming the dialog discards
		// unsaved changes instead of closing the screen.
		if (keyCode == KeyEvent.KEYCODE_BACK && isEdit) {
			Utils.showNoTitleHintDialog(this, null, "确认退出编辑常见问题？",
					new CommonActionDialog.OnSureActionExecuteDialogUpdateClickListener() {

						@Override
						public void onClick(Object args) {
							try {
								// Restore the questionnaire from the snapshot
								entity = QuestionnaireEntity
										.unSerialize(objectCopy);
								// Undoes the edit-mode layout by putting the spacer footer back
								// and showing a read-only adapter over the restored entity.
								lvQuestionList
										.removeFooterView(llTypeLayout);
								lvQuestionList
										.addFooterView(emptyHeadView);
								questionAdapter = new NQuestionAdapter(
										QuestionnaireEditActivity.this, entity,
										false, false);
								lvQuestionList.setAdapter(questionAdapter);
								etTitle.clearFocus();
								etTitle.setFocusable(false);
								etTitle.setText(entity.getTitle());
								etTitle.setGravity(Gravity.CENTER);
								ibOk.setVisibility(View.GONE);
								llSend.setVisibility(View.VISIBLE);
								cusHead.getRightTv().setText("编辑");
								// This branch is reached only while isEdit is true, so the toggle
								// always sets it to false here.
								isEdit = !isEdit ? true : false;
							} catch (Exception ex) {
								ex.printStackTrace();
							}
						}

					});
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (resultCode) {
		case RESULT_OK:
			// 0x6002 is the request code used by btnSend; when patient selection returns
			// RESULT_OK, this screen also reports RESULT_OK and closes.
			if (requestCode == 0x6002) {
				setResult(RESULT_OK);
				finish();
			}
			break;
		}
	}

	private void initData() {
		// Without an "extra_data" id nothing is loaded, and the controls disabled in findView stay
		// disabled.
		if (getIntent().hasExtra("extra_data")) {
			final String questionnaireId = getIntent().getStringExtra(
					"extra_data");
			getQuestionnaire(questionnaireId);
		}
	}

	private void setListener() {
		ibOk.setOnClickListener(new View.OnClickListener() {

			// Per-listener toggle: true means the next tap starts title editing, false means it
			// commits the typed title; it is independent of isEdit.
			boolean isEllipsize = true;

			@Override
			public void onClick(View v) {
				etTitle.setFocusable(true);
				etTitle.setFocusableInTouchMode(true);
				if (isEllipsize) {
					etTitle.setEnabled(true);
					// Editing begins from the adapter's entity title rather than the shown text,
					// and the caret is moved to the end before the soft keyboard is toggled.
					etTitle.setText(questionAdapter.getEntity().getTitle());
					etTitle.requestFocus();
					etTitle.setSelection(etTitle.getText().length());
					InputMethodManager imm = (InputMethodManager) getSystemService(
							Context.INPUT_METHOD_SERVICE);
					imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
				} else {
					etTitle.setEnabled(false);
					// Writes the final text into the entity before clearing focus, because the
					// TextWatcher stops copying once the field loses focus.
					questionAdapter.getEntity().setTitle(
							etTitle.getText().toString());
					String title = questionAdapter.getEntity().getTitle();
					etTitle.clearFocus();
					etTitle.setText(title);
				}
				isEllipsize = !isEllipsize ? true : false;
			}
		});

		View.OnClickListener addItemListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The type code passed to the item depends on the button: multi-select gives 3,
				// single-select 2 and text 1; any other view id adds nothing.
				QuestionnaireItemEntity questionnaireItem = null;
				switch (v.getId()) {
				case R.id.n_questionnaire_type_layout_btn_multi_select:
					questionnaireItem = new QuestionnaireItemEntity(3);
					break;
				case R.id.n_questionnaire_type_layout_btn_single_select:
					questionnaireItem = new QuestionnaireItemEntity(2);
					break;
				case R.id.n_questionnaire_type_layout_btn_text:
					questionnaireItem = new QuestionnaireItemEntity(1);
					break;
				}
				if (questionnaireItem != null) {
					questionAdapter.addItem(questionnaireItem);
					questionAdapter.notifyDataSetChanged();
					// Scrolls toward the end of the list so that the new question, which sits just
					// above the type-button footer, comes into view.
					lvQuestionList.setSelection(questionAdapter.getCount() - 1);
				}
			}
		};

		btnMultiSelect.setOnClickListener(addItemListener);
		btnSingleSelect.setOnClickListener(addItemListener);
		btnText.setOnClickListener(addItemListener);

		etTitle.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// The focus check means programmatic setText calls, which always follow clearFocus
				// in this class, do not overwrite the entity title; only typing while the field
				// has focus does.
				if (etTitle.isFocused()) {
					questionAdapter.getEntity().setTitle(
							etTitle.getText().toString());
				}
			}
		});

		btnStatistic.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(QuestionnaireEditActivity.this,
						QuestionnaireTotalActivity.class);
				Bundle bundle = new Bundle();
				// The statistics screen gets the title and id packed in a Bundle under
				// "extra_entity", not as top-level extras.
				bundle.putString("extra_data", entity.getTitle());
				bundle.putString("extra_current_position",
						entity.getId());
				intent.putExtra("extra_entity", bundle);
				startActivity(intent);
			}
		});

		btnSend.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(QuestionnaireEditActivity.this,
						SelectPatientsActivity.class);
				intent.setAction("send_questionnaire_action");
				intent.putExtra("extra_current_position",
						entity.getId());
				// The result for this request is handled in onActivityResult, which closes this
				// screen after a successful send.
				startActivityForResult(intent, 0x6002);
			}
		});

	}

	public void onClickListener(View v) {
		switch (v.getId()) {
		// Leaving while editing needs confirmation, and the entity is not restored, because the
		// whole activity finishes.
		case R.id.common_head_layout_iv_left:
			if (isEdit) {
				Utils.showNoTitleHintDialog(this, null, "确认不保存直接返回？",
						new CommonActionDialog.OnSureActionExecuteDialogUpdateClickListener() {

							@Override
							public void onClick(Object args) {
								finish();
							}
						});
			} else {
				finish();
			}
			break;
		case R.id.common_head_layout_tv_right:
			if (!isEdit) {
				// The snapshot is taken before the editable adapter is created, so it holds the
				// state as it was before any edit in this session.
				objectCopy = entity.serialize();
				lvQuestionList.removeFooterView(emptyHeadView);
				lvQuestionList.addFooterView(llTypeLayout);
				// The third argument is true only here, when entering edit mode; every read-only
				// rebuild passes false.
				questionAdapter = new NQuestionAdapter(this, entity, true, false);
				lvQuestionList.setAdapter(questionAdapter);
				etTitle.clearFocus();
				etTitle.setText(entity.getTitle());
				etTitle.setFocusable(false);
				etTitle.setFocusableInTouchMode(false);
				ibOk.setVisibility(View.VISIBLE);
				llSend.setVisibility(View.GONE);
				cusHead.getRightTv().setText("保存");
				isEdit = isEdit ? false : true;
			} else {
				// Validation failures use break to leave the switch, so isEdit stays true and the
				// user remains in edit mode.
				if (entity.isEmpty()) {
					Toast.makeText(this, "问卷中有空问题或空选项，请检查",
							Toast.LENGTH_LONG).show();
					break;
				}
				if (entity.hasSame()) {
					Toast.makeText(this, "问卷中有相同的项，请检查",
							Toast.LENGTH_LONG).show();
					break;
				}
				updateQuestionnaire();
			}
			break;
		default:
			break;
		}
	}

	private void getQuestionnaire(final String questionnaireId) {
		// The dialog is shown only if it is not already visible, so a timeout retry does not open
		// a second one.
		if (mProgress != null && !mProgress.isShowing()) {
			mProgress.show();
		}
		AsyncHttpClientUtil.get(QuestionnaireEditActivity.this, String.format(
				"%s/%s", "http://questionnaire-server.example:8866/api/Questionnaire", questionnaireId),
				new NormalHttpResponseHandler(QuestionnaireEditActivity.this) {

					@Override
					public void onRequestSuccess(int statusCode,
							Header[] headers, byte[] responseBody, Object args) {
						if (mProgress != null && mProgress.isShowing()) {
							mProgress.dismiss();
						}
						// Both 200 and 201 count as success; any other status reported as success
						// leaves the screen with its controls disabled.
						if (statusCode == 201 || statusCode == 200) {
							entity = QuestionnaireEntity.parse(new String(
									responseBody));
							// Questions are sorted by their natural ordering before display, so
							// the list order does not depend on the order in the response.
							Collections.sort(entity.getQuestions());
							questionAdapter = new NQuestionAdapter(
									QuestionnaireEditActivity.this, entity,
									false, false);
							lvQuestionList.setAdapter(questionAdapter);
							etTitle.clearFocus();
							etTitle.setText(entity.getTitle());
							etTitle.setGravity(Gravity.CENTER);
							btnStatistic.setEnabled(true);
							btnSend.setEnabled(true);
							cusHead.getRightTv().setEnabled(true);
							// A status below 1 keeps the questionnaire editable and hides
							// statistics; 1 or higher labels the right view as sent and disables
							// it, so edit mode cannot be entered.
							if (entity.getStatus() < 1) {
								cusHead.getRightTv().setText("编辑");
								btnStatistic.setVisibility(View.GONE);
							} else {
								cusHead.getRightTv().setText("已发送");
								cusHead.getRightTv().setEnabled(false);
							}
						}
					}

					@Override
					public void onRequestFailure(int statusCode,
							Header[] headers, byte[] responseBody,
							Throwable error, Object args) {
						// Retry on request timeout
						if (statusCode == 408) {
							// The dialog is not dismissed before the retry and stays up until a
							// later response closes it.
							getQuestionnaire(questionnaireId);
						} else {
							if (mProgress != null && mProgress.isShowing()) {
								mProgress.dismiss();
							}
						}
					}
				});
	}

	private void updateQuestionnaire() {
		// The right view is disabled until the request ends, so a second save tap cannot send a
		// parallel PUT.
		findViewById(R.id.common_head_layout_tv_right).setEnabled(false);
		try {
			// Both the StringEntity constructor with an explicit charset and the JSON building run
			// inside the try, so an encoding failure skips the request entirely.
			StringEntity stringEntity = new StringEntity(entity
					.toAddQuestionnaireJSON().toString(), "UTF-8");
			stringEntity.setContentType("application/json");
			AsyncHttpClientUtil.put(
					QuestionnaireEditActivity.this,
					String.format("%s/%s", "http://questionnaire-server.example:8866/api/Questionnaire",
							entity.getId()), stringEntity,
					new NormalHttpResponseHandler(QuestionnaireEditActivity.this) {

						@Override
						public void onRequestSuccess(int statusCode,
								Header[] headers, byte[] responseBody,
								Object args) {
							// mProgress is dereferenced without a null check here; it is created
							// in findView and never cleared, so it is non-null.
							if (mProgress.isShowing()) {
								mProgress.dismiss();
							}
							findViewById(R.id.common_head_layout_tv_right)
									.setEnabled(true);
							if (statusCode == 201 || statusCode == 200) {
								lvQuestionList
										.removeFooterView(llTypeLayout);
								lvQuestionList
										.addFooterView(emptyHeadView);
								questionAdapter = new NQuestionAdapter(
										QuestionnaireEditActivity.this, entity,
										false, false);
								lvQuestionList.setAdapter(questionAdapter);
								etTitle.clearFocus();
								etTitle.setText(entity.getTitle());
								etTitle.setGravity(Gravity.CENTER);
								ibOk.setVisibility(View.GONE);
								llSend.setVisibility(View.VISIBLE);
								cusHead.getRightTv().setText("编辑");
								// Success is reached only from edit mode, so the toggle sets
								// isEdit to false, and the new snapshot makes a later back-key
								// cancel restore this saved version.
								isEdit = isEdit ? false : true;
								objectCopy = entity.serialize();
							}
						}

						@Override
						public void onRequestFailure(int statusCode,
								Header[] headers, byte[] responseBody,
								Throwable error, Object args) {
							// Retry on request timeout
							if (statusCode == 408) {
								// A timeout repeats the whole save, keeping the right view
								// disabled and the dialog visible until a response other than 408
								// arrives.
								updateQuestionnaire();
							} else {
								if (mProgress != null && mProgress.isShowing()) {
									mProgress.dismiss();
								}
								findViewById(R.id.common_head_layout_tv_right)
										.setEnabled(true);
							}
						}
					});
			// The dialog is shown after the request is queued; the response handlers dismiss it
			// only if it is already showing.
			if (mProgress != null && !mProgress.isShowing()) {
				mProgress.show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
