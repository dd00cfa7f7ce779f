/*
 * Drives a swipeable month calendar: at construction it fetches reminders and watch events from a
 * web API, groups each into maps keyed "year/month", and redraws the month on screen. Each
 * reminder also passes through syncCalendar, which adds a device calendar event and a database row
 * for reminders not yet stored locally. Pages reuse a fixed array of month views picked by
 * position modulo its length; when a page is selected, the direction is found by comparing with
 * mCurrIndex, the view shifts its month that way and is redrawn from the maps. Both loads are
 * asynchronous, so the maps are empty until their responses arrive and refreshCurMonthUI is called
 * then.
 */
package com.alderen.mobile.android.fzzs.doctor.listener;

import android.content.Context;
import android.support.v4.view.ViewPager;

import com.alderen.mobile.android.base.lib.async.AsyncHttpClientUtil;
import com.alderen.mobile.android.base.lib.async.NormalHttpResponseHandler;
import com.alderen.mobile.android.base.lib.calendar.CalendarDateEntity;
import com.alderen.mobile.android.base.lib.calendar.CalendarMonthView;
import com.alderen.mobile.android.base.lib.calendar.CalendarViewPagerAdapter;
import com.alderen.mobile.android.base.lib.entity.CalendarRemindEntity;
import com.alderen.mobile.android.base.lib.entity.DoctorEventEntity;
import com.alderen.mobile.android.base.lib.util.CalendarUtil;
import com.alderen.mobile.android.base.lib.util.Utils;
import com.alderen.mobile.android.base.lib.view.CusLoadingProgress;
import com.alderen.mobile.android.fzzs.doctor.FZZSDApplication;
import com.alderen.mobile.android.lib.sqlite.dao.GenericDao;
import com.alderen.mobile.android.lib.sqlite.dao.GenericReadDao;
import com.alderen.mobile.android.lib.util.JSONUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * ============================================================
 * <p>
 * 内容摘要：   自定义的ViewPageChangeListener,简易日历的页面切换监听器
 * <p>
 * ============================================================
 **/
public class CalendarViewPagerLisenter implements ViewPager.OnPageChangeListener {
	/**
	 * Set by measureDirection and read then reset by updateCalendarView on each page selection.
	 */
	private SildeDirection mDirection = SildeDirection.NO_SILDE;
	/**
	 * Position of the page on screen; each newly selected position is compared with it to get the
	 * swipe direction, and refreshCurMonthUI uses it to find the current view.
	 */
	int mCurrIndex = 498;
	private CalendarMonthView[] mShowViews;// 显示的CalendarMonthView
	/**
	 * Keys come from getKeyFormate with a 1-based month and no zero padding; lookups must build
	 * the key the same way or get null.
	 */
	private Map<String, List<DoctorEventEntity>> eventMap = new LinkedHashMap<String, List<DoctorEventEntity>>();// 数据集合
	private Map<String, List<CalendarRemindEntity>> remindEntityMap = new LinkedHashMap<String, List<CalendarRemindEntity>>();// 数据集合
	/**
	 * Per month, the set of day numbers carrying at least one reminder; a set, so two reminders on
	 * one day add that day once.
	 */
	private Map<String, Set<Integer>> remindMap = new LinkedHashMap<String, Set<Integer>>();// 数据集合
	/**
	 * Day pushed into each view before it is redrawn on a page switch; first taken from the
	 * initial page in onPageScrolled, later from setClickDay.
	 */
	private int clickDay;
	private Context mContext;
	private GenericDao genericDao;
	/**
	 * True until the first onPageScrolled call draws the starting page.
	 */
	private boolean isInitScroll = true;
	private GenericReadDao readDao;
	private CusLoadingProgress mProgress;

	enum SildeDirection {
		RIGHT, LEFT, NO_SILDE;
	}

	public CalendarViewPagerLisenter(Context context, CalendarViewPagerAdapter<CalendarMonthView> viewAdapter, GenericDao genericDao) {
		super();
		this.mShowViews = viewAdapter.getAllItems();
		this.genericDao = genericDao;
		this.mContext = context;
		this.readDao = FZZSDApplication.getInstance().getGenericReadDao();
		// Created here because getWatchList shows it while the watch list loads.
		mProgress = new CusLoadingProgress(mContext);
		//获取所有的提醒
		loadRemind();

		//加载所有的事件
		loadEvent();
	}

	/**
	 * 加载所有的提醒列表
	 */
	public void loadRemind() {
		String url = String.format("%s/GetList", "http://api.example:8866/api/Remind");
		AsyncHttpClientUtil.get(mContext, url, new NormalHttpResponseHandler(mContext) {
			@Override
			public void onRequestSuccess(int statusCode, Header[] headers, byte[] responseBody, Object userData) {
				// If the body is not a JSON array the loop runs zero times, leaving both reminder
				// maps empty after the clears below.
				JSONArray remindArray = JSONUtil.getJSONArray(new String(responseBody));
				// Cleared before rebuilding, so each successful load replaces all reminder data
				// instead of adding to it.
				remindMap.clear();
				remindEntityMap.clear();
				List<CalendarRemindEntity> lstReminds = new ArrayList<CalendarRemindEntity>();
				for (int i = 0; remindArray != null && i < remindArray.length(); i++) {
					JSONObject remindItem = JSONUtil.getJSONObjectByIndex(remindArray, i);
					CalendarRemindEntity entity = new CalendarRemindEntity();
					entity.setId(JSONUtil.getJSONValue(remindItem, "Id"));
					entity.setDateTime(Utils.getTimeInMilli(JSONUtil.getJSONValue(remindItem, "RemindDateTime")));
					entity.setRemindName(JSONUtil.getJSONValue(remindItem, "Title"));
					JSONObject extraObj = JSONUtil.getJSONObject(remindItem, "Extra");
					if (extraObj != null && extraObj.has("eventId")) {
						// The event id from Extra can be replaced by syncCalendar with the id
						// stored in or created for the device calendar.
						long eventId = Long.valueOf(JSONUtil.getJSONObjectValue(extraObj, "eventId").toString());
						entity.setEventId(eventId);
					}
					//本地同步日历操作
					entity = syncCalendar(entity);
					lstReminds.add(entity);
				}
				if (lstReminds != null && lstReminds.size() > 0) {
					for (CalendarRemindEntity entity : lstReminds) {
						long date = entity.getDateTime();
						Calendar cal = Calendar.getInstance();
						cal.setTimeInMillis(date);
						// Calendar.MONTH is zero-based, so a reminder in March (MONTH 2) is filed
						// under year + "/3".
						String monthFormate = getKeyFormate(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1);
						Set<Integer> listItem = null;
						List<CalendarRemindEntity> lstRemind = null;
						if (remindMap.containsKey(monthFormate)) {
							listItem = remindMap.get(monthFormate);
						}
						if (remindEntityMap.containsKey(monthFormate)) {
							lstRemind = remindEntityMap.get(monthFormate);
						}
						if (listItem == null) {
							listItem = new HashSet<Integer>();
						}
						if (lstRemind == null) {
							lstRemind = new ArrayList<CalendarRemindEntity>();
						}
						listItem.add(cal.get(Calendar.DAY_OF_MONTH));
						lstRemind.add(entity);
						remindMap.put(monthFormate, listItem);
						remindEntityMap.put(monthFormate, lstRemind);
					}
				}
				// Only the month on screen is redrawn; other pages read the maps when they are
				// swiped to.
				refreshCurMonthUI();
			}

			@Override
			public void onRequestFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error, Object userData) {
				// Only a 408 timeout repeats the request; other failures keep the previous
				// reminder maps.
				if (statusCode == 408) {
					loadRemind();
				}
			}
		});
	}

	/**
	 * 本地没有该提醒时，新增日历事件并保存到数据库
	 */
	public CalendarRemindEntity syncCalendar(CalendarRemindEntity entity) {
		String sql = String.format("%s=?", "id");
		// A reminder whose id is already in the database gets no new calendar entry; it takes the
		// local row id and device event id stored with it.
		List<CalendarRemindEntity> db_list = readDao.select(CalendarRemindEntity.class, sql, new String[]{entity.getId()});
		// A reminder with no local row gets a device calendar event and a new database row.
		if (db_list == null || db_list.size() == 0) {
			JSONObject eventObj = new JSONObject();
			try {
				// Start is one millisecond before end, making the calendar event a single instant
				// at the reminder time.
				eventObj.put("dtstart", entity.getDateTime() - 1);
				eventObj.put("dtend", entity.getDateTime());
				eventObj.put("title", entity.getRemindName());
				eventObj.put("description", entity.getRemindName());
				eventObj.put("needStartApplication", false);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// A null result skips the id assignment, so the reminder is still inserted but without
			// calendar, event and reminder ids.
			String result = CalendarUtil.addEvent(mContext, eventObj);
			if (result != null) {
				JSONObject calendarInfo = JSONUtil.getJSONObject(result);
				long calendarId = Long.valueOf(JSONUtil.getJSONObjectValue(calendarInfo, "calendarId").toString());
				long eventId = Long.valueOf(JSONUtil.getJSONObjectValue(calendarInfo, "eventId").toString());
				long reminderId = Long.valueOf(JSONUtil.getJSONObjectValue(calendarInfo, "reminderId").toString());
				entity.setCalendarId(calendarId);
				entity.setEventId(eventId);
				entity.setReminderId(reminderId);
			}
			genericDao.insert(entity);
			// Reads the last auto-increment id as the new row's id, which depends on this running
			// right after the insert.
			entity.setDbID(readDao.getAutoIncreaselastInsertId(CalendarRemindEntity.class));
		} else {
			// For a stored reminder, the database's event id replaces any taken from Extra.
			entity.setDbID(db_list.get(0).getDbID());
			entity.setEventId(db_list.get(0).getEventId());
		}
		return entity;
	}

	/**
	 * 请求所有的事件，然后按照日期缓存，当左右滑动日历事，可以刷新UI使用
	 */
	private void getWatchList() {
		String url = String.format("%s/GetList", "http://api.example:8866/api/Watch");
		AsyncHttpClientUtil.get(mContext, url, new NormalHttpResponseHandler(mContext) {
			@Override
			public void onRequestSuccess(int statusCode, Header[] headers, byte[] responseBody, Object userData) {
				// Other success codes change nothing and leave the progress dialog showing.
				if (statusCode == 200 || statusCode == 201) {
					JSONArray watchListArray = JSONUtil.getJSONArray(new String(responseBody));
					// With an empty or missing array the map stays cleared but refreshCurMonthUI
					// is not called, so the shown month keeps its old events until the next swipe.
					eventMap.clear();
					if (watchListArray != null && watchListArray.length() > 0) {
						List<DoctorEventEntity> lstEvents = new ArrayList<DoctorEventEntity>();
						for (int i = 0; i < watchListArray.length(); i++) {
							JSONObject watchItem = JSONUtil.getJSONObjectByIndex(watchListArray, i);
							JSONArray watchDetailArray = JSONUtil.getJSONArray(watchItem, "WatchDetail");
							for (int j = 0; watchDetailArray != null && j < watchDetailArray.length(); j++) {
								DoctorEventEntity entity = new DoctorEventEntity();
								JSONObject watchDetailItem = JSONUtil.getJSONObjectByIndex(watchDetailArray, j);
								// Each detail becomes its own entity, taking date and watch id
								// from its parent item, so one watch with three details yields
								// three entities on the same date.
								entity.setDate(Utils.getTimeInMilli(JSONUtil.getJSONValue(watchItem, "WatchDate")));
								entity.setId(JSONUtil.getJSONValue(watchDetailItem, "Id"));
								// Integer.valueOf throws NumberFormatException if the value is not
								// a number.
								entity.setEventDuration(Integer.valueOf(JSONUtil.getJSONValue(watchDetailItem, "WatchTime")));
								entity.setEventType(Integer.valueOf(JSONUtil.getJSONValue(watchDetailItem, "WatchTypeId")));
								entity.setWatchId(Integer.valueOf(JSONUtil.getJSONValue(watchItem, "Id")));
								entity.setEventTitle(JSONUtil.getJSONValue(JSONUtil.getJSONObject(watchDetailItem, "WatchType"), "Name"));
								lstEvents.add(entity);
							}
						}
						for (DoctorEventEntity entity : lstEvents) {
							long date = entity.getDate();
							Calendar cal = Calendar.getInstance();
							cal.setTimeInMillis(date);
							String monthFormate = getKeyFormate(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1);
							List<DoctorEventEntity> listItem = null;
							if (eventMap.containsKey(monthFormate)) {
								listItem = eventMap.get(monthFormate);
							}
							if (listItem == null) {
								listItem = new ArrayList<DoctorEventEntity>();
							}
							// A copy made with the copy constructor is stored, not the parsed
							// entity.
							listItem.add(new DoctorEventEntity(entity));
							eventMap.put(monthFormate, listItem);
						}
						//先更新当前日历
						refreshCurMonthUI();
					}
					if (mProgress != null && mProgress.isShowing()) {
						mProgress.dismiss();
					}
				}
			}

			@Override
			public void onRequestFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error, Object userData) {
				if (statusCode == 408) {
					// A timeout repeats the request; the dialog stays up since the repeat only
					// shows it when hidden.
					getWatchList();
				} else {
					if (mProgress != null && mProgress.isShowing()) {
						mProgress.dismiss();
					}
				}
			}
		});
		// The dialog is shown right after the request is queued, and the callbacks dismiss it.
		if (mProgress != null) {
			if (!mProgress.isShowing()) {
				mProgress.show();
			}
		}
	}

	/**
	 * 加载所有的我关注的事件
	 */
	public void loadEvent() {
		getWatchList();
	}

	/**
	 * For example getKeyFormate(y, 3) gives y + "/3"; callers must pass the 1-based month.
	 */
	public String getKeyFormate(int year, int month) {
		//注意区分月份是+1
		String dateFormate = String.format("%s/%s", year, month);
		return dateFormate;
	}

	public void refreshCurMonthUI() {
		// With four views and mCurrIndex 498, this picks view 498 % 4 = 2.
		CalendarMonthView calendar = mShowViews[mCurrIndex % mShowViews.length];
		CalendarDateEntity dateEntity = calendar.getShowDate();
		int year = dateEntity.getYear();
		int month = dateEntity.getMonth();
		String key = getKeyFormate(year, month);
		// The false flag is passed as isRefreshAll; a month with no data passes null lists.
		calendar.updateUI(eventMap.get(key), remindEntityMap.get(key), false);
	}

	@Override
	public void onPageSelected(int position) {
		// Direction must be measured first, since measureDirection also moves mCurrIndex to the
		// new position.
		measureDirection(position);
		updateCalendarView(position, true);
	}

	private void updateCalendarView(int position, boolean isRefreshAll) {
		// The reused view for this position; setting clickDay first carries the selected day into
		// the shifted month.
		CalendarMonthView calendar = mShowViews[position % mShowViews.length];
		calendar.setClickDay(clickDay);
		if (mDirection == SildeDirection.RIGHT) {
			// The view moves its month forward and returns that month's key, used to fetch its
			// events and reminders.
			String key = calendar.rightSilde();
			calendar.updateUI(eventMap.get(key), remindEntityMap.get(key), isRefreshAll);
		} else if (mDirection == SildeDirection.LEFT) {
			String key = calendar.leftSilde();
			calendar.updateUI(eventMap.get(key), remindEntityMap.get(key), isRefreshAll);
		}
		// Reset so a later selection at the same position does not shift the month again.
		mDirection = SildeDirection.NO_SILDE;
	}

	/**
	 * 判断切换时的滑动方向
	 *
	 * @param position 新选中的页面位置
	 */
	private void measureDirection(int position) {
		// An equal position leaves the direction at its reset value, so updateCalendarView draws
		// nothing.
		if (position > mCurrIndex) {
			mDirection = SildeDirection.RIGHT;
		} else if (position < mCurrIndex) {
			mDirection = SildeDirection.LEFT;
		}
		mCurrIndex = position;

	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		// Runs once on the first scroll callback to draw the starting page and read its selected
		// day.
		if (isInitScroll) {//设置初始位置
			CalendarMonthView calendar = mShowViews[position % mShowViews.length];
			CalendarDateEntity entity = calendar.getShowDate();
			// Builds the same "year/month" key as getKeyFormate.
			String key = String.format("%s/%s", entity.getYear(), entity.getMonth());
			calendar.updateUI(eventMap.get(key), remindEntityMap.get(key), true);
			clickDay = calendar.getClickDay();
			isInitScroll = false;
		}
	}

	/* 供外部赋值使用 begin */

	/**
	 * 设置切换页面时日历使用的选中日期
	 *
	 * @param clickDay 选中的日期
	 */
	public void setClickDay(int clickDay) {
		// Takes effect on the next page switch, when updateCalendarView passes it to the newly
		// shown view.
		this.clickDay = clickDay;
	}

	/**
	 * 根据Key获得提醒事件的列表
	 *
	 * @param dateKey 年/月格式的Key
	 */
	public List<CalendarRemindEntity> getRemindDataByDate(String dateKey) {
		// Null when the month has no reminders or the key is not built in the "year/month" format.
		return remindEntityMap.get(dateKey);
	}

	/**
	 * 根据Key获得事件的列表
	 *
	 * @param dateKey 年/月格式的Key
	 */
	public List<DoctorEventEntity> getEventDataByDate(String dateKey) {
		// Null when no events were loaded for that month.
		return eventMap.get(dateKey);
	}
	/*供外部赋值使用  end*/
}
