/*
 * Stores one like or comment as a Realm row keyed by id, holding the text, the author's nickname
 * and id, and an optional friend being replied to. The getters and setters are Realm's access path
 * for managed instances. getOtherFriendNickName turns a missing reply target into "", so callers
 * can test its length without a null check.
 */
package com.alderen.mobile.android.fzzs.doctor.entity;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * A Realm row for one like (showType 1) or comment (showType 2) on a circle.
 */
public class ShowEntity extends RealmObject {

    @PrimaryKey
    private String id;

    private String parentShowId;
    /**
     * Being a primitive int, an unset type reads 0, which matches neither a like nor a comment.
     */
    private int showType;
    /**
     * A primitive long, so it reads 0 until set.
     */
    private long createTime;
    private String content;
    private String nickname;
    private String friendId;
    /**
     * Null when the comment replies to no one; the getter maps that to "".
     */
    private String otherFriendNickName;
    private String otherFriendId;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setParentShowId(String parentShowId) {
        this.parentShowId = parentShowId;
    }

    public int getShowType() {
        return showType;
    }

    public void setShowType(int showType) {
        this.showType = showType;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getFriendId() {
        return friendId;
    }

    public void setFriendId(String friendId) {
        this.friendId = friendId;
    }

    /** The nickname of the friend replied to, or "" for a plain comment. */
    public String getOtherFriendNickName() {
        // A stored null comes back as "", while a stored name comes back unchanged.
        return otherFriendNickName == null ? "" : otherFriendNickName;
    }

    public void setOtherFriendNickName(String otherFriendNickName) {
        this.otherFriendNickName = otherFriendNickName;
    }

    public void setOtherFriendId(String otherFriendId) {
        this.otherFriendId = otherFriendId;
    }
}
