/*
 * Every public method goes through db(cls), which makes the table match the entity once per
 * connection, and then maps rows with read or counts them. columns reflects the stored fields once
 * per class into a static cache shared by all daos. sqlType both picks each column's type and
 * decides which fields are stored.
 */
package com.alderen.mobile.android.lib.sqlite.dao;

import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.alderen.mobile.android.lib.sqlite.core.SQLiteDBHelper;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Reads entities through reflection. Mapping: the table is the entity's simple class name; every
 * non-static, non-transient field of type String, int/Integer, long/Long, double/Double,
 * float/Float or boolean/Boolean (stored 0/1) is a column named exactly like the field (the DB_*
 * constants name some of them); other fields are not stored. The field "dbID" is the
 * INTEGER PRIMARY KEY AUTOINCREMENT. Tables are created on first use.
 */
public class GenericReadDao implements DaoInterface {
	public static final String ID_COLUMN = "dbID";

	/**
	 * Per-class field lists, guarded by synchronizing on the map; the Field objects in them are
	 * already made accessible.
	 */
	private static final Map<Class<?>, List<Field>> COLUMNS = new HashMap<Class<?>, List<Field>>();

	protected final SQLiteDBHelper helper;

	public GenericReadDao(SQLiteDBHelper helper) {
		this.helper = helper;
	}

	@Override
	public String getDatabaseName() {
		return helper.getDatabaseName();
	}

	@Override
	public <T> List<T> select(Class<T> cls, String where, String[] whereArgs) {
		// whereArgs fill the ? marks in where, and the cursor is closed even when read throws.
		Cursor c = db(cls).rawQuery("SELECT * FROM " + tableName(cls) + clause(where), whereArgs);
		try {
			List<T> list = new ArrayList<T>();
			while (c.moveToNext()) {
				list.add(read(cls, c));
			}
			return list;
		} finally {
			c.close();
		}
	}

	/** The row whose dbID is id, or null. */
	public <T> T selectById(Class<T> cls, String id) {
		List<T> list = select(cls, ID_COLUMN + "=?", new String[]{id});
		return list.isEmpty() ? null : list.get(0);
	}

	public long getRowCount(Class<?> cls, String where) {
		// No arguments are bound, so where must carry its values inline.
		return DatabaseUtils.longForQuery(db(cls), "SELECT COUNT(*) FROM " + tableName(cls) + clause(where), null);
	}

	/** Read from sqlite_sequence, so it holds on any connection and after the row was deleted. */
	@Override
	public int getAutoIncreaselastInsertId(Class<?> cls) {
		// sqlite_sequence exists once any AUTOINCREMENT table does, and db(cls) has just made sure
		// this one does. Its row appears only after the first insert, so before that 0 comes back.
		Cursor c = db(cls).rawQuery("SELECT seq FROM sqlite_sequence WHERE name=?", new String[]{tableName(cls)});
		try {
			return c.moveToFirst() ? c.getInt(0) : 0;
		} finally {
			c.close();
		}
	}

	protected static String tableName(Class<?> cls) {
		return cls.getSimpleName();
	}

	private static String clause(String where) {
		// Examples: null or blank gives ""; "age>?" gives " WHERE age>?"; "ORDER BY id DESC" gives
		// " ORDER BY id DESC", because the test runs on a lowercased copy.
		if (where == null || where.trim().length() == 0) {
			return "";
		}
		String w = where.trim().toLowerCase(Locale.ROOT);
		return (w.startsWith("order ") || w.startsWith("limit ") ? " " : " WHERE ") + where;
	}

	/** The connection, with the entity's table created (and missing columns added) on first use. */
	protected SQLiteDatabase db(Class<?> cls) {
		SQLiteDatabase db = helper.getDatabase();
		Set<String> checked = helper.getCheckedTables();
		String table = tableName(cls);
		synchronized (checked) {
			// Runs once per table per connection: create the table if absent, read its real
			// columns, then add the missing ones. Example: a new double field score on an old
			// table becomes ALTER TABLE ... ADD COLUMN score REAL, and old rows hold NULL there.
			if (!checked.contains(table)) {
				StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(table)
						.append(" (").append(ID_COLUMN).append(" INTEGER PRIMARY KEY AUTOINCREMENT");
				for (Field f : columns(cls)) {
					if (!ID_COLUMN.equals(f.getName())) {
						sql.append(", ").append(f.getName()).append(' ').append(sqlType(f.getType()));
					}
				}
				db.execSQL(sql.append(')').toString());
				Set<String> existing = new HashSet<String>();
				Cursor c = db.rawQuery("PRAGMA table_info(" + table + ")", null);
				try {
					while (c.moveToNext()) {
						// Index 1 of table_info is the column name; names are compared lowercased
						// because SQLite treats them case-insensitively.
						existing.add(c.getString(1).toLowerCase(Locale.ROOT));
					}
				} finally {
					c.close();
				}
				for (Field f : columns(cls)) {
					if (!existing.contains(f.getName().toLowerCase(Locale.ROOT))) {
						db.execSQL("ALTER TABLE " + table + " ADD COLUMN " + f.getName() + " " + sqlType(f.getType()));
					}
				}
				// Marked only after every statement succeeded, so a failure is retried on the next
				// call.
				checked.add(table);
			}
		}
		return db;
	}

	/** The stored fields of cls and its superclasses (the subclass wins on a name clash). */
	protected static List<Field> columns(Class<?> cls) {
		synchronized (COLUMNS) {
			List<Field> list = COLUMNS.get(cls);
			if (list == null) {
				list = new ArrayList<Field>();
				Set<String> seen = new HashSet<String>();
				// Subclass first: its field claims the name in seen, so a superclass field with
				// the same name, in any letter case, is skipped.
				for (Class<?> k = cls; k != null && k != Object.class; k = k.getSuperclass()) {
					for (Field f : k.getDeclaredFields()) {
						int m = f.getModifiers();
						// Fields that are static, transient, synthetic or of an unmapped type are
						// never columns.
						if (Modifier.isStatic(m) || Modifier.isTransient(m) || f.isSynthetic()
								|| sqlType(f.getType()) == null || !seen.add(f.getName().toLowerCase(Locale.ROOT))) {
							continue;
						}
						f.setAccessible(true);
						list.add(f);
					}
				}
				COLUMNS.put(cls, list);
			}
			return list;
		}
	}

	/**
	 * null when the class has no stored field named dbID; update then refuses the entity and
	 * insert skips the write-back.
	 */
	protected static Field idField(Class<?> cls) {
		for (Field f : columns(cls)) {
			if (ID_COLUMN.equals(f.getName())) {
				return f;
			}
		}
		return null;
	}

	private static String sqlType(Class<?> t) {
		if (t == String.class) {
			return "TEXT";
		}
		if (t == int.class || t == Integer.class || t == long.class || t == Long.class
				|| t == boolean.class || t == Boolean.class) {
			return "INTEGER";
		}
		if (t == double.class || t == Double.class || t == float.class || t == Float.class) {
			return "REAL";
		}
		return null;
	}

	private static <T> T read(Class<T> cls, Cursor c) {
		try {
			// Needs a no-argument constructor of any visibility; without one the row fails with
			// IllegalStateException.
			Constructor<T> constructor = cls.getDeclaredConstructor();
			constructor.setAccessible(true);
			T entity = constructor.newInstance();
			for (Field f : columns(cls)) {
				int i = c.getColumnIndex(f.getName());
				// A field with no matching column keeps the value the constructor gave it.
				if (i < 0) {
					continue;
				}
				Class<?> t = f.getType();
				if (c.isNull(i)) {
					// NULL read into a primitive field leaves its constructor value, since null
					// cannot be set there.
					if (!t.isPrimitive()) {
						f.set(entity, null);
					}
				} else if (t == String.class) {
					f.set(entity, c.getString(i));
				} else if (t == int.class || t == Integer.class) {
					f.set(entity, c.getInt(i));
				} else if (t == long.class || t == Long.class) {
					f.set(entity, c.getLong(i));
				} else if (t == boolean.class || t == Boolean.class) {
					// Stored as 0/1; any non-zero value reads as true.
					f.set(entity, c.getInt(i) != 0);
				} else if (t == double.class || t == Double.class) {
					f.set(entity, c.getDouble(i));
				} else {
					f.set(entity, c.getFloat(i));
				}
			}
			return entity;
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException("cannot map a row of " + tableName(cls) + " to " + cls.getName(), e);
		}
	}
}
