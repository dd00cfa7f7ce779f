/*
 * Realm-persisted post that holds an author id, name and portrait, text, publish time, a praise
 * flag, optional share-link data, push-notify filters, a message state, and lists of ShowEntity
 * items and attachments. Most string getters turn an unset value into "", and the matching setters
 * ignore null and the literal text "null", so a stored value survives incoming data that lacks it.
 * Both lists start empty. setAttachs refuses null but setShowList accepts it, which is why
 * getShowList rebuilds an empty list when needed.
 */
package com.alderen.mobile.android.fzzs.doctor.entity;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class CircleEntity extends RealmObject {

    @PrimaryKey
    private String id;

    /**
     * 朋友id
     */
    private String friendId;
    /**
     * 好友用户名
     */
    private String accountName;
    /**
     * 好友头像地址
     */
    private String portraitUrl;

    private String portraitLocalPath;
    /**
     * 动态文本内容
     */
    private String content;
    /**
     * 发布时间
     */
    private long publishTime;
    /**
     * 是否有赞过
     */
    private boolean hasPraised = false;

    /**
     * 是否是分享链接
     */
    private boolean isShareLink = false;
    /**
     * 分享链接地址
     */
    private String shareUrl;
    /**
     * 分享链接图片地址
     */
    private String shareThumbnailUrl;
    /**
     * 分享链接文字内容
     */
    private String shareTitle;

    /**
     * 标签过滤
     */
    private String labelsToPushNotify;

    /**
     * 好友过滤
     */
    private String usersToPushNotify;

    /**
     * Both lists start empty rather than null, so callers can add items right after construction.
     */
    private RealmList<ShowEntity> showList = new RealmList<ShowEntity>();

    private RealmList<AttachEntity> attachs = new RealmList<AttachEntity>();

    public RealmList<AttachEntity> getAttachs() {
        return attachs;
    }

    /**
     * A null list is ignored and the current list is kept.
     */
    public void setAttachs(RealmList<AttachEntity> attachs) {
        if (attachs == null)
            return;
        this.attachs = attachs;
    }

    public String getPortraitLocalPath() {
        return portraitLocalPath == null ? "" : portraitLocalPath;
    }

    /**
     * Like the other filtered setters, null or "null" leaves the old path in place. The getter
     * then returns "" only when nothing was ever set.
     */
    public void setPortraitLocalPath(String portraitLocalPath) {
        if (portraitLocalPath == null || portraitLocalPath.equals("null"))
            return;
        this.portraitLocalPath = portraitLocalPath;
    }

    /**
     * Starts at 0. FieldManager.CIRCLE_MSG_STATE holds this field's name as text, so the field
     * name must stay "msgState".
     */
    private int msgState = 0;

    /**
     * Rebuilds an empty list after setShowList was given null, so callers always get a list to
     * iterate.
     */
    public RealmList<ShowEntity> getShowList() {
        if (showList == null) {
            showList = new RealmList<ShowEntity>();
        }
        return showList;
    }

    /**
     * No null check here, unlike setAttachs; the getter covers that case.
     */
    public void setShowList(RealmList<ShowEntity> showList) {
        this.showList = showList;
    }

    public String getPortraitUrl() {
        return portraitUrl == null ? "" : portraitUrl;
    }

    public void setPortraitUrl(String portraitUrl) {
        if (portraitUrl == null || portraitUrl.equals("null"))
            return;
        this.portraitUrl = portraitUrl;
    }

    public String getAccountName() {
        return accountName == null ? "" : accountName;
    }

    public void setAccountName(String accountName) {
        if (accountName == null || accountName.equals("null"))
            return;
        this.accountName = accountName;
    }

    public String getContent() {
        return content == null ? "" : content;
    }

    public void setContent(String content) {
        if (content == null || content.equals("null"))
            return;
        this.content = content;
    }

    /**
     * Stored as a raw long, with no conversion. FieldManager.CIRCLE_PUBLISH_TIME names this field.
     */
    public long getPublishTime() {
        return publishTime;
    }

    public void setPublishTime(long publishTime) {
        this.publishTime = publishTime;
    }

    public boolean isShareLink() {
        return isShareLink;
    }

    public void setShareLink(boolean isShareLink) {
        this.isShareLink = isShareLink;
    }

    public String getShareUrl() {
        return shareUrl == null ? "" : shareUrl;
    }

    public void setShareUrl(String shareUrl) {
        if (shareUrl == null || shareUrl.equals("null"))
            return;
        this.shareUrl = shareUrl;
    }

    public String getShareThumbnailUrl() {
        return shareThumbnailUrl == null ? "" : shareThumbnailUrl;
    }

    public void setShareThumbnailUrl(String shareThumbnailUrl) {
        if (shareThumbnailUrl == null || shareThumbnailUrl.equals("null"))
            return;
        this.shareThumbnailUrl = shareThumbnailUrl;
    }

    public String getShareTitle() {
        return shareTitle == null ? "" : shareTitle;
    }

    public void setShareTitle(String shareTitle) {
        if (shareTitle == null || shareTitle.equals("null"))
            return;
        this.shareTitle = shareTitle;
    }

    public boolean isHasPraised() {
        return hasPraised;
    }

    public void setHasPraised(boolean hasPraised) {
        this.hasPraised = hasPraised;
    }

    /**
     * Unlike most string getters in this class, id is returned as stored, so it may be null.
     */
    public String getId() {
        return id;
    }

    /**
     * The primary key is set with no null or "null" filtering, in contrast with setFriendId.
     */
    public void setId(String id) {
        this.id = id;
    }

    /**
     * Returns "" when unset. Because setFriendId keeps the old value on null or "null", a friend
     * id cannot be cleared once set.
     */
    public String getFriendId() {
        return friendId == null ? "" : friendId;
    }

    public void setFriendId(String friendId) {
        if (friendId == null || friendId.equals("null"))
            return;
        this.friendId = friendId;
    }

    public int getMsgState() {
        return msgState;
    }

    public void setMsgState(int msgState) {
        this.msgState = msgState;
    }

    /**
     * The label and user filters are each a single string. This class does not split or check any
     * list format inside them.
     */
    public String getLabelsToPushNotify() {
        return labelsToPushNotify == null ? "" : labelsToPushNotify;
    }

    public void setLabelsToPushNotify(String labelsToPushNotify) {
        if (labelsToPushNotify == null || labelsToPushNotify.equals("null"))
            return;
        this.labelsToPushNotify = labelsToPushNotify;
    }

    public String getUsersToPushNotify() {
        return usersToPushNotify == null ? "" : usersToPushNotify;
    }

    public void setUsersToPushNotify(String usersToPushNotify) {
        if (usersToPushNotify == null || usersToPushNotify.equals("null"))
            return;
        this.usersToPushNotify = usersToPushNotify;
    }
}
