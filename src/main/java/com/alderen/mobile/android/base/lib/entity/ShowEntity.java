/*
 * Holds one share post, or a like or comment on one, together with the column names of its
 * database table. Every String getter returns "" in place of null. Every String setter ignores
 * both null and the literal text "null", so once such a field holds a real value, a setter can
 * only replace it with another real value. The copy constructor reads the source through these
 * getters.
 */
package com.alderen.mobile.android.base.lib.entity;

/**
 * 晒太阳实体类
 * 
 */
public class ShowEntity {
	// 点赞的类型
	public static int LIKE_SHOW_TYPE = 1;
	// 评论的类型
	public static int COMMENT_SHOW_TYPE = 2;
	/**
	 * @columns id 数据库自增长ID
	 */
	public static final String DB_ID = "id";

	/**
	 * @columns dbID 晒太阳信息ID
	 */
	public static final String DB_DBID = "dbID";
	/**
	 * @columns uuID 晒太阳创建成功后的ID
	 */
	public static final String DB_UUID = "uuID";

	/**
	 * @columns parentShowId 如果是晒太阳评论，该字段对应为父晒太阳的ID
	 */
	public static final String DB_PARENTSHOWID = "parentShowId";

	/**
	 * Column name for createTime; like the other DB_ constants, it matches the field name.
	 */
	public static final String DB_CREATETIME = "createTime";

	/**
	 * Numeric row key for local storage, kept apart from the string id that is used for the post
	 * itself.
	 */
	private long dbID;// 数据库用的
	private String id;// 晒太阳信息ID

	private String nickname;// 留言人的名字

	private String friendId;// 留言人ID 用来判断内容对应留言创建人

	// 晒太阳的内容
	private String content, uuID;
	/**
	 * 根据晒太阳类型的不同，ParentShowId值不同，如是晒太阳类型则存的是图片ID
	 * */
	private String parentShowId;

	/**
	 * Stays 0 until set; it has no null guard, unlike the String fields.
	 */
	private long createTime;

	/**
	 * Not checked by its setter, and it defaults to 0, which equals neither LIKE_SHOW_TYPE nor
	 * COMMENT_SHOW_TYPE.
	 */
	private int showType;

	private boolean hasAttach;

	/** 点赞或留言的时候，回复信息中需要的好友ID和昵称信息 **/
	private String otherFriendId, otherFriendNickName;

	/** 留言中，私人医生ID或系统助手ID,主页面中需要用到做跳转区分 **/
	private String agentId;

	public ShowEntity() {
	}

	/**
	 * Copies through the getters, so a null String in the source becomes "" in the copy. For
	 * example, a source with a null nickname gives a copy whose nickname field holds "".
	 */
	public ShowEntity(ShowEntity olderEntity) {
		this.dbID = olderEntity.getDbID();
		this.id = olderEntity.getId();
		this.nickname = olderEntity.getNickname();
		this.friendId = olderEntity.getFriendId();
		this.content = olderEntity.getContent();
		this.uuID = olderEntity.getUuID();
		this.parentShowId = olderEntity.getParentShowId();
		this.createTime = olderEntity.getCreateTime();
		this.showType = olderEntity.getShowType();
		this.hasAttach = olderEntity.isHasAttach();
		this.otherFriendId = olderEntity.getOtherFriendId();
		this.otherFriendNickName = olderEntity.getOtherFriendNickName();
		this.agentId = olderEntity.getAgentId();
	}

	/**
	 * Sets only uuID; the other Strings stay null and read back as "", and the numbers stay 0.
	 */
	public ShowEntity(String uuID) {
		this.uuID = uuID;
	}

	public String getAgentId() {
		return agentId == null ? "" : agentId;
	}

	public void setAgentId(String agentId) {
		// setAgentId("7") followed by setAgentId("null") leaves "7" in place, and the same holds
		// for every String setter below.
		if (agentId != null && !agentId.equals("null")) {
			this.agentId = agentId;
		}

	}

	public boolean isHasAttach() {
		return hasAttach;
	}

	public void setHasAttach(boolean hasAttach) {
		this.hasAttach = hasAttach;
	}

	public int getShowType() {
		return showType;
	}

	public void setShowType(int showType) {
		this.showType = showType;
	}

	public String getParentShowId() {
		return parentShowId == null ? "" : parentShowId;
	}

	public void setParentShowId(String parentShowId) {
		if (parentShowId != null && !parentShowId.equals("null")) {
			this.parentShowId = parentShowId;
		}

	}

	public long getDbID() {
		return dbID;
	}

	public void setDbID(long dbID) {
		this.dbID = dbID;
	}

	public String getId() {
		return id == null ? "" : id;
	}

	public void setId(String id) {
		if (id != null && !id.equals("null")) {
			this.id = id;
		}
	}

	public String getNickname() {
		return nickname == null ? "" : nickname;
	}

	public void setNickname(String nickname) {
		if (nickname != null && !nickname.equals("null")) {
			this.nickname = nickname;
		}
	}

	public String getFriendId() {
		return friendId == null ? "" : friendId;
	}

	public void setFriendId(String friendId) {
		if (friendId != null && !friendId.equals("null")) {
			this.friendId = friendId;
		}
	}

	public String getContent() {
		return content == null ? "" : content;
	}

	public void setContent(String content) {
		if (content != null && !content.equals("null")) {
			this.content = content;
		}

	}

	public String getUuID() {
		return uuID == null ? "" : uuID;
	}

	public void setUuID(String uuID) {
		if (uuID != null && !uuID.equals("null")) {
			this.uuID = uuID;
		}
	}

	public long getCreateTime() {
		return createTime;
	}

	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}

	public String getOtherFriendId() {
		return otherFriendId == null ? "" : otherFriendId;
	}

	public void setOtherFriendId(String otherFriendId) {
		if (otherFriendId != null && !otherFriendId.equals("null")) {
			this.otherFriendId = otherFriendId;
		}
	}

	public String getOtherFriendNickName() {
		return otherFriendNickName == null ? "" : otherFriendNickName;
	}

	public void setOtherFriendNickName(String otherFriendNickName) {
		if (otherFriendNickName != null && !otherFriendNickName.equals("null")) {
			this.otherFriendNickName = otherFriendNickName;
		}
	}

}
