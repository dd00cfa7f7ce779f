/*
 * Implemented by GenericReadDao and inherited by GenericDao, so read-only callers can take either.
 */
package com.alderen.mobile.android.lib.sqlite.dao;

import java.util.List;

/** The read side shared by GenericReadDao and GenericDao. */
public interface DaoInterface {

	/** Rows of the entity's table; where is appended verbatim after WHERE (it may hold order by / limit). */
	<T> List<T> select(Class<T> cls, String where, String[] whereArgs);

	/** The dbID given to the last row inserted into the entity's table, 0 if none was. */
	int getAutoIncreaselastInsertId(Class<?> cls);

	/**
	 * The absolute path of the database file, taken from the helper.
	 */
	String getDatabaseName();
}
