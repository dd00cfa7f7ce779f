/*
 * Holds one queued message: an optional attachment object and a main message object, each of which
 * may be a single item or a list, plus a type code, a state and database ids. The constructors set
 * the upload and list flags for each case: an AttachEntity upload, or a main message with no
 * attachment. Callers read the objects back as Object and must cast them using the list flags and
 * mainMessageType. setMainMessageServerId uses the same type code to write a server id into the
 * main message.
 */
package com.alderen.mobile.android.base.lib.entity;

/** 消息实体类，用于将消息入库和初始化数据 */
public class MessageInfoEntity {
	/** 数据库中的ID */
	private long dbID = -1;
	public static final String DB_DBID = "dbID";

	/**
	 * Type codes held in mainMessageType; setMainMessageServerId maps them in order to
	 * ChatMsgEntity, CircleEntity, CommonProblemEntity and CaseHistoryItemEntity.
	 */
	public static final int CHATMSG_ENTITY_TYPE = 1;
	public static final int CIRCLE_ENTITY_TYPE = 2;
	public static final int COMMON_PROBLEM_ENTITY_TYPE = 3;
	public static final int SICK_HISTORY_ENTITY_TYPE = 4;
	/** 主要消息类型，如AttachEntity的主要消息类型有常见问题、随访等 */
	private int mainMessageType;
	/**
	 * Untyped on purpose: the real class depends on mainMessageType and on isAttachList /
	 * isMainMessageList.
	 */
	private Object attachObj;
	private Object mainMessageObj;
	/** 当前消息所处的状态 */
	private int msgState = 0;
	public static final String DB_MSGSTATE = "msgState";
	/** AttachEntity的主要消息(mainMessage)，在本地表对应的字段 */
	private long entityDBId;

	/** 是否为上传的文件，以及附件或主要消息是否为数组 */
	private boolean isUploadAttach = false;
	private boolean isAttachList = false;
	private boolean isMainMessageList = false;

	/**
	 * Leaves mainMessageType at 0, which matches none of the type codes, so setMainMessageServerId
	 * changes nothing until a type is set.
	 */
	public MessageInfoEntity() {

	}

	/**
	 * 针对简单对象的实例化，如ChatMsgEntity、CircleEntity。对于副消息(AttachEntity)的主要消息可能为ChatMsgEntity等，
	 * 也可能为数组，这种情况需要用到此构造函数
	 * 
	 * @param isUploadAttach
	 * @param attachList
	 * @param msgList
	 * @param mainMessageType
	 */
	public MessageInfoEntity(boolean isUploadAttach, boolean attachList,
			boolean msgList, int mainMessageType) {
		this.isUploadAttach = isUploadAttach;
		this.isAttachList = attachList;
		this.isMainMessageList = msgList;
		this.mainMessageType = mainMessageType;
	}

	/**
	 * 主要为AttachEntity所配对的MsgObject创建的初始化对象。针对于AttachEntity的初始化
	 * 
	 * @param isUploadAttach
	 * @param attachObj
	 * @param attachList
	 * @param msgObject
	 * @param msgList
	 * @param mainMessageType
	 */
	public MessageInfoEntity(boolean isUploadAttach, Object attachObj,
			boolean attachList, Object msgObject, boolean msgList,
			int mainMessageType) {
		this(isUploadAttach, attachList, msgList, mainMessageType);
		this.attachObj = attachObj;
		this.mainMessageObj = msgObject;
	}

	/** 针对于AttachEntity的初始化用这个构造函数 */
	public MessageInfoEntity(int mainMessageType, int msgState,
			AttachEntity attachEntity) {
		// An AttachEntity is always an upload with single, non-list objects, and it has no main
		// message object yet.
		this(true, false, false, mainMessageType);
		this.msgState = msgState;
		attachObj = attachEntity;
	}

	/** 主要用来传递数组或者ChatMsg，云端已经有了的、不用再判断是否在本地存在，直接扔到下载通道的ChatMsg初始化 */
	public MessageInfoEntity(Object objMainMessage, boolean isMessageList,
			int msgType) {
		// No attachment and not an upload; only the main message and its list flag are set.
		this(false, false, isMessageList, msgType);
		this.mainMessageObj = objMainMessage;
	}
	/** 主要用来传递单个元素值的初始化，如一个CaseHistoryItemEntity或者一个ChatMsg */
	public MessageInfoEntity(Object objMainMessage, int msgType) {
		this(false, false, false, msgType);
		this.mainMessageObj = objMainMessage;
	}

	public long getDbID() {
		return dbID;
	}

	public void setDbID(long dbID) {
		this.dbID = dbID;
	}

	public int getMainMessageType() {
		return mainMessageType;
	}

	public void setMainMessageType(int msgType) {
		this.mainMessageType = msgType;
	}

	public Object getAttachObj() {
		return this.attachObj;
	}

	public void setAttachObj(Object attachObj) {
		this.attachObj = attachObj;
	}

	public Object getMainMessageObj() {
		return this.mainMessageObj;
	}

	public void setMainMessageObj(Object messageObject) {
		this.mainMessageObj = messageObject;
	}

	public int getMsgState() {
		return msgState;
	}

	public void setMsgState(int msgState) {
		this.msgState = msgState;
	}

	public long getEntityDBId() {
		return this.entityDBId;
	}

	public void setEntityDBId(long entityDBId) {
		this.entityDBId = entityDBId;
	}

	public boolean isUploadAttach() {
		return this.isUploadAttach;
	}

	public void setIsUploadAttachh(boolean isUploadAttach) {
		this.isUploadAttach = isUploadAttach;
	}

	public boolean isAttachList() {
		return this.isAttachList;
	}

	public void setAttachList(boolean attachList) {
		this.isAttachList = attachList;
	}

	public boolean isMainMessageList() {
		return this.isMainMessageList;
	}

	public void setMainMessageList(boolean msgList) {
		this.isMainMessageList = msgList;
	}

	/**
	 * Resets the list flag together with the object, so a later reader does not treat a null
	 * attachment as a list.
	 */
	public void clearAttach() {
		attachObj = null;
		this.isAttachList = false;
	}

	public void clearMainMessage() {
		mainMessageObj = null;
		this.isMainMessageList = false;
	}

	/**
	 * 设置主要消息的serverId
	 * 
	 * @param serverId
	 */
	public boolean setMainMessageServerId(String serverId) {
		// The cast inside each case is what checks the object's class, and a failure is reported
		// through the return value.
		try {
			switch (mainMessageType) {
			case CHATMSG_ENTITY_TYPE:
				((ChatMsgEntity) mainMessageObj).setId(serverId);
				return true;
			case CIRCLE_ENTITY_TYPE:
				((CircleEntity) mainMessageObj).setId(serverId);
				return true;
			case COMMON_PROBLEM_ENTITY_TYPE:
				((CommonProblemEntity) mainMessageObj).setId(serverId);
				return true;
			case SICK_HISTORY_ENTITY_TYPE:
				((CaseHistoryItemEntity) mainMessageObj).setId(serverId);
				return true;
			// Unknown codes, including 0, count as success without touching the object.
			default:
				return true;
			}
		} catch (Exception e) {
			return false;
		}
	}
}
