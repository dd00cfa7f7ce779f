/*
 * Every write first calls db(cls), so the entity's table exists before insert, update or delete.
 * Every entity write goes through values, which turns the stored fields from columns into
 * ContentValues. insert writes the generated row id back into the entity, so a later
 * update(entity) finds its row.
 */
package com.alderen.mobile.android.lib.sqlite.dao;

import android.content.ContentValues;

import com.alderen.mobile.android.lib.sqlite.core.SQLiteDBHelper;

import java.lang.reflect.Field;

/** Reads like GenericReadDao and also writes entities, mapped the same way. */
public class GenericDao extends GenericReadDao {

	public GenericDao(SQLiteDBHelper helper) {
		super(helper);
	}

	/** Inserts every stored field but dbID; returns the new row id (-1 on failure) and sets it as the entity's dbID. */
	public long insert(Object entity) {
		Class<?> cls = entity.getClass();
		// dbID is left out of values, so SQLite's AUTOINCREMENT picks the id.
		long id = db(cls).insert(tableName(cls), null, values(entity));
		if (id >= 0) {
			Field f = idField(cls);
			try {
				// An int dbID gets the id narrowed to int; a long or Long one gets it as is.
				if (f != null && (f.getType() == int.class || f.getType() == Integer.class)) {
					f.set(entity, (int) id);
				} else if (f != null) {
					f.set(entity, id);
				}
			} catch (IllegalAccessException e) {
				throw new IllegalStateException(e);
			}
		}
		return id;
	}

	/** Writes every stored field of the row with the entity's dbID; returns the rows changed. */
	public long update(Object entity) {
		Class<?> cls = entity.getClass();
		Field f = idField(cls);
		if (f == null) {
			throw new IllegalArgumentException(cls.getName() + " has no " + ID_COLUMN + " field");
		}
		try {
			// AUTOINCREMENT ids start at 1, so an entity that was never inserted (int dbID 0)
			// updates no row and 0 is returned.
			return db(cls).update(tableName(cls), values(entity), ID_COLUMN + "=?", new String[]{String.valueOf(f.get(entity))});
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
	}

	public long update(Class<?> cls, ContentValues values, String where, String[] whereArgs) {
		return db(cls).update(tableName(cls), values, where, whereArgs);
	}

	public long delete(Class<?> cls, String where, String[] whereArgs) {
		return db(cls).delete(tableName(cls), where, whereArgs);
	}

	public long deleteById(Class<?> cls, long dbID) {
		// The id is bound as a string; the INTEGER affinity of dbID still lets it match.
		return delete(cls, ID_COLUMN + "=?", new String[]{String.valueOf(dbID)});
	}

	private static ContentValues values(Object entity) {
		ContentValues values = new ContentValues();
		try {
			for (Field f : columns(entity.getClass())) {
				String name = f.getName();
				Object v = f.get(entity);
				if (ID_COLUMN.equals(name)) {
					continue;
				} else if (v == null) {
					values.putNull(name);
				} else if (v instanceof Boolean) {
					values.put(name, ((Boolean) v) ? 1 : 0);
				} else if (v instanceof String) {
					values.put(name, (String) v);
				} else if (v instanceof Integer) {
					values.put(name, (Integer) v);
				} else if (v instanceof Long) {
					values.put(name, (Long) v);
				} else if (v instanceof Double) {
					values.put(name, (Double) v);
				} else {
					values.put(name, (Float) v);
				}
			}
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
		return values;
	}
}
