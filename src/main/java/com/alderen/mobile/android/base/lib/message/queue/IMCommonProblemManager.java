/*
 * Persists common-problem entries carried by a MessageInfoEntity of main type 3, or handed in
 * directly, to the local database. A negative dbID means the entry is new: it is inserted, given
 * the new row id from the read DAO and, on the message path, linked to a stored message row. A
 * stored entry has its state, server id and order number rewritten, and state 2 sends a refresh
 * broadcast. readDao must already be set by createReadDao.
 */
package com.alderen.mobile.android.base.lib.message.queue;

import android.content.ContentValues;
import android.content.Intent;

import com.alderen.mobile.android.base.lib.abstr.FZZSApplication;
import com.alderen.mobile.android.base.lib.entity.CommonProblemEntity;
import com.alderen.mobile.android.base.lib.entity.MessageInfoEntity;
import com.alderen.mobile.android.base.lib.util.LogUtil;

public class IMCommonProblemManager extends IMManager<CommonProblemEntity> {

	private final String TAG = "IMCommonProblemManager";
	
	protected IMCommonProblemManager(FZZSApplication application) {
		super(application);
	}

	private void updateItem(CommonProblemEntity entity) {
		try {
			ContentValues cv = new ContentValues();
			cv.put("msgState", entity.getMsgState());
			cv.put("id", entity.getId());
			cv.put("orderNum", entity.getOrderNum());			

			// The dbID is written into the where clause as a quoted literal, so no bound arguments
			// are passed.
			String whereClause = String.format("%s='%s'",
					"dbID",
					String.valueOf(entity.getDbID()));

			genericDao.update(CommonProblemEntity.class, cv, whereClause, null);

			
			if (entity.getMsgState() == 2) {
				Intent intent = new Intent();
				intent.setAction("refresh_common_promblem_state");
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
			if (messageInfoEntity.getMainMessageType() == 3) {
				CommonProblemEntity entity = (CommonProblemEntity) messageInfoEntity
						.getMainMessageObj();

				entity.setMsgState(messageInfoEntity.getMsgState());
				if (entity.getDbID() < 0) {
					long r = genericDao.insert(entity);
					if (r >= 0) {
						entity.setDbID(readDao
								.getAutoIncreaselastInsertId(CommonProblemEntity.class));
					}													

					messageInfoEntity.setEntityDBId(entity.getDbID());
					messageInfoEntity
					.setDbID(insertMessegeToDB(messageInfoEntity));
				} else {
					updateItem(entity);
				}
			}

		} catch (Exception ex) {
			LogUtil.log(TAG, ex.toString());
		}

	}

	@Override
	public void operateEntityToDB(CommonProblemEntity commonPromblemEntity,
			int msgState) {
		try {
			createReadDao();
			// Only state 1 is persisted here; calls with any other state do nothing at all, not
			// even set the entity's state.
			if (msgState == 1) {
				commonPromblemEntity.setMsgState(msgState);
				if (commonPromblemEntity.getDbID() < 0) {
					long r = genericDao.insert(commonPromblemEntity);
					if (r >= 0) {
						commonPromblemEntity.setDbID(readDao
								.getAutoIncreaselastInsertId(CommonProblemEntity.class));
					}
				} else {
					updateItem(commonPromblemEntity);
				}
			}
		} catch (Exception ex) {
			LogUtil.log(TAG, ex.toString());
		}

	}

}
