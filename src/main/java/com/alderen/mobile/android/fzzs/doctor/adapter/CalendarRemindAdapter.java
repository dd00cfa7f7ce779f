/*
 * Lists calendar reminders and keeps the device calendar and a local table in step when rows are
 * updated or removed. List changes happen at once, while calendar work is posted as a Message
 * carrying the entity under the "entity" key to a CalendarHandler bound to the main looper, which
 * runs it when the message is delivered. Removals also delete the database row by dbID and set the
 * flag read through isUpdateData.
 */
package com.alderen.mobile.android.fzzs.doctor.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.alderen.mobile.android.base.lib.abstr.FZZSApplication;
import com.alderen.mobile.android.base.lib.entity.CalendarRemindEntity;
import com.alderen.mobile.android.base.lib.util.Utils;
import com.alderen.mobile.android.fzzs.doctor.R;
import com.alderen.mobile.android.fzzs.doctor.util.CalenderUtil;
import com.alderen.mobile.android.lib.sqlite.dao.GenericDao;
import com.alderen.mobile.android.lib.sqlite.dao.GenericReadDao;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class CalendarRemindAdapter extends BaseAdapter {
	static final int CALENDAR_ADD_CODE = 0x100;
	static final int CALENDAR_DELETE_CODE = 0x101;
	static final int CALENDAR_UPDATE_CODE = 0x102;
	/**
	 * A delete message removes the calendar event by the entity's event id. Every other code,
	 * including add and update, reads the event as JSON, overwrites title, start, end and
	 * description with the reminder's name and time, and writes it back. Start and end get the
	 * same time, and any exception in that step is dropped silently.
	 */
	class CalendarHandler extends Handler{
		private CalendarRemindAdapter adapter;
		public CalendarHandler(Looper loop, CalendarRemindAdapter adapter) {
			super(loop);
			this.adapter = adapter;
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Bundle bundle;
			switch (msg.what) {
				case CALENDAR_DELETE_CODE:
					bundle = msg.getData();
					if (bundle != null && bundle.containsKey("entity")) {
						CalendarRemindEntity entity = (CalendarRemindEntity)bundle.getSerializable("entity");
						CalenderUtil.deleteEvent(mContext, entity.getEventId());
					}
					break;
				default:
					bundle = msg.getData();
					if (bundle != null && bundle.containsKey("entity")) {
						CalendarRemindEntity entity = (CalendarRemindEntity)bundle.getSerializable("entity");
						JSONObject eventObject = CalenderUtil.queryEvent(mContext, entity.getEventId());
						try {
							eventObject.put("title", entity.getRemindName());
							eventObject.put("dtstart", entity.getDateTime());
							eventObject.put("dtend", entity.getDateTime());
							eventObject.put("description", entity.getRemindName());
							CalenderUtil.updateEvent(mContext, eventObject);
						} catch (Exception e) {

						}
					}
					break;
			}
		}
	}
	private Context mContext;
	private LayoutInflater inflater;
	private List<CalendarRemindEntity> listData = new ArrayList<CalendarRemindEntity>();
	private CalendarRemindEntity entity;
	private CalendarHandler mHandler;
	private GenericDao genericDao;
	private GenericReadDao readDao;
	private FZZSApplication application;
	/**
	 * Set by both removeItem methods and never cleared in this class, so it tells whether any
	 * removal happened since construction.
	 */
	private boolean isUpdateData = false;

	/**
	 * The context must be an Activity because of the cast. The genericDao parameter is reassigned
	 * from the application before it is stored, so the field holds the application's dao rather
	 * than the argument. Entries are copied, so the caller's list is not changed.
	 */
	public CalendarRemindAdapter(Context context, List<CalendarRemindEntity> data, GenericDao genericDao) {
		mContext = context;
		inflater = LayoutInflater.from(context);

		mHandler = new CalendarHandler(context.getMainLooper(), this);

		application = (FZZSApplication) ((Activity) mContext).getApplication();
		genericDao = application.getGenericDao();
		readDao = application.getGenericReadDao();
		this.genericDao = genericDao;

		listData.clear();
		if (data != null) {
			for (CalendarRemindEntity entity : data) {
				listData.add(new CalendarRemindEntity(entity));
			}
		}

	}

	/**
	 * Only the list changes; nothing is posted to the calendar or written to the database.
	 */
	public void addItem(CalendarRemindEntity item) {
		listData.add(item);
		notifyDataSetChanged();
	}

	/**
	 * The update message is sent before the list slot is replaced, and the handler works from the
	 * entity carried in the message.
	 */
	public void updateItem(int position, CalendarRemindEntity item) {
		updateItemToCalendar(item);
		listData.set(position, item);
		notifyDataSetChanged();

	}

	//从提醒中，以及从日历中删除
	public void removeItem(int position) {
		// The entity is read before removal so its calendar event and dbID are still available.
		CalendarRemindEntity entity = listData.get(position);
		//删除日历中的事件
		deleteReminder(entity);
		int dbID = listData.get(position).getDbID();
		//删除列表中的事件
		listData.remove(position);
		genericDao.deleteById(CalendarRemindEntity.class, dbID);
		isUpdateData = true;
		notifyDataSetChanged();
	}

	public void removeItem(CalendarRemindEntity calendarRemindEntity) {
		CalendarRemindEntity entity = null;
		// Rows match when their getId values are equal. The dbID comes from the matched row, while
		// the calendar delete and the list removal use the passed entity.
		for (int i = 0; i < listData.size(); i++) {
			entity = listData.get(i);
			if (entity.getId().equals(calendarRemindEntity.getId())) {
				deleteReminder(calendarRemindEntity);
				int dbID = listData.get(i).getDbID();
				listData.remove(calendarRemindEntity);
				genericDao.deleteById(CalendarRemindEntity.class, dbID);
				isUpdateData = true;
				notifyDataSetChanged();
			}
		}

	}

	@Override
	public int getCount() {
		return listData.size();
	}

	@Override
	public Object getItem(int position) {
		return listData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public boolean isUpdateData() {
		return isUpdateData;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.calendar_remind_item_layout, null);
			holder = new ViewHolder();
			holder.tvDate = (TextView) convertView.findViewById(R.id.calendar_remind_item_layout_tv_date);
			holder.tvTitle = (TextView) convertView.findViewById(R.id.calendar_remind_item_layout_tv_title);
			holder.vFinished = convertView.findViewById(R.id.calendar_remind_item_layout_v_finished_line);
			holder.llSelected = convertView.findViewById(R.id.calendar_remind_item_layout_ll_selected);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final CalendarRemindEntity item = listData.get(position);

		// Finished reminders show the finished line and grey text, and the others hide it and use
		// the normal text color, which also resets a reused row.
		if (item.isFinished()) {
			holder.vFinished.setVisibility(View.VISIBLE);
			holder.tvDate.setTextColor(mContext.getResources().getColor(R.color.common_grey_text_color));
			holder.tvTitle.setTextColor(mContext.getResources().getColor(R.color.common_grey_text_color));
		} else {
			holder.vFinished.setVisibility(View.GONE);
			holder.tvDate.setTextColor(mContext.getResources().getColor(R.color.common_text_color));
			holder.tvTitle.setTextColor(mContext.getResources().getColor(R.color.common_text_color));
		}
		holder.tvTitle.setText(item.getRemindName());
		// The stored time is formatted by Utils.getLongTimeWithShortTime before display.
		holder.tvDate.setText(Utils.getLongTimeWithShortTime(item.getDateTime(), mContext));
		return convertView;
	}

	class ViewHolder {
		public TextView tvTitle;
		public TextView tvDate;
		public CheckBox cbSelected;
		public View vFinished;
		public View llSelected;
	}

	private void deleteReminder(CalendarRemindEntity entity) {
		// Delete and update messages are built the same way and differ only in what, which selects
		// the handler branch.
		Message msg = new Message();
		Bundle bundle = new Bundle();
		bundle.putSerializable("entity", entity);
		msg.setData(bundle);
		msg.what = CALENDAR_DELETE_CODE;
		mHandler.sendMessage(msg);
	}

	private void updateItemToCalendar(CalendarRemindEntity entity) {
		Message msg = new Message();
		Bundle bundle = new Bundle();
		bundle.putSerializable("entity", entity);
		msg.setData(bundle);
		msg.what = CALENDAR_UPDATE_CODE;
		mHandler.sendMessage(msg);
	}
}
