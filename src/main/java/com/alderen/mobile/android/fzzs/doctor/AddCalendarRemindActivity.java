/*
 * Lets the user create or edit a timed reminder for one day, with the mode chosen by the launching
 * Intent's action. The day comes from an Intent extra and the time of day from a TimeDialog; on
 * save the two are merged into one timestamp. A new reminder is first written as an event to the
 * device calendar through CalenderUtil, then posted to the remote reminder service and stored in
 * the local database; an edit is sent as a PUT and then updated locally. Either way the saved
 * entity and its list position go back to the caller as the activity result.
 */
package com.alderen.mobile.android.fzzs.doctor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alderen.mobile.android.base.lib.abstr.FZZSApplication;
import com.alderen.mobile.android.base.lib.activity.BaseActivity;
import com.alderen.mobile.android.base.lib.async.AsyncHttpClientUtil;
import com.alderen.mobile.android.base.lib.async.NormalHttpResponseHandler;
import com.alderen.mobile.android.base.lib.entity.CalendarRemindEntity;
import com.alderen.mobile.android.base.lib.listener.CommonDialogListener;
import com.alderen.mobile.android.base.lib.util.Utils;
import com.alderen.mobile.android.base.lib.view.CusLoadingProgress;
import com.alderen.mobile.android.base.lib.view.TimeDialog;
import com.alderen.mobile.android.fzzs.doctor.util.CalenderUtil;
import com.alderen.mobile.android.lib.sqlite.dao.GenericDao;
import com.alderen.mobile.android.lib.sqlite.dao.GenericReadDao;
import com.alderen.mobile.android.lib.util.CommonHelper;
import com.alderen.mobile.android.lib.util.JSONUtil;
import com.alderen.mobile.android.lib.view.CusHeadView;

import java.io.Serializable;
import java.util.Calendar;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

public class AddCalendarRemindActivity extends BaseActivity {
	private CusHeadView chHead;
	private EditText etRemindName;
	private TextView tvSettingTime;
	private String action;
	/**
	 * Index of the edited item in the caller's list, echoed back in setSuccess; 0 when adding.
	 */
	private int currentPosition;
	private CalendarRemindEntity entity;
	private GenericDao genericDao;
	private GenericReadDao readDao;

	private Activity activity;
	/**
	 * Day the reminder belongs to, from the extra_date_time extra and defaulting to now; it
	 * supplies everything but the hour and minute of the saved time.
	 */
	private long date;
	private CusLoadingProgress mProgress;
	/**
	 * Allows a single resend of the add request after a 408; reset at the start of each
	 * addToCalendar call.
	 */
	private boolean addRetried;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_calendar_remind_layout);

		// Views must be bound before init, which writes the title and, when editing, the name and
		// time into them.
		initControls();
		activity = this;
		init();
	}

	private void initControls() {
		mProgress = new CusLoadingProgress(this);
		chHead = (CusHeadView) findViewById(R.id.add_calendar_remind_layout_ch_head);
		etRemindName = (EditText) findViewById(R.id.add_calendar_remind_layout_et_remind_name);
		tvSettingTime = (TextView) findViewById(R.id.add_calendar_remind_layout_tv_setting_time);
	}

	private void init() {
		genericDao = ((FZZSApplication) getApplication()).getGenericDao();
		readDao = ((FZZSApplication) getApplication()).getGenericReadDao();
		Intent intent = getIntent();
		action = intent.getAction();

		date = intent.getLongExtra("extra_date_time", Calendar.getInstance().getTimeInMillis());

		// The edit action restores an existing entity and its list position from the Intent; any
		// other action starts with a new CalendarRemindEntity.
		if (action.equals("doctor_edit_other_remind_action")) {
			entity = (CalendarRemindEntity) intent.getSerializableExtra("extra_data");
			currentPosition = intent.getIntExtra("current_position", 0);

			chHead.getRightTv().setText(getString(R.string.save));
			chHead.getTvTitle().setText(getString(R.string.edit_remind_title));

			etRemindName.setText(entity.getRemindName());
			tvSettingTime.setText(Utils.getLongTimeWithShortTime(entity.getDateTime(), activity));

		} else {
			chHead.getTvTitle().setText(getString(R.string.add_remind_title));
			entity = new CalendarRemindEntity();
		}
	}

	public void onClickListener(View v) {
		switch (v.getId()) {
		case R.id.common_head_layout_iv_left:
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(etRemindName.getWindowToken(), 0);
			finish();
			break;
		case R.id.common_head_layout_tv_right:
			// Keeps the day from date and takes only the hour and minute from the entity: a date
			// on the 5th and a chosen time of 14:30 on the 1st save as 14:30 on the 5th, with
			// seconds and milliseconds taken from date.
			Calendar hour = Calendar.getInstance();
			hour.setTimeInMillis(entity.getDateTime());

			Calendar tt = Calendar.getInstance();
			tt.setTimeInMillis(date);

			tt.set(Calendar.HOUR_OF_DAY, hour.get(Calendar.HOUR_OF_DAY));
			tt.set(Calendar.MINUTE, hour.get(Calendar.MINUTE));

			long time = tt.getTimeInMillis();

			entity.setDateTime(time);
			String remindName = etRemindName.getText().toString().trim();
			long dateTime = entity.getDateTime();
			// The name is checked first. The merge above gives a timestamp on date's day even if
			// no time was picked, so the time label still showing its prompt text is what flags a
			// missing time.
			if (remindName == null || remindName.length() == 0) {
				Toast.makeText(this, getString(R.string.please_input_the_remind_name), Toast.LENGTH_SHORT).show();
			} else if (dateTime <= 0 || tvSettingTime.getText().toString().equalsIgnoreCase(getString(R.string.please_set_the_remind_datetime))) {
				Toast.makeText(this, getString(R.string.please_set_the_remind_datetime), Toast.LENGTH_SHORT).show();
			} else {
				CommonHelper.clapseSoftInputMethod(this);
				entity.setRemindName(remindName);
				if (action.equals("doctor_edit_other_remind_action")) {
					updateRemind();
					if (mProgress != null && !mProgress.isShowing()) {
						mProgress.show();
					}
				} else {
					addToCalendar();
					if (mProgress == null && !mProgress.isShowing()) {
						mProgress.show();
					}
				}
			}
			break;
		case R.id.add_calendar_remind_layout_tv_setting_time:
			TimeDialog timeDialog = new TimeDialog(this);
			timeDialog.setCommonDialogListener(commonDialogListener);
			timeDialog.show();
			timeDialog.setTitle(getString(R.string.setting_time));

			// The picker starts at Utils.getMinTimeInDay(date) and, once a time has been chosen,
			// at that hour and minute on the same day.
			Calendar cal = Calendar.getInstance();
			cal.setTimeInMillis(Utils.getMinTimeInDay(date));

			if (entity.getDateTime() > 0) {
				Calendar mDate = Calendar.getInstance();
				mDate.setTimeInMillis(entity.getDateTime());

				cal.set(Calendar.MINUTE, mDate.get(Calendar.MINUTE));
				cal.set(Calendar.HOUR_OF_DAY, mDate.get(Calendar.HOUR_OF_DAY));
			}
			timeDialog.setTime(cal.getTimeInMillis());
			break;
		default:
			break;
		}
	}

	private CommonDialogListener commonDialogListener = new CommonDialogListener() {

		@Override
		public void confirm(Object obj, int action) {
			// Rejects non-positive times; the full timestamp is kept here, but a save later reuses
			// only its hour and minute.
			long time = (Long) obj;
			if (time > 0) {
				entity.setDateTime(time);
				tvSettingTime.setText(Utils.getLongTimeWithShortTime(time, activity));
			}
		}

		@Override
		public void cancel(int action) {

		}
	};

	private void addToCalendar() {
		addRetried = false;
		final JSONObject args = new JSONObject();
		try {
			Calendar.getInstance();
			// The device event spans one millisecond, ending at the reminder time.
			args.put("dtstart", entity.getDateTime() - 1l);
			args.put("dtend", entity.getDateTime());
			args.put("title", entity.getRemindName());
			args.put("description", entity.getRemindName());
			args.put("needStartApplication", false);

			String result = CalenderUtil.addEvent(this, args);
			// A null result from CalenderUtil skips the server call and leaves the progress
			// hidden; the returned JSON must carry eventId.
			if (result != null) {
				JSONObject obj = JSONUtil.getJSONObject(result);
				long eventId = Long.valueOf(JSONUtil.getJSONObjectValue(obj, "eventId").toString());
				entity.setEventId(eventId);
				JSONObject params = new JSONObject();
				params.put("Title", entity.getRemindName());
				params.put("RemindDateTime", Utils.getDateFmtFromTime(entity.getDateTime()));
				params.put("Mode", "11");
				params.put("RemindType", 1);
				JSONObject extraObj = new JSONObject();
				extraObj.put("eventId", String.valueOf(entity.getEventId()));
				// Extra holds the calendar event id as a JSON-encoded string inside the body, e.g.
				// {"eventId":"123"}.
				params.put("Extra", extraObj.toString());
				final StringEntity paramsEntity = new StringEntity(params.toString(), "utf-8");
				paramsEntity.setContentType("application/json");

				AsyncHttpClientUtil.post(this, "http://api.example:8866/api/Remind", paramsEntity, new NormalHttpResponseHandler(this) {
					@Override
					public void onRequestSuccess(int i, Header[] headers, byte[] bytes, Object response) {
						JSONObject obj = JSONUtil.getJSONObject(new String(bytes));
						if (obj != null && obj.has("Id")) {
							// The server's Id is set before the local insert so the saved row
							// carries it; on edit it becomes the last segment of the PUT URL.
							entity.setId(JSONUtil.getJSONValue(obj, "Id"));
						}
						genericDao.insert(entity);
						// Must follow the insert, since it reads the last auto-increment id to
						// record the new row's local key.
						entity.setDbID(readDao.getAutoIncreaselastInsertId(CalendarRemindEntity.class));

						if (mProgress != null && mProgress.isShowing()) {
							mProgress.dismiss();
						}
						Toast.makeText(activity, R.string.reminder_add_success, Toast.LENGTH_SHORT).show();
						setSuccess();
					}

					@Override
					public void onRequestFailure(int i, Header[] headers, byte[] bytes, Throwable throwable, Object response) {
						// A 408 resends the same request once, reusing the device calendar event
						// already created.
						if (i == 408 && !addRetried) {
							addRetried = true;
							// Passing this as the handler routes the retry's outcome back through
							// these same callbacks, where addRetried now stops a second resend.
							AsyncHttpClientUtil.post(activity, "http://api.example:8866/api/Remind", paramsEntity, this);
						} else if (mProgress != null && mProgress.isShowing()) {
							mProgress.dismiss();
						}
					}
				});
				if (mProgress != null && !mProgress.isShowing()) {
					mProgress.show();
				}
			}
		} catch (Exception e) {
			// Any exception while building the request or parsing the calendar result is only
			// printed, and the screen stays open.
			e.printStackTrace();
		}
	}

	private void updateRemind() {

		JSONObject params = new JSONObject();
		StringEntity paramsEntity = null;
		try {
			// _id carries the device calendar event id, while the URL path carries the server Id,
			// e.g. api/Remind/42 for Id 42.
			params.put("_id", entity.getEventId());
			params.put("Title", entity.getRemindName());
			params.put("RemindDateTime", Utils.getDateFmtFromTime(entity.getDateTime()));
			params.put("Mode", "11");
			params.put("RemindType", 1);
			paramsEntity = new StringEntity(params.toString(), "utf-8");
			paramsEntity.setContentType("application/json");
		} catch (Exception e) {
			e.printStackTrace();
		}
		AsyncHttpClientUtil.put(this, String.format("%s/%s", "http://api.example:8866/api/Remind", entity.getId()), paramsEntity, new NormalHttpResponseHandler() {
			@Override
			public void onRequestSuccess(int i, Header[] headers, byte[] bytes, Object response) {
				if (mProgress != null && mProgress.isShowing()) {
					mProgress.dismiss();
				}
				// The local row is updated only after the server accepts the change.
				genericDao.update(entity);
				setSuccess();
			}

			@Override
			public void onRequestFailure(int i, Header[] headers, byte[] bytes, Throwable throwable, Object response) {
				if (i == 408) {
					updateRemind();
				} else if (mProgress != null && mProgress.isShowing()) {
					mProgress.dismiss();
				}
			}
		});

		if (mProgress != null && !mProgress.isShowing()) {
			mProgress.show();
		}
	}

	private void setSuccess() {
		Intent intent = new Intent();
		// Returns the entity under the same keys that init reads, so the caller gets the saved
		// entity with its list position.
		intent.putExtra("extra_data", (Serializable) entity);
		intent.putExtra("current_position", currentPosition);
		setResult(RESULT_OK, intent);
		finish();
	}
}
