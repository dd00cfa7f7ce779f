/*
 * Holds one quick-reply text together with its server id, timestamps, creator and owner, plus a
 * local database id. getEntity builds an instance from a server JSON object, filling each field
 * only when its key is present. toString yields the reply text, so the object can stand in for
 * that text wherever its string form is taken.
 */
package com.alderen.mobile.android.base.lib.entity;

import com.alderen.mobile.android.lib.util.JSONUtil;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * @desc <p>快速回复</p>
 */

public class QuickReplyEntity implements Serializable {

    /**
     * 该字段为该数据在本地DB中对应的存储ID
     */
    public final static String DB_DBID = "dbID";
    public final static String DB_TITLE = "title";

    /**
     * Starts at -1 rather than 0 until setDbID stores the local row id; it is separate from id,
     * which comes from the server's "Id" key.
     */
    private int dbID = -1;
    public int getDbID() {
        return dbID;
    }
    public void setDbID(int dbID) {
        this.dbID = dbID;
    }

    /**
     * Filled from the "Content" key in getEntity, and is the value toString returns.
     */
    private String title;//内容

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    private int id;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    private long createTime;

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    private int createId;

    public int getCreateId() {
        return createId;
    }

    public void setCreateId(int createId) {
        this.createId = createId;
    }

    private int ownerId;

    public int getOwnerId() {
        return ownerId;
    }

    public void setOwnerId(int ownerId) {
        this.ownerId = ownerId;
    }

    private UserEntity creator;

    public UserEntity getCreator() {
        return creator;
    }

    public void setCreator(UserEntity creator) {
        this.creator = creator;
    }

    private UserEntity owner;

    public UserEntity getOwner() {
        return owner;
    }

    public void setOwner(UserEntity owner) {
        this.owner = owner;
    }

    /**
     * Creates a fresh entity and copies fields from object, leaving the defaults (0, null, and -1
     * for dbID) for any key that is absent or null. Numeric values arrive as strings and are
     * parsed, e.g. a "CreateTime" of "1500" becomes 1500L.
     */
    public static QuickReplyEntity getEntity(JSONObject object) {
        QuickReplyEntity entity = new QuickReplyEntity();
        try {
            if (null != object && object.has("Id") && JSONUtil.getJSONValue(object,"Id") != null) {
                entity.setId(Integer.valueOf(JSONUtil.getJSONValue(object,"Id")));
            }

            // Unlike the numeric fields, Content is read without a has() check, so whatever
            // getJSONValue returns for a missing key ends up in title.
            entity.setTitle(JSONUtil.getJSONValue(object,"Content"));

            if (null != object && object.has("CreateTime") && JSONUtil.getJSONValue(object,"CreateTime") != null) {
                entity.setCreateTime(Long.valueOf(JSONUtil.getJSONValue(object,"CreateTime")));
            }

            if (null != object && object.has("CreatorId") && JSONUtil.getJSONValue(object,"CreatorId") != null) {
                entity.setCreateId(Integer.valueOf(JSONUtil.getJSONValue(object,"CreatorId")));
            }

            if (null != object && object.has("OwnerId") && JSONUtil.getJSONValue(object,"OwnerId") != null) {
                entity.setOwnerId(Integer.valueOf(JSONUtil.getJSONValue(object,"OwnerId")));
            }

            // Creator and Owner are nested objects; only their Id, DisplayName and DisplayImage
            // are copied into a new UserEntity, as its id, nickname and portrait URL.
            if (null != object && object.has("Creator")) {
                JSONObject creatorObj = JSONUtil.getJSONObject(object, "Creator");
                UserEntity creator = new UserEntity();
                creator.setId(JSONUtil.getJSONValue(creatorObj,"Id"));
                creator.setNickname(JSONUtil.getJSONValue(creatorObj,"DisplayName"));
                creator.setPortraitUrl(JSONUtil.getJSONValue(creatorObj,"DisplayImage"));

                entity.setCreator(creator);
            }

            if (null != object && object.has("Owner")) {
                JSONObject ownerObj = JSONUtil.getJSONObject(object, "Owner");
                UserEntity owner = new UserEntity();
                owner.setId(JSONUtil.getJSONValue(ownerObj,"Id"));
                owner.setNickname(JSONUtil.getJSONValue(ownerObj,"DisplayName"));
                owner.setPortraitUrl(JSONUtil.getJSONValue(ownerObj,"DisplayImage"));

                entity.setOwner(owner);
            }
        } catch (Exception e) {
            // One try covers all fields, so a value that fails to parse, such as an "Id" of "abc",
            // skips every later field, and the partly filled entity is still returned.
            e.printStackTrace();
        }

        return entity;
    }

    @Override
    public String toString() {
        // Returns the reply text alone, which is null if setTitle was never called.
        return title;
    }
}
