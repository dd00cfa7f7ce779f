/*
 * Base for the per-type managers that store incoming message payloads. push runs one
 * MessageInfoEntity at a time: it sets readDao, lets the subclass write the payload through
 * operateToDB, then hands the message to the application's message service unless its state is 2.
 * Subclasses share the application, both DAOs and insertMessegeToDB, which stores the message row
 * itself once and returns its id.
 */
package com.alderen.mobile.android.base.lib.message.queue;

import android.content.Context;
import android.content.SharedPreferences;

import com.alderen.mobile.android.base.lib.abstr.FZZSApplication;
import com.alderen.mobile.android.base.lib.entity.MessageInfoEntity;
import com.alderen.mobile.android.base.lib.util.LogUtil;
import com.alderen.mobile.android.lib.sqlite.dao.DaoInterface;
import com.alderen.mobile.android.lib.sqlite.dao.GenericDao;

public abstract class IMManager<T> {

	private final String TAG = "IMManager";
	protected FZZSApplication application;
	protected GenericDao genericDao;
	/**
	 * Stays null until createReadDao runs; subclasses read new row ids through it.
	 */
	protected DaoInterface readDao;
	protected boolean isLocked = false;
	protected SharedPreferences preferences;

	protected IMManager(FZZSApplication application) {
		this.application = application;
		genericDao = application.getGenericDao();
		preferences=application.getSharedPreferences("session_table", Context.MODE_PRIVATE);
	}

	public void createReadDao() {
		readDao = application.getGenericReadDao();
	}

	public abstract void operateToDB(MessageInfoEntity messageInfoEntity);

	public abstract void operateEntityToDB(T entity, int msgState);

	/**
	 * Synchronized, so only one push runs at a time per manager, and isLocked is true for its
	 * duration. A failure is logged, and the flag is still cleared because the catch swallows it.
	 */
	public synchronized void push(MessageInfoEntity MessageInfoEntity) {
		isLocked = true;
		try {
			createReadDao();
			operateToDB(MessageInfoEntity);
			int msgState = MessageInfoEntity.getMsgState();
			if (msgState != 2) {
				application.getMessageService().dispatchMessage(
						MessageInfoEntity);
			}
		} catch (Exception ex) {
			LogUtil.log(TAG, ex.toString());
		}
		isLocked = false;

	}

	/**
	 * Returns the existing dbID when the message is already stored. After an insert it returns the
	 * read DAO's last insert id, or the original negative id if insert reported failure. readDao
	 * must be set first.
	 */
	protected long insertMessegeToDB(MessageInfoEntity MessageInfoEntity) {
		long dbID = MessageInfoEntity.getDbID();
		try {
			if (MessageInfoEntity.getDbID() < 0) {
				long r = genericDao.insert(MessageInfoEntity);
				if (r >= 0) {
					dbID = readDao
							.getAutoIncreaselastInsertId(MessageInfoEntity.class);
				}

				MessageInfoEntity.setDbID(dbID);
			}
		} catch (Exception ex) {
			LogUtil.log(TAG, ex.toString());
		}

		return dbID;
	}

	public boolean isLocked() {
		return isLocked;
	}

}
