/*
 * Holds one general setting item, parsed from a server JSON object by getEntity, with ids, name,
 * creation time and optional creator and owner users. Each scalar key is read only when it is
 * present and is not the text "null", so missing keys leave the defaults 0 and null. The first
 * exception is printed and swallowed, and the entity is returned with whatever fields were set
 * before it.
 */
package com.alderen.mobile.android.base.lib.entity;

import com.alderen.mobile.android.base.lib.util.Utils;
import com.alderen.mobile.android.lib.util.JSONUtil;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * @ClassName: CommonSettingItemEntity.java
 * @Description: 一般设置项目实体
 */
public class CommonSettingItemEntity implements Serializable {

	private int id;
	private String name;
	private long createTime;
	private int creatorId;
	private int ownerId;
	private UserEntity creator;
	private UserEntity owner;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public long getCreateTime() {
		return createTime;
	}

	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}

	public int getCreatorId() {
		return creatorId;
	}

	public void setCreatorId(int creatorId) {
		this.creatorId = creatorId;
	}

	public int getOwnerId() {
		return ownerId;
	}

	public void setOwnerId(int ownerId) {
		this.ownerId = ownerId;
	}

	public UserEntity getCreator() {
		return creator;
	}

	public void setCreator(UserEntity creator) {
		this.creator = creator;
	}

	public UserEntity getOwner() {
		return owner;
	}

	public void setOwner(UserEntity owner) {
		this.owner = owner;
	}

	/**
	 * Never returns null: with a null object every guarded block skips, the unguarded Owner check
	 * throws, and the catch returns an entity holding only default values.
	 */
	public static CommonSettingItemEntity getEntity(JSONObject object) {
		CommonSettingItemEntity commonSettingItemEntity = new CommonSettingItemEntity();
		try {
			if (object != null
					&& object.has("Id")
					&& !"null".equalsIgnoreCase(JSONUtil
							.getJSONValue(object, "Id"))) {
				// Integer.valueOf throws on non-numeric text such as "12a", which ends parsing at
				// this point with only the earlier fields set.
				commonSettingItemEntity.setId(Integer.valueOf(JSONUtil
						.getJSONValue(object, "Id")));
			}
			if (object != null
					&& object.has("Name")
					&& !"null".equalsIgnoreCase(JSONUtil
							.getJSONValue(object, "Name"))) {
				commonSettingItemEntity.setName(JSONUtil.getJSONValue(object,
						"Name"));
			}
			// Content is also written into name and is read after Name, so when both keys are
			// present Content wins; e.g. Name "A" and Content "B" give name "B".
			if (object != null
					&& object.has("Content")
					&& !"null".equalsIgnoreCase(JSONUtil
							.getJSONValue(object, "Content"))) {
				commonSettingItemEntity.setName(JSONUtil.getJSONValue(object,
						"Content"));
			}
			if (object != null
					&& object.has("CreateTime")
					&& !"null".equalsIgnoreCase(JSONUtil.getJSONValue(object,
							"CreateTime"))) {
				long createTime = Utils.getTimeInMilli(JSONUtil.getJSONValue(
						object, "CreateTime"));
				commonSettingItemEntity.setCreateTime(createTime);
			}
			if (object != null
					&& object.has("CreatorId")
					&& !"null".equalsIgnoreCase(JSONUtil.getJSONValue(object,
							"CreatorId"))) {
				commonSettingItemEntity.setCreatorId(Integer.valueOf(JSONUtil
						.getJSONValue(object, "CreatorId")));
			}
			if (object != null
					&& object.has("OwnerId")
					&& !"null".equalsIgnoreCase(JSONUtil.getJSONValue(object,
							"OwnerId"))) {
				commonSettingItemEntity.setOwnerId(Integer.valueOf(JSONUtil
						.getJSONValue(object, "OwnerId")));
			}
			// A nested user is attached only when its Id is non-empty and not "null"; otherwise
			// owner stays null.
			if (object.has("Owner")) {// 咨询人信息
				JSONObject friendObj = JSONUtil.getJSONObject(object, "Owner");
				if (JSONUtil.getJSONValue(friendObj, "Id") != null
						&& !"".equals(JSONUtil.getJSONValue(friendObj, "Id"))
						&& !"null".equalsIgnoreCase(JSONUtil.getJSONValue(
								friendObj, "Id"))) {
					UserEntity createUserEntity = new UserEntity();
					createUserEntity.setId(JSONUtil.getJSONValue(friendObj,
							"Id"));
					createUserEntity.setNickname(JSONUtil.getJSONValue(
							friendObj, "DisplayName"));
					createUserEntity.setPortraitUrl(JSONUtil.getJSONValue(
							friendObj, "DisplayImage"));
					String role = JSONUtil.getJSONValue(friendObj, "Role");
					// Role "patient" in any letter case maps to 1; any other or missing role maps
					// to 2.
					createUserEntity
							.setUserRole("patient".equalsIgnoreCase(role) ? 1
									: 2);
					commonSettingItemEntity.setOwner(createUserEntity);
				}
			}
			// Parsed the same way as Owner, but the result goes into creator.
			if (object.has("Creator")) {// 创建人信息
				JSONObject friendObj = JSONUtil.getJSONObject(object, "Creator");
				if (JSONUtil.getJSONValue(friendObj, "Id") != null
						&& !"".equals(JSONUtil.getJSONValue(friendObj, "Id"))
						&& !"null".equalsIgnoreCase(JSONUtil.getJSONValue(
								friendObj, "Id"))) {
					UserEntity createUserEntity = new UserEntity();
					createUserEntity.setId(JSONUtil.getJSONValue(friendObj,
							"Id"));
					createUserEntity.setNickname(JSONUtil.getJSONValue(
							friendObj, "DisplayName"));
					createUserEntity.setPortraitUrl(JSONUtil.getJSONValue(
							friendObj, "DisplayImage"));
					String role = JSONUtil.getJSONValue(friendObj, "Role");
					createUserEntity
							.setUserRole("patient".equalsIgnoreCase(role) ? 1
									: 2);
					commonSettingItemEntity.setCreator(createUserEntity);
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return commonSettingItemEntity;
	}
}
