/*
 * Realm-persisted record of one attachment, tied to an owner through belongId and belongType. It
 * holds the name, size, thumbnail, local and remote locations, audio length, order number, state,
 * scope and type. The setters for name, thumbnail, local path and URL drop null or the literal
 * text "null", so such a value never overwrites a stored one. FieldManager repeats the names id,
 * belongId, belongType, attchState and orderNum as string constants, so renaming those fields
 * means changing the constants too.
 */
package com.alderen.mobile.android.fzzs.doctor.entity;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class AttachEntity extends RealmObject {

    /**
     * Primary key. Realm treats objects with the same id as the same row, so a copy made by the
     * copy constructor carries its source's key.
     */
    @PrimaryKey
    private String id;

    /**
     * belongId and belongType together identify the owner. FieldManager names them as
     * ATTACH_BELONG_ID and ATTACH_BELONG_TYPE, and nothing here validates either value.
     */
    private String belongId;
    private int belongType;

    /**
     * 附件名字
     */
    private String attachName;

    /**
     * 附件大小
     */
    private String attachSize;

    /**
     * 缩略图地址
     */
    private String attchThumbnailUrl;

    /**
     * 本地地址
     */
    private String attachLocalPath;

    /**
     * 远程地址
     */
    private String attachUrl;

    /**
     * 音频时长
     */
    private int audioLenth = 0;

    /**
     * 序号
     */
    private int orderNum;

    /**
     * 附件状态
     */
    private int attchState = 0;

    /**
     * 附件范围
     */
    private int scope;

    // 附件类型
    private int attachType;

    public AttachEntity() {

    }

    /**
     * Copies every field, id included, by assigning the fields directly. This bypasses the
     * setters' "null" filter, so null values in the source stay null in the copy.
     */
    public AttachEntity(AttachEntity attchMeta) {
        id = attchMeta.getId();
        belongType = attchMeta.getBelongType();
        belongId = attchMeta.getBelongId();
        attachName = attchMeta.getAttachName();
        attachSize = attchMeta.getAttachSize();
        attchThumbnailUrl = attchMeta.getAttchThumbnailUrl();
        attachLocalPath = attchMeta.getAttachLocalPath();
        attachUrl = attchMeta.getAttachUrl();
        audioLenth = attchMeta.getAudioLenth();
        orderNum = attchMeta.getOrderNum();
        attchState = attchMeta.getAttchState();
        scope = attchMeta.getScope();
        attachType = attchMeta.getAttachType();
    }

    public int getAudioLenth() {
        return audioLenth;
    }

    public void setAudioLenth(int audioLenth) {
        this.audioLenth = audioLenth;
    }

    public int getScope() {
        return scope;
    }

    public void setScope(int scope) {
        this.scope = scope;
    }

    public int getAttchState() {
        return attchState;
    }

    public void setAttchState(int attchState) {
        this.attchState = attchState;
    }

    public int getAttachType() {
        return attachType;
    }

    public void setAttachType(int attachType) {
        this.attachType = attachType;
    }

    public String getAttachName() {
        return attachName;
    }

    /**
     * If the value is null or the text "null", the current name is kept, which means this setter
     * can never clear the name.
     */
    public void setAttachName(String attachName) {
        if (attachName == null || attachName.equals("null"))
            return;
        this.attachName = attachName;
    }

    public String getAttachSize() {
        return attachSize;
    }

    /**
     * Unlike the name and URL setters, size is stored without filtering, so null or "null" is
     * stored as given.
     */
    public void setAttachSize(String attachSize) {
        this.attachSize = attachSize;
    }

    public String getAttchThumbnailUrl() {
        return attchThumbnailUrl;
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

    public void setAttachUrl(String attachUrl) {
        if (attachUrl == null || attachUrl.equals("null"))
            return;
        this.attachUrl = attachUrl;
    }

    public int getOrderNum() {
        return orderNum;
    }

    public void setOrderNum(int orderNum) {
        this.orderNum = orderNum;
    }

    public String getId() {
        return id;
    }

    /**
     * The primary key is stored as given, with no null check.
     */
    public void setId(String id) {
        this.id = id;
    }

    public String getBelongId() {
        return belongId;
    }

    public void setBelongId(String belongId) {
        this.belongId = belongId;
    }

    public int getBelongType() {
        return belongType;
    }

    public void setBelongType(int belongType) {
        this.belongType = belongType;
    }

}
