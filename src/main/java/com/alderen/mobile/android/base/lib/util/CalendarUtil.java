/*
 * Wraps the Android calendar content provider: it picks a calendar, inserts an event with one
 * reminder, and deletes, queries and updates events and reminders by id, returning JSON or
 * booleans. The provider URIs are resolved once in the static initializer and shared by every
 * method. getCalendarId feeds both checkCalendarSupport and addEvent, and it may create a local
 * calendar as a side effect. Most methods catch every exception and report failure as null, false
 * or an empty JSON value.
 */
package com.alderen.mobile.android.base.lib.util;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.CalendarContract;

import com.alderen.mobile.android.base.lib.abstr.FZZSApplication;
import com.alderen.mobile.android.base.lib.common.Constants;
import com.alderen.mobile.android.lib.util.JSONUtil;

import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

/**日历事件提醒
 * （Google 的日历APP的URI 是content://com.android.calendar/events
 * 实际上使用android4.0（API 14）以上版本可以调用android.provider.CalendarContract.Events
 * 达到同样的效果，而且更加方便
 */
public class CalendarUtil {

	/**
	 * Calendars, events and reminders URIs, chosen by API level in initCalendarURI and shared by
	 * all queries below.
	 */
	private static String calanderURL;
	private static String calanderEventURL;
	private static String calanderRemiderURL;
	
	static{
		initCalendarURI();
	}
	
	/**检查当前手机如日历插入功能是否可用
	 * @param mContext
	 * @return
	 */
	public static boolean checkCalendarSupport(Context mContext){
		// Support means a calendar id above 0 was found. This call may create a local calendar
		// first, so checking support can change the provider's data.
		if(getCalendarId(mContext) > 0){
			return true;
		}else{
			return false;
		}
		
	}
	
	/**
	 * 增加一个日历提醒
	 * 
	 * @param cfgObj
	 *            {dtstart:0,dtend:0,rrule;xx,duration:xx,minutes:10,title:xx,
	 *            description:xx, needStartApplication:true/false}
	 * @return {calendarId:0,eventId:0,reminderId:0} 三个ID可以用来删除这个日历事件
	 */
	public static String addEvent(Context mContext, JSONObject cfgObj) {

		if (cfgObj == null) {
			return null;
		}

		try {
			long calanderId = getCalendarId(mContext);
			// Only -1 is treated as having no calendar here.
			if (calanderId == -1) {
				return null;
			}

			final ContentValues cv = new ContentValues();
			long prevTime = 0;
			System.currentTimeMillis();

			// 设置起始日期
			if (cfgObj.has("dtstart")) {
				// Start and end times are read as longs from the JSON text, for example
				// "1700000000000". A non-numeric value throws and the method returns null.
				prevTime = Long.valueOf(JSONUtil.getJSONObjectValue(cfgObj, "dtstart").toString());
				Utils.getDateFmtFromTime(prevTime);
				cv.put("dtstart", prevTime);
			}

			// 设置结束日期
			long dtend = -1;
			if (cfgObj.has("dtend")) {
				dtend = Long.valueOf(JSONUtil.getJSONObjectValue(cfgObj, "dtend").toString());
				Utils.getDateFormate(dtend);
				cv.put("dtend", dtend);
			}
			
			// 重复规则
			if (cfgObj.has("rrule")) {
				cv.put("rrule", JSONUtil.getJSONObjectValue(cfgObj, "rrule").toString());
			}
			
			if (cfgObj.has("duration")) {
				cv.put("duration", JSONUtil.getJSONObjectValue(cfgObj, "duration").toString());
			}
			
			// Both start and end timezones use the device's default zone ID.
			cv.put("eventTimezone", java.util.TimeZone
					.getDefault().getID());
			cv.put("eventEndTimezone", java.util.TimeZone
					.getDefault().getID());

			// 事件提醒的设定：title
			if(cfgObj.has("title")){
				cv.put("title", JSONUtil.getJSONObjectValue(cfgObj, "title").toString());
			}

			// 事件所属的日历：calendarId
			cv.put("calendar_id", calanderId);
			
			// 事件的详细描述
			if(cfgObj.has("description")){
				cv.put("description", JSONUtil.getJSONObjectValue(cfgObj, "description").toString());
			}

			// 插入Provider
			Uri newEvent = mContext.getContentResolver().insert(
					Uri.parse(calanderEventURL), cv);
			
			// 事件提醒的ID
			long eventId = Long.valueOf(newEvent.getLastPathSegment());

			// 设定提醒的时间
			cv.clear();
			cv.put("event_id", eventId);
			if(cfgObj.has("minutes")){
				// When minutes is absent, the reminder row is inserted without a minutes value and
				// the provider's default applies.
				cv.put("minutes", JSONUtil.getJSONObjectValue(cfgObj, "minutes").toString());
			}
			cv.put("method", 1);

			Uri newReminder = mContext.getContentResolver().insert(
					Uri.parse(calanderRemiderURL), cv);
			
			//提醒的ID
			long reminderId = Long.valueOf(newReminder.getLastPathSegment());

			// The application's activity is started only after a reminder row with a positive id
			// exists.
			if (reminderId > 0) {
				if(cfgObj.has("needStartApplication")){
					boolean needStartApplication = Boolean.valueOf(JSONUtil.getJSONObjectValue(cfgObj, "needStartApplication").toString());
					if(needStartApplication){
						FZZSApplication.getInstance().toOtherActivity(mContext,Constants.TO_REMIND_TO_SPLASH_ACTIVITY,dtend);
					}
				}
				
				try{
					// The result is serialized as JSON text, for example calendar 3, event 57 and
					// reminder 12 give {"calendarId":3,"eventId":57,"reminderId":12}. These ids
					// feed deleteEvent and the query methods.
					JSONObject resultObj = new JSONObject();
					resultObj.put("calendarId", calanderId);
					resultObj.put("eventId", eventId);
					resultObj.put("reminderId", reminderId);
					return resultObj.toString();
				}catch(Exception ex){
					
				}
			}

		} catch (Exception ex) {

		}
		// Reached on missing input, no calendar, a non-positive reminder id, or any swallowed
		// exception.
		return null;
	}
	
	
	/**获得Calendar账户id值
	 * @param mContext
	 * @return
	 */
	public static long getCalendarId(Context mContext){
		// 得到系统Calendars的Uri；
		final String[] projection = { "_id" };
		// Uses the first calendar of the first account type found, tried in the order LOCAL,
		// com.google, com.android.exchange. If none exists, initCalendars() adds a local one,
		// and it is looked up as LOCAL once more.
		String selection = "account_type = ? ";
		// Each fallback below replaces the selection arguments and the cursor in turn, and the
		// first row of the first non-empty result wins.
		String[] selectionArgs = new String[] { "LOCAL" };
		long calanderId = -1;
		Cursor calanderCursor = mContext.getContentResolver().query(
				Uri.parse(calanderURL), projection, selection, selectionArgs,
				null);
		// A null cursor from the first query ends the lookup with -1, and no fallback is tried.
		if (calanderCursor == null) {
			return calanderId;
		}

		if (calanderCursor.moveToFirst()) {
			calanderId = calanderCursor.getLong(0);
		} else {
			// 取得com.google账号的Calendar id
			selection = "account_type = ? ";
			selectionArgs = new String[] { "com.google" };
			calanderCursor = mContext.getContentResolver().query(
					Uri.parse(calanderURL), projection, selection,
					selectionArgs, null);

			if (calanderCursor.moveToFirst()) {
				calanderId = calanderCursor.getLong(0);
			} else {
				selection = "account_type = ? ";
				selectionArgs = new String[] { "com.android.exchange" };
				calanderCursor = mContext.getContentResolver().query(
						Uri.parse(calanderURL), projection, selection,
						selectionArgs, null);

				if (calanderCursor.moveToFirst()) {
					calanderId = calanderCursor.getLong(0);
				} else {
					// 创建应用自己的日历账户
					initCalendars(mContext);
					calanderCursor = mContext.getContentResolver().query(
							Uri.parse(calanderURL), projection, selection,
							new String[] { CalendarContract.ACCOUNT_TYPE_LOCAL }, null);
					if (calanderCursor != null && calanderCursor.moveToFirst()) {
						calanderId = calanderCursor.getLong(0);
					}
				}
			}
		}

		return calanderId;
	}
	
	/**删除事件提醒。reminderId，eventId可以通过addEvent的返回值获取。
	 * @param mContext
	 * @param reminderId
	 * @param eventId
	 * @return
	 */
	public static boolean deleteEvent(Context mContext,long reminderId,long eventId){
		
		// Stays -1 when both ids are non-positive or the delete throws, which gives false.
		int delItems = -1;

		try{
			//删除单个提醒
			if(reminderId > 0){
				String strWhere = "_id = ? ";
				String[] args = new String[] { String.valueOf(reminderId) };
				delItems = mContext.getContentResolver().delete(
						Uri.parse(calanderRemiderURL), strWhere, args);
			}else if(eventId > 0){
				String strWhere = "_id = ? ";
				String[] args = new String[] { String.valueOf(eventId) };
				delItems = mContext.getContentResolver().delete(
						Uri.parse(calanderEventURL), strWhere, args);
			}

		}catch(Exception ex){
			
			
		}
		return delItems > 0;
	}
	
	/**删除事件，包括此事件产生的提醒
	 * @param mContext
	 * @param eventId      事件ID,如果传递为-1，则不能删除；
	 * @return
	 */
	public static boolean deleteEvent(Context mContext,long eventId){
		int delItems =-1;
		try{
			// Reminders tied to the event are removed before the event row itself. The return
			// value reflects only the event delete.
			if(eventId > 0){
				//先删除该事件提醒
				deleteReminder(mContext,eventId);
				// 删除单个事件；
				String strWhere = "_id = ? ";
				String[] args = new String[] { String.valueOf(eventId) };
				delItems = mContext.getContentResolver().delete(
						Uri.parse(calanderEventURL), strWhere, args);
			}

		}catch(Exception ex){


		}

		return delItems > 0;
	}


	/**删除事件产生的所有提醒
	 * @param mContext
	 * @param eventId
	 * @return
	 */
	public static boolean deleteReminder(Context mContext,long eventId){
		int delRemiders = -1;
		try{
			//如果多个提醒的ID是一个事件
			if(eventId > 0){
				String deleteStr = "event_id = ? ";
				String[] selectArgs = new String[] { String.valueOf(eventId) };
				delRemiders = mContext.getContentResolver().delete(
						Uri.parse(calanderRemiderURL), deleteStr, selectArgs);
				// Adding one makes a completed delete report true even when no reminders matched.
				// For example, 0 rows deleted becomes 1, so true; an exception leaves -1, so
				// false.
				delRemiders += 1;
			}
		}catch(Exception ex){


		}

		return delRemiders > 0;
	}
	
	
	
	/**查找已经设定的事件
	 * @param mContext
	 * @param eventId
	 * @return
	 */
	public static JSONObject queryEvent(Context mContext,long eventId){

		// Returned empty when no row matches the id or the query fails, so callers must check for
		// keys rather than null.
		JSONObject eventObj = new JSONObject();

		try{
			String where = "_id = ? ";
			String[] selectionArgs = new String[] { String.valueOf(eventId) };
			Cursor cur = mContext.getContentResolver().query(
					Uri.parse(calanderEventURL), null, where, selectionArgs, null);

			if(cur != null && cur.moveToFirst()){
				eventObj.put("_id", cur.getInt(cur.getColumnIndexOrThrow("_id")));
				eventObj.put("title", cur.getString(cur.getColumnIndexOrThrow("title")));
				eventObj.put("dtstart", cur.getLong(cur.getColumnIndexOrThrow("dtstart")));
				eventObj.put("dtend", cur.getLong(cur.getColumnIndexOrThrow("dtend")));
				eventObj.put("description", cur.getString(cur.getColumnIndexOrThrow("description")));
				eventObj.put("calendar_id", cur.getInt(cur.getColumnIndexOrThrow("calendar_id")));
				eventObj.put("rrule", cur.getString(cur.getColumnIndexOrThrow("rrule")));
			}
		}catch(Exception ex){
			ex.printStackTrace();
			
		}
		
		return eventObj;
	}
	
	/**通过日历账号ID查询其对应的事件
	 * @param mContext
	 * @param calendarId
	 * @return
	 */
	public static JSONArray queryEventByCalendarId(Context mContext,long calendarId){

		// Each matching event row becomes one JSON object with the same seven fields as
		// queryEvent. The array is empty when nothing matches.
		JSONArray eventArray = new JSONArray();
		try{
			String where = "calendar_id = ? ";
			String[] selectionArgs = new String[] { String.valueOf(calendarId) };
			Cursor cur = mContext.getContentResolver().query(
					Uri.parse(calanderEventURL), null, where,selectionArgs, null);

			if(cur != null && cur.moveToFirst()){
				do{
					JSONObject eventObj = new JSONObject();
					eventObj.put("_id", cur.getInt(cur.getColumnIndexOrThrow("_id")));
					eventObj.put("title", cur.getString(cur.getColumnIndexOrThrow("title")));
					eventObj.put("dtstart", cur.getLong(cur.getColumnIndexOrThrow("dtstart")));
					eventObj.put("dtend", cur.getLong(cur.getColumnIndexOrThrow("dtend")));
					eventObj.put("description", cur.getString(cur.getColumnIndexOrThrow("description")));
					eventObj.put("calendar_id", cur.getInt(cur.getColumnIndexOrThrow("calendar_id")));
					eventObj.put("rrule", cur.getString(cur.getColumnIndexOrThrow("rrule")));
					eventArray.put(eventObj);
				}while(cur.moveToNext());
			}
		}catch(Exception ex){
			
		
		}
		
		return eventArray;
	}
	
	
	/**查询设定事件的提醒
	 * @param mContext
	 * @param alarmId
	 * @return
	 */
	public static JSONObject queryReminder(Context mContext ,long alarmId){

		// Empty when no reminder has this id or the query throws.
		JSONObject reminderObj = new JSONObject();
		try{
			String where = "_id = ? ";
			String[] selectionArgs = new String[] { String.valueOf(alarmId) };
			Cursor cur = mContext.getContentResolver().query(
					Uri.parse(calanderRemiderURL),null,where, selectionArgs, null);

			if(cur != null && cur.moveToFirst()){
				reminderObj.put("_id", cur.getInt(cur.getColumnIndexOrThrow("_id")));
				reminderObj.put("event_id", cur.getInt(cur.getColumnIndexOrThrow("event_id")));
				reminderObj.put("minutes", cur.getInt(cur.getColumnIndexOrThrow("minutes")));
				reminderObj.put("method", cur.getInt(cur.getColumnIndexOrThrow("method")));
			}

		}catch(Exception ex){
			
		}
			
		return reminderObj;
	}
	
	/**通过eventId查询提醒
	 * @param mContext
	 * @param eventId
	 * @return
	 */
	public static JSONArray queryReminderByEventId(Context mContext ,long eventId){

		// Collects every reminder of one event, for example an event with two reminders yields an
		// array of two objects.
		JSONArray reminderArray = new JSONArray();
		try{
			String where = "event_id = ? ";
			String[] selectionArgs = new String[] { String.valueOf(eventId) };
			Cursor cur = mContext.getContentResolver().query(
					Uri.parse(calanderRemiderURL),null,where, selectionArgs, null);

			if(cur != null && cur.moveToFirst()){
				do{
					JSONObject reminderObj = new JSONObject();
					reminderObj.put("_id", cur.getInt(cur.getColumnIndexOrThrow("_id")));
					reminderObj.put("event_id", cur.getInt(cur.getColumnIndexOrThrow("event_id")));
					reminderObj.put("minutes", cur.getInt(cur.getColumnIndexOrThrow("minutes")));
					reminderObj.put("method", cur.getInt(cur.getColumnIndexOrThrow("method")));
				    reminderArray.put(reminderObj);
				}while(cur.moveToNext());
			}

		}catch(Exception ex){
			ex.printStackTrace();
			
		}
		
		return reminderArray;
	}
	
	/**更新事件提醒
	 * @param mContext
	 * @param eventObj
	 * @return
	 */
	public static boolean updateEvent(Context mContext, JSONObject eventObj){
		int updateItem = -1;

		try{
			String where = "_id = ? ";
			// All of _id, title, dtstart, dtend and description must be present and readable. Any
			// failure to read or parse one is swallowed and the method returns false.
			String[] selectionArgs = new String[] { String.valueOf(JSONUtil.getJSONObjectValue(eventObj,"_id")) };
		    ContentValues cv = new ContentValues();
			cv.put("title", JSONUtil.getJSONObjectValue(eventObj,"title").toString());
			cv.put("dtstart", Long.valueOf(JSONUtil.getJSONObjectValue(eventObj,"dtstart").toString()));
			cv.put("dtend", Long.valueOf(JSONUtil.getJSONObjectValue(eventObj,"dtend").toString()));
		    cv.put("description", JSONUtil.getJSONObjectValue(eventObj,"description").toString());
		    
		    updateItem = mContext.getContentResolver().update(Uri.parse(calanderEventURL), cv, where, selectionArgs);
			
		}catch(Exception ex){
			
		}

		// True only when the provider reports at least one updated row.
		return updateItem > 0;
	}
	
	/**
	 * Overwrites minutes, method and event_id of the reminder with the given _id. Each value must
	 * parse as an int, or the method returns false.
	 */
	public static boolean updateReminder(Context mContext, JSONObject reminderObj){
		int updateItem = -1;
		
		try{
			String where = "_id = ? ";
			String[] selectionArgs = new String[] { String.valueOf(JSONUtil.getJSONObjectValue(reminderObj,"_id")) };
		    ContentValues cv = new ContentValues();
			cv.put("minutes",Integer.valueOf(JSONUtil.getJSONObjectValue(reminderObj,"minutes").toString()));
			cv.put("method",Integer.valueOf(JSONUtil.getJSONObjectValue(reminderObj,"method").toString()));
		    cv.put("event_id",Integer.valueOf(JSONUtil.getJSONObjectValue(reminderObj,"event_id").toString()) );
		    
		    updateItem = mContext.getContentResolver().update(Uri.parse(calanderRemiderURL), cv, where, selectionArgs);
		    
		}catch(Exception ex){
			
		}
		
		return updateItem > 0;
	}

	@SuppressLint("NewApi") 
	private static void initCalendarURI(){
		
		try {
			// API 14 and above use the CalendarContract URIs; older versions use literal provider
			// URIs.
			if (android.os.Build.VERSION.SDK_INT >= 14) {
				calanderURL = CalendarContract.Calendars.CONTENT_URI.toString();
				calanderEventURL = CalendarContract.Events.CONTENT_URI.toString();
				calanderRemiderURL = CalendarContract.Reminders.CONTENT_URI.toString();
			} else {
				calanderURL = "content://calendar/calendars";
				calanderEventURL = "content://calendar/events";
				calanderRemiderURL = "content://calendar/reminders";
			}
		} catch (Exception ex) {

		}
		
	}
	
	/**
	 * Inserting a calendar needs the sync-adapter flag, with the account name and type repeated as
	 * query parameters. A local calendar belongs to no account, so the provider's cleanup of
	 * removed accounts leaves it and its events alone.
	 */
	@SuppressLint("NewApi")
	 private static void initCalendars(Context mContext) {
		 
	    // The new calendar takes the device's default timezone.
	    TimeZone timeZone = TimeZone.getDefault();
	     ContentValues value = new ContentValues();
	     value.put(CalendarContract.Calendars.NAME, "appcalendar");
	     value.put(CalendarContract.Calendars.ACCOUNT_NAME, "calendar-owner@mail.example");
	     value.put(CalendarContract.Calendars.ACCOUNT_TYPE, CalendarContract.ACCOUNT_TYPE_LOCAL);
	     value.put(CalendarContract.Calendars.CALENDAR_DISPLAY_NAME, "appcalendar");
	     value.put(CalendarContract.Calendars.VISIBLE, 1);
	     value.put(CalendarContract.Calendars.CALENDAR_COLOR, -9206951);
	     // The calendar is created with owner access, marked visible and set to sync events.
	     value.put(CalendarContract.Calendars.CALENDAR_ACCESS_LEVEL, CalendarContract.Calendars.CAL_ACCESS_OWNER);
	     value.put(CalendarContract.Calendars.SYNC_EVENTS, 1);
	     value.put(CalendarContract.Calendars.CALENDAR_TIME_ZONE, timeZone.getID());
	     value.put(CalendarContract.Calendars.OWNER_ACCOUNT, "calendar-owner@mail.example");
	     value.put(CalendarContract.Calendars.CAN_ORGANIZER_RESPOND, 0);
	     Uri calendarUri = CalendarContract.Calendars.CONTENT_URI;
	     calendarUri = calendarUri.buildUpon()
	       .appendQueryParameter(CalendarContract.CALLER_IS_SYNCADAPTER, "true")
	       .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_NAME, "calendar-owner@mail.example")
	       .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_TYPE, CalendarContract.ACCOUNT_TYPE_LOCAL)
	       .build();
	      
	     // The insert result is not checked. getCalendarId learns whether creation worked only
	     // from its follow-up query.
	     mContext.getContentResolver().insert(calendarUri, value);
	 }
	 
}
