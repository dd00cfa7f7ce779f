/*
 * Holds one message attachment (file, image or audio) with its relative server URL, local path,
 * thumbnail data, transfer states and the UUID of the item it belongs to, and is Serializable so
 * it can be passed whole. The setters for name, paths and URLs drop null and the literal text
 * "null", so they cannot erase a value already set. Download URLs are built on demand by putting a
 * fixed server base in front of the stored relative URL. The attachment category is translated to
 * and from a string message type code.
 */
package com.alderen.mobile.android.base.lib.entity;

import com.alderen.mobile.android.lib.album.ImageFloder;

import java.io.Serializable;

public class AttachEntity implements Serializable {
	/**
	 * String keys whose text matches the names of the fields dbID, attachUrl, attachLocalPath, id,
	 * relatedUUID and attchState.
	 */
	public static final String DB_DBID = "dbID";
	public static final String DB_ATTACHURL = "attachUrl";
	public static final String DB_ATTACH_LOCALPATH = "attachLocalPath";
	public static final String DB_ID = "id";
	public static final String DB_RELATED_UUID = "relatedUUID";// 关联的UUID
	public static final String DB_ATTCH_STATE = "attchState";// 附件的状态

	// ///////////下载 类别
	public static final int UNKNOW_DOWNLOAD_CATEGORY = 0;
	/**
	 * Values for downloadOrUploadCategory; UNKNOW_DOWNLOAD_CATEGORY (0) is also that field's
	 * default.
	 */
	public static final int PUBLIC_DOWNLOAD_CATEGORY = 1;
	public static final int PRIVATE_DOWNLOAD_CATEGORY = 2;
	public static final int SESSION_DOWNLOAD_CATEGORY = 3;
	public static final int CONTACT_DOWNLOAD_CATEGORY = 4;

	// 附件类型
	public static final int UNKNOW_ATTACH_CATEGORY = 0;
	/**
	 * Values for attachCategory, which getMessageTypeForServer and setMssageTypeForLocal translate
	 * to string codes; 0 (unknown) is the field default.
	 */
	public static final int FILE_ATTACH_CATEGORY = 1;
	public static final int IMAGE_ATTACH_CATEGORY = 2;
	public static final int AUDIO_ATTACH_CATEGORY = 3;

	private String id;
	/**
	 * Starts at -1 and keeps that value until setDbID assigns one; the copy constructor carries it
	 * over.
	 */
	private long dbID = -1;

	// 文件名称
	private String attachName;
	// 文件大小
	private String attachSize;
	// 缩略图本地路径
	private String attchThumbnailLoachPath;
	// 缩略图url
	private String attchThumbnailUrl;
	// 本地路径
	private String attachLocalPath;
	// url路径
	private String attachUrl;
	// 附件语音长度
	private int audioLenth = 0;
	// 关联的UUID
	private String relatedUUID;
	private int mainMessageType;
	// messae中Attach的顺序
	private int orderNum;
	// 附件的状态
	private int attchState = 0;
	/**
	 * Tracked apart from attchState, so the thumbnail and the full attachment can be in different
	 * states; both start at 0.
	 */
	private int attchThumbnailState = 0;

	// 下载 类别 0:未知 1：公共下载 2：私有下载 3：会话下载
	private int downloadOrUploadCategory = 0;
	// 附件类型
	private int attachCategory = 0;
	// 是否已选择
	private boolean isSelected;

	public AttachEntity() {
		super();
	}

	/**
	 * Assigns straight from the source's getters, bypassing the filtering setters, so a null in
	 * the source is copied as null; the ints are copied by value, so later changes to the copy do
	 * not reach the source.
	 */
	public AttachEntity(AttachEntity olderEntity) {
		super();
		this.dbID = olderEntity.getDbID();
		this.attachName = olderEntity.getAttachName();
		this.attachSize = olderEntity.getAttachSize();
		this.attchThumbnailLoachPath = olderEntity.getAttchThumbnailLoachPath();
		this.attchThumbnailUrl = olderEntity.getAttchThumbnailUrl();
		this.attachLocalPath = olderEntity.getAttachLocalPath();
		this.attachUrl = olderEntity.getAttachUrl();
		this.audioLenth = olderEntity.getAudioLenth();
		this.relatedUUID = olderEntity.getRelatedUUID();
		this.mainMessageType = olderEntity.getMainMessageType();
		this.orderNum = olderEntity.getOrderNum();
		this.attchState = olderEntity.getAttchState();
		this.attchThumbnailState = olderEntity.getAttchThumbnailState();
		this.downloadOrUploadCategory = olderEntity
				.getDownloadOrUploadCategory();
		this.attachCategory = olderEntity.getAttachCategory();
	}

	/**
	 * Sets only the owner link and the two categories, so orderNum stays 0; use the five-argument
	 * constructor when the position inside a message matters.
	 */
	public AttachEntity(String relatedUUID, int mainMessageType,
			int attachCategory, int downloadCategory) {
		super();
		this.relatedUUID = relatedUUID;
		this.mainMessageType = mainMessageType;
		this.attachCategory = attachCategory;
		this.downloadOrUploadCategory = downloadCategory;
	}
	
	

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public boolean isSelected() {
		return isSelected;
	}

	public void setSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}

	public AttachEntity(String relatedUUID, int mainMessageType, int orderNum,
			int attachCategory, int downloadCategory) {
		super();
		this.relatedUUID = relatedUUID;
		this.mainMessageType = mainMessageType;
		this.orderNum = orderNum;
		this.attachCategory = attachCategory;
		this.downloadOrUploadCategory = downloadCategory;
	}

	public int getAudioLenth() {
		return audioLenth;
	}

	public void setAudioLenth(int audioLenth) {
		this.audioLenth = audioLenth;
	}

	public int getDownloadOrUploadCategory() {
		return downloadOrUploadCategory;
	}

	public void setDownloadOrUploadCategory(int downloadOrUploadCategory) {
		this.downloadOrUploadCategory = downloadOrUploadCategory;
	}

	public int getAttchState() {
		return attchState;
	}

	public void setAttchState(int attchState) {
		this.attchState = attchState;
	}

	public int getAttchThumbnailState() {
		return attchThumbnailState;
	}

	public void setAttchThumbnailState(int attchThumbnailState) {
		this.attchThumbnailState = attchThumbnailState;
	}

	public int getAttachCategory() {
		return attachCategory;
	}

	public void setAttachCategory(int attachCategory) {
		this.attachCategory = attachCategory;
	}

	public long getDbID() {
		return dbID;
	}

	public void setDbID(long dbID) {
		this.dbID = dbID;
	}

	public String getAttachName() {
		return attachName;
	}

	public void setAttachName(String attachName) {
		// Null and the four-letter text "null" are ignored and the previous name is kept; an empty
		// string is still stored.
		if (attachName == null || attachName.equals("null"))
			return;
		this.attachName = attachName;
	}

	public String getAttachSize() {
		return attachSize;
	}

	public void setAttachSize(String attachSize) {
		this.attachSize = attachSize;
	}

	public String getAttchThumbnailLoachPath() {
		return attchThumbnailLoachPath;
	}

	public void setAttchThumbnailLoachPath(String attchThumbnailLoachPath) {
		if (attchThumbnailLoachPath == null
				|| attchThumbnailLoachPath.equals("null"))
			return;
		this.attchThumbnailLoachPath = attchThumbnailLoachPath;
	}

	public String getAttchThumbnailUrl() {
		return attchThumbnailUrl;
	}

	/**
	 * Prefers the thumbnail URL and falls back to the attachment URL, each appended untrimmed to
	 * the same server base. A value that is null or only whitespace counts as absent, and null is
	 * returned when both are absent. Example: thumbnail "  " and attachUrl "img/a.jpg" give the
	 * base followed by "img/a.jpg".
	 */
	public String getAttchThumbnailUrlForDownLoad() {
		String value = null;
		if (attchThumbnailUrl != null && attchThumbnailUrl.trim().length() > 0) {
			value = String.format("%s%s", "http://attach.example:8855/",
					attchThumbnailUrl);
		} else if (attachUrl != null && attachUrl.trim().length() > 0) {
			value = String.format("%s%s", "http://attach.example:8855/",
					this.attachUrl);
		}

		return value;
	}

	public void setAttchThumbnailUrl(String attchThumbnailUrl) {
		if (attchThumbnailUrl == null || attchThumbnailUrl.equals("null"))
			return;
		this.attchThumbnailUrl = attchThumbnailUrl;
	}

	public String getAttachLocalPath() {
		return attachLocalPath;
	}

	public void setAttachLocalPath(String attachLocalPath) {
		if (attachLocalPath == null || attachLocalPath.equals("null"))
			return;
		this.attachLocalPath = attachLocalPath;
	}

	public String getAttachUrl() {
		return attachUrl;
	}

	/**
	 * Unlike the thumbnail variant there is no fallback: a null or blank attachUrl gives null,
	 * otherwise the base plus the stored value.
	 */
	public String getAttachUrlForDownLoad() {
		String value = null;
		if (attachUrl != null && attachUrl.trim().length() > 0) {
			value = String.format("%s%s", "http://attach.example:8855/", this.attachUrl);
		}

		return value;
	}

	public void setAttachUrl(String attachUrl) {
		if (attachUrl == null || attachUrl.equals("null"))
			return;
		this.attachUrl = attachUrl;
	}

	/**
	 * Builds a new ImageFloder on each call with the local path as its first image path; a later
	 * path change does not reach a folder that was already returned.
	 */
	public ImageFloder getImageFolder() {
		ImageFloder floder = new ImageFloder();
		floder.setFirstImagePath(attachLocalPath);
		return floder;
	}

	public String getRelatedUUID() {
		return relatedUUID;
	}

	public void setRelatedUUID(String relatedUUID) {
		this.relatedUUID = relatedUUID;
	}

	public int getMainMessageType() {
		return mainMessageType;
	}

	public void setMainMessageType(int mainMessageType) {
		this.mainMessageType = mainMessageType;
	}

	public int getOrderNum() {
		return orderNum;
	}

	public void setOrderNum(int orderNum) {
		this.orderNum = orderNum;
	}

	/**
	 * Maps AUDIO (3) to "2", IMAGE (2) to "3", FILE (1) to "4", and any other category, including
	 * UNKNOW, to "1".
	 */
	public String getMessageTypeForServer() {
		String messageType;
		if (attachCategory == AUDIO_ATTACH_CATEGORY) {
			messageType = "2";
		} else if (attachCategory == IMAGE_ATTACH_CATEGORY) {
			messageType = "3";
		} else if (attachCategory == FILE_ATTACH_CATEGORY) {
			messageType = "4";
		} else {
			messageType = "1";
		}
		return messageType;
	}

	/**
	 * Inverse of getMessageTypeForServer for "2", "3" and "4". "1" and any other text give
	 * UNKNOW_ATTACH_CATEGORY, so an unknown category survives a round trip. A null argument throws
	 * NullPointerException because equals is called on it.
	 */
	public void setMssageTypeForLocal(String messageType) {
		if (messageType.equals("2")) {
			attachCategory = AttachEntity.AUDIO_ATTACH_CATEGORY;
		} else if (messageType.equals("3")) {
			attachCategory = AttachEntity.IMAGE_ATTACH_CATEGORY;
		} else if (messageType.equals("4")) {
			attachCategory = AttachEntity.FILE_ATTACH_CATEGORY;
		} else {
			attachCategory = AttachEntity.UNKNOW_ATTACH_CATEGORY;
		}
	}

	@Override
	public String toString() {
		// Debug text of the stored fields; id and isSelected are left out.
		return "AttachEntity [dbID=" + dbID + ", attachName=" + attachName
				+ ", attachSize=" + attachSize + ", attchThumbnailLoachPath="
				+ attchThumbnailLoachPath + ", attchThumbnailUrl="
				+ attchThumbnailUrl + ", attachLocalPath=" + attachLocalPath
				+ ", attachUrl=" + attachUrl + ", audioLenth=" + audioLenth
				+ ", relatedUUID=" + relatedUUID + ", mainMessageType="
				+ mainMessageType + ", orderNum=" + orderNum + ", attchState="
				+ attchState + ", attchThumbnailState=" + attchThumbnailState
				+ ", downloadOrUploadCategory=" + downloadOrUploadCategory
				+ ", attachCategory=" + attachCategory + "]";
	}

}
