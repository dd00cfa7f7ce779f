/*
 * Represents one entry of a case history: creator id and name, creation time in three forms, text
 * content and a list of image attachments. toEntity builds an entry from a JSON object and fills
 * each field only when its key is present. Each element of the Attachment array becomes an
 * AttachEntity. The attachment list starts empty and the setter refuses null, so isSinglePhoto can
 * size it directly.
 */
package com.alderen.mobile.android.base.lib.entity;

import com.alderen.mobile.android.base.lib.util.Utils;
import com.alderen.mobile.android.lib.util.JSONUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CaseHistoryItemEntity implements Serializable {
	public static final String DB_UUID = "uuID";
	public static final String DB_ID = "id";
	public static final String DB_DBID = "dbID";
	public static final String DB_MSG_STATE = "msgState";

	// 日期
	private String date;
	// 时间
	private String time;
	// 时间 类型：毫秒 用来排序
	private long dateTime;
	// 内容
	private String content;
	// 是否链接
	private boolean isLink;
	// 图像附件
	private List<AttachEntity> lstImageItems = new ArrayList<AttachEntity>();
	// 数据库标识
	private int dbID = -1;
	// 消息状态
	private int msgState = 0;
	// 所有人
	private String ownerId;
	private String ownerName;
	// uuid
	private String uuID;	
	private String id;
	
	public CaseHistoryItemEntity() {
		super();
	}

	public int getDbID() {
		return dbID;
	}

	public void setDbID(int dbID) {
		this.dbID = dbID;
	}

	public String getUuID() {
		return uuID;
	}

	public void setUuID(String uuID) {
		this.uuID = uuID;
	}

	public int getMsgState() {
		return msgState;
	}

	public void setMsgState(int msgState) {
		this.msgState = msgState;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	/**
	 * True only for exactly one attachment; an empty list gives false.
	 */
	public boolean isSinglePhoto() {
		return lstImageItems.size() == 1;
	}

	public List<AttachEntity> getLstImageItems() {
		return lstImageItems;
	}

	/**
	 * A null argument is ignored and the current list kept. A non-null list is stored as the same
	 * object, so later changes by the caller show here.
	 */
	public void setLstImageItems(List<AttachEntity> lstImageItems) {
		if (lstImageItems != null) {
			this.lstImageItems = lstImageItems;
		}
	}

	public long getDateTime() {
		return dateTime;
	}

	public void setDateTime(long dateTime) {
		this.dateTime = dateTime;
	}

	public String getOwnerId() {
		return ownerId;
	}

	public void setOwnerId(String ownerId) {
		this.ownerId = ownerId;
	}

	public String getOwnerName() {
		return ownerName;
	}

	public void setOwnerName(String ownerName) {
		this.ownerName = ownerName;
	}

	public boolean isLink() {
		return isLink;
	}

	public void setLink(boolean isLink) {
		this.isLink = isLink;
	}

	public boolean hasPhoto() {
		return lstImageItems != null && lstImageItems.size() > 0;
	}

	/**
	 * Fills what it can and returns the entity even when parsing throws part way. The exception is
	 * printed, and fields not yet reached keep their defaults, such as dbID -1 and an empty image
	 * list.
	 */
	public static CaseHistoryItemEntity toEntity(JSONObject jItem) {
		CaseHistoryItemEntity entity = new CaseHistoryItemEntity();
		try {
			JSONObject userInfo = JSONUtil.getJSONObject(JSONUtil.getJSONValue(
					jItem, "Creator"));
			if (userInfo != null) {
				if (userInfo.has("Id")) {
					entity.setOwnerId(JSONUtil.getJSONValue(userInfo, "Id"));
				}

				if (userInfo.has("DisplayName")) {
					entity.setOwnerName(JSONUtil.getJSONValue(userInfo,
							"DisplayName"));
				}
			}

			// CreateTime is the single source for date, dateTime and time: date and time both get
			// the raw text, and dateTime gets it converted to milliseconds by
			// Utils.getTimeInMilli.
			if (jItem.has("CreateTime")) {
				entity.setDate(JSONUtil.getJSONValue(jItem, "CreateTime"));
			}

			if (jItem.has("CreateTime")) {
				entity.setDateTime(Utils.getTimeInMilli(JSONUtil.getJSONValue(
						jItem, "CreateTime")));
			}

			if (jItem.has("Content")) {
				entity.setContent(JSONUtil.getJSONValue(jItem, "Content"));
			}

			if (jItem.has("CreateTime")) {
				entity.setTime(JSONUtil.getJSONValue(jItem, "CreateTime"));
			}

			if (jItem.has("Id")) {
				entity.setId(JSONUtil.getJSONValue(jItem, "Id"));
			}

			JSONArray jAttachmentArr = JSONUtil.getJSONArray(JSONUtil
					.getJSONValue(jItem, "Attachment"));

			// A missing or empty Attachment array leaves the initial empty list in place.
			if (jAttachmentArr != null && jAttachmentArr.length() > 0) {
				List<AttachEntity> lstImageItems = new ArrayList<AttachEntity>();
				for (int j = 0; j < jAttachmentArr.length(); j++) {
					JSONObject jObj = JSONUtil.getJSONObjectByIndex(
							jAttachmentArr, j);
					AttachEntity imageItem = new AttachEntity();

					imageItem.setId(JSONUtil.getJSONValue(jObj, "Id"));
					// setAttachUrl skips null and the text "null", so an element without Url
					// leaves attachUrl null and getAttachUrlForDownLoad returns null for it.
					String url = JSONUtil.getJSONValue(jObj, "Url");

					if (url != null && url.contains("http")) {
						imageItem.setAttachUrl(url);
					} else {
						imageItem.setAttachUrl(url);
					}

					// The thumbnail URL comes from the nested Extra object. Without Extra, or
					// without ThumbnailUrl inside it, attchThumbnailUrl stays null and
					// getAttchThumbnailUrlForDownLoad falls back to attachUrl.
					if (jObj.has("Extra")) {
						JSONObject jthumbnailObj = JSONUtil.getJSONObject(jObj,
								"Extra");
						if (jthumbnailObj != null
								&& jthumbnailObj.has("ThumbnailUrl")) {
							String attchThumbnailUrl = JSONUtil.getJSONValue(
									jthumbnailObj, "ThumbnailUrl");
							if (attchThumbnailUrl != null
									&& attchThumbnailUrl.contains("http")) {
								imageItem.setAttchThumbnailUrl(attchThumbnailUrl);
							} else {
								imageItem.setAttchThumbnailUrl(attchThumbnailUrl);
							}
						} else {
							imageItem.setAttachUrl(url);
						}
					}
					lstImageItems.add(imageItem);
					// Stores the list while it is being built, so if a later element throws, the
					// entity still holds every attachment added before it.
					entity.setLstImageItems(lstImageItems);
				}

			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return entity;
	}
}
