/*
 * Only the calendars, events and reminders tables exist, so other CalendarContract uris such as
 * instances or attendees throw IllegalArgumentException here, where a device's provider serves
 * them.
 */
package stubs.host;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.provider.CalendarContract;
import android.provider.CalendarContract.Calendars;
import android.provider.CalendarContract.Events;
import android.provider.CalendarContract.Reminders;

/**
 * Stand-in for the device's calendar provider (CalendarContract, authority com.android.calendar),
 * which Robolectric doesn't have: calendars, events and their reminders in an SQLite database of
 * the device. As on a device, only a sync adapter may add a calendar, an event needs its calendar,
 * start and time zone, and deleting an event deletes its reminders.
 */
public class DeviceCalendar extends ContentProvider {
    private SQLiteOpenHelper helper;

    @Override
    public boolean onCreate() {
        helper = new SQLiteOpenHelper(getContext(), "device_calendar.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE calendars (_id INTEGER PRIMARY KEY AUTOINCREMENT, " + Calendars.NAME + ", "
                        + Calendars.ACCOUNT_NAME + ", " + Calendars.ACCOUNT_TYPE + ", " + Calendars.CALENDAR_DISPLAY_NAME + ", "
                        + Calendars.VISIBLE + ", " + Calendars.CALENDAR_COLOR + ", " + Calendars.CALENDAR_ACCESS_LEVEL + ", "
                        + Calendars.SYNC_EVENTS + ", " + Calendars.CALENDAR_TIME_ZONE + ", " + Calendars.OWNER_ACCOUNT + ", "
                        + Calendars.CAN_ORGANIZER_RESPOND + ")");
                db.execSQL("CREATE TABLE events (_id INTEGER PRIMARY KEY AUTOINCREMENT, " + Events.CALENDAR_ID + " INTEGER, "
                        + Events.TITLE + ", " + Events.DESCRIPTION + ", " + Events.DTSTART + " INTEGER, " + Events.DTEND
                        + " INTEGER, " + Events.DURATION + ", " + Events.RRULE + ", " + Events.EVENT_TIMEZONE + ", "
                        + Events.EVENT_END_TIMEZONE + ")");
                db.execSQL("CREATE TABLE reminders (_id INTEGER PRIMARY KEY AUTOINCREMENT, " + Reminders.EVENT_ID
                        + " INTEGER, " + Reminders.MINUTES + " INTEGER DEFAULT -1, " + Reminders.METHOD + " INTEGER)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    /** The table a uri names (calendars, events or reminders). */
    private static String table(Uri uri) {
        String t = uri.getPathSegments().isEmpty() ? "" : uri.getPathSegments().get(0);
        if (!t.equals("calendars") && !t.equals("events") && !t.equals("reminders")) {
            throw new IllegalArgumentException("Unknown URL " + uri);
        }
        return t;
    }

    /** The selection, narrowed to the row when the uri ends in its id. */
    private static String where(Uri uri, String selection) {
        if (uri.getPathSegments().size() < 2) return selection;
        String byId = "_id=" + ContentUris.parseId(uri);
        return selection == null ? byId : "(" + selection + ") AND " + byId;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return helper.getReadableDatabase().query(table(uri), projection, where(uri, selection), selectionArgs, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        String table = table(uri);
        boolean syncAdapter = "true".equals(uri.getQueryParameter(CalendarContract.CALLER_IS_SYNCADAPTER));
        if (table.equals("calendars") && !syncAdapter) {
            throw new UnsupportedOperationException("Only sync adapters may add a calendar");
        }
        // A device's provider refuses an event that has neither dtend nor duration; this stub
        // stores it.
        if (table.equals("events") && (!values.containsKey(Events.CALENDAR_ID) || !values.containsKey(Events.DTSTART)
                || !values.containsKey(Events.EVENT_TIMEZONE))) {
            throw new IllegalArgumentException("An event needs calendar_id, dtstart and eventTimezone");
        }
        if (table.equals("reminders") && !values.containsKey(Reminders.EVENT_ID)) {
            throw new IllegalArgumentException("A reminder needs event_id");
        }
        long id = helper.getWritableDatabase().insertOrThrow(table, null, values);
        return ContentUris.withAppendedId(uri.buildUpon().clearQuery().build(), id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return helper.getWritableDatabase().update(table(uri), values, where(uri, selection), selectionArgs);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        String table = table(uri);
        SQLiteDatabase db = helper.getWritableDatabase();
        if (table.equals("events")) {
            db.execSQL("DELETE FROM reminders WHERE " + Reminders.EVENT_ID + " IN (SELECT _id FROM events"
                    + (where(uri, selection) == null ? "" : " WHERE " + where(uri, selection)) + ")",
                    selectionArgs == null ? new Object[0] : selectionArgs);
        }
        return db.delete(table, where(uri, selection), selectionArgs);
    }

    @Override
    public String getType(Uri uri) {
        // Always null in this stub, where the device's provider gives a MIME type for its uris.
        return null;
    }
}
