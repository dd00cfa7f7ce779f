/*
 * Holds one chat message and turns server message JSON into stored message records.
 * dealMessageContent reads a server message object, picks the sender's role and the message kind,
 * and for voice, image and file messages first inserts an AttachEntity. It then inserts the
 * ChatMsgEntity and copies each new row id back onto the object. The attachment and the message
 * share one generated uuID. getMessageTypeForServer and setMssageTypeForLocal map between the
 * server's MessageType strings and the local msgCategory and attachCategory pair.
 */
package com.alderen.mobile.android.base.lib.entity;

import com.alderen.mobile.android.base.lib.abstr.FZZSApplication;
import com.alderen.mobile.android.base.lib.util.Utils;
import com.alderen.mobile.android.lib.sqlite.dao.GenericDao;
import com.alderen.mobile.android.lib.sqlite.dao.GenericReadDao;
import com.alderen.mobile.android.lib.util.ConvertUtil;
import com.alderen.mobile.android.lib.util.JSONUtil;

import java.io.Serializable;
import java.util.UUID;

import org.json.JSONObject;

public class ChatMsgEntity implements Serializable {

	/**
	 * Values for msgType, chosen in dealMessageContent by comparing the creator's id with the
	 * current user and the current friend.
	 */
	public static final int SYSTEM_MSG_TYPE = 1;
	public static final int FRIEND_MSG_TYPE = 2;
	public static final int OWN_MSG_TYPE = 3;

	/**
	 * 未知类型的消息
	 */
	public static final int UNKNOWN_MSG_CATEGORY = 0;
	/**
	 * 文字消息
	 */
	public static final int TEXT_MSG_CATEGORY = 1;
	/**
	 * 语音，图片，文件消息
	 */
	public static final int ATTACH_MSG_CATEGORY = 2;
	public static final int LINK_MSG_CATEGORY = 3;
	/**
	 * 问卷消息
	 */
	public static final int QUESTIONNAIRE_MSG_CATEGORY = 4;
	/**
	 * 出诊通知消息
	 */
	public static final int VISIT_REMIND_MSG_CATEGORY = 5;
	/**
	 * 服药提醒消息
	 */
	public static final int TAKE_MEDICINE_MSG_CATEGORY = 6;

	/**
	 * String keys that match the names of the fields below, spelled exactly as the fields are.
	 */
	public static final String DB_ID = "id";
	public static final String DB_DATETIME = "dateTime";
	public static final String DB_MSG_STATE = "msgState";
	public static final String DB_SESSIONID = "sessionId";
	public static final String DB_FRIENDID = "friendId";
	public static final String DB_DBID = "dbID";
	public static final String DB_UUID = "uuID";
	public static final String DB_USERIDORSUBACCOUTID = "userIdOrSubAccoutId";

	private String id; // 消息ID
	/**
	 * Stays -1 until setDbID is called; dealMessageContent sets it right after inserting the row.
	 */
	private long dbID = -1;
	/**
	 * Read together with msgCategory; it only has meaning when msgCategory is ATTACH_MSG_CATEGORY.
	 * Here 1 is file, 2 is image and 3 is voice, as the mapping methods below use them.
	 */
	private int attachCategory = 0; // 如果是"附件类型"的消息，标记附件类型
	private int msgCategory = 0; // 消息分类，上面拟定好常量，方便处理
	private String sessionId;
	private String otherId; // 根据具体情况的ID
	private String otherTitle;
	private String otherContent; // 根据具体情况的参数
	private String otherThumbnailUrl;
	private String otherExtra; // 额外的数据
	private long dateTime;
	private AttachEntity attach; // 附件对象
	private int msgType; // 消息类型=1,系统消息；=2,对方发过来的消息;=3,自己发出去的消息
	private int msgState = 0;
	private String portraitUrl;
	private String portraitLocalPath;
	private String nickname;
	private String textContent;
	private String friendId;
	private String uuID; // 用于和"附件"关联
	private String userIdOrSubAccoutId;

	public ChatMsgEntity() {

	}

	/**
	 * Sets only uuID; every other field keeps its default, so dbID is -1 and both categories are
	 * 0.
	 */
	public ChatMsgEntity(String uuID) {
		this.uuID = uuID;
	}

	/**
	 * Does not go through the filtering setters, so a null or literal "null" argument is stored as
	 * given. The getters still turn a null into an empty string.
	 */
	public ChatMsgEntity(String id, long dateTime, String friendId, String nickname, String portraitUrl, int msgType, int msgState) {
		this.id = id;
		this.dateTime = dateTime;
		this.friendId = friendId;
		this.nickname = nickname;
		this.portraitUrl = portraitUrl;
		this.msgType = msgType;
		this.msgState = msgState;
	}

	/**
	 * 拷贝构造函数
	 */
	public ChatMsgEntity(ChatMsgEntity entity) {
		// Copies the listed fields one by one. sessionId, attach and userIdOrSubAccoutId are not
		// among them, so the copy holds their defaults.
		this(entity.getUuID());
		this.dbID = entity.getDbID();
		this.id = entity.getId();
		this.friendId = entity.getFriendId();
		this.portraitUrl = entity.getPortraitUrl();
		this.portraitLocalPath = entity.getPortraitLocalPath();
		this.dateTime = entity.getDateTime();
		this.textContent = entity.getTextContent();
		this.msgType = entity.getMsgType();
		this.msgCategory = entity.getMsgCategory();
		this.msgState = entity.getMsgState();
		this.attachCategory = entity.getAttachCategory();
		this.nickname = entity.getNickname();
		this.otherContent = entity.getOtherContent();
		this.otherId = entity.getOtherId();
		this.otherThumbnailUrl = entity.getOtherThumbnailUrl();
		this.otherTitle = entity.getOtherTitle();
		this.otherExtra = entity.getOtherExtra();
	}

	public int getAttachCategory() {
		return attachCategory;
	}
	public void setAttachCategory(int attachCategory) {
		this.attachCategory = attachCategory;
	}
	public String getFriendId() {
		// The String getters that test for null return "" in place of null, so callers can compare
		// or trim the result without a null check.
		return (friendId == null ? "" : friendId);
	}
	public void setFriendId(String friendId) {
		// Like the other String setters with this test, it ignores null and the literal text
		// "null". The old value is kept, so setFriendId("null") leaves an earlier id in place.
		if (friendId != null && !friendId.equals("null")) {
			this.friendId = friendId;
		}
	}
	public int getMsgState() {
		return msgState;
	}
	public void setMsgState(int msgState) {
		this.msgState = msgState;
	}
	public String getPortraitUrl() {
		return (portraitUrl == null ? "" : portraitUrl);
	}
	public void setPortraitUrl(String portraitUrl) {
		if (portraitUrl != null && !portraitUrl.equals("null")) {
			this.portraitUrl = portraitUrl;
		}
	}
	public String getPortraitLocalPath() {
		return (portraitLocalPath == null ? "" : portraitLocalPath);
	}
	public void setPortraitLocalPath(String portraitLocalPath) {
		if (portraitLocalPath != null && !portraitLocalPath.equals("null")) {
			this.portraitLocalPath = portraitLocalPath;
		}
	}

	public long getDbID() {
		return dbID;
	}

	public void setDbID(long dbID) {
		this.dbID = dbID;
	}
	public String getOtherTitle() {
		return (otherTitle == null ? "" : otherTitle);
	}

	public void setOtherTitle(String otherTitle) {
		if (otherTitle != null && !otherTitle.equals("null")) {
			this.otherTitle = otherTitle;
		}
	}

	public String getOtherId() {
		return (otherId == null ? "" : otherId);
	}

	public void setOtherId(String otherId) {
		if (otherId != null && !otherId.equals("null")) {
			this.otherId = otherId;
		}
	}

	public String getOtherContent() {
		return (otherContent == null ? "" : otherContent);
	}

	public void setOtherContent(String otherContent) {
		if (otherContent != null && !otherContent.equals("null")) {
			this.otherContent = otherContent;
		}
	}

	public String getOtherThumbnailUrl() {
		return (otherThumbnailUrl == null ? "" : otherThumbnailUrl);
	}

	public void setOtherThumbnailUrl(String otherThumbnailUrl) {
		if (otherThumbnailUrl != null && !otherThumbnailUrl.equals("null")) {
			this.otherThumbnailUrl = otherThumbnailUrl;
		}
	}

	public String getOtherExtra() {
		return (otherExtra == null ? "" : otherExtra);
	}

	public void setOtherExtra(String otherExtra) {
		if (otherExtra != null && !otherExtra.equals("null")) {
			this.otherExtra = otherExtra;
		}
	}

	public String getSessionId() {
		return sessionId;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	public long getDateTime() {
		return dateTime;
	}

	public void setDateTime(long dateTime) {
		this.dateTime = dateTime;
	}

	public String getTextContent() {
		return (textContent == null ? "" : textContent);
	}

	public void setTextContent(String textContent) {
		if (textContent != null && !textContent.equals("null")) {
			this.textContent = textContent;
		}
	}

	public int getMsgType() {
		return msgType;
	}

	public void setMsgType(int msgType) {
		this.msgType = msgType;
	}

	public int getMsgCategory() {
		return msgCategory;
	}

	public void setMsgCategory(int msgCategory) {
		this.msgCategory = msgCategory;
	}

	public String getId() {
		return (id == null ? "" : id);
	}

	public void setId(String id) {
		if (id != null && !id.equals("null")) {
			this.id = id;
		}
	}

	public AttachEntity getAttach() {
		return attach;
	}

	public void setAttach(AttachEntity attach) {
		this.attach = attach;
	}

	public String getUuID() {
		return uuID;
	}

	public void setUuID(String uuID) {
		this.uuID = uuID;
	}

	public String getNickname() {
		return (nickname == null ? "" : nickname);
	}

	public void setNickname(String nickname) {
		if (nickname != null && !nickname.equals("null")) {
			this.nickname = nickname;
		}
	}

	public String getUserIdOrSubAccoutId() {
		return (userIdOrSubAccoutId == null ? "" : userIdOrSubAccoutId);
	}

	public void setUserIdOrSubAccoutId(String userIdOrSubAccoutId) {
		if (userIdOrSubAccoutId != null && !userIdOrSubAccoutId.equals("null")) {
			this.userIdOrSubAccoutId = userIdOrSubAccoutId;
		}
	}

	/**
	 * Builds, stores and returns the entity for one server message. msgJson must hold Id,
	 * CreateTime, Creator (a JSON text with Id, DisplayName and Portrait), MessageType and
	 * Content. If any step throws, the exception is dropped and the blank entity made at the start
	 * is returned. Rows inserted before the throw stay in the database.
	 */
	public static ChatMsgEntity dealMessageContent(JSONObject msgJson, String currentUserId, String currentFriendId, String currentSessionId) {

		// A random UUID with its dashes removed gives 32 hex characters. The same value goes into
		// the attachment row and the message row so the two can be matched.
		String uuID = UUID.randomUUID().toString().replace("-", "");
		ChatMsgEntity chatMsg_Var = new ChatMsgEntity();
		try {
			GenericDao genericDao = FZZSApplication.getInstance().getGenericDao();
			GenericReadDao gDao = FZZSApplication.getInstance().getGenericReadDao();
			String msgId_Var = JSONUtil.getJSONValue(msgJson, "Id");
			// CreateTime is turned into milliseconds by Utils.getTimeInMilli and becomes the
			// message's dateTime.
			long msgDateTime = Utils.getTimeInMilli(JSONUtil.getJSONValue(msgJson, "CreateTime"));
			// Creator arrives as a string value and is parsed again into its own JSON object
			// before its fields are read.
			JSONObject content_JSON = JSONUtil.getJSONObject(JSONUtil.getJSONValue(msgJson, "Creator"));

			String friendId_Var = JSONUtil.getJSONValue(content_JSON, "Id");
			String nickName = JSONUtil.getJSONValue(content_JSON, "DisplayName");
			String protraitUrl = JSONUtil.getJSONValue(content_JSON, "Portrait");

			int msgType = 0;
			// Both ids are trimmed before the compare. Example: creator "42 " with current user
			// "42" gives OWN_MSG_TYPE. Any id matching neither the user nor the friend gives
			// SYSTEM_MSG_TYPE. A null currentUserId or currentFriendId throws here, which ends in
			// the catch.
			if (friendId_Var.trim().equals(currentUserId.trim())) {
				msgType = OWN_MSG_TYPE;
			} else if (friendId_Var.trim().equals(currentFriendId.trim())) {
				msgType = FRIEND_MSG_TYPE;
			} else {
				msgType = SYSTEM_MSG_TYPE;
			}
			// Every message made here gets state 2, whichever branch runs.
			int msgState = 2;
			String msgTypeForServerValue = JSONUtil.getJSONValue(msgJson, "MessageType");
			String textContent_var = JSONUtil.getJSONValue(msgJson, "Content");
			// For the attachment types ("3" image, "2" voice, "4" file), Content is itself a JSON
			// text describing the file.
			if (msgTypeForServerValue.equals("3")) {
				// 图片
				JSONObject fileJson = JSONUtil.getJSONObject(textContent_var);
				AttachEntity attach = new AttachEntity(uuID, 1, ConvertUtil.strToInt(JSONUtil.getJSONValue(fileJson, "OrderNum")),
						ConvertUtil.strToInt(JSONUtil.getJSONValue(fileJson, "DownLoadCategory")));
				attach.setAttachCategory(2);
				attach.setAttachUrl(JSONUtil.getJSONValue(fileJson, "ImageUrl"));
				attach.setAttchThumbnailUrl(JSONUtil.getJSONValue(fileJson, "ThumbnailUrl"));
				// The attachment is inserted first, and its id is read right after that insert.
				// The message row follows, then the message's own id is read.
				genericDao.insert(attach);
				attach.setDbID(gDao.getAutoIncreaselastInsertId(AttachEntity.class));

				// friendId is set from currentFriendId for every sender. The creator's id only
				// decides msgType.
				ChatMsgEntity chatMsg = new ChatMsgEntity(msgId_Var, msgDateTime, currentFriendId, nickName, protraitUrl, msgType, msgState);
				chatMsg.setUuID(uuID);
				chatMsg.setMsgCategory(ATTACH_MSG_CATEGORY);
				chatMsg.setAttachCategory(2);
				chatMsg.setSessionId(currentSessionId);
				chatMsg.setUserIdOrSubAccoutId(currentUserId);
				genericDao.insert(chatMsg);
				chatMsg.setDbID(gDao.getAutoIncreaselastInsertId(ChatMsgEntity.class));
				return chatMsg_Var = chatMsg;
			} else if (msgTypeForServerValue.equals("2")) {
				// 语音
				JSONObject fileJson_JSON = JSONUtil.getJSONObject(textContent_var);
				// Unlike the image and file branches, the third constructor argument is fixed at 3
				// and is not read from OrderNum. AudioLenth is converted with strToInt.
				AttachEntity attach = new AttachEntity(uuID, 1, 3, ConvertUtil.strToInt(JSONUtil.getJSONValue(fileJson_JSON, "DownLoadCategory")));
				attach.setAttachCategory(3);
				attach.setAttachUrl(JSONUtil.getJSONValue(fileJson_JSON, "AudioUrl"));
				attach.setAudioLenth(ConvertUtil.strToInt(JSONUtil.getJSONValue(fileJson_JSON, "AudioLenth")));
				genericDao.insert(attach);
				attach.setDbID(gDao.getAutoIncreaselastInsertId(AttachEntity.class));

				ChatMsgEntity chatMsg = new ChatMsgEntity(msgId_Var, msgDateTime, currentFriendId, nickName, protraitUrl, msgType, msgState);
				chatMsg.setUuID(uuID);
				chatMsg.setUserIdOrSubAccoutId(currentUserId);
				chatMsg.setSessionId(currentSessionId);
				chatMsg.setMsgCategory(ATTACH_MSG_CATEGORY);
				chatMsg.setAttachCategory(3);
				genericDao.insert(chatMsg);
				chatMsg.setDbID(gDao.getAutoIncreaselastInsertId(ChatMsgEntity.class));
				return chatMsg_Var = chatMsg;
			} else if (msgTypeForServerValue.equals("4")) {
				// 文件
				JSONObject fileJson = JSONUtil.getJSONObject(textContent_var);
				// A file attachment also keeps FileName and FileSize. FileSize is stored as the
				// raw string.
				AttachEntity attach = new AttachEntity(uuID, 1, ConvertUtil.strToInt(JSONUtil.getJSONValue(fileJson, "OrderNum")),
						ConvertUtil.strToInt(JSONUtil.getJSONValue(fileJson, "DownLoadCategory")));
				attach.setAttachCategory(1);
				attach.setAttachUrl(JSONUtil.getJSONValue(fileJson, "FileUrl"));
				attach.setAttchThumbnailUrl(JSONUtil.getJSONValue(fileJson, "FileThumbnail"));
				attach.setAttachName(JSONUtil.getJSONValue(fileJson, "FileName"));
				attach.setAttachSize(JSONUtil.getJSONValue(fileJson, "FileSize"));
				genericDao.insert(attach);
				attach.setDbID(gDao.getAutoIncreaselastInsertId(AttachEntity.class));

				ChatMsgEntity chatMsg = new ChatMsgEntity(msgId_Var, msgDateTime, currentFriendId, nickName, protraitUrl, msgType, msgState);
				chatMsg.setMsgCategory(ATTACH_MSG_CATEGORY);
				chatMsg.setSessionId(currentSessionId);
				chatMsg.setUserIdOrSubAccoutId(currentUserId);
				chatMsg.setAttachCategory(1);
				chatMsg.setUuID(uuID);
				genericDao.insert(chatMsg);
				chatMsg.setDbID(gDao.getAutoIncreaselastInsertId(ChatMsgEntity.class));
				return chatMsg_Var = chatMsg;
			} else if (msgTypeForServerValue.equals("7")) {
				// MessageType "7" reads IdForDoctor into otherId, Content into otherContent and
				// IdForPatient into otherExtra.
				JSONObject msgItem_Json = JSONUtil.getJSONObject(textContent_var);
				ChatMsgEntity chatMsg = new ChatMsgEntity(msgId_Var, msgDateTime, currentFriendId, nickName, protraitUrl, msgType, msgState);
				chatMsg.setUuID(uuID);
				chatMsg.setUserIdOrSubAccoutId(currentUserId);
				chatMsg.setOtherId(JSONUtil.getJSONValue(msgItem_Json, "IdForDoctor"));
				chatMsg.setOtherContent(JSONUtil.getJSONValue(msgItem_Json, "Content"));
				chatMsg.setOtherExtra(JSONUtil.getJSONValue(msgItem_Json, "IdForPatient"));
				// Inside this branch the value is always "7", so the category set is
				// QUESTIONNAIRE_MSG_CATEGORY (4).
				if (msgTypeForServerValue.equals("7")) {// 问卷消息
					chatMsg.setMsgCategory(4);
				} else if (msgTypeForServerValue.equals("8")) {// 出诊通知
					chatMsg.setMsgCategory(5);
				} else if (msgTypeForServerValue.equals("6")) {// 服药提醒
					chatMsg.setMsgCategory(6);
				}
				chatMsg.setSessionId(currentSessionId);
				genericDao.insert(chatMsg);
				chatMsg.setDbID(gDao.getAutoIncreaselastInsertId(ChatMsgEntity.class));
				return chatMsg_Var = chatMsg;
			} else if (msgTypeForServerValue.equals("6") || msgTypeForServerValue.equals("8")) {
				JSONObject msgItem_Json = JSONUtil.getJSONObject(textContent_var);
				ChatMsgEntity chatMsg = new ChatMsgEntity(msgId_Var, msgDateTime, currentFriendId, nickName, protraitUrl, msgType, msgState);
				chatMsg.setUuID(uuID);
				chatMsg.setUserIdOrSubAccoutId(currentUserId);
				chatMsg.setOtherId(JSONUtil.getJSONValue(msgItem_Json, "Id"));
				chatMsg.setOtherContent(JSONUtil.getJSONValue(msgItem_Json, "Content"));
				if (msgTypeForServerValue.equals("7")) {// 问卷消息
					chatMsg.setMsgCategory(4);
				} else if (msgTypeForServerValue.equals("8")) {// 出诊通知
					chatMsg.setMsgCategory(5);
				} else if (msgTypeForServerValue.equals("6")) {// 服药提醒
					chatMsg.setMsgCategory(6);
				}
				chatMsg.setSessionId(currentSessionId);
				genericDao.insert(chatMsg);
				chatMsg.setDbID(gDao.getAutoIncreaselastInsertId(ChatMsgEntity.class));
				return chatMsg_Var = chatMsg;
			} else {
				// 文字消息
				ChatMsgEntity chatMsg = new ChatMsgEntity(msgId_Var, msgDateTime, currentFriendId, nickName, protraitUrl, msgType, msgState);
				// Any other MessageType, including an empty one, is stored as a text message with
				// the raw Content string as its text.
				chatMsg.setUuID(uuID);
				chatMsg.setUserIdOrSubAccoutId(currentUserId);
				chatMsg.setMsgCategory(TEXT_MSG_CATEGORY);
				chatMsg.setTextContent(textContent_var);
				chatMsg.setSessionId(currentSessionId);
				genericDao.insert(chatMsg);
				chatMsg.setDbID(gDao.getAutoIncreaselastInsertId(ChatMsgEntity.class));
				return chatMsg_Var = chatMsg;
			}
		} catch (Exception e) {

		}
		// Reached only after an exception, because every branch returns from inside the try.
		return chatMsg_Var;
	}

	/**
	 * 根据消息类别返回消息类型，与服务器对接
	 */
	public String getMessageTypeForServer() {
		// Starts from "1" (text), so a pair with no match, such as attachment category 2 with
		// attachCategory 0, is sent as "1".
		String msgType_Var = "1"; // 基本为文字消息
		// Categories 4, 5 and 6 are tested first and do not depend on attachCategory. Example:
		// msgCategory 2 with attachCategory 3 gives "2", and with 1 it gives "4".
		if (msgCategory == 4) {
			// 问卷消息
			msgType_Var = "7";
		} else if (msgCategory == 5) {
			// 出诊通知
			msgType_Var = "8";
		} else if (msgCategory == 6) {
			// 服药提醒
			msgType_Var = "6";
		} else if (msgCategory == ATTACH_MSG_CATEGORY && attachCategory == 3) {
			// 语音
			msgType_Var = "2";
		} else if (msgCategory == ATTACH_MSG_CATEGORY && attachCategory == 2) {
			// 图片
			msgType_Var = "3";
		} else if (msgCategory == ATTACH_MSG_CATEGORY && attachCategory == 1) {
			// 文件
			msgType_Var = "4";
		}
		return msgType_Var;
	}

	/**
	 * 根据服务器设置取得消息分类的值
	 */
	public void setMssageTypeForLocal(String messageType) {
		// Maps a server MessageType back to the local pair, the reverse of
		// getMessageTypeForServer. Example: "3" gives ATTACH_MSG_CATEGORY with attachCategory 2. A
		// null messageType throws a NullPointerException at this first equals call.
		if (messageType.equals("2")) {
			// 语音
			this.msgCategory = ATTACH_MSG_CATEGORY;
			this.attachCategory = 3;
		} else if (messageType.equals("3")) {
			// 图片
			this.msgCategory = ATTACH_MSG_CATEGORY;
			this.attachCategory = 2;
		} else if (messageType.equals("4")) {
			// 文件
			this.msgCategory = ATTACH_MSG_CATEGORY;
			this.attachCategory = 1;
		} else if (messageType.equals("7")) {
			// 问卷消息
			this.msgCategory = QUESTIONNAIRE_MSG_CATEGORY;
			this.attachCategory = 0;
		} else if (messageType.equals("8")) {
			// 出诊通知
			this.msgCategory = VISIT_REMIND_MSG_CATEGORY;
			this.attachCategory = 0;
		} else if (messageType.equals("6")) {
			// 服药提醒
			this.msgCategory = TAKE_MEDICINE_MSG_CATEGORY;
			this.attachCategory = 0;
		} else {
			// 其它 = 文字消息
			this.msgCategory = TEXT_MSG_CATEGORY;
			// Non-attachment types reset attachCategory to 0, so a value left from an earlier
			// attachment type does not stay behind.
			this.attachCategory = 0;
		}
	}

}
