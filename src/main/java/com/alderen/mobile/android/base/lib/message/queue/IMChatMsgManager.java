/*
 * Stores chat messages, whether carried by a MessageInfoEntity of main type 1 or handed in
 * directly, in the local database and keeps the matching friend row's last-message preview and
 * state in step. A message with a negative dbID is inserted and gets its new row id from the read
 * DAO; a stored one only has its state and fields rewritten. After each message the friend row may
 * be updated, and broadcast intents tell listeners which message, friend or session changed.
 * readDao must be set by createReadDao before these methods run, and push in IMManager does that
 * before calling operateToDB.
 */
package com.alderen.mobile.android.base.lib.message.queue;

import android.content.ContentValues;
import android.content.Intent;

import com.alderen.mobile.android.base.lib.R;
import com.alderen.mobile.android.base.lib.abstr.FZZSApplication;
import com.alderen.mobile.android.base.lib.entity.ChatMsgEntity;
import com.alderen.mobile.android.base.lib.entity.FriendEntity;
import com.alderen.mobile.android.base.lib.entity.MessageInfoEntity;
import com.alderen.mobile.android.base.lib.util.LogUtil;

import java.util.List;

public class IMChatMsgManager extends IMManager<ChatMsgEntity> {

	private final String TAG = "IMChatMsgManager";
	private int obj;

	protected IMChatMsgManager(FZZSApplication application) {
		super(application);
	}

	/**
	 * Updates the friend row matched by friend id and owning user or sub-account id. With state 2
	 * it copies only msgState and broadcasts the friend id. Otherwise it acts only when isInsert
	 * is true: it writes time, preview and state, then broadcasts the re-read FriendEntity. Any
	 * other case leaves the row alone, and exceptions are logged and swallowed.
	 */
	public void updateLastMessageToFriend(ChatMsgEntity chatMsgEntity, int msgState, boolean isInsert) {
		try {

			// The argument picks the branch, but the value written is the entity's own msgState;
			// every caller here sets the entity to that same state first.
			if (msgState == 2) {
				ContentValues cv1 = new ContentValues();
				cv1.put("msgState", chatMsgEntity.getMsgState());
				String whereClause = String.format("%s=? and %s=?",
						"id", "belongUserId");
				String[] whereArgs = { chatMsgEntity.getFriendId(),
						chatMsgEntity.getUserIdOrSubAccoutId() };
				long result = genericDao.update(FriendEntity.class, cv1,
						whereClause, whereArgs);
				Intent intent=new Intent();
				intent.setAction("refresh_session_last_message_state_for_send");
				intent.putExtra("extra_data",chatMsgEntity.getFriendId());
				application.sendBroadcast(intent);
			} else {

				if (isInsert) {
					ContentValues cv1 = new ContentValues();
					cv1.put("dateTime", chatMsgEntity.getDateTime());
					// attachments show a category label instead of text
					if (chatMsgEntity.getMsgCategory() == 2) {

						// Attachment category 3 gives the audio label, 2 the image label and 1 the
						// file label. Any other value leaves lastMessage out of the update, so the
						// friend row keeps its old preview.
						switch (chatMsgEntity.getAttachCategory()) {
						case 3:
							cv1.put(
									"lastMessage",
									application
											.getResources()
											.getString(
													R.string.chat_audio_category));
							break;
						case 2:
							cv1.put(
									"lastMessage",
									application
											.getResources()
											.getString(
													R.string.chat_image_category));
							break;
						case 1:
							cv1.put(
									"lastMessage",
									application
											.getResources()
											.getString(
													R.string.chat_file_category));
							break;
						}
					} else {
						cv1.put("lastMessage", chatMsgEntity.getTextContent());
					}
				
					cv1.put("msgState", chatMsgEntity.getMsgState());
					String whereClause = String.format("%s=? and %s=?",
							"id", "belongUserId");
					String[] whereArgs = { chatMsgEntity.getFriendId(),
							chatMsgEntity.getUserIdOrSubAccoutId() };
					long result = genericDao.update(FriendEntity.class, cv1,
							whereClause, whereArgs);
					// The row is read back so the broadcast carries all of the stored friend
					// fields, not just those written here; if no row matched, nothing is
					// broadcast.
					List<FriendEntity> list = readDao.select(
							FriendEntity.class, whereClause, whereArgs);
					if (list!=null&&list.size()>0) {
						Intent intent = new Intent();
						intent.setAction("refresh_session_last_message_for_send");
						intent.putExtra("extra_data", list.get(0));
						application.sendBroadcast(intent);
					}
				}
			}
		} catch (Exception ex) {
			LogUtil.log(TAG, ex.toString());
		}
	}

	/**
	 * Writes the server id, time and state onto the row keyed by local dbID; only a state of 2
	 * sends the entity out in a refresh broadcast.
	 */
	private void updateItem(ChatMsgEntity chatMsgEntity) {
		try {
			ContentValues cv = new ContentValues();
			cv.put("msgState", chatMsgEntity.getMsgState());
			cv.put("id", chatMsgEntity.getId());
			cv.put("dateTime", chatMsgEntity.getDateTime());

			String whereClause = String
					.format("%s=?", "dbID");
			String[] whereArgs = { String.valueOf(chatMsgEntity.getDbID()) };
			genericDao.update(ChatMsgEntity.class, cv, whereClause, whereArgs);
			
			if(chatMsgEntity.getMsgState()==2){
				Intent intent=new Intent();
				intent.setAction("refresh_message_state_action");
				intent.putExtra("extra_entity", chatMsgEntity);
				application.sendBroadcast(intent);
			}
			
		} catch (Exception ex) {
			LogUtil.log(TAG, ex.toString());
		}
	}

	@Override
	public void operateToDB(MessageInfoEntity messageInfoEntity) {
		try {
			if (messageInfoEntity.getMainMessageType() == 1) {
				boolean isInsertToSession=true;
				// In the list branch each message is handled in order, and isInsertToSession
				// reflects only the current message when the friend row is updated.
				if (messageInfoEntity.isMainMessageList()) {
					@SuppressWarnings("unchecked")
					List<ChatMsgEntity> listChatMsgEntity = (List<ChatMsgEntity>) messageInfoEntity
							.getMainMessageObj();
					// uuid of the first message in the list
					String uuid = null;
					for (ChatMsgEntity chatMsgEntity : listChatMsgEntity) {
						if (uuid == null) {
							uuid = chatMsgEntity.getUuID();
						}
						chatMsgEntity.setMsgState(messageInfoEntity
								.getMsgState());
						
						if (chatMsgEntity.getDbID() < 0) {
							isInsertToSession=true;
							long r = genericDao.insert(chatMsgEntity);
							if (r >= 0) {
								chatMsgEntity.setDbID(readDao
										.getAutoIncreaselastInsertId(ChatMsgEntity.class));
							}
							
							// The same MessageInfoEntity is reused for every message in a list.
							// insertMessegeToDB inserts only while its dbID is negative, so at
							// most one message row is created; later messages just overwrite
							// entityDBId in memory.
							messageInfoEntity.setEntityDBId(chatMsgEntity.getDbID());
							messageInfoEntity
									.setDbID(insertMessegeToDB(messageInfoEntity));
						} else {
							// An already stored message in a list only gets its msgState
							// rewritten, with no id, time or per-entity broadcast as updateItem
							// would give.
							isInsertToSession=false;
							ContentValues cv = new ContentValues();
							cv.put("msgState", chatMsgEntity.getMsgState());							
							long result = genericDao.update(
									ChatMsgEntity.class,
									cv,
									String.format("%s=?",
											"dbID"),
									new String[] { String
											.valueOf(chatMsgEntity.getDbID()) });
							
						}
						
						updateLastMessageToFriend(chatMsgEntity,messageInfoEntity.getMsgState(),isInsertToSession);
					}
				 
					// One broadcast covers the whole list, keyed by the first message's uuid; an
					// empty list sends a null uuid.
					if(messageInfoEntity.getMsgState()==2){
						Intent intent=new Intent();
						intent.setAction("refresh_message_state_action");
						intent.putExtra("extra_data", uuid);
						application.sendBroadcast(intent);
					}
				} else {

					ChatMsgEntity chatMsgEntity = (ChatMsgEntity) messageInfoEntity
							.getMainMessageObj();

					chatMsgEntity.setMsgState(messageInfoEntity.getMsgState());
					if (chatMsgEntity.getDbID() < 0) {
						isInsertToSession=true;
						long r = genericDao.insert(chatMsgEntity);
						if (r >= 0) {
							chatMsgEntity.setDbID(readDao
									.getAutoIncreaselastInsertId(ChatMsgEntity.class));
						}
						
						messageInfoEntity.setEntityDBId(chatMsgEntity.getDbID());
						messageInfoEntity
								.setDbID(insertMessegeToDB(messageInfoEntity));

					} else {
						isInsertToSession=false;
						updateItem(chatMsgEntity);
					}
					
					updateLastMessageToFriend(chatMsgEntity,messageInfoEntity.getMsgState(),isInsertToSession);
				}
			}
		} catch (Exception ex) {
			LogUtil.log(TAG, ex.toString());
		}
	}

	@Override
	public void operateEntityToDB(ChatMsgEntity entity, int msgState) {
		try {
			createReadDao();
			entity.setMsgState(msgState);
			if (entity.getDbID() < 0) {
				long r = genericDao.insert(entity);
				if (r >= 0) {
					entity.setDbID(readDao
							.getAutoIncreaselastInsertId(ChatMsgEntity.class));
				}

				updateLastMessageToFriend(entity,msgState,true);

			} else {
				updateItem(entity);
			}

		} catch (Exception ex) {
			LogUtil.log(TAG, ex.toString());
		}
	}

}
