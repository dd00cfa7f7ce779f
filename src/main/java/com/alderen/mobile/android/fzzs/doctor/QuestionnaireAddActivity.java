/*
 * Lets the doctor compose a new questionnaire: a title, plus text, single-choice and
 * multiple-choice items added with buttons in the list footer. All edits go into the
 * `QuestionnaireEntity` held by `questionAdapter`. On start, a draft file saved by the last pause
 * is read, and a dialog offers to restore it. On create, the questionnaire is checked, stamped
 * with the session user id and posted as JSON. On success, the draft is deleted and the server's
 * parsed questionnaire is returned to the caller. `onCreate` must run `findView`, `initView`,
 * `initData` and `setListener` in that order, because each step uses views or the adapter made by
 * the one before.
 */
package com.alderen.mobile.android.fzzs.doctor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.alderen.mobile.android.base.lib.adapter.NQuestionAdapter;
import com.alderen.mobile.android.base.lib.async.AsyncHttpClientUtil;
import com.alderen.mobile.android.base.lib.async.NormalHttpResponseHandler;
import com.alderen.mobile.android.base.lib.entity.QuestionnaireEntity;
import com.alderen.mobile.android.base.lib.entity.QuestionnaireItemEntity;
import com.alderen.mobile.android.base.lib.listener.CommonDialogListener;
import com.alderen.mobile.android.base.lib.view.CusLoadingProgress;
import com.alderen.mobile.android.base.lib.view.HintDialog;
import com.alderen.mobile.android.base.lib.view.QuestionnaireContentListView;
import com.alderen.mobile.android.lib.util.ViewUtil;
import com.alderen.mobile.android.lib.view.CusHeadView;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;

/**
 * 添加问卷活动
 * <p>
 * 添加新问卷
 * </p>
 * 
 */
public class QuestionnaireAddActivity extends Activity {

	// 「问卷」实体类
	private QuestionnaireEntity entity;

	// 界面控件
	private CusHeadView cusHead;
	private QuestionnaireContentListView lvQuestionList;
	private RelativeLayout rlTitleLayout;
	private EditText etTitle;
	private ImageButton ibOk;
	private LinearLayout llSend;
	private Button btnStatistic;
	private Button btnSend;
	/**
	 * Inflated on its own and added as the list footer, so the type buttons scroll below the last
	 * question.
	 */
	private LinearLayout llTypeLayout;
	private RelativeLayout rlControlLayout;
	private Button btnMultiSelect;
	private Button btnSingleSelect;
	private Button btnText;

	// 加载进度条
	private CusLoadingProgress mProgress;

	// 问卷适配器
	private NQuestionAdapter questionAdapter;

	// 提示对话框
	private HintDialog dialog;

	// 输入法管理器
	private InputMethodManager imm;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.n_questionnaire_layout);

		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

		// `initData` must come before `setListener`, because the title listeners read
		// `questionAdapter`.
		findView();
		initView();
		initData();
		setListener();
	}

	/**
	 * The draft is saved on every pause, except while the restore dialog is open, so that the
	 * dialog's undecided state is not written over the draft, and while the create button is
	 * disabled, so that a sent questionnaire is not kept as a draft.
	 */
	@Override
	protected void onPause() {
		if ((dialog == null || !dialog.isShowing()) && cusHead.getRightTv().isEnabled()) {
			saveDraft();
		}
		super.onPause();
	}

	/**
	 * 查找控件
	 */
	private void findView() {
		cusHead = (CusHeadView) findViewById(R.id.n_questionnaire_layout_ch_head);
		lvQuestionList = (QuestionnaireContentListView) findViewById(R.id.n_questionnaire_layout_list);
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
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		mProgress = new CusLoadingProgress(this);

		// A 4dp grey spacer added as the list's header view.
		View head = new View(this);
		head.setLayoutParams(new AbsListView.LayoutParams(
				AbsListView.LayoutParams.MATCH_PARENT, ViewUtil.dipToPx(this,
						4)));
		head.setBackgroundColor(Color.parseColor("#f5f5f5"));
		lvQuestionList.addHeaderView(head);
		lvQuestionList.addFooterView(llTypeLayout);
		cusHead.getTvTitle().setText("添加问卷");
		etTitle.setEnabled(false);
		// The title field starts disabled, which matches the initial "ellipsized" state of the
		// `ibOk` toggle.
		llSend.setVisibility(View.GONE);
	}

	/**
	 * 绑定监听器
	 */
	private void setListener() {
		// Toggles the title field between editing and display. The first tap enables the field,
		// loads the full title and opens the keyboard. The next tap saves the text into the entity
		// and shows a shortened form.
		ibOk.setOnClickListener(new View.OnClickListener() {
			// 判断标题输入框是输入状态还是省略状态
			boolean isEllipsize = true;

			@Override
			public void onClick(View v) {
				if (isEllipsize) {
					// 如果是省略状态
					// 设置标题输入框为可编辑
					etTitle.setEnabled(true);

					// Focus is cleared before `setText` so that the `TextWatcher`, which writes
					// only while the field is focused, ignores this programmatic change.
					etTitle.clearFocus();
					etTitle.setText(questionAdapter.getEntity().getTitle());
					// 设置光标处于标题输入框
					etTitle.requestFocus();
					// 设置光标置于标题输入框最后处
					etTitle.setSelection(etTitle.getText().length());
					// 如果输入法处于关闭状态，则打开输入法
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);

				} else {
					// 如果是输入状态
					// 设置标题输入框为不可编辑
					etTitle.setEnabled(false);
					// 设置Adapter中的问卷标题
					questionAdapter.getEntity().setTitle(
							etTitle.getText().toString());
					// 设置问卷标题输入框，如果文字超过10个，则省略
					String title = questionAdapter.getEntity().getTitle()
							.replaceAll("\n", " ");
					// Newlines become spaces first. A 20-character title such as "Sleep quality
					// survey" is over 10, so it becomes its first 9 characters plus "...", giving
					// "Sleep qua...".
					if (title.length() > 10)
						title = title.substring(0, 9) + "...";
					// Clearing focus here stops the watcher from writing the shortened "..." text
					// back over the real title in the entity.
					etTitle.clearFocus();
					etTitle.setText(title);
				}

				// 转换isEllipsize的值
				isEllipsize = !isEllipsize;
			}
		});

		// The type code given to `QuestionnaireItemEntity` follows from the button: 1 for text, 2
		// for single choice, 3 for multiple choice.
		View.OnClickListener addItemListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				QuestionnaireItemEntity item = null;
				switch (v.getId()) {
				// 选择单选按钮
				case R.id.n_questionnaire_type_layout_btn_single_select:
					item = new QuestionnaireItemEntity(2);
					break;
				// 选择多选按钮
				case R.id.n_questionnaire_type_layout_btn_multi_select:
					item = new QuestionnaireItemEntity(3);
					break;
				// 选择文本框按钮
				case R.id.n_questionnaire_type_layout_btn_text:
					item = new QuestionnaireItemEntity(1);
					break;
				}
				if (item != null) {
					// 将新添加的子项添加到问卷表中
					questionAdapter.addItem(item);
					// 适配问卷表
					questionAdapter.notifyDataSetChanged();
					// Moves the list selection to position `getCount()-1` so the end of the list,
					// where the item was added, comes into view.
					lvQuestionList.setSelection(questionAdapter.getCount() - 1);
				}
			}
		};

		btnMultiSelect.setOnClickListener(addItemListener);
		btnSingleSelect.setOnClickListener(addItemListener);
		btnText.setOnClickListener(addItemListener);

		// 问卷标题输入监听器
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
				// Writes back only while the field is focused, so only user typing reaches the
				// entity, not text set by code.
				if (etTitle.isFocused())
					questionAdapter.getEntity().setTitle(
							etTitle.getText().toString());
			}
		});
	}

	/**
	 * 布局监听器
	 * 
	 * @param v
	 */
	public void onClickListener(View v) {
		switch (v.getId()) {
		// 点击返回
		case R.id.common_head_layout_iv_left:
			// 隐藏输入法
			imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
			finish();
			break;
		// 点击创建
		case R.id.common_head_layout_tv_right:
			// The JSON is logged before validation, so even invalid questionnaires appear in the
			// log.
			Log.d("json", questionAdapter.getEntity().toAddQuestionnaireJSON()
					.toString());
			// Empty questions or options are checked first, then duplicates. Submission happens
			// only when both checks pass.
			if (questionAdapter.getEntity().isEmpty())
				Toast.makeText(this, "问卷中有空问题或空选项，请检查", Toast.LENGTH_LONG).show();
			else if (questionAdapter.getEntity().hasSame())
				Toast.makeText(this, "问卷中有内容相同的项，请检查", Toast.LENGTH_LONG).show();
			else
				submitQuestionnaire();
			break;
		}
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		// 初始化实体类: the draft that the last pause saved, or a new one when there is none
		File draftFile = getFileStreamPath("questionnaire_draft");
		// The draft lives in the app's private files directory under the same name that
		// `saveDraft` writes to. A missing file throws `FileNotFoundException`, which is caught,
		// leaving `entity` null.
		try {
			DataInputStream din = new DataInputStream(new FileInputStream(draftFile));
			byte[] draft = new byte[(int) draftFile.length()];
			din.readFully(draft);
			din.close();
			entity = QuestionnaireEntity.unSerialize(draft);
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Reached with null when reading failed or the bytes did not deserialize, and a blank
		// questionnaire is used instead.
		if (entity == null)
			entity = new QuestionnaireEntity();
		// 初始化问卷适配器
		questionAdapter = new NQuestionAdapter(this, entity, true, false);
		lvQuestionList.setAdapter(questionAdapter);

		// The restore prompt opens only when the draft carries a title or at least one question.
		if (entity != null)
			Log.d("entity", entity.toString());
		if (entity != null
				&& (entity.getTitle() != null
						&& entity.getTitle().length() > 0
						|| entity.getQuestions() != null && entity.getQuestions()
								.size() > 0)) {
			// 打开对话框
			dialog = new HintDialog(QuestionnaireAddActivity.this, 0);
			// The adapter already shows the draft at this point. Confirm keeps the same entity,
			// puts its shortened title into the field and rebuilds the adapter. Cancel swaps in a
			// blank entity.
			dialog.setCommonDialogListener(new CommonDialogListener() {

				@Override
				public void confirm(Object backValue, int dialogType) {
					String title = entity.getTitle();
					// 设置问卷标题输入框，如果文字超过10个，则省略
					if (title != null) {
						title = title.replaceAll("\n", " ");
						if (title.length() > 10)
							title = title.substring(0, 9) + "...";
					}
					etTitle.clearFocus();
					etTitle.setText(title);

					// 初始化问卷适配器
					questionAdapter = new NQuestionAdapter(
							QuestionnaireAddActivity.this, entity, true, false);
					lvQuestionList.setAdapter(questionAdapter);
				}

				@Override
				public void cancel(int dialogType) {
					// 创建一个新实例
					entity = new QuestionnaireEntity();

					// 初始化问卷适配器
					questionAdapter = new NQuestionAdapter(
							QuestionnaireAddActivity.this, entity, true, false);
					lvQuestionList.setAdapter(questionAdapter);
				}
			});
			// 为对话框添加传参数
			dialog.setBackValue(null);
			dialog.show();
			dialog.setText("提示", "存在上次未保存的问卷，是否打开？");
			// Not cancelable, so the user must choose; while it shows, `onPause` skips saving.
			dialog.setCancelable(false);
		} else {
			// 创建一个新实例
			entity = new QuestionnaireEntity();

			// 初始化问卷适配器
			questionAdapter = new NQuestionAdapter(this, entity, true, false);
			lvQuestionList.setAdapter(questionAdapter);
		}
	}

	/**
	 * POST方法 提交问卷
	 */
	private void submitQuestionnaire() {
		// The check is needed because a 408 retry calls this method again while the progress view
		// is already showing.
		if (!mProgress.isShowing())
			mProgress.show();
		// Disabling the create button blocks a second submission while the request runs. The
		// failure branches enable it again.
		cusHead.getRightTv().setEnabled(false);
		// 提交问卷
		try {
			// 设置问卷的创建者为当前登录用户
			SharedPreferences mySharedPreferences = getSharedPreferences(
					"session_table", Activity.MODE_PRIVATE);
			// Falls back to "0" when no user id is stored in "session_table".
			String userId = mySharedPreferences.getString("user_id", "0");
			questionAdapter.getEntity().setCreatorId(userId);

			StringEntity stringEntity = new StringEntity(questionAdapter
					.getEntity().toAddQuestionnaireJSON().toString(), "UTF-8");
			stringEntity.setContentType("application/json");
			String url = "http://api.example:8866/api/Questionnaire";

			AsyncHttpClientUtil.post(this, url, stringEntity,
					new NormalHttpResponseHandler(this) {
						@Override
						public void onRequestSuccess(int statusCode,
								Header[] headers, byte[] responseBody,
								Object arg3) {
							if (mProgress != null && mProgress.isShowing())
								mProgress.dismiss();
							// Only 200 and 201 count as success; any other code shows a toast and
							// re-enables the button.
							if (statusCode != 200 && statusCode != 201) {
								Toast.makeText(
										QuestionnaireAddActivity.this,
										"新增问卷失败，状态码:" + statusCode,
										Toast.LENGTH_SHORT).show();
								cusHead.getRightTv().setEnabled(true);
							} else {
								// Deleting the draft stops the next visit from offering a restore.
								// The create button stays disabled, so the pause during `finish`
								// does not write the draft again.
								File newFile = getFileStreamPath("questionnaire_draft");
								if (newFile.exists())
									newFile.delete();
								Intent intent = new Intent();
								// The same Intent object is given to `setResult`, and the extra is
								// put on it before `finish` delivers the result.
								setResult(RESULT_OK, intent);
								intent.putExtra("extra_entity",
										QuestionnaireEntity.parse(new String(
												responseBody)));
								// 隐藏输入法
								imm.hideSoftInputFromWindow(
										getWindow().getDecorView().getWindowToken(), 0);
								finish();
							}
						}

						@Override
						public void onRequestFailure(int statusCode,
								Header[] headers, byte[] responseBody,
								Throwable error, Object arg4) {
							// A 408 timeout resubmits the whole questionnaire with the progress
							// view and the disabled button left as they are.
							if (statusCode == 408) {
								submitQuestionnaire();
							} else {
								if (mProgress != null && mProgress.isShowing())
									mProgress.dismiss();
								cusHead.getRightTv().setEnabled(true);
							}
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Writes the entity's `serialize()` bytes to the private "questionnaire_draft" file, replacing
	 * any earlier draft; `initData` reads these bytes back. The stream is closed in `finally` even
	 * when the write fails.
	 */
	private void saveDraft() {
		if (questionAdapter.getEntity() != null) {
			FileOutputStream fout = null;
			try {
				fout = openFileOutput("questionnaire_draft",
						Context.MODE_PRIVATE);
				fout.write(questionAdapter.getEntity().serialize());
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				try {
					if (fout != null)
						fout.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			Log.d("file", "complete!");
		}
	}
}
