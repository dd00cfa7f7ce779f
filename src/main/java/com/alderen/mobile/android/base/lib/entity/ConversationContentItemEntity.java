/*
 * Holds one conversation content entry: ids, description text, creation time, creator and owner
 * users, and at most one attachment. getEntity fills it from a server JSON object, reading each
 * key only when it is present and is not the text "null". The first exception is printed, logged
 * and swallowed, leaving in place the fields set before it. The two time getters format createTime
 * through Utils for display.
 */
package com.alderen.mobile.android.base.lib.entity;

import android.content.Context;
import android.util.Log;

import com.alderen.mobile.android.base.lib.util.Utils;
import com.alderen.mobile.android.lib.util.JSONUtil;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @ClassName: ConversationContentItemEntity
 * @Description: 会议内容条目
 */
public class ConversationContentItemEntity implements Serializable {

	private int id;
	private int consultingId;
	private int ownerId;
	private int creatorId;
	private UserEntity creator;
	private UserEntity owner;
	private String description;// 内容
	private long createTime;// 创建时间
	/**
	 * Holds only the first element of the JSON Attachment array.
	 */
	private AttachEntity attachment;// 文档

	public ConversationContentItemEntity() {
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public AttachEntity getAttachment() {
		return attachment;
	}

	public void setAttachment(AttachEntity attachment) {
		this.attachment = attachment;
	}

	public int getConsultingId() {
		return consultingId;
	}

	public void setConsultingId(int consultingId) {
		this.consultingId = consultingId;
	}

	public int getOwnerId() {
		return ownerId;
	}

	public void setOwnerId(int ownerId) {
		this.ownerId = ownerId;
	}

	/**
	 * @return the creator
	 */
	public UserEntity getCreator() {
		return creator;
	}

	/**
	 * @param creator
	 *            the creator to set
	 */
	public void setCreator(UserEntity creator) {
		this.creator = creator;
	}

	/**
	 * @return the owner
	 */
	public UserEntity getOwner() {
		return owner;
	}

	/**
	 * @param owner
	 *            the owner to set
	 */
	public void setOwner(UserEntity owner) {
		this.owner = owner;
	}

	public int getCreatorId() {
		return creatorId;
	}

	public void setCreatorId(int creatorId) {
		this.creatorId = creatorId;
	}

	public long getCreateTime() {
		// Returns createTime unchanged in both branches of the conditional.
		return createTime == 0 ? 0 : createTime;
	}

	public void setCreateTime(long createTime) {
		// Zero is ignored, so a time that has already been set cannot be reset to 0 through this
		// setter.
		if (createTime != 0)
			this.createTime = createTime;
	}

	/**
	 * Exposes description; getEntity fills it from the Description key.
	 */
	public String getFeedbackContent() {
		return description;
	}

	public void setFeedbackContent(String description) {
		this.description = description;
	}

	public String getTimeString(Context mContext) {
		return Utils.dealConversationTopicTime(createTime, mContext);
	}
	
	public String getMTimeString(Context mContext) {
		return Utils.getMDateFormate(createTime);
	}

	/**
	 * Never returns null: object is not null-checked, so a null object throws at the first has
	 * call and the catch returns an empty entity.
	 */
	public static ConversationContentItemEntity getEntity(JSONObject object) {
		ConversationContentItemEntity entity = new ConversationContentItemEntity();
		try {
			// Unlike CommonSettingItemEntity, the nested Id is not checked here, so any non-"null"
			// Owner value produces an owner user.
			if (object.has("Owner")
					&& JSONUtil.getJSONValue(object, "Owner") != null
					&& !"null".equalsIgnoreCase(JSONUtil.getJSONValue(object,
							"Owner"))) {

				JSONObject friendObj = JSONUtil.getJSONObject(object, "Owner");
				UserEntity createUserEntity = new UserEntity();
				createUserEntity.setId(JSONUtil.getJSONValue(friendObj, "Id"));
				createUserEntity.setNickname(JSONUtil.getJSONValue(friendObj,
						"DisplayName"));
				createUserEntity.setPortraitUrl(JSONUtil.getJSONValue(friendObj,
						"DisplayImage"));
				String role = JSONUtil.getJSONValue(friendObj, "Role");
				// Role "patient" in any letter case maps to 1; anything else, including a missing
				// role, maps to 2.
				createUserEntity
						.setUserRole("patient".equalsIgnoreCase(role) ? 1 : 2);
				entity.setOwner(createUserEntity);
			}
			if (object.has("Id")
					&& JSONUtil.getJSONValue(object, "Id") != null
					&& !"null".equalsIgnoreCase(JSONUtil.getJSONValue(object,
							"Id"))) {
				entity.setId(Integer.valueOf(JSONUtil
						.getJSONValue(object, "Id")));
			}
			if (object.has("CreatorId")
					&& JSONUtil.getJSONValue(object, "CreatorId") != null
					&& !"null".equalsIgnoreCase(JSONUtil.getJSONValue(object,
							"CreatorId"))) {
				entity.setCreatorId(Integer.valueOf(JSONUtil.getJSONValue(
						object, "CreatorId")));
			}
			if (object.has("OwnerId")
					&& JSONUtil.getJSONValue(object, "OwnerId") != null
					&& !"null".equalsIgnoreCase(JSONUtil.getJSONValue(object,
							"OwnerId"))) {
				entity.setOwnerId(Integer.valueOf(JSONUtil.getJSONValue(object,
						"OwnerId")));
			}
			if (object.has("ConsultingId")
					&& JSONUtil.getJSONValue(object, "ConsultingId") != null
					&& !"null".equalsIgnoreCase(JSONUtil.getJSONValue(object,
							"ConsultingId"))) {
				entity.setConsultingId(Integer.valueOf(JSONUtil.getJSONValue(
						object, "ConsultingId")));
			}
			if (object.has("Description")
					&& JSONUtil.getJSONValue(object, "Description") != null
					&& !"null".equalsIgnoreCase(JSONUtil.getJSONValue(object,
							"Description"))) {
				entity.setFeedbackContent(JSONUtil.getJSONValue(object,
						"Description"));
			}
			if (object.has("CreateTime")
					&& JSONUtil.getJSONValue(object, "CreateTime") != null
					&& !"null".equalsIgnoreCase(JSONUtil.getJSONValue(object,
							"CreateTime"))) {
				entity.setCreateTime(Utils.getTimeInMilli(JSONUtil.getJSONValue(
						object, "CreateTime")));
			}
			// Parsed the same way as Owner, but the result goes into creator.
			if (object.has("Creator")
					&& JSONUtil.getJSONValue(object, "Creator") != null
					&& !"null".equalsIgnoreCase(JSONUtil.getJSONValue(object,
							"Creator"))) {
				JSONObject friendObj = JSONUtil
						.getJSONObject(object, "Creator");
				UserEntity createUserEntity = new UserEntity();
				createUserEntity.setId(JSONUtil.getJSONValue(friendObj, "Id"));
				createUserEntity.setNickname(JSONUtil.getJSONValue(friendObj,
						"DisplayName"));
				createUserEntity.setPortraitUrl(JSONUtil.getJSONValue(friendObj,
						"DisplayImage"));
				String role = JSONUtil.getJSONValue(friendObj, "Role");
				createUserEntity
						.setUserRole("patient".equalsIgnoreCase(role) ? 1 : 2);
				entity.setCreator(createUserEntity);
			}
			// The attachment is parsed last, so a failure inside it leaves every other field
			// already set.
			if (object.has("Attachment")
					&& JSONUtil.getJSONValue(object, "Attachment") != null
					&& !"null".equalsIgnoreCase(JSONUtil.getJSONValue(object,
							"Attachment"))) {
				JSONArray attachs = JSONUtil.getJSONArray(object, "Attachment");
				if (attachs != null && attachs.length() > 0) {
					JSONObject attachObj = JSONUtil.getJSONObjectByIndex(
							attachs, 0);
					AttachEntity attachEntity = new AttachEntity();
					attachEntity.setAttachUrl(JSONUtil.getJSONValue(attachObj,
							"Url"));
					// Non-numeric AttachmentType text makes Integer.valueOf throw before
					// setAttachment runs, so the entity ends up without an attachment.
					int attachCategory = Integer.valueOf(JSONUtil.getJSONValue(
							attachObj, "AttachmentType"));
					// 判断文件类型
					if (attachCategory == 5) {
						attachEntity.setAttchThumbnailUrl(JSONUtil
								.getJSONValue(attachObj, "Thumbnail"));
						attachEntity
								.setAttachCategory(2);
					} else {
						attachEntity
								.setAttachCategory(3);
						JSONObject extraObj = JSONUtil.getJSONObject(attachObj,
								"Extra");
						// Non-numeric length text also throws here, which drops the whole
						// attachment.
						attachEntity.setAudioLenth(Integer.valueOf(JSONUtil
								.getJSONValue(extraObj, "length")));
					}
					entity.setAttachment(attachEntity);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("com.alderen.fzzs",
					"ConversationContentItemEntity->getEntity:" + e.toString());
		}
		return entity;
	}

}
