/*
 * Builds and binds the view for one questionnaire question, in one of two modes. In edit mode the
 * author can change the title and options, add or delete options, and move or delete the whole
 * question. Otherwise the title is shown read-only with its type label, and the user answers by
 * typing or by tapping options. The static getView rebinds a view to a question: it adds or
 * removes option rows, resets checkMap, and redraws every row. The outer view and its
 * NQuestionItemView rows share entity, isEditMode, canAnswer, checkMap and the focus fields, and
 * every edit is written straight into the bound entity.
 */
package com.alderen.mobile.android.base.lib.view;

import android.animation.LayoutTransition;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alderen.mobile.android.base.lib.R;
import com.alderen.mobile.android.base.lib.adapter.NQuestionAdapter;
import com.alderen.mobile.android.base.lib.entity.QuestionnaireItemEntity;
import com.alderen.mobile.android.base.lib.util.Utils;
import com.alderen.mobile.android.lib.util.ViewUtil;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class QuestionnaireItemView extends RelativeLayout{
	/**
	 * Mode fields are read by both this view and its option rows on every initView and setListener
	 * call, so getView assigns them before redrawing.
	 */
	public boolean isEditMode;
	public Context context;
	public int position;
	public QuestionnaireItemEntity entity;
	
	/**
	 * Not set by the constructor itself; getView assigns it before initView reads it.
	 */
	public boolean canAnswer;
	
	/**
	 * focusPosition is 0 when the title has focus and the option index plus one when an option
	 * does; focusSelection holds that field's caret offset at the moment focus arrived, and -1
	 * means nothing has been focused yet.
	 */
	public int focusPosition = -1;
	public int focusSelection = -1;
	
	public LinearLayout questionLayout;
	public View vClick;
	
	public RelativeLayout controlLayout;
	public Button btnUp;
	public Button btnDown;
	public Button btnDelete;
	
	public TextView tvNumber;
	public EditText etTitle;
	
	public LinearLayout questionListLayout;
	public Button btnAddQuestionItem;
	
	/**
	 * Maps each option's check image to whether it is selected; used only in answer mode for
	 * choice questions, and replaced with a new map on every getView call.
	 */
	public Map<ImageView,Boolean> checkMap = new HashMap<ImageView, Boolean>();
	

	/**
	 * Listeners are attached once, according to the mode given here; a later getView call that
	 * changes isEditMode does not rewire the title, control buttons or overlay. If entity is null,
	 * getView does nothing and the inflated layout keeps its defaults.
	 */
	public QuestionnaireItemView(Context context,int position, QuestionnaireItemEntity entity, boolean isEditMode,boolean canAnswer) {
		super(context);
		this.context = context;
		this.position = position;
		this.entity = entity;
		this.isEditMode = isEditMode;
		
		inflate(context, R.layout.n_question_layout, this);
		findView();
		getView(context, position, this, entity, isEditMode,canAnswer);
		setListener();
	}
	

	private void findView(){
		questionLayout = (LinearLayout) findViewById(R.id.n_question_layout_container);
		vClick = findViewById(R.id.n_question_layout_v_click);
		
		controlLayout = (RelativeLayout) questionLayout.findViewById(R.id.n_question_layout_rl_control_layout);
		btnUp = (Button) controlLayout.findViewById(R.id.n_question_layout_rl_control_layout_btn_up);
		btnDown = (Button) controlLayout.findViewById(R.id.n_question_layout_rl_control_layout_btn_down);
		btnDelete = (Button) controlLayout.findViewById(R.id.n_question_layout_rl_control_layout_btn_delete);
		
		tvNumber = (TextView) questionLayout.findViewById(R.id.n_quesiton_layout_tv_number);
		etTitle = (EditText) questionLayout.findViewById(R.id.n_question_layout_et_title);
		
		questionListLayout = (LinearLayout) questionLayout.findViewById(R.id.n_question_layout_ll_item);
		btnAddQuestionItem = (Button) questionLayout.findViewById(R.id.n_question_layout_btn_item);
	}
	
	/**
	 * Reads isEditMode, canAnswer and the entity type, so it must run after getView has stored
	 * them.
	 */
	private void initView(){
		if(!isEditMode){
			controlLayout.setVisibility(View.GONE);
			questionLayout.setBackgroundResource(R.drawable.n_question_focused_shape);
			// While the user cannot answer, the overlay stays visible and consumes every touch, so
			// nothing beneath it can be tapped.
			vClick.setVisibility(canAnswer ? View.GONE : View.VISIBLE);
			btnAddQuestionItem.setVisibility(View.GONE);
			etTitle.setEnabled(false);
			etTitle.setBackgroundResource(0);
			
			etTitle.setTextSize(ViewUtil.dipToPx(context, 6));
			etTitle.setPadding(0, 0, 0, ViewUtil.dipToPx(context, 6));
			
			tvNumber.setTextSize(ViewUtil.dipToPx(context, 6));
		}else{
			controlLayout.setVisibility(View.VISIBLE);
			questionLayout.setBackgroundResource(R.drawable.n_question_unfocused_shape);
			vClick.setVisibility(View.GONE);
			// 1: short answer, 2: single selection, 3: multiple selection
			switch (entity.getType()) {
			case 1:
				btnAddQuestionItem.setVisibility(View.GONE);
				break;
			case 2:
			case 3:
				btnAddQuestionItem.setVisibility(View.VISIBLE);
				break;
			default:
				btnAddQuestionItem.setVisibility(View.GONE);
				break;
			}
			etTitle.setEnabled(true);
			etTitle.setBackgroundResource(R.drawable.n_question_edit_shape);
			
		}
	}
	
	/**
	 * In answer mode only the overlay gets a listener, because the title is disabled and there are
	 * no control buttons.
	 */
	private void setListener(){
		if(isEditMode){
			btnAddQuestionItem.setOnClickListener(addQuestionListener);
			etTitle.setOnFocusChangeListener(titleEditListener);
			etTitle.addTextChangedListener(titleEditWatcher);
			btnUp.setOnClickListener(controlClickListener);
			btnDown.setOnClickListener(controlClickListener);
			btnDelete.setOnClickListener(controlClickListener);
		}else{
			vClick.setOnTouchListener(clickLayerListener);
		}
	}
	
	/**
	 * Appends an empty option to the entity and a row whose position is its index: with 3 options
	 * the new row gets position 3.
	 */
	private OnClickListener addQuestionListener = new OnClickListener(){
		@Override
		public void onClick(View v) {
			entity.addContent("");
			questionListLayout.addView(
					new NQuestionItemView(context,entity.getContent().size()-1));
		}
	};
	
	/**
	 * Besides recording focus, the focused and unfocused backgrounds highlight the question being
	 * edited.
	 */
	private OnFocusChangeListener titleEditListener = new OnFocusChangeListener(){
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			if(hasFocus){
				focusPosition = 0;
				focusSelection = etTitle.getSelectionStart();

				questionLayout.setBackgroundResource(R.drawable.n_question_focused_shape);
			}else{
				questionLayout.setBackgroundResource(R.drawable.n_question_unfocused_shape);
			}
		}
	};
	
	
	private TextWatcher titleEditWatcher = new TextWatcher(){
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {}
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,int after) {}
		@Override
		public void afterTextChanged(Editable s) {
			// Writing back only while the field is focused keeps the setText calls in getView,
			// made after clearFocus, from overwriting the stored title.
			if(etTitle.isFocused()){
				entity.setTitle(etTitle.getText().toString());
			}
		}
	};
	
	/**
	 * Requires the parent to be a QuestionnaireContentListView whose adapter wraps an
	 * NQuestionAdapter in a HeaderViewListAdapter; the casts fail otherwise. Moves swap two
	 * entries in the adapter's question list and move the adapter's focus to the new index.
	 */
	private OnClickListener controlClickListener = new OnClickListener(){
		@Override
		public void onClick(View v) {
			QuestionnaireContentListView list = (QuestionnaireContentListView) QuestionnaireItemView.this.getParent();
			HeaderViewListAdapter headerAdapter = (HeaderViewListAdapter) list.getAdapter();
			final NQuestionAdapter adapter = (NQuestionAdapter) headerAdapter.getWrappedAdapter();
			
			QuestionnaireItemEntity current = adapter.getEntity().getQuestions().get(position);
			
			if(v.getId() == R.id.n_question_layout_rl_control_layout_btn_up){//上移
				// Example: at position 2, entries 1 and 2 swap and adapter focus becomes 1; at
				// position 0 nothing changes.
				if(position - 1 >= 0){
					QuestionnaireItemEntity preview = adapter.getEntity().getQuestions().get(position-1);
					adapter.getEntity().getQuestions().set(position, preview);
					adapter.getEntity().getQuestions().set(position-1, current);
					adapter.focusPosition = position-1;
				}
			}else if(v.getId() == R.id.n_question_layout_rl_control_layout_btn_down){//下移
				// Down is allowed only while a next entry exists, so the last question stays put.
				if(position + 1 <= adapter.getEntity().getQuestions().size()-1){
					QuestionnaireItemEntity next = adapter.getEntity().getQuestions().get(position+1);
					adapter.getEntity().getQuestions().set(position+1, current);
					adapter.getEntity().getQuestions().set(position, next);
					adapter.focusPosition = position+1;
				}
			}else if(v.getId() == R.id.n_question_layout_rl_control_layout_btn_delete){//删除
				// The removal runs only after the user confirms; the list is refreshed again at
				// that point.
				Utils.showNoTitleHintDialog(context,null,
						context.getString(R.string.are_you_sure_to_delete),
				new CommonActionDialog.OnSureActionExecuteDialogUpdateClickListener() {
					@Override
					public void onClick(Object args) {
						try{
							adapter.getEntity().getQuestions().remove(position);
							adapter.notifyDataSetChanged();
						}catch(Exception e){
							e.printStackTrace();
						}
					}
				});			
			}
			// Runs for every control button, including delete before confirmation, so the list
			// rebinds even when nothing moved.
			adapter.notifyDataSetChanged();
		}
	};
	
	/**
	 * Shows pressed feedback on the question while the overlay is touched.
	 */
	private OnTouchListener clickLayerListener = new OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				questionLayout.setBackgroundResource(R.drawable.n_question_click_shape);
				break;
			case MotionEvent.ACTION_UP:
				questionLayout.setBackgroundResource(R.drawable.n_question_focused_shape);
				v.performClick();
				break;
			case MotionEvent.ACTION_MOVE:
				questionLayout.setBackgroundResource(R.drawable.n_question_click_shape);
				break;
			default:
				questionLayout.setBackgroundResource(R.drawable.n_question_focused_shape);
				break;
			}
			// Returning true consumes every event, so no touch reaches the question's children.
			return true;
		}
	};
	
	
	
	/**
	 * Rebinds v to the given question and returns it; when v or entity is null it returns v
	 * unchanged. Option rows are reused and only the difference in count is added or removed, then
	 * every row is reinitialised.
	 */
	@SuppressLint("NewApi")
	public static QuestionnaireItemView getView(Context context, int position,QuestionnaireItemView v,
			QuestionnaireItemEntity entity, boolean isEditMode,boolean canAnswer){
		
		if(v != null && entity != null){
			// Rows attach their listeners in their own constructors, so these are reattached only
			// when the question type changes; from the constructor the type is always the same.
			boolean isSameType = (v.entity.getType() == entity.getType());
			
			v.entity = entity;
			v.position = position;
			v.isEditMode = isEditMode;
			v.canAnswer = canAnswer;
			
			// The row list's layout transition is turned off during the rebuild so rows appear and
			// vanish without animation, then restored at the end.
			LayoutTransition layoutTransition = v.questionListLayout.getLayoutTransition();
			v.questionListLayout.setLayoutTransition(null);

			int viewCount = v.questionListLayout.getChildCount();
			int questionCount = v.entity.getContent().size();
			// Example: 2 rows and 4 options give -2, so rows 2 and 3 are appended; 5 rows and 3
			// options give 2, so rows 4 and 3 are removed from the end.
			int minus = viewCount - questionCount;
			
			if (minus < 0) {
				for (int k = 0; k < -minus; k++) {
					NQuestionItemView itemView = v.new NQuestionItemView(context, viewCount + k);
					v.questionListLayout.addView(itemView);
				}
			} else {
				for (int i = 0; i < minus; i++) {
					v.questionListLayout.removeViewAt(viewCount - i - 1);
				}
			}
			
			// A new map is made before the rows are reinitialised, so selection state from the
			// previous question cannot carry over.
			v.checkMap = new HashMap<ImageView, Boolean>();
			viewCount = viewCount - minus;
			
			v.initView();
			// Clearing focus first keeps the title watcher from treating the following setText as
			// user input.
			v.etTitle.clearFocus();
			if(isEditMode){
				v.etTitle.setText(entity.getTitle());
			}else{
				//题干(题型)
				String s = String.format("%s <font color='#808080'>(%s)</font>", 
						((entity.getTitle()==null) ? "" : entity.getTitle().replaceAll("\n", "<br>")),
						QuestionnaireItemEntity.getTypeString(entity.getType()));
				// The HTML puts the title, with newlines turned into breaks, next to the grey type
				// label in parentheses; a null title shows only the label.
				v.etTitle.setText(Html.fromHtml(s));
			}
			// Question numbers are one-based: position 0 shows "1.".
			v.tvNumber.setText((position + 1) + ".");
			
			
			// Rows are matched to options by index, which the reconciliation above keeps equal in
			// count.
			if(entity.getType() != 1){	//非简答型
				List<String> content = entity.getContent();
				for (int i = 0; i < content.size(); i++) {
					NQuestionItemView itemView = (NQuestionItemView) v.questionListLayout.getChildAt(i);
					
					itemView.initView();
					if(!isSameType) itemView.setListener();
					itemView.etContent.clearFocus();
					itemView.etContent.setText(content.get(i));

					if(!isEditMode){
						if(entity.getValue().contains(content.get(i))){
							if(entity.getType() == 2){//单选题
								// For single choice only the first option found in the stored
								// answers is drawn selected; later matches get the off image.
								if(v.checkMap.containsValue(true)){
									itemView.checkView.setImageResource(R.drawable.radiox_off);
								}else{
									itemView.checkView.setImageResource(R.drawable.ic_checkbox_outpatient);
								}
							}else if(entity.getType() == 3){//多选题
								itemView.checkView.setImageResource(R.drawable.ic_chekbox_on);
							}
							// Stored answers are option texts, so an option counts as selected
							// when its exact text is in the value list.
							v.checkMap.put(itemView.checkView, true);
						}else{
							if(entity.getType() == 2){//单选题
								itemView.checkView.setImageResource(R.drawable.radiox_off);
							}else if(entity.getType() == 3){//多选题
								itemView.checkView.setImageResource(R.drawable.checkx_off);
							}
							v.checkMap.put(itemView.checkView, false);
						}
					}
				}
			}else{	//简答型
				// A short answer uses the single row 0, which requires the content list to hold at
				// least one entry; answer mode shows the first stored value, edit mode the first
				// content entry.
				NQuestionItemView itemView = (NQuestionItemView) v.questionListLayout.getChildAt(0);
				
				itemView.initView();
				if(!isSameType) itemView.setListener();
				if(!isEditMode){
					itemView.etContent.setText(entity.getValue().size() == 1 ? entity.getValue().get(0) : "");
				}else{
					itemView.etContent.setText(entity.getContent().size() == 1 ? entity.getContent().get(0) : "");
				}
			}
			
			v.questionListLayout.setLayoutTransition(layoutTransition);
		}
		return v;
	}
	
	/**
	 * Non-static, so each row reads and writes the enclosing question's entity, mode flags,
	 * checkMap, row list and focus fields. position indexes entity.getContent() and is renumbered
	 * when an earlier row is removed.
	 */
	public class NQuestionItemView extends RelativeLayout {
		public Context context;
		public int position;
		
		public RelativeLayout questionItemLayout;
		public ImageView checkView;
		public EditText etContent;
		public ImageButton ibDelete;
		public View vDivider;
		public View vClick;
		
		/**
		 * Listeners are attached here for the mode current at creation; getView reattaches them
		 * only when the question type changes.
		 */
		public NQuestionItemView(Context context, int position) {
			super(context);
			this.context = context;
			this.position = position;
			Log.d("ItemViewPosition",String.valueOf(position));
			inflate(context, R.layout.n_question_item_layout, this);
			findView();
			initView();
			setListener();
		}
		
		private void findView(){
			questionItemLayout = (RelativeLayout) findViewById(R.id.n_question_item_layout_rl_item);
			checkView = (ImageView) questionItemLayout.findViewById(R.id.n_question_item_layout_ch_selection);
			etContent = (EditText) questionItemLayout.findViewById(R.id.n_question_item_layout_et_content);
			ibDelete = (ImageButton) questionItemLayout.findViewById(R.id.n_question_item_layout_ib_delete);
			vDivider = findViewById(R.id.n_question_item_layout_v_divider);
			vClick = findViewById(R.id.n_question_item_layout_v_click);
		}
		
		/**
		 * Sets enabled state, background and visibility for this row; a choice row in answer mode
		 * registers its check image in checkMap as unselected.
		 */
		@SuppressWarnings("deprecation")
		private void initView() {
			if (!isEditMode) {
				etContent.setTextColor(Color.parseColor("#323232"));
				if (entity.getType() == 1) {//简答题
					vClick.setVisibility(View.GONE);
					etContent.setEnabled(canAnswer);
					etContent.setBackgroundResource(R.drawable.n_question_edit_shape);
					RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) etContent.getLayoutParams();
					lp.topMargin = ViewUtil.dipToPx(context, 8);
					etContent.setLayoutParams(lp);
					vDivider.setVisibility(View.GONE);
				} else {
					vClick.setVisibility(View.VISIBLE);
					// Registering here ensures the check listener always finds an entry for this
					// image when it unboxes the map value.
					checkMap.put(checkView, false);
					etContent.setEnabled(false);
					etContent.setBackgroundResource(0);
					etContent.setPadding(0, ViewUtil.dipToPx(context, 6), 0, 0);
					RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) etContent.getLayoutParams();
					lp.topMargin = 0;
					etContent.setLayoutParams(lp);
					// The divider is hidden only under the last option: with 3 options, row 2 has
					// none.
					vDivider.setVisibility((entity.getContent().size() - 1 == position) ? View.GONE : View.VISIBLE);
				}
				// A disabled overlay does not receive touch events, so rows cannot be toggled
				// while canAnswer is false.
				checkView.setEnabled(canAnswer);
				vClick.setEnabled(canAnswer);
				ibDelete.setVisibility(View.GONE);
			} else {
				vClick.setVisibility(View.GONE);
				if (entity.getType() == 1) {
					etContent.setEnabled(false);
					ibDelete.setVisibility(View.GONE);
				} else {
					etContent.setEnabled(true);
					ibDelete.setVisibility(View.VISIBLE);
				}
				etContent.setTextColor(context.getResources().getColor(android.R.color.black));
				etContent.setBackgroundResource(R.drawable.n_question_edit_shape);
				checkView.setEnabled(false);
				vClick.setEnabled(false);
				vDivider.setVisibility(View.GONE);
			}
			// This resets the check image to its off state, so getView sets the selected images
			// after calling it.
			switch (entity.getType()) {
			case 1:
				checkView.setVisibility(View.GONE);
				break;
			case 2:
				checkView.setVisibility(View.VISIBLE);
				checkView.setImageResource(R.drawable.radiox_off);
				break;
			case 3:
				checkView.setVisibility(View.VISIBLE);
				checkView.setImageResource(R.drawable.checkx_off);
				break;
			default:
				checkView.setVisibility(View.GONE);
				break;
			}
		}
		
		
		
		/**
		 * Each branch removes the watcher of the other mode before adding its own, so a reused row
		 * does not write to both content and value.
		 */
		private void setListener() {
			if (isEditMode) {
				ibDelete.setOnClickListener(deleteListener);
				etContent.removeTextChangedListener(notEditModeWatcher);
				etContent.addTextChangedListener(editModeWatcher);
				etContent.setOnFocusChangeListener(contentEditListener);
			} else {
				if (entity.getType() == 1) {
					etContent.removeTextChangedListener(editModeWatcher);
					etContent.addTextChangedListener(notEditModeWatcher);
				} else {
					etContent.removeTextChangedListener(notEditModeWatcher);
					vClick.setOnTouchListener(clickLayerListener);
					checkView.setOnClickListener(checkViewListener);
				}
			}
		}

		/**
		 * A short answer, or a question with 2 or fewer options, is never shortened: the option's
		 * text is cleared instead. Clearing focus before setText keeps the edit watcher from
		 * firing, and focus is then returned to the field.
		 */
		private void removeView() {
			if (entity.getType() == 1
					|| entity.getContent().size() <= 2) {
				entity.getContent().set(position, "");
				etContent.clearFocus();
				etContent.setText("");
				etContent.requestFocus();
			} else {
				// Deletion shifts later options down, so the rows after it are renumbered:
				// deleting row 1 of 4 makes rows 2 and 3 become 1 and 2.
				entity.deleteContent(position);
				if (!isEditMode)
					checkMap.remove(checkView);
				questionListLayout.removeViewAt(position);
				int viewCount = questionListLayout.getChildCount();
				for (int i = position; i < viewCount; i++) {
					NQuestionItemView view = (NQuestionItemView) questionListLayout.getChildAt(i);
					view.position = i;
				}
			}
		}
		
		/**
		 * An empty option is removed at once; one with text needs confirmation first.
		 */
		private OnClickListener deleteListener = new OnClickListener(){
			@Override
			public void onClick(View v) {
				if(etContent.getText().toString().length() == 0){
					removeView();
				}else{
					Utils.showNoTitleHintDialog(context,null, context.getResources().getString(R.string.are_you_sure_to_delete),
							new CommonActionDialog.OnSureActionExecuteDialogUpdateClickListener() {
								@Override
								public void onClick(Object args) {
									removeView();
								}
							});			
				}
			}
		};
		
		private TextWatcher editModeWatcher = new TextWatcher() {
			int index = -1;
			@Override
			public void onTextChanged(CharSequence s,int start, int before, int count) {}
			@Override
			public void beforeTextChanged(CharSequence s,int start, int count, int after) {}
			@Override
			public void afterTextChanged(Editable s) {
				// Writes the option text at this row's index, only while focused, so text set by
				// getView does not reach the entity.
				if (etContent.isFocused()) {
					entity.getContent().set(position, etContent.getText().toString());
				}
			}
		};
		
		private OnFocusChangeListener contentEditListener = new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					Log.d("ItemViewClickPosition",String.valueOf(position));
					// Offset by one because 0 is reserved for the title: option 2 gives
					// focusPosition 3.
					focusPosition = position + 1;
					focusSelection = etContent.getSelectionStart();
					
					questionLayout.setBackgroundResource(R.drawable.n_question_focused_shape);
				} else {
					questionLayout.setBackgroundResource(R.drawable.n_question_unfocused_shape);
				}
			}
		};
		
		/**
		 * A short answer keeps its text as the single value at index 0.
		 */
		private TextWatcher notEditModeWatcher = new TextWatcher(){
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {}
			@Override
			public void afterTextChanged(Editable s) {
				if(etContent.isFocused()){
					// The first keystroke creates the value entry, and later edits replace it.
					if(entity.getValue().size() == 0){
						entity.addValue(etContent.getText().toString());
					}else{
						entity.getValue().set(0, etContent.getText().toString());
					}
				}
			}
		};
		
		/**
		 * Toggles this option and keeps the stored values and checkMap in step with the images.
		 */
		private OnClickListener checkViewListener = new OnClickListener(){
			@Override
			public void onClick(View v) {
				// Unboxes the map value, so the check image must be registered first, which
				// initView does in answer mode.
				boolean isCheck = checkMap.get(checkView);
				
				if(isCheck){
					entity.deleteValue(etContent.getText().toString());
					if(entity.getType() == 2){
						checkView.setImageResource(R.drawable.radiox_off);
					}else if(entity.getType() == 3){
						checkView.setImageResource(R.drawable.checkx_off);
					}
					checkMap.put(checkView,false);
				}else{
					if(entity.getType() == 2){
						// Single choice clears every image and all stored values before selecting
						// this option, so at most one value remains.
						for(ImageView i : checkMap.keySet()){
							checkMap.put(i, false);
							i.setImageResource(R.drawable.radiox_off);
						}
						entity.setValue(new LinkedList<String>());
						checkView.setImageResource(R.drawable.ic_checkbox_outpatient);
					}else if(entity.getType() == 3){
						checkView.setImageResource(R.drawable.ic_chekbox_on);
					}
					
					// The option's current text is stored as the answer, which is how getView
					// later finds it.
					entity.addValue(etContent.getText().toString());
					checkMap.put(checkView,true);
				}
			}
		};
		
		/**
		 * Gives the whole option row pressed feedback and turns a tap anywhere on it into a click
		 * on its check image.
		 */
		@SuppressWarnings("deprecation")
		private OnTouchListener clickLayerListener = new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					questionItemLayout.setBackgroundColor(context.getResources().getColor(R.color.dark_orange));
					break;
				case MotionEvent.ACTION_UP:
					questionItemLayout.setBackgroundColor(0);
					// Clicking the check image runs checkViewListener, so tapping the row toggles
					// the option.
					checkView.performClick();
					v.performClick();
					break;
				case MotionEvent.ACTION_MOVE:
					questionItemLayout.setBackgroundColor(context.getResources().getColor(R.color.dark_orange));
					break;
				default:
					questionItemLayout.setBackgroundColor(0);
					break;
				}
				// Consuming every event keeps touches from reaching the disabled text field
				// beneath the overlay.
				return true;
			}
		};

	}

}
