/*
 * Keeps the open connections, and a set of tables per connection, in static maps keyed by the
 * file's absolute path, so helpers are cheap and interchangeable. GenericReadDao asks getDatabase
 * for the connection and getCheckedTables for the set that tells it which tables are ready.
 */
package com.alderen.mobile.android.lib.sqlite.core;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Opens (and creates) the database file "default" inside the given directory. All helpers made for
 * the same file share one connection, so a row written through one dao is seen by every other one.
 */
public class SQLiteDBHelper {
	public static final String DATABASE_FILE_NAME = "default";

	/**
	 * Guarded by synchronizing on this map; CHECKED_TABLES is guarded by the same lock.
	 */
	private static final Map<String, SQLiteDatabase> DATABASES = new HashMap<String, SQLiteDatabase>();
	private static final Map<String, Set<String>> CHECKED_TABLES = new HashMap<String, Set<String>>();

	private final Context context;
	private final File dbFile;

	public SQLiteDBHelper(Context context, String dbDirPath) {
		this.context = context;
		this.dbFile = new File(dbDirPath, DATABASE_FILE_NAME);
		// Opens or creates the file at construction, so an exception from opening surfaces here.
		getDatabase();
	}

	public Context getContext() {
		return context;
	}

	/** The full path of the database file; two daos on the same file report the same name. */
	public String getDatabaseName() {
		return dbFile.getAbsolutePath();
	}

	/** The shared connection, reopened when it was closed or its file was removed (account switch). */
	public SQLiteDatabase getDatabase() {
		String key = getDatabaseName();
		synchronized (DATABASES) {
			SQLiteDatabase db = DATABASES.get(key);
			// Example: after the file is deleted, the old connection is closed and a new file is
			// opened in its place.
			if (db == null || !db.isOpen() || !dbFile.exists()) {
				if (db != null && db.isOpen()) {
					db.close();
				}
				File dir = dbFile.getParentFile();
				if (dir != null && !dir.exists()) {
					dir.mkdirs();
				}
				db = SQLiteDatabase.openOrCreateDatabase(dbFile, null);
				// Forces the file onto disk now, so the "<dir>/default" existence check holds.
				db.setVersion(Math.max(db.getVersion(), 1));
				DATABASES.put(key, db);
				// A fresh, empty set makes every dao create its table again in the new file.
				CHECKED_TABLES.put(key, new HashSet<String>());
			}
			return db;
		}
	}

	/** Names of the tables already created or checked on the current connection; lock it while changing it. */
	public Set<String> getCheckedTables() {
		// Reopens first, so the returned set belongs to the connection that was just checked.
		getDatabase();
		synchronized (DATABASES) {
			return CHECKED_TABLES.get(getDatabaseName());
		}
	}
}
