/*
 * Collection entries are built either locally or from the server. The typed constructors share a
 * private one that sets the category, a sender with only nickname and portrait, and the time.
 * jsonToEntity instead spreads Content and the first attachment's Url over the fields according to
 * Type. Fields a category does not use stay null, and nothing changes an entry after it is built.
 */
package com.alderen.mobile.android.base.lib.entity;

import com.alderen.mobile.android.base.lib.util.Utils;
import com.alderen.mobile.android.lib.util.ConvertUtil;
import com.alderen.mobile.android.lib.util.JSONUtil;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Date;

/**
 * 收藏: one entry of the user's collection. Category 0 = text, 1 = image, 2 = link,
 * 3 = text plus image (the server's Type).
 */
public class CollectionEntity {

    private String id;
    private int category;
    private String fromResource;
    private UserEntity fromUser;
    /**
     * Milliseconds; 0 when the time is missing or could not be converted.
     */
    private long date;
    private String text;
    private String imageUrl;
    private String imageLocalPath;
    private String linkTitle;
    private String linkImageUrl;
    /**
     * For an image, the picture itself; for a link, its address; for text, the attached picture.
     */
    private String downloadUrl;

    public CollectionEntity() {
    }

    /** A text entry. */
    public CollectionEntity(String nickname, String portraitUrl, String date, String text) {
        this(0, nickname, portraitUrl, date);
        this.text = text;
    }

    /** An image entry. */
    public CollectionEntity(String nickname, String portraitUrl, String date, String imageUrl, String imageLocalPath) {
        this(1, nickname, portraitUrl, date);
        this.imageUrl = imageUrl;
        this.imageLocalPath = imageLocalPath;
    }

    /** A link entry; the link's address is kept as the download url. */
    public CollectionEntity(String nickname, String portraitUrl, String date, String linkTitle, String linkImageUrl,
                            String linkUrl) {
        this(2, nickname, portraitUrl, date);
        this.linkTitle = linkTitle;
        this.linkImageUrl = linkImageUrl;
        this.downloadUrl = linkUrl;
    }

    private CollectionEntity(int category, String nickname, String portraitUrl, String date) {
        this.category = category;
        fromUser = new UserEntity();
        fromUser.setNickname(nickname);
        fromUser.setPortraitUrl(portraitUrl);
        // A null result from ConvertUtil.stringToDate becomes 0.
        Date d = ConvertUtil.stringToDate(date);
        this.date = d == null ? 0 : d.getTime();
    }

    /**
     * Parses {Id, Type, FromModule, Content, Attachment:[{Id,Url}], CreateTime,
     * FromUser:{Id, DisplayName, DisplayImage}}. Images come from the first attachment.
     */
    public static CollectionEntity jsonToEntity(JSONObject json) {
        CollectionEntity entity = new CollectionEntity();
        // A null object gives an empty entry with category 0 and every field null, never a null
        // entry.
        if (json == null) {
            return entity;
        }
        entity.id = JSONUtil.getJSONValue(json, "Id");
        // Whatever Type converts to, anything other than 1 or 2, including 3, takes the text
        // branch below.
        entity.category = ConvertUtil.strToInt(JSONUtil.getJSONValue(json, "Type"));
        entity.fromResource = JSONUtil.getJSONValue(json, "FromModule");
        entity.date = Utils.getTimeInMilli(JSONUtil.getJSONValue(json, "CreateTime"));
        String content = JSONUtil.getJSONValue(json, "Content");
        JSONArray attachs = JSONUtil.getJSONArray(json, "Attachment");
        JSONObject attach = JSONUtil.getJSONObjectByIndex(attachs, 0);
        String url = attach == null ? null : JSONUtil.getJSONValue(attach, "Url");
        // Empty and literal "null" values count as no attachment, so an image entry falls back to
        // Content as its picture address.
        if (url != null && (url.length() == 0 || "null".equals(url))) {
            url = null;
        }
        // Type 1 with Content "a" and no attachment gives imageUrl and downloadUrl "a". Type 2
        // keeps Content as the link title and the attachment as its image, but leaves downloadUrl
        // null. Type 3 keeps Content as text and the attachment as both image and download.
        switch (entity.category) {
            case 1:
                entity.imageUrl = url != null ? url : content;
                entity.downloadUrl = entity.imageUrl;
                break;
            case 2:
                entity.linkTitle = content;
                entity.linkImageUrl = url;
                break;
            default:
                entity.text = content;
                entity.imageUrl = url;
                entity.downloadUrl = url;
                break;
        }
        JSONObject user = JSONUtil.getJSONObject(json, "FromUser");
        // Without FromUser the sender stays null, unlike the local constructors, which always
        // create one.
        if (user != null) {
            UserEntity fromUser = new UserEntity();
            fromUser.setId(JSONUtil.getJSONValue(user, "Id"));
            fromUser.setNickname(JSONUtil.getJSONValue(user, "DisplayName"));
            fromUser.setPortraitUrl(JSONUtil.getJSONValue(user, "DisplayImage"));
            entity.fromUser = fromUser;
        }
        return entity;
    }

    public String getId() {
        return id;
    }

    public int getCategory() {
        return category;
    }

    public String getFromResource() {
        return fromResource;
    }

    public UserEntity getFromUser() {
        return fromUser;
    }

    public long getDate() {
        return date;
    }

    public String getText() {
        return text;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getImageLocalPath() {
        return imageLocalPath;
    }

    public String getLinkTitle() {
        return linkTitle;
    }

    public String getLinkImageUrl() {
        return linkImageUrl;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }
}
