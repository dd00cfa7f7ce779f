/*
 * Persists circle posts carried by a MessageInfoEntity of main type 2, or handed in directly, to
 * the local database. An entity with a negative dbID is inserted and takes its new row id from the
 * read DAO; otherwise its state, server id and publish time are rewritten, and state 2 triggers a
 * refresh broadcast. readDao must already be set by createReadDao.
 */
package com.alderen.mobile.android.base.lib.message.queue;

import android.content.ContentValues;
import android.content.Intent;

import com.alderen.mobile.android.base.lib.abstr.FZZSApplication;
import com.alderen.mobile.android.base.lib.entity.CircleEntity;
import com.alderen.mobile.android.base.lib.entity.MessageInfoEntity;
import com.alderen.mobile.android.base.lib.util.LogUtil;

public class IMCircleManager extends IMManager<CircleEntity> {

	private final String TAG = "IMCircleManager";

	protected IMCircleManager(FZZSApplication application) {
		super(application);
	}

	/**
	 * The dbID is written into the where clause as a quoted literal with no bound arguments.
	 */
	private void updateItem(CircleEntity entity) {
		try {
			ContentValues cv = new ContentValues();
			cv.put("msgState", entity.getMsgState());
			cv.put("id", entity.getId());
			cv.put("publishTime", entity.getPublishTime());

			String whereClause = String.format("%s='%s'",
					"dbID",
					String.valueOf(entity.getDbID()));

			genericDao.update(CircleEntity.class, cv, whereClause, null);

			if (entity.getMsgState() == 2) {
				Intent intent = new Intent();
				intent.setAction("refresh_publish_circle_state_action");
				intent.putExtra("extra_entity", entity);
				application.sendBroadcast(intent);
			}

		} catch (Exception ex) {
			LogUtil.log(TAG, ex.toString());
		}
	}

	@Override
	public void operateToDB(MessageInfoEntity messageInfoEntity) {
		try {
			// Other main message types are ignored here.
			if (messageInfoEntity.getMainMessageType() == 2) {
				CircleEntity entity = (CircleEntity) messageInfoEntity
						.getMainMessageObj();
				entity.setMsgState(messageInfoEntity.getMsgState());
				if (entity.getDbID() < 0) {
					long r = genericDao.insert(entity);
					if (r >= 0) {
						entity.setDbID(readDao
								.getAutoIncreaselastInsertId(CircleEntity.class));
					}
					
					messageInfoEntity.setEntityDBId(entity.getDbID());
				} else {

					updateItem(entity);
				}

				// Runs on both paths, but it inserts a message row only while the message's dbID
				// is negative; entityDBId is set only after a new insert.
				messageInfoEntity
				.setDbID(insertMessegeToDB(messageInfoEntity));
				
				
			}
		} catch (Exception ex) {
			LogUtil.log(TAG, ex.toString());
		}
	}

	@Override
	public void operateEntityToDB(CircleEntity circleEntity, int msgState) {
		try {
			createReadDao();
			circleEntity.setMsgState(msgState);
			if (circleEntity.getDbID() < 0) {
				long r = genericDao.insert(circleEntity);
				if (r >= 0) {
					circleEntity.setDbID(readDao
							.getAutoIncreaselastInsertId(CircleEntity.class));
				}

			} else {
				updateItem(circleEntity);
			}

		} catch (Exception ex) {
			LogUtil.log(TAG, ex.toString());
		}

	}

}
