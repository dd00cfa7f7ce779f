/*
 * Lets the user enter a reminder name and pick a date-time, then hands the filled
 * RemindVisitEntity back to the caller through setResult. init chooses between edit mode and add
 * mode. Edit mode loads the entity and its list position from the Intent; add mode starts from a
 * fresh entity. The shared data field is then filled by the text box and by the date-time dialog's
 * listener. A second chain links calendar and server work: addToCalendar stores the calendar ids
 * on the entity and calls addToServer, whose handler saves the entity locally and finishes through
 * setSuccess. updateToCalendar and updateToServer do the same for an existing reminder, ending in
 * a local update.
 */
package com.alderen.mobile.android.fzzs.doctor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alderen.mobile.android.base.lib.abstr.FZZSApplication;
import com.alderen.mobile.android.base.lib.activity.BaseActivity;
import com.alderen.mobile.android.base.lib.async.AsyncHttpClientUtil;
import com.alderen.mobile.android.base.lib.async.NormalHttpResponseHandler;
import com.alderen.mobile.android.base.lib.entity.RemindVisitEntity;
import com.alderen.mobile.android.base.lib.listener.CommonDialogListener;
import com.alderen.mobile.android.base.lib.util.CalendarUtil;
import com.alderen.mobile.android.base.lib.util.Utils;
import com.alderen.mobile.android.base.lib.view.DateTimeDialog;
import com.alderen.mobile.android.lib.sqlite.dao.GenericDao;
import com.alderen.mobile.android.lib.sqlite.dao.GenericReadDao;
import com.alderen.mobile.android.lib.util.ConvertUtil;
import com.alderen.mobile.android.lib.util.JSONUtil;
import com.alderen.mobile.android.lib.view.CusHeadView;
import com.alderen.mobile.android.lib.view.CusProgress;

import java.io.UnsupportedEncodingException;
import java.util.Calendar;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发送回访提醒
 */
public class SendVisitRemindActivity extends BaseActivity
{
	private CusHeadView chHead;

	private EditText etRemindName;

	private TextView tvSettingTime;

	private CusProgress mProgress;

	private GenericDao genericDao;

	private GenericReadDao readDao;

	/**
	 * List position of the edited reminder, read from the Intent in edit mode and echoed back by
	 * setSuccess so the caller can replace that row; it stays 0 when adding.
	 */
	private int currentPosition;

	// 当前的提醒
	private RemindVisitEntity data;

	// 当前操作
	private String action;

	/**
	 * Set in onCreate and used by the HTTP handlers and calendar calls for toasts and queries.
	 */
	private Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_visit_remind_layout);
		// Views must be looked up before init runs, because init writes into etRemindName,
		// tvSettingTime and the head view.
		initControls();
		context = this;
		init();
	}

	/**
	 * 初始化控件
	 */
	private void initControls()
	{
		mProgress = new CusProgress(this);
		chHead = (CusHeadView) findViewById(R.id.add_visit_remind_layout_ch_head);
		etRemindName = (EditText) findViewById(R.id.add_visit_remind_layout_et_remind_name);
		tvSettingTime = (TextView) findViewById(R.id.add_visit_remind_layout_tv_setting_time);
	}

	private void init()
	{
		genericDao = ((FZZSApplication) getApplication()).getGenericDao();
		readDao = ((FZZSApplication) getApplication()).getGenericReadDao();
		Intent intent = getIntent();
		action = intent.getAction();
		// 更新
		if ((action != null && action.equals("patient_edit_visit_remind_action"))
				|| intent.hasExtra("extra_data"))
		{
			// Edit mode is chosen by the edit action or by the mere presence of extra_data; either
			// way the extra is expected to hold a RemindVisitEntity, since its name and time are
			// read right below.
			data = (RemindVisitEntity) intent.getSerializableExtra("extra_data");
			currentPosition = intent.getIntExtra("current_position", 0);

			chHead.getRightTv().setText("重新发送");

			etRemindName.setText(data.getRemindName());
			tvSettingTime.setText(ConvertUtil.getSystemDateFormat(data.getDateTime()));
		}
		else
		{
			((Button) findViewById(R.id.common_head_layout_tv_right)).setText("发送");
			// Add mode starts from a fresh entity whose time is filled later by the date-time
			// dialog; that time must come out positive before the user can confirm.
			data = new RemindVisitEntity();
		}
	}

	public void onClickListener(View v)
	{
		switch (v.getId())
		{
		case R.id.common_head_layout_iv_left:
			finish();
			break;
		case R.id.common_head_layout_tv_right:
			// 确定
			String remindName = etRemindName.getText().toString().trim();
			// The time is read from the entity, not from tvSettingTime, so only a value set by the
			// dialog listener or loaded in edit mode counts.
			long dateTiem = data.getDateTime();

			if (null == remindName || remindName.length() == 0)
			{
				Toast.makeText(this, getString(R.string.please_input_the_remind_name), Toast.LENGTH_SHORT).show();
				return;
			}

			// A time of zero or less is treated as not yet chosen, as with a fresh entity before
			// the dialog is confirmed.
			if (dateTiem <= 0)
			{
				Toast.makeText(this, getString(R.string.please_set_the_remind_datetime), Toast.LENGTH_SHORT).show();
				return;
			}

			data.setRemindName(remindName);

			// This confirm path returns only the entity, without current_position, unlike
			// setSuccess.
			Intent i = new Intent();
			i.putExtra("extra_data", data);
			setResult(Activity.RESULT_OK, i);
			finish();

			break;
		case R.id.add_visit_remind_layout_tv_setting_time:
			// 设置提醒时间
			DateTimeDialog dateTimeDialog = new DateTimeDialog(this);
			dateTimeDialog.setCommonDialogListener(commonDialogListener);
			dateTimeDialog.show();
			// setDateTime is called after show() so the dialog opens on the stored time when one
			// exists; otherwise the dialog is left as it builds itself.
			if (data.getDateTime() > 0)
			{
				dateTimeDialog.setDateTime(data.getDateTime());
			}
			break;
		default:
			break;
		}
	}

	private CommonDialogListener commonDialogListener = new CommonDialogListener()
	{
		@Override
		public void confirm(Object object, int action)
		{
			// The dialog hands back the picked time as a Long; a non-positive value leaves both
			// the entity and the label unchanged, so an earlier choice survives.
			long dateTimeMillis = (Long) object;
			if (dateTimeMillis > 0)
			{
				data.setDateTime(dateTimeMillis);
				tvSettingTime.setText(ConvertUtil.getSystemDateFormat(dateTimeMillis));
			}
		}

		@Override
		public void cancel(int action)
		{

		}
	};

	/**
	 * 添加到日历
	 * 
	 * @param visitEntity
	 */
	private void addToCalendar(RemindVisitEntity visitEntity)
	{
		JSONObject args = new JSONObject();
		try
		{
			Calendar.getInstance();

			// The event runs from one less than the reminder time up to it, e.g. a time of 1000
			// gives dtstart 999 and dtend 1000, so it ends exactly at the chosen moment.
			args.put("dtstart", visitEntity.getDateTime() - 1);
			args.put("dtend", visitEntity.getDateTime());

			args.put("title", visitEntity.getRemindName());
			args.put("description", visitEntity.getRemindName());

			args.put("needStartApplication", false);

			// addEvent returns a JSON string holding calendarId, eventId and reminderId; on null
			// nothing is stored and no server call is made.
			String strJSON = CalendarUtil.addEvent(this, args);

			if (strJSON != null)
			{
				JSONObject jsonObj = JSONUtil.getJSONObject(strJSON);
				// Each value is turned into text and parsed with Long.valueOf before being stored
				// on the entity, which addToServer then sends.
				long calendarId = Long.valueOf(JSONUtil.getJSONObjectValue(jsonObj, "calendarId")
						.toString());
				long eventId = Long.valueOf(JSONUtil.getJSONObjectValue(jsonObj, "eventId")
						.toString());
				long reminderId = Long.valueOf(JSONUtil.getJSONObjectValue(jsonObj, "reminderId")
						.toString());

				visitEntity.setCalendarId(calendarId);
				visitEntity.setEventId(eventId);
				visitEntity.setReminderId(reminderId);

				// The server call happens only once the calendar ids are on the entity, since they
				// go into the request's Extra field.
				addToServer(visitEntity);
			}
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * 添加到服务器
	 * 
	 * @param visitEntity
	 */
	private void addToServer(RemindVisitEntity visitEntity)
	{
		JSONObject params = new JSONObject();
		StringEntity paramsEntity = null;
		try
		{
			// The body matches updateToServer: title, formatted remind time, fixed Mode and
			// RemindType values, and the three calendar ids as strings, packed into Extra as JSON
			// text rather than a nested object.
			params.put("Title", visitEntity.getRemindName());
			params.put("RemindDateTime", Utils.getDateFmtFromTime(visitEntity.getDateTime()));
			params.put("Mode", "11");
			JSONObject remiderExtraJson = new JSONObject();
			remiderExtraJson.put("calendarId", String.valueOf(visitEntity.getCalendarId()));
			remiderExtraJson.put("eventId", String.valueOf(visitEntity.getEventId()));
			remiderExtraJson.put("reminderId", String.valueOf(visitEntity.getReminderId()));
			params.put("Extra", remiderExtraJson.toString());
			params.put("RemindType", 2);
			paramsEntity = new StringEntity(params.toString(), "utf-8");
			paramsEntity.setContentType("application/json");
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();
		}

		AsyncHttpClientUtil.post(this, "http://app-server.example:8866/api/Remind", paramsEntity,
				addRemindResponseHandler);
	}

	private NormalHttpResponseHandler addRemindResponseHandler = new NormalHttpResponseHandler()
	{
		@Override
		public void onRequestSuccess(int statusCode, Header[] headers, byte[] responseBody, Object tag)
		{
			if (mProgress != null && (!mProgress.isShowing()))
			{
				mProgress.dismiss();
			}

			// Only 201 counts as created; any other success code leaves the screen open with no
			// toast and no local save.
			if (statusCode == 201)
			{
				// 提交成功
				String strResult = new String(responseBody);

				JSONObject jsonObj = JSONUtil.getJSONObject(strResult);
				if (jsonObj != null && jsonObj.has("Id"))
				{
					// The server-assigned Id is kept on the entity so updateToServer can later
					// build the PUT URL from it.
					data.setId(JSONUtil.getJSONValue(jsonObj, "Id"));
				}

				// 保存到本地
				genericDao.insert(data);
				// Must run right after insert: the last auto-increment id read here is taken to be
				// the row just inserted and becomes the entity's local key.
				data.setDbID(readDao.getAutoIncreaselastInsertId(RemindVisitEntity.class));

				Toast.makeText(context, R.string.reminder_add_success, Toast.LENGTH_SHORT).show();

				setSuccess();
			}
		}

		@Override
		public void onRequestFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error, Object tag)
		{
			Toast.makeText(context, R.string.reminder_add_faild, Toast.LENGTH_SHORT).show();
		}
	};

	/**
	 * 修改日历中的对应的event
	 * 
	 * @param data
	 */
	private void updateToCalendar(RemindVisitEntity data)
	{
		// The existing event is loaded by eventId, and only title, description and the time span
		// are overwritten, so its other fields pass unchanged to updateEvent.
		JSONObject resultJsonObj = CalendarUtil.queryEvent(context, data.getEventId());
		try
		{
			resultJsonObj.put("title", data.getRemindName());
			resultJsonObj.put("dtstart", data.getDateTime() - 1);
			resultJsonObj.put("dtend", data.getDateTime());
			resultJsonObj.put("description", data.getRemindName());
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}

		// The server is updated only when the calendar update reports success.
		boolean result = CalendarUtil.updateEvent(context, resultJsonObj);
		if (result)
		{
			updateToServer(data);
		}
	}

	public void updateToServer(RemindVisitEntity data)
	{
		JSONObject params = new JSONObject();
		StringEntity paramsEntity = null;
		try
		{
			params.put("Title", data.getRemindName());
			params.put("RemindDateTime", Utils.getDateFmtFromTime(data.getDateTime()));
			params.put("Mode", "11");
			JSONObject remiderExtraJson = new JSONObject();
			remiderExtraJson.put("calendarId", String.valueOf(data.getCalendarId()));
			remiderExtraJson.put("eventId", String.valueOf(data.getEventId()));
			remiderExtraJson.put("reminderId", String.valueOf(data.getReminderId()));
			params.put("Extra", remiderExtraJson.toString());
			params.put("RemindType", 2);
			paramsEntity = new StringEntity(params.toString(), "utf-8");
			paramsEntity.setContentType("application/json");
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();
		}

		// The reminder is addressed by its server Id, e.g. Id 17 gives .../api/Remind/17.
		AsyncHttpClientUtil.put(context, String.format("%s/%s", "http://app-server.example:8866/api/Remind", data.getId()),
				paramsEntity, updateRemindResponseHandler);
	}

	private NormalHttpResponseHandler updateRemindResponseHandler = new NormalHttpResponseHandler()
	{
		@Override
		public void onRequestSuccess(int statusCode, Header[] headers, byte[] responseBody, Object tag)
		{
			if (mProgress != null && (!mProgress.isShowing()))
			{
				mProgress.show();
			}

			// As with creation, only 201 is treated as success; the local row is then updated and
			// the result returned.
			if (statusCode == 201)
			{
				// 提交更新服务器成功，修改本地数据
				genericDao.update(data);
				setSuccess();

				Toast.makeText(context, R.string.reminder_update_success, Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		public void onRequestFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error, Object tag)
		{
			Toast.makeText(context,
					"2131100243,2131100195:" + error.toString(), Toast.LENGTH_SHORT).show();
		}
	};

	/**
	 * Returns the entity with its list position as RESULT_OK and closes the screen; both server
	 * handlers call this after the local database is written.
	 */
	private void setSuccess()
	{
		Intent retI = new Intent();
		retI.putExtra("extra_data", data);
		retI.putExtra("current_position", currentPosition);
		setResult(Activity.RESULT_OK, retI);
		finish();
	}
}
