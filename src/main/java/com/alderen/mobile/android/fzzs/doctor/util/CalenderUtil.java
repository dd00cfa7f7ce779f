/*
 * Wraps the Android calendar content provider. It finds a calendar row id, inserts an event with
 * one alert reminder built from a JSON record, and reads, updates and deletes events and
 * reminders, returning JSON values. The static initializer fills three URI strings once, and every
 * provider call parses one of them. getCalendarId backs both checkCalendarSupport and addEvent: it
 * tries the local, Google and Exchange account types in turn, and if none matches it inserts a
 * local calendar and queries again. addEvent returns a JSON string of calendarId, eventId and
 * reminderId, and those ids are what the delete, query and update methods take. Most of these
 * methods catch their exceptions and report failure as false, null or an empty JSON value.
 */
package com.alderen.mobile.android.fzzs.doctor.util;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.CalendarContract;
import android.provider.CalendarContract.Calendars;
import android.provider.CalendarContract.Events;
import android.provider.CalendarContract.Reminders;

import com.alderen.mobile.android.fzzs.doctor.SplashActivity;
import com.alderen.mobile.android.lib.util.JSONUtil;

import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class CalenderUtil {

	/**
	 * Provider URI strings for calendars, events and reminders, chosen by initCalendarURI when the
	 * class loads and parsed again on each call.
	 */
	private static String calanderURL;
	private static String calanderEventURL;
	private static String calanderRemiderURL;

	static {
		initCalendarURI();
	}

	/**
	 * 检查手机是否支持添加日历与提醒
	 * 
	 * @param context
	 * @return
	 */
	public static boolean checkCalendarSupport(Context context) {
		// Only a positive id counts as support, so the -1 that getCalendarId returns for a null
		// cursor or a failed calendar creation yields false.
		long calendarId = getCalendarId(context);
		if (calendarId > 0)
			return true;
		return false;
	}

	/**
	 * 添加日历提醒
	 * 
	 * @param context
	 * @param rec
	 * @return
	 */
	public static String addEvent(Context context, JSONObject rec) {
		// A null record returns null before the provider is touched.
		if (rec == null) {
			return null;
		}
		long calendarId = getCalendarId(context);
		// Only -1 aborts here; any other id is written into the event row and into the returned
		// JSON.
		if (calendarId == -1) {
			return null;
		} else {
			// 添加日历事件
			ContentValues event = new ContentValues();
			@SuppressWarnings("unused")
			long nowTime = System.currentTimeMillis();
			// startTime stays -1 when the record has no dtstart; it is also the alarm fallback
			// below when dtend is absent.
			long startTime = -1;
			if (rec.has("dtstart")) {
				// The value goes through toString and then Long.valueOf, so both a JSON number and
				// a numeric string are accepted; non-numeric text throws NumberFormatException to
				// the caller.
				startTime = Long.valueOf(JSONUtil
						.getJSONObjectValue(rec, "dtstart").toString());
				event.put(Events.DTSTART, startTime);
			}

			long endTime = -1;
			if (rec.has("dtend")) {
				endTime = Long.valueOf(JSONUtil.getJSONObjectValue(rec, "dtend")
						.toString());
				event.put(Events.DTEND, endTime);
			}

			if (rec.has("rrule")) {
				event.put(Events.RRULE, JSONUtil
						.getJSONObjectValue(rec, "rrule").toString());
			}

			if (rec.has("duration"))
				event.put(Events.DURATION, JSONUtil.getJSONObjectValue(rec, "duration")
						.toString());

			// The provider requires an event timezone on insert, and both zones are set to the
			// device's default zone id.
			event.put(Events.EVENT_TIMEZONE, TimeZone.getDefault().getID());
			event.put(Events.EVENT_END_TIMEZONE, TimeZone.getDefault().getID());

			if (rec.has("title"))
				event.put(Events.TITLE,
						JSONUtil.getJSONObjectValue(rec, "title").toString());
			event.put(Events.CALENDAR_ID, calendarId);

			if (rec.has("description"))
				event.put(Events.DESCRIPTION,
						JSONUtil.getJSONObjectValue(rec, "description").toString());

			// insert returns the new row's URI, and the last path segment of that URI is the
			// numeric event id.
			Uri newEvent = context.getContentResolver().insert(
					Uri.parse(calanderEventURL), event);
			long eventId = Long.valueOf(newEvent.getLastPathSegment());
			// 添加日历提醒
			event.clear();
			event.put(Reminders.EVENT_ID, eventId);
			if (rec.has("minutes"))
				event.put(Reminders.MINUTES, JSONUtil
						.getJSONObjectValue(rec, "minutes").toString());
			// The method is always alert; minutes is written only when the record supplies it.
			event.put(Reminders.METHOD, Reminders.METHOD_ALERT);
			Uri newReminder = context.getContentResolver().insert(
					Uri.parse(calanderRemiderURL), event);
			long reminderId = Long.valueOf(newReminder.getLastPathSegment());
			// A non-positive reminder id returns null even though the event row has already been
			// inserted.
			if(reminderId <= 0){
				return null;
			}
			boolean needStartApplication = false;
			if (rec.has("needStartApplication")) {
				// Boolean.valueOf is true only for the text "true", in any case; for example,
				// "yes" or "1" leaves no alarm set.
				needStartApplication = Boolean.valueOf(JSONUtil
						.getJSONObjectValue(rec, "needStartApplication")
						.toString());
				if (needStartApplication) {
					Intent activityIntent = new Intent(context,
							SplashActivity.class);
					// Request code 0 with no flags yields the same PendingIntent on every call, so
					// AlarmManager.set replaces any alarm that an earlier addEvent set.
					PendingIntent pendingIntent = PendingIntent.getActivity(
							context, 0, activityIntent, 0);
					AlarmManager alarmMgr = (AlarmManager) context
							.getSystemService(Context.ALARM_SERVICE);
					// The alarm fires at the end time when it is positive, and otherwise at the
					// start time; for example, with no dtend and dtstart 5000, it is set for 5000.
					alarmMgr.set(AlarmManager.RTC_WAKEUP,
							endTime > 0 ? endTime : startTime, pendingIntent);
				}
			}
			JSONObject result = null;
			try {
				result = new JSONObject();
				result.put("calendarId", calendarId);
				result.put("eventId", eventId);
				result.put("reminderId", reminderId);
				return result.toString();
			} catch (Exception e) {
				return null;
			}
		}
	}

	/**
	 * Queries only calendar _ID values and returns the first row of the first account type that
	 * matches, in the order local, com.google, com.android.exchange. When none matches, it creates
	 * a local calendar and repeats the local query. It returns -1 on a null first cursor or when
	 * the calendar still cannot be found.
	 */
	public static long getCalendarId(Context context) {
		// 读取日历账户
		String[] projection = new String[] { CalendarContract.Calendars._ID };
		Cursor calCursor = null;
		long calendarId = 0;
		String NAME = "account_type";
		// NAME is never null, so QUERY is always "account_type = ? ", and the single argument
		// picks the account type.
		String QUERY = NAME == null ? NAME : NAME + " = ? ";
		String[] QUERY_ARGS = new String[] { CalendarContract.ACCOUNT_TYPE_LOCAL };
		calCursor = context.getContentResolver().query(
				Uri.parse(calanderURL), projection, QUERY, QUERY_ARGS, null);
		if (calCursor == null)
			return -1;
		if (calCursor.moveToFirst()) {
			calendarId = calCursor.getLong(0);
			return calendarId;
		} else {
			NAME = "account_type";
			QUERY = NAME == null ? NAME : NAME + " = ? ";
			QUERY_ARGS = new String[] { "com.google" };
			calCursor = context.getContentResolver().query(
					Uri.parse(calanderURL), projection, QUERY, QUERY_ARGS, null);
			if (calCursor.moveToFirst()) {
				calendarId = calCursor.getLong(0);
				return calendarId;
			} else {
				NAME = "account_type";
				QUERY = NAME == null ? NAME : NAME + " = ? ";
				QUERY_ARGS = new String[] { "com.android.exchange" };
				calCursor = context.getContentResolver().query(
						Uri.parse(calanderURL), projection, QUERY,
						QUERY_ARGS, null);
				if (calCursor.moveToFirst()) {
					calendarId = calCursor.getLong(0);
					return calendarId;
				} else {
					// The inserted calendar is a local one, which no account cleanup removes, so
					// the first query repeated finds it.
					initCalendars(context);
					// QUERY still holds the account_type clause, and the argument is set back to
					// the local type to find the calendar just inserted.
					calCursor = context.getContentResolver().query(
							Uri.parse(calanderURL), projection, QUERY,
							new String[] { CalendarContract.ACCOUNT_TYPE_LOCAL }, null);
					if (calCursor != null && calCursor.moveToFirst())
						return calCursor.getLong(0);
					return -1;
				}
			}
		}
	}

	/**
	 * A positive reminderId takes precedence, and only that reminder row is deleted, leaving the
	 * event in place. The event is deleted only when reminderId is not positive and eventId is.
	 * The result is true when at least one row was removed; an exception leaves rows at -1 and
	 * gives false.
	 */
	public static boolean deleteEvent(Context context, long reminderId,
			long eventId) {
		int rows = -1;
		try {
			if (reminderId > 0) {
				String where = Reminders._ID + " = ? ";
				String[] selectionArgs = new String[] { String
						.valueOf(reminderId) };
				rows = context.getContentResolver().delete(
						Uri.parse(calanderRemiderURL), where, selectionArgs);
			} else if (eventId > 0) {
				String where = Events._ID + " = ? ";
				String[] selectionArgs = new String[] { String.valueOf(eventId) };
				rows = context.getContentResolver().delete(Uri.parse(calanderEventURL),
						where, selectionArgs);
			}
		} catch (Exception e) {
		}
		return rows <= 0 ? false : true;
	}

	/**
	 * Removes every reminder of the event first and ignores that result, then deletes the event
	 * row; the return value reflects only the event delete.
	 */
	public static boolean deleteEvent(Context context, long eventId) {
		int rows = -1;
		if (eventId > 0) {
			try {
				deleteReminder(context, eventId);
				String where = Events._ID + " = ? ";
				String[] selectionArgs = new String[] { String.valueOf(eventId) };
				rows = context.getContentResolver().delete(Uri.parse(calanderEventURL),
						where, selectionArgs);
			} catch (Exception e) {
			}
		}
		return rows <= 0 ? false : true;
	}

	/**
	 * Deletes all reminder rows whose event id matches, not a single reminder by its own id.
	 */
	public static boolean deleteReminder(Context context, long eventId) {
		int rows = -1;
		if (eventId > 0) {
			try {
				String where = Reminders.EVENT_ID + " = ? ";
				String[] selectionArgs = new String[] { String.valueOf(eventId) };
				rows = context.getContentResolver().delete(Uri.parse(calanderRemiderURL),
						where, selectionArgs);
			} catch (Exception e) {
			}
		}
		return rows <= 0 ? false : true;
	}

	/**
	 * Passes a null projection to fetch all columns and reads only the first matching row into
	 * fixed keys. It returns an empty object when nothing matches or the cursor is null. An
	 * exception partway through keeps the keys already put.
	 */
	public static JSONObject queryEvent(Context context, long id) {
		JSONObject rec = new JSONObject();
		try {
			String where = Events._ID + " = ? ";
			String[] selectionArgs = new String[] { String.valueOf(id) };
			Cursor cur = context.getContentResolver().query(
					Uri.parse(calanderEventURL), null, where, selectionArgs, null);
			if (cur != null) {
				if (cur.moveToFirst()) {
					rec.put("_id",
							cur.getInt(cur.getColumnIndexOrThrow(Events._ID)));
					rec.put("title", cur.getString(cur.getColumnIndexOrThrow(Events.TITLE)));
					rec.put("dtstart",
							cur.getLong(cur.getColumnIndexOrThrow(Events.DTSTART)));
					rec.put("dtend",
							cur.getLong(cur.getColumnIndexOrThrow(Events.DTEND)));
					rec.put("description",
							cur.getString(cur.getColumnIndexOrThrow(Events.DESCRIPTION)));
					rec.put("calendar_id",
							cur.getInt(cur.getColumnIndexOrThrow(Events.CALENDAR_ID)));
					rec.put("rrule",
							cur.getString(cur.getColumnIndexOrThrow(Events.RRULE)));
				}
			}
		} catch (Exception e) {
		}
		return rec;
	}

	/**
	 * Builds one object per event in the calendar, with the same keys as queryEvent; the result is
	 * an empty array when none match or an error occurs.
	 */
	public static JSONArray queryEventByCalendarId(Context context, long calendarId) {
		JSONArray recs = new JSONArray();
		try {
			String where = Events.CALENDAR_ID + " = ? ";
			String[] selectionArgs = new String[] { String.valueOf(calendarId) };
			Cursor cur = context.getContentResolver().query(
					Uri.parse(calanderEventURL), null, where, selectionArgs, null);
			if (cur != null) {
				if (cur.moveToFirst()) {
					do {
						JSONObject rec = new JSONObject();
						rec.put("_id",
								cur.getInt(cur.getColumnIndexOrThrow(Events._ID)));
						rec.put("title", cur.getString(cur.getColumnIndexOrThrow(Events.TITLE)));
						rec.put("dtstart", cur.getLong(cur.getColumnIndexOrThrow(Events.DTSTART)));
						rec.put("dtend", cur.getLong(cur.getColumnIndexOrThrow(Events.DTEND)));
						rec.put("description",
								cur.getString(cur.getColumnIndexOrThrow(Events.DESCRIPTION)));
						rec.put("calendar_id",
								cur.getInt(cur.getColumnIndexOrThrow(Events.CALENDAR_ID)));
						rec.put("rrule", cur.getString(cur.getColumnIndexOrThrow(Events.RRULE)));
						recs.put(rec);
					} while (cur.moveToNext());
				}
			}
		} catch (Exception e) {
		}
		return recs;
	}

	/**
	 * Reads the first reminder row with this _id into _id, event_id, minutes and method; the
	 * result is empty when nothing matches.
	 */
	public static JSONObject queryReminder(Context context, long id) {
		JSONObject rec = new JSONObject();
		try {
			String where = Reminders._ID + " = ? ";
			String[] selectionArgs = new String[] { String.valueOf(id) };
			Cursor cur = context.getContentResolver().query(
					Uri.parse(calanderRemiderURL), null, where, selectionArgs,
					null);
			if (cur != null) {
				if (cur.moveToFirst()) {
					rec.put("_id",
							cur.getInt(cur.getColumnIndexOrThrow(Reminders._ID)));
					rec.put("event_id", cur.getInt(cur.getColumnIndexOrThrow(
							Reminders.EVENT_ID)));
					rec.put("minutes", cur.getInt(cur.getColumnIndexOrThrow(
							Reminders.MINUTES)));
					rec.put("method", cur.getInt(cur.getColumnIndexOrThrow(
							Reminders.METHOD)));
				}
			}
		} catch (Exception e) {
		}
		return rec;
	}

	/**
	 * Lists every reminder of one event with the same keys as queryReminder.
	 */
	public static JSONArray queryReminderByEventId(Context context, long eventId) {
		JSONArray recs = new JSONArray();
		try {
			String where = Reminders.EVENT_ID + " = ? ";
			String[] selectionArgs = new String[] { String.valueOf(eventId) };
			Cursor cur = context.getContentResolver().query(
					Uri.parse(calanderRemiderURL), null, where, selectionArgs,
					null);
			if (cur != null) {
				if (cur.moveToFirst()) {
					do {
						JSONObject rec = new JSONObject();
						rec.put("_id",
								cur.getInt(cur.getColumnIndexOrThrow(Reminders._ID)));
						rec.put("event_id", cur.getInt(cur.getColumnIndexOrThrow(
								Reminders.EVENT_ID)));
						rec.put("minutes", cur.getInt(cur.getColumnIndexOrThrow(
								Reminders.MINUTES)));
						rec.put("method", cur.getInt(cur.getColumnIndexOrThrow(
								Reminders.METHOD)));
						recs.put(rec);
					} while (cur.moveToNext());
				}
			}
		} catch (Exception e) {
		}
		return recs;
	}

	/**
	 * Writes dtstart only when the record has it, while title, dtend and description are always
	 * read. Any exception, such as a non-numeric dtend, ends with rows at -1 and returns false.
	 * True means at least one row was updated.
	 */
	public static boolean updateEvent(Context context, JSONObject event) {
		int rows = -1;
		try {
			String where = Events._ID + " = ? ";
			// The _id value is turned into text as the single selection argument, so "_id": 42
			// selects row 42.
			String[] selectionArgs = new String[] { String.valueOf(JSONUtil
					.getJSONObjectValue(event, "_id")) };

			ContentValues value = new ContentValues();
			value.put(Events.TITLE,
					JSONUtil.getJSONObjectValue(event, "title").toString());
			if(event.has("dtstart")){
				value.put(Events.DTSTART,
						Long.valueOf(JSONUtil.getJSONObjectValue(event, "dtstart").toString()));
			}
			value.put(Events.DTEND,
					Long.valueOf(JSONUtil.getJSONObjectValue(event, "dtend").toString()));
			value.put(Events.DESCRIPTION,
					JSONUtil.getJSONObjectValue(event, "description").toString());
			rows = context.getContentResolver().update(Uri.parse(calanderEventURL),
					value, where, selectionArgs);
		} catch (Exception e) {
		}
		return rows <= 0 ? false : true;
	}

	/**
	 * minutes, method and event_id are all parsed as Integer from their text, and a missing or
	 * non-numeric value makes the method return false.
	 */
	public static boolean updateReminder(Context context,
			JSONObject reminder) {
		int rows = -1;
		try {
			String where = Reminders._ID + " = ? ";
			String[] selectionArgs = new String[] { String.valueOf(JSONUtil
					.getJSONObjectValue(reminder, "_id")) };

			ContentValues value = new ContentValues();
			value.put(Reminders.MINUTES,
					Integer.valueOf(JSONUtil.getJSONObjectValue(reminder, "minutes").toString()));
			value.put(Reminders.METHOD,
					Integer.valueOf(JSONUtil.getJSONObjectValue(reminder, "method").toString()));
			value.put(Reminders.EVENT_ID,
					Integer.valueOf(JSONUtil.getJSONObjectValue(reminder, "event_id").toString()));
			
			rows = context.getContentResolver().update(
					Uri.parse(calanderRemiderURL), value, where, selectionArgs);
		} catch (Exception e) {
		}
		return rows <= 0 ? false : true;
	}

	@SuppressLint("NewApi")
	private static void initCalendarURI() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
			calanderURL = CalendarContract.Calendars.CONTENT_URI.toString();
			calanderEventURL = CalendarContract.Events.CONTENT_URI.toString();
			calanderRemiderURL = Reminders.CONTENT_URI.toString();
		} else {
			calanderURL = "content://calendar/calendars";
			calanderEventURL = "content://calendar/events";
			calanderRemiderURL = "content://calendar/reminders";
		}
	}

	@SuppressLint("NewApi")
	private static void initCalendars(Context context) {
		TimeZone timeZone = TimeZone.getDefault();
		ContentValues value = new ContentValues();
		value.put(Calendars.NAME, "appcalendar");
		value.put(Calendars.ACCOUNT_NAME, "calendar@mail.example");
		value.put(Calendars.ACCOUNT_TYPE, CalendarContract.ACCOUNT_TYPE_LOCAL);
		value.put(Calendars.CALENDAR_DISPLAY_NAME, "appcalendar");
		value.put(Calendars.VISIBLE, 1);
		value.put(Calendars.CALENDAR_COLOR, -9206951);
		value.put(Calendars.CALENDAR_ACCESS_LEVEL,
				CalendarContract.Calendars.CAL_ACCESS_OWNER);
		value.put(Calendars.SYNC_EVENTS, 1);
		value.put(Calendars.CALENDAR_TIME_ZONE, timeZone.getID());
		value.put(Calendars.OWNER_ACCOUNT, "calendar@mail.example");
		value.put(Calendars.CAN_ORGANIZER_RESPOND, 0);

		Uri calendarUri = CalendarContract.Calendars.CONTENT_URI;
		calendarUri = calendarUri
				.buildUpon()
				.appendQueryParameter(
						CalendarContract.CALLER_IS_SYNCADAPTER, "true")
				.appendQueryParameter(Calendars.ACCOUNT_NAME,
						"calendar@mail.example")
				.appendQueryParameter(Calendars.ACCOUNT_TYPE,
						CalendarContract.ACCOUNT_TYPE_LOCAL).build();
		context.getContentResolver().insert(calendarUri, value);
	}
}
