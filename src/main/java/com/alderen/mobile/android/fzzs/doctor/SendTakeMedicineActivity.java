/*
 * Collects a medicine reminder (name, one to three daily times, meal timing, dose and start and
 * end dates) into the shared entity data, which dropdown, radio and time-dialog callbacks fill in
 * as the user edits. submitRemind validates the form and hands data back to the calling activity
 * as the result. A separate path writes the times into the device calendar through CalendarUtil,
 * then POSTs or PUTs the reminder to the reminder service. On a 200 or 201 reply the handlers save
 * data through the DAOs and finish through setSuccess. toCalendar has to run before the server
 * calls, because it fills the calendarId and eventJson that the payload carries in its Extra
 * field.
 */
package com.alderen.mobile.android.fzzs.doctor;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.alderen.mobile.android.base.lib.abstr.FZZSApplication;
import com.alderen.mobile.android.base.lib.activity.BaseActivity;
import com.alderen.mobile.android.base.lib.async.AsyncHttpClientUtil;
import com.alderen.mobile.android.base.lib.async.NormalHttpResponseHandler;
import com.alderen.mobile.android.base.lib.entity.RemindTakeMedicineEntity;
import com.alderen.mobile.android.base.lib.listener.CommonDialogListener;
import com.alderen.mobile.android.base.lib.util.CalendarUtil;
import com.alderen.mobile.android.base.lib.util.Utils;
import com.alderen.mobile.android.base.lib.view.CusDropDown;
import com.alderen.mobile.android.base.lib.view.DurationTimeDialog;
import com.alderen.mobile.android.lib.sqlite.dao.GenericDao;
import com.alderen.mobile.android.lib.sqlite.dao.GenericReadDao;
import com.alderen.mobile.android.lib.util.ConvertUtil;
import com.alderen.mobile.android.lib.util.JSONUtil;
import com.alderen.mobile.android.lib.view.CusHeadView;
import com.alderen.mobile.android.lib.view.CusProgress;

import java.io.UnsupportedEncodingException;
import java.util.Calendar;
import java.util.Iterator;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class SendTakeMedicineActivity extends BaseActivity {
	
	private CusHeadView chHead;
	private EditText etMedicineName;
	private Button btnBarCode;
	private CusDropDown cdTakeEachTime;
	private LinearLayout llEachTimePanel;
	private RadioGroup radioGroup;
	private RadioButton rbunlimited;
	private RadioButton rbeatBefore;
	private RadioButton rbeatAfter;
	private TextView tvFirstTime;
	private TextView tvSecondTime;
	private TextView tvThirdTime;
	private EditText etAmountOfEachTime;
	private CusDropDown cdStartMedicineDate;
	private CusDropDown cdEndMedicineDate;
	private DurationTimeDialog durationTimeDialog;
	private View vSecondTimeLine;
	private View vThirdTimeLine;
	/**
	 * Intent action read in init; it is used only to decide whether the screen opens in edit mode.
	 */
	private String action;
	
	/**
	 * Index read from the "current_position" extra (0 when missing) and sent back unchanged in
	 * setSuccess, so the caller can find the list item it passed in.
	 */
	private int currentPosition;
	
	/**
	 * The one entity that every handler reads and writes; init either takes it from the
	 * "extra_data" extra or creates a new one.
	 */
	private RemindTakeMedicineEntity data;
	
	private Context context;
	private CusProgress mProgress;
	
	/**
	 * Write DAO taken from the application object; the server success handlers use it to insert or
	 * update data.
	 */
	private GenericDao genericDao;
	/**
	 * Read DAO, used after an insert to fetch the auto-increment id the database assigned.
	 */
	private GenericReadDao readDao;
	
    /**
     * Set to true by toCalendar whenever any event is added, and returned by it; updateToCalendar
     * reads it to decide whether to PUT. Nothing in this class sets it back to false.
     */
    boolean addResult = false;
    /**
     * Set to true in updateToCalendar just before the deleted calendar events are added again.
     */
    boolean isUpdate = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_take_medicine_layout);
		// Must run before init, which reads and configures the views found here.
		initControls();
		// Assigned before init so the toasts and HTTP and calendar calls made later all use this
		// activity as their context.
		context = this;
		init();
	}
	
	private void initControls() {
		mProgress = new CusProgress(this);
		chHead = (CusHeadView) findViewById(R.id.add_take_medicine_layout_ch_head);
		etMedicineName = (EditText) findViewById(R.id.add_take_medicine_layout_et_medicine_name);
		btnBarCode = (Button) findViewById(R.id.add_take_medicine_layout_btn_bar_code);
		cdTakeEachTime = (CusDropDown) findViewById(R.id.medicine_cycle_layout_cd_set_take_each_time);
		llEachTimePanel = (LinearLayout) findViewById(R.id.medicine_cycle_layout_ll_time_panel);
		radioGroup = (RadioGroup) findViewById(R.id.i_medicine_cycle_layout_radioGroup);
		rbunlimited = (RadioButton) findViewById(R.id.i_medicine_cycle_layout_rb_unlimited);
		rbeatAfter = (RadioButton) findViewById(R.id.i_medicine_cycle_layout_rb_eat_after);
		rbeatBefore = (RadioButton) findViewById(R.id.i_medicine_cycle_layout_rb_eat_before);
		tvFirstTime = (TextView) findViewById(R.id.medicine_cycle_layout_tv_first_time);
		tvSecondTime = (TextView) findViewById(R.id.medicine_cycle_layout_tv_second_time);
		tvThirdTime = (TextView) findViewById(R.id.medicine_cycle_layout_tv_third_time);
		etAmountOfEachTime = (EditText) findViewById(R.id.medicine_cycle_layout_et_amount_of_each_time);
		cdStartMedicineDate = (CusDropDown) findViewById(R.id.medicine_time_layout_cd_start_take_medicine);
		cdEndMedicineDate = (CusDropDown) findViewById(R.id.medicine_time_layout_cd_end_take_medicine);
		vSecondTimeLine = findViewById(R.id.medicine_cycle_layout_v_second_time_line);
		vThirdTimeLine = findViewById(R.id.medicine_cycle_layout_v_third_time_line);
		
		// Registered here, before init calls performClick, so those clicks go through the listener
		// and write the meal type into data.
		radioGroup.setOnCheckedChangeListener(onCheckedChangeListener);
	}
	
	private void init() {
		genericDao = ((FZZSApplication)getApplication()).getGenericDao();
		readDao = ((FZZSApplication)getApplication()).getGenericReadDao();
		
		// The dropdown listener branches on these same values to tell which of the three dropdowns
		// reported a choice.
		cdTakeEachTime.setAction(8193);
		cdStartMedicineDate.setAction(8198);
		cdEndMedicineDate.setAction(8199);
		
		cdTakeEachTime.setDropDownListener(dropDownListener);
		cdStartMedicineDate.setDropDownListener(dropDownListener);
		cdEndMedicineDate.setDropDownListener(dropDownListener);
		
		Intent intent = getIntent();
		
		action = intent.getAction();
		
		// Edit mode starts when the action matches or an "extra_data" extra is present; the
		// header's right button then reads "resend" instead of "send".
		if ((action != null
				&& action.equals("patient_edit_medicine_action")
				|| intent.hasExtra("extra_data"))) {
			chHead.getRightTv().setText("重新发送");
			
			data = (RemindTakeMedicineEntity) intent.getSerializableExtra("extra_data");
			currentPosition = intent.getIntExtra("current_position", 0);
			
			// Copies the stored entity into the form so that an edit starts from the saved values.
			etMedicineName.setText(data.getMedicineName());
			etAmountOfEachTime.setText(data.getNumOfEachTime());
			cdTakeEachTime.setTitleFromPosition(data.getTakeMedicineCycle());
			cdStartMedicineDate.setDate(data.getStartTakeMedicineDate());
			cdEndMedicineDate.setDate(data.getEndTakeMedicineDate());
			
			// Meal type 0, 1 and 2 map to the unlimited, before-meal and after-meal buttons; any
			// other value leaves no button clicked.
			switch (data.getEatMedicineType()) {
			case 0:
				
				rbunlimited.performClick();
				break;
				
			case 1:
				
				rbeatBefore.performClick();
				break;
				
			case 2:
				
				rbeatAfter.performClick();
				break;
			}
			
		} else {
			((Button)findViewById(R.id.common_head_layout_tv_right)).setText("发送");
			// New reminder: an empty entity whose fields the callbacks fill in as the user picks
			// values.
			data = new RemindTakeMedicineEntity();
		}
		
		// Applies the entity's stored cycle to the dropdown, for both new and edited reminders.
		cdTakeEachTime.setSelectedPosition(data.getTakeMedicineCycle());
		
		// One dialog is shared by all three time rows; the action set on each click tells confirm
		// which slot the chosen time belongs to.
		durationTimeDialog = new DurationTimeDialog(this);
		durationTimeDialog.setCommonDialogListener(commonDialogListener);
	}
	
	/**
	 * Routes clicks on the header back and send buttons and on the three time rows.
	 */
	public void onClickListener(View v) {
		switch (v.getId()) {
		case R.id.common_head_layout_iv_left:
			
			finish();
			break;
			
		case R.id.common_head_layout_tv_right:

			submitRemind();
			
			break;
			
		case R.id.medicine_cycle_layout_tv_first_time:
			
			// The action must be set before the dialog is shown so that confirm stores the result
			// in the first slot.
			durationTimeDialog.setAction(8194);
			durationTimeDialog.show();
			
			int[] firstTime = data.getFirstTakeMedicineTime();
			
			// Falls back to the current clock time when the slot is null or holds fewer than two
			// values; for example, a stored {8, 30} opens the dialog at 8:30, while null opens it
			// at the present hour and minute.
			if (firstTime == null 
					|| firstTime.length <= 1) {
				
				Calendar cal = Calendar.getInstance();
				int hour = cal.get(Calendar.HOUR_OF_DAY);
				int minute = cal.get(Calendar.MINUTE);
				
				durationTimeDialog.setTime(hour, minute);
				
			} else {
				
				durationTimeDialog.setTime(firstTime[0], firstTime[1]);
			}
			
			break;
			
		case R.id.medicine_cycle_layout_tv_second_time:

			// Same pattern as the first row, with 8195 routing the confirmed time to the second
			// slot.
			durationTimeDialog.setAction(8195);
			durationTimeDialog.show();
			
			int[] secondTime = data.getSecondTakeMedicineTime();
			
			if (secondTime == null 
					|| secondTime.length <= 1) {
				
				Calendar cal = Calendar.getInstance();
				int hour = cal.get(Calendar.HOUR_OF_DAY);
				int minute = cal.get(Calendar.MINUTE);
				
				durationTimeDialog.setTime(hour, minute);
				
			} else {
				
				durationTimeDialog.setTime(secondTime[0], secondTime[1]);
			}
			
			break;
			
		case R.id.medicine_cycle_layout_tv_third_time:
			
			// Same pattern again, with 8196 routing the confirmed time to the third slot.
			durationTimeDialog.setAction(8196);
			durationTimeDialog.show();
			
			int[] thirdTime = data.getThirdTakeMedicineTime();
			
			if (thirdTime == null 
					|| thirdTime.length <= 1) {
				
				Calendar cal = Calendar.getInstance();
				int hour = cal.get(Calendar.HOUR_OF_DAY);
				int minute = cal.get(Calendar.MINUTE);
				
				durationTimeDialog.setTime(hour, minute);
				
			} else {
				
				durationTimeDialog.setTime(thirdTime[0], thirdTime[1]);
			}
			
			break;
		}
	}
	
	/**
	 * Validates the form and returns data to the caller; it contacts neither the calendar nor the
	 * server.
	 */
	private void submitRemind() {
		// The name is trimmed, so a name made only of spaces counts as empty.
		String medicineName = etMedicineName.getText().toString().trim();
		
		long startMedicineDate = cdStartMedicineDate.getDate();
		long endMedicineDate = cdEndMedicineDate.getDate();
		
		// Checks run in order and the first failure shows its toast and keeps the screen open; a
		// cycle below 0 or a date of 0 or less counts as not set.
		if (medicineName.length() == 0) {

			Toast.makeText(
					this, 
					getString(R.string.please_input_the_medicine_name), 
					Toast.LENGTH_SHORT).show();
			
		} else if (data.getTakeMedicineCycle() < 0) {

			Toast.makeText(
					this, 
					getString(R.string.please_set_take_medicine_cycle), 
					Toast.LENGTH_SHORT).show();
			
			
		} else if (startMedicineDate <= 0) {
			
			Toast.makeText(
					this, 
					getString(R.string.please_set_start_medicine_date), 
					Toast.LENGTH_SHORT).show();
			
		
		} else if (endMedicineDate <= 0) {

			Toast.makeText(
					this, 
					getString(R.string.please_set_end_medicine_date), 
					Toast.LENGTH_SHORT).show();

		} else if (ConvertUtil.compareDate(startMedicineDate, endMedicineDate) <= 0) {

			// Shown when ConvertUtil.compareDate(start, end) returns zero or less.
			Toast.makeText(
					this, 
					getString(R.string.end_take_medicine_date_should_latter_the_start_date), 
					Toast.LENGTH_SHORT).show();

		} else {
			
			// Only the name, dose and dates are copied here; the times, cycle and meal type are
			// already in data from the callbacks.
			data.setEndTakeMedicineDate(endMedicineDate);
			data.setStartTakeMedicineDate(startMedicineDate);
			data.setMedicineName(medicineName);
			data.setNumOfEachTime(etAmountOfEachTime.getText().toString().trim());
			
			Intent i = new Intent();
			
			i.putExtra("extra_data", data);
			
			// RESULT_OK together with the filled entity under "extra_data" is what the calling
			// activity receives.
			setResult(RESULT_OK, i);
			
			finish();
		}
	}
	
	private void setTimePanelClickable(boolean isClickable) {
		
		// Enables or disables all three time rows together.
		tvFirstTime.setClickable(isClickable);
		tvSecondTime.setClickable(isClickable);
		tvThirdTime.setClickable(isClickable);
	}
	
	/**
	 * Shows or hides the second row and its divider, and always resets the label to the default
	 * text, so callers must set the label again afterwards when a stored time exists.
	 */
	private void setSecondTimePanelVisibility(boolean isVisibility) {
		vSecondTimeLine.setVisibility(isVisibility ? View.VISIBLE : View.GONE); 
		tvSecondTime.setVisibility(!isVisibility ? View.GONE : View.VISIBLE);
		tvSecondTime.setText(getString(R.string.default_text_of_time));
	}
	
	/**
	 * Same as the second-row helper but for the third row; the label is reset whether the row is
	 * shown or hidden.
	 */
	private void setThirdTimePanelVisibility(boolean isVisibility) {
		vThirdTimeLine.setVisibility(isVisibility ? View.VISIBLE : View.GONE);
		tvThirdTime.setVisibility(!isVisibility ? View.GONE : View.VISIBLE);
		tvThirdTime.setText(getString(R.string.default_text_of_time));
	}
	
	/**
	 * Applies a cycle position from the dropdown: 0, 1 or 2 shows one, two or three time rows and
	 * keeps exactly that many time slots in data.
	 */
	private void setMedicineCycle(int position) {
		// {0, 0} fills any slot that has no time yet; the label for that slot keeps the default
		// text.
		int[] defaultValue = {0, 0};
		
		switch (position) {
		case 0:
			
			// A meal type of -1 becomes 0, so a cycle is never saved with no meal type.
			if (data.getEatMedicineType() == -1) {
				
				data.setEatMedicineType(0);
			}
			
			llEachTimePanel.setVisibility(View.VISIBLE);
			
			// Hiding the rows resets their labels, which is why the first-row label is set again
			// below from the stored time.
			setSecondTimePanelVisibility(false);
			setThirdTimePanelVisibility(false);
			
			if (data.getFirstTakeMedicineTime() == null) {
				
				data.setFirstTakeMedicineTime(defaultValue);

			} else {
				
				tvFirstTime.setText(Utils.getTimeFormat(data.getFirstTakeMedicineTime()));
			}

			// Slots beyond the chosen cycle are cleared so that the server string and the calendar
			// events only ever see active slots.
			data.setSecondTakeMedicineTime(null);
			data.setThirdTakeMedicineTime(null);
			
			break;
			
		case 1:
			
			if (data.getEatMedicineType() == -1) {
				
				data.setEatMedicineType(0);
			}

			llEachTimePanel.setVisibility(View.VISIBLE);
			// Both visibility calls come before the stored times are restored, because each call
			// resets its row's label.
			setSecondTimePanelVisibility(true);
			setThirdTimePanelVisibility(false);
			
			if (data.getFirstTakeMedicineTime() == null) {
				
				data.setFirstTakeMedicineTime(defaultValue);
				
			} else {
				
				tvFirstTime.setText(Utils.getTimeFormat(data.getFirstTakeMedicineTime()));
			}
			
			if (data.getSecondTakeMedicineTime() == null) {
				
				data.setSecondTakeMedicineTime(defaultValue);
				
			} else {
				
				tvSecondTime.setText(Utils.getTimeFormat(data.getSecondTakeMedicineTime()));
			}

			data.setThirdTakeMedicineTime(null);
			
			break;
			
		case 2:
			
			if (data.getEatMedicineType() == -1) {
				
				data.setEatMedicineType(0);
			}

			llEachTimePanel.setVisibility(View.VISIBLE);
			setSecondTimePanelVisibility(true);
			setThirdTimePanelVisibility(true);
			
			if (data.getFirstTakeMedicineTime() == null) {
				
				data.setFirstTakeMedicineTime(defaultValue);

			} else {
				
				tvFirstTime.setText(Utils.getTimeFormat(data.getFirstTakeMedicineTime()));
			}

			if (data.getSecondTakeMedicineTime() == null) {
				
				data.setSecondTakeMedicineTime(defaultValue);

			} else {
				
				tvSecondTime.setText(Utils.getTimeFormat(data.getSecondTakeMedicineTime()));
			}

			if (data.getThirdTakeMedicineTime() == null) {
				
				data.setThirdTakeMedicineTime(defaultValue);

			} else {
				
				tvThirdTime.setText(Utils.getTimeFormat(data.getThirdTakeMedicineTime()));
			}

			break;
		}
		
		// The cycle is stored last; for example, position 1 leaves two visible rows, first and
		// second slots filled, the third null and a cycle of 1.
		data.setTakeMedicineCycle(position);
	}
	
	/**
	 * Writes meal type 0, 1 or 2 into data depending on which radio button is now checked.
	 */
	private RadioGroup.OnCheckedChangeListener onCheckedChangeListener = new RadioGroup.OnCheckedChangeListener() {
		
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			
			switch (checkedId) {
			case R.id.i_medicine_cycle_layout_rb_unlimited:

				rbunlimited.isChecked();
				
				data.setEatMedicineType(0);
				
				break;
				
			case R.id.i_medicine_cycle_layout_rb_eat_before:
				
				rbeatBefore.isChecked();

				data.setEatMedicineType(1);
				
				break;
				
			case R.id.i_medicine_cycle_layout_rb_eat_after:
				
				rbeatAfter.isChecked();

				data.setEatMedicineType(2);
				
				break;
			}
		}
	};
	
    /**
     * Receives the dialog's result as an int array of hour and minute, and routes it by the action
     * set in onClickListener.
     */
    private CommonDialogListener commonDialogListener = new CommonDialogListener() {
		
		@Override
		public void confirm(Object obj, int action) {
			
			switch (action) {
			case 8194:
				
				int[] time1 = (int[]) obj;
				
				// The label and the stored slot are updated together so that the screen and data
				// stay in step.
				tvFirstTime.setText(Utils.getTimeFormat(time1));
				
				data.setFirstTakeMedicineTime(time1);
				
				break;
			
			case 8195:

				int[] time2 = (int[]) obj;
				
				tvSecondTime.setText(Utils.getTimeFormat(time2));
				
				data.setSecondTakeMedicineTime(time2);
				
				break;
				
			case 8196:
				
				int[] time3 = (int[]) obj;
				
				tvThirdTime.setText(Utils.getTimeFormat(time3));
				
				data.setThirdTakeMedicineTime(time3);
				
				break;
			}
		}
		
		@Override
		public void cancel(int action) {
		}
	};
	
	/**
	 * 8193 carries the chosen cycle position as an Integer, while 8198 and 8199 carry the start
	 * and end dates as a Long.
	 */
	private CusDropDown.DropDownListener dropDownListener = new CusDropDown.DropDownListener() {

		@Override
		public void back(Object obj, int action) {
			if (action == 8193) {
				
				setMedicineCycle((Integer)obj);
				
			} else if (action == 8198) {
				
				long date = (Long) obj;

				data.setStartTakeMedicineDate(date);

			} else if (action == 8199) {
				
				long date = (Long) obj;
				
				data.setEndTakeMedicineDate(date);

			}
		}
	};
	
	/**
	 * Handles the POST that creates the reminder on the server.
	 */
	private NormalHttpResponseHandler addMedicineRemindResponseHandler = new NormalHttpResponseHandler() {
		@Override
		public void onRequestSuccess(int statusCode, Header[] headers,
				byte[] responseBody, Object args) {
			
			if (mProgress != null
					&& !mProgress.isShowing()) {
				
				mProgress.show();
			}

			// Only 200 and 201 are acted on; any other status that reaches this method changes
			// nothing.
			if ((statusCode == 200) || statusCode == 201) {
				
				// The server's Id becomes the entity id, which updateToserver later appends to its
				// PUT URL.
				JSONObject newEntity = JSONUtil.getJSONObject(new String(responseBody));
				
				if (newEntity != null
						&& newEntity.has("Id")) {
					
					data.setId(JSONUtil.getJSONValue(newEntity, "Id"));
				}
				
				// updateToDB runs before the insert, and the auto-increment id is read straight
				// after it so that later genericDao.update calls can target this row.
				data.updateToDB();
				genericDao.insert(data);
				
				data.setDbID(readDao.getAutoIncreaselastInsertId(RemindTakeMedicineEntity.class));
				
				if (mProgress != null && mProgress.isShowing()) {
					
					mProgress.dismiss();
				}
				
				Toast.makeText(
						context, 
						R.string.reminder_add_success, 
						Toast.LENGTH_LONG).show();
				
				// Returns the saved entity and its list position to the caller and closes the
				// screen.
				setSuccess();
			}
		}
		
		@Override
		public void onRequestFailure(int statusCode, Header[] headers,
				byte[] responseBody, Throwable error, Object args) {
			
			// On failure the progress dialog is closed and data is left as it was.
			if (mProgress != null
					&& mProgress.isShowing()) {
				
				mProgress.dismiss();
			}
			
			Toast.makeText(
					context, 
					R.string.reminder_add_faild, 
					Toast.LENGTH_LONG).show();
		}
	};
	
	/**
	 * Adds the calendar events first; the POST is built and sent only when toCalendar reports that
	 * an event was added.
	 */
	private void requstRemind(RemindTakeMedicineEntity entity) {
		
		if (toCalendar(entity)){
			
			StringEntity paramsEntity = null;
			JSONObject params = new JSONObject();
			try {
				params.put("MedicineName", entity.getMedicineName());
				params.put("StartDate", Utils.getDateFormate(entity.getStartTakeMedicineDate()));
				params.put("EndDate", Utils.getDateFormate(entity.getEndTakeMedicineDate()));
				params.put("Dose", entity.getNumOfEachTime());
				params.put("Mode", "11");
				//额外参数
				String eventJson = entity.getEventJson();
				int time = entity.getTakeMedicineCycle();
				params.put("takeMedicineCycle", time);
				// Extra is a nested JSON object sent as a string, carrying the calendarId, the
				// reminderId and the eventJson map that toCalendar produced.
				JSONObject obj = new JSONObject();
				obj.put("calendarId", String.valueOf(entity.getCalendarId()));
				obj.put("reminderId", String.valueOf(entity.getReminderId()));
				obj.put("eventJson", eventJson);
				params.put("Extra", obj.toString());
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			String cycles = null;

			// Every slot up to the cycle needs a non-null time array, which setMedicineCycle
			// provides. For example, cycle 1 gives "|a:b||c:d|", with each part produced by
			// Utils.getReminderNumStr from an hour or minute.
			switch (entity.getTakeMedicineCycle()) {
			case 0: //1 time a day

				cycles = String.format("|%s:%s|", Utils.getReminderNumStr(entity.getFirstTakeMedicineTime()[0]), Utils.getReminderNumStr(entity.getFirstTakeMedicineTime()[1]));
				break;

			case 1: // 2 times a day

				cycles = String.format("|%s:%s||%s:%s|", 
						Utils.getReminderNumStr(entity.getFirstTakeMedicineTime()[0]), Utils.getReminderNumStr(entity.getFirstTakeMedicineTime()[1]),
						Utils.getReminderNumStr(entity.getSecondTakeMedicineTime()[0]), Utils.getReminderNumStr(entity.getSecondTakeMedicineTime()[1]));
				
				break;

			case 2: // 3 times a day

				cycles = String.format("|%s:%s||%s:%s||%s:%s|",
						Utils.getReminderNumStr(entity.getFirstTakeMedicineTime()[0]), Utils.getReminderNumStr(entity.getFirstTakeMedicineTime()[1]),
						Utils.getReminderNumStr(entity.getSecondTakeMedicineTime()[0]), Utils.getReminderNumStr(entity.getSecondTakeMedicineTime()[1]),
						Utils.getReminderNumStr(entity.getThirdTakeMedicineTime()[0]), Utils.getReminderNumStr(entity.getThirdTakeMedicineTime()[1]));

				break;
			}
			
			try {
				// For a cycle outside 0 to 2, cycles stays null, and JSONObject.put with a null
				// value removes the key instead of storing it.
				params.put("MedicationCycles", cycles);
				
				params.put("MedicationCycleType", entity.getEatMedicineType());
				
				// The body is the JSON text encoded as UTF-8 and labelled application/json.
				paramsEntity = new StringEntity(params.toString(), "utf-8");
				paramsEntity.setContentType("application/json");
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			
			// Asynchronous; the reply arrives in addMedicineRemindResponseHandler.
			AsyncHttpClientUtil.post(
					context, 
					"http://api.example:8866/api/MedicineReminder", 
					paramsEntity, 
					addMedicineRemindResponseHandler);
		}

	}
	
	/** 
	 * 更新日历
	 * @param updateEntity
	 */
	private void updateToCalendar(RemindTakeMedicineEntity updateEntity) {
		// Deletes every event listed in the entity's eventJson, then adds them again from the
		// current times and PUTs the reminder. Nothing happens if the map is missing or empty.
		JSONObject eventJson = JSONUtil.getJSONObject(updateEntity.getEventJson());
		boolean result = false;
		if (eventJson != null
				&& eventJson.length()>0) {
			try {
				Iterator<String> entityKeyIterator = eventJson.keys();
				while (entityKeyIterator.hasNext()) {
					// Each value in the map is a calendar event id; result holds the outcome of
					// the last deletion only.
					long eventId = eventJson.getLong(entityKeyIterator.next());
					result = CalendarUtil.deleteEvent(context, eventId);
				}
				if (result) {
					isUpdate = true;
					addResult = toCalendar(updateEntity);
				}
				// Reads the shared addResult field, which toCalendar has just updated.
				if (addResult){
					updateToserver(updateEntity);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * 加入日历
	 */
	public boolean toCalendar(RemindTakeMedicineEntity entity){
		// Runs cycle + 1 times, once per slot; cycle 2, for example, adds three events using the
		// first, second and third time arrays.
		for(int i=0;i<entity.getTakeMedicineCycle()+1;i++){
			JSONObject args = new JSONObject();
			try {
				long startTime = entity.getStartTakeMedicineDate();
				long endTime = entity.getEndTakeMedicineDate();
				switch(i){
				case 0:
					Calendar startTakeTime = Calendar.getInstance();
					// Each event starts on the start date and ends on the end date, with the
					// slot's values written into the Calendar.HOUR and MINUTE fields.
					startTakeTime.setTimeInMillis(startTime);
					startTakeTime.set(Calendar.HOUR, entity.getFirstTakeMedicineTime()[0]);
					startTakeTime.set(Calendar.MINUTE, entity.getFirstTakeMedicineTime()[1]);
	
					Calendar endTakeTime = Calendar.getInstance();
					endTakeTime.setTimeInMillis(endTime);
					endTakeTime.set(Calendar.HOUR, entity.getFirstTakeMedicineTime()[0]);
					endTakeTime.set(Calendar.MINUTE, entity.getFirstTakeMedicineTime()[1]);
					
					args.put("dtstart", startTakeTime.getTimeInMillis());
					args.put("dtend", endTakeTime.getTimeInMillis());
					
					args.put("dtend", endTakeTime.getTimeInMillis());
					break;
				case 1:
					Calendar startTakeTime2 = Calendar.getInstance();
					startTakeTime2.setTimeInMillis(startTime);
					startTakeTime2.set(Calendar.HOUR, entity.getSecondTakeMedicineTime()[0]);
					startTakeTime2.set(Calendar.MINUTE, entity.getSecondTakeMedicineTime()[1]);
	
					Calendar endTakeTime2 = Calendar.getInstance();
					endTakeTime2.setTimeInMillis(endTime);
					endTakeTime2.set(Calendar.HOUR, entity.getSecondTakeMedicineTime()[0]);
					endTakeTime2.set(Calendar.MINUTE, entity.getSecondTakeMedicineTime()[1]);
					
					args.put("dtstart", startTakeTime2.getTimeInMillis());
					args.put("dtend", endTakeTime2.getTimeInMillis());
					break;
				case 2:
					String startTimeStr2 = String.format("%s:%s", entity.getThirdTakeMedicineTime()[0], entity.getThirdTakeMedicineTime()[1]);
					Calendar startTakeTime3 = Calendar.getInstance();
					startTakeTime3.setTimeInMillis(startTime);
					startTakeTime3.set(Calendar.HOUR, entity.getThirdTakeMedicineTime()[0]);
					startTakeTime3.set(Calendar.MINUTE, entity.getThirdTakeMedicineTime()[1]);
	
					Calendar endTakeTime3 = Calendar.getInstance();
					endTakeTime3.setTimeInMillis(endTime);
					endTakeTime3.set(Calendar.HOUR, entity.getThirdTakeMedicineTime()[0]);
					endTakeTime3.set(Calendar.MINUTE, entity.getThirdTakeMedicineTime()[1]);
					
					args.put("dtstart", startTakeTime3.getTimeInMillis());
					args.put("dtend", endTakeTime3.getTimeInMillis());
					break;
				}
				// 5 is passed under the "minutes" key.
				args.put("minutes", 5);// 提前5分钟有提醒
				args.put("title", entity.getMedicineName());
				// The description joins two string resources with the number of daily doses (cycle
				// + 1) and the dose amount.
				args.put("description", String.format("%s%s%s%s", getString(R.string.the_one_day_take_medicine), entity.getTakeMedicineCycle()+1, getString(R.string.the_amount_of_time), entity.getNumOfEachTime()));
				//参数打开添加后打开日历
				args.put("needStartApplication",false);
				//result中 calendarId与eventId
				String result = CalendarUtil.addEvent(context,args);
				if(result!=null){
					JSONObject calendarInfo = JSONUtil.getJSONObject(result);
					long calendarId = Long.valueOf(JSONUtil.getJSONObjectValue(calendarInfo, "calendarId").toString());
					long eventId = Long.valueOf(JSONUtil.getJSONObjectValue(calendarInfo, "eventId").toString());
					entity.setCalendarId(calendarId);
					JSONObject eventJson = null;
				    // Merges the new event into the existing map instead of replacing it, so
				    // earlier slots keep their ids.
				    if (entity.getEventJson()!=null) {
				    	eventJson = JSONUtil.getJSONObject(entity.getEventJson());
					}
				    if (eventJson == null) {
						eventJson = new JSONObject();
					}
					// Keys are slot indices, so two slots give a map such as {"0": id0, "1": id1},
					// which updateToCalendar later walks to delete the events.
					eventJson.put(String.valueOf(i),eventId);
					entity.setEventJson(String.valueOf(eventJson));
					addResult = true;
				}
			} catch(Exception e) {
				// A failure in one slot is printed and the loop goes on to the next slot.
				e.printStackTrace();
			}
		}
		return addResult;
	}
	
	/**
	 * Builds the same payload as requstRemind but sends it as a PUT to the service path with the
	 * entity's server id appended; the reply goes to updateMedicineRemindResponseHandler.
	 */
	public void updateToserver(RemindTakeMedicineEntity entity) {
		
		StringEntity paramsEntity = null;
		JSONObject params = new JSONObject();
		try {
			params.put("MedicineName", entity.getMedicineName());
			params.put("StartDate", Utils.getDateFormate(entity.getStartTakeMedicineDate()));
			params.put("EndDate", Utils.getDateFormate(entity.getEndTakeMedicineDate()));
			params.put("Dose", entity.getNumOfEachTime());
			params.put("Mode", "11");
			//额外参数
			String eventJson = entity.getEventJson();
			int time = entity.getTakeMedicineCycle();
			params.put("takeMedicineCycle", time);
			JSONObject obj = new JSONObject();
			obj.put("calendarId", String.valueOf(entity.getCalendarId()));
			obj.put("reminderId", String.valueOf(entity.getReminderId()));
			obj.put("eventJson", eventJson);
			params.put("Extra", obj.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		String cycles = null;

		switch (entity.getTakeMedicineCycle()) {
		case 0: //1 time a day

			cycles = String.format("|%s:%s|", Utils.getReminderNumStr(entity.getFirstTakeMedicineTime()[0]), Utils.getReminderNumStr(entity.getFirstTakeMedicineTime()[1]));
			break;

		case 1: // 2 times a day

			cycles = String.format("|%s:%s||%s:%s|", 
					Utils.getReminderNumStr(entity.getFirstTakeMedicineTime()[0]), Utils.getReminderNumStr(entity.getFirstTakeMedicineTime()[1]),
					Utils.getReminderNumStr(entity.getSecondTakeMedicineTime()[0]), Utils.getReminderNumStr(entity.getSecondTakeMedicineTime()[1]));
			
			break;

		case 2: // 3 times a day

			cycles = String.format("|%s:%s||%s:%s||%s:%s|",
					Utils.getReminderNumStr(entity.getFirstTakeMedicineTime()[0]), Utils.getReminderNumStr(entity.getFirstTakeMedicineTime()[1]),
					Utils.getReminderNumStr(entity.getSecondTakeMedicineTime()[0]), Utils.getReminderNumStr(entity.getSecondTakeMedicineTime()[1]),
					Utils.getReminderNumStr(entity.getThirdTakeMedicineTime()[0]), Utils.getReminderNumStr(entity.getThirdTakeMedicineTime()[1]));

			break;
		}
		
		try {
			params.put("MedicationCycles", cycles);
			
			params.put("MedicationCycleType", entity.getEatMedicineType());
			
			paramsEntity = new StringEntity(params.toString(), "utf-8");
			paramsEntity.setContentType("application/json");
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		AsyncHttpClientUtil.put(
				context,
				String.format("%s/%s", "http://api.example:8866/api/MedicineReminder", entity.getId()), 
				paramsEntity, 
				updateMedicineRemindResponseHandler);
		}
	
	/**
	 * Handles the PUT reply; on 200 or 201 it updates the existing database row (found by the dbID
	 * set after the insert) and finishes through setSuccess.
	 */
	private NormalHttpResponseHandler updateMedicineRemindResponseHandler = new NormalHttpResponseHandler() {
		@Override
		public void onRequestSuccess(int statusCode, Header[] headers,
				byte[] responseBody, Object args) {
			
			
			if (mProgress != null
					&& !mProgress.isShowing()) {
				
				mProgress.show();
			}

			if ((statusCode == 200) || statusCode == 201) {
				
				data.updateToDB();
				genericDao.update(data);
				
				Toast.makeText(context, R.string.reminder_update_success, Toast.LENGTH_SHORT).show();
				
				setSuccess();
			}
		}
		
		@Override
		public void onRequestFailure(int statusCode, Header[] headers,
				byte[] responseBody, Throwable error, Object args) {
			
			// Closes the progress dialog and shows a toast that includes the error's text.
			if (mProgress != null
					&& mProgress.isShowing()) {
				
				mProgress.dismiss();
			}
			
			Toast.makeText(context, "2131100243,2131100195:" + error.toString(), Toast.LENGTH_SHORT).show();
		}
	};
	
	/**
	 * Returns data and currentPosition with RESULT_OK, then closes the activity; both server
	 * success handlers end here.
	 */
	private void setSuccess() {
		Intent intent = new Intent();
		
		intent.putExtra("extra_data", data);
		intent.putExtra("current_position", currentPosition);
		
		setResult(RESULT_OK, intent);
		
		finish();
	}
}
