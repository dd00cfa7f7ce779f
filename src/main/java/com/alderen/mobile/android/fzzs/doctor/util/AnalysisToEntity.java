/*
 * Converts server JSON into Realm entities and stores each one with copyToRealmOrUpdate, so a
 * record whose id already exists is replaced rather than duplicated. Realm only allows these
 * writes inside a write transaction, so callers must have one open. commonProblemToEntity builds a
 * common problem with its image or voice attachments. publishCircleToEntity and circleToEntity
 * build a circle post with its image attachments and owner details, and circleToEntity also
 * converts the nested "Shows" list through dealShow. In every method the attachments and shows are
 * stored before the parent that lists them. Each method returns the id the parent holds when
 * parsing stops.
 */
package com.alderen.mobile.android.fzzs.doctor.util;

import com.alderen.mobile.android.base.lib.util.Utils;
import com.alderen.mobile.android.fzzs.doctor.entity.AttachEntity;
import com.alderen.mobile.android.fzzs.doctor.entity.CircleEntity;
import com.alderen.mobile.android.fzzs.doctor.entity.CommonProblemEntity;
import com.alderen.mobile.android.fzzs.doctor.entity.ShowEntity;
import com.alderen.mobile.android.lib.util.ConvertUtil;
import com.alderen.mobile.android.lib.util.JSONUtil;

import io.realm.Realm;

import org.json.JSONArray;
import org.json.JSONObject;

public class AnalysisToEntity {
    /**
     * 常见问题转换
     */
    public static String commonProblemToEntity(Realm realm, JSONObject json) {
        // The entity is built up field by field. It is stored only if the whole try block
        // finishes. Attachments stored earlier stay in Realm even when a later step throws.
        CommonProblemEntity cpe = new CommonProblemEntity();
        try {
            JSONObject contentJson = JSONUtil.getJSONObject(json, "Content");
            JSONArray attachArray = JSONUtil.getJSONArray(json, "Attachment");
            cpe.setId(JSONUtil.getJSONValue(json, "Id"));
            cpe.setQuestion(JSONUtil.getJSONValue(json, "Title"));
            // Boolean.valueOf gives true only for "true" in any letter case. A missing value or
            // any other text gives false.
            boolean isTop = Boolean.valueOf(JSONUtil.getJSONValue(json, "IsTop"));
            cpe.setTop(isTop);
            cpe.setOrderNum(ConvertUtil.strToInt(JSONUtil.getJSONValue(json, "Order")));
            cpe.setAnswerText(JSONUtil.getJSONValue(contentJson, "Answer"));
            // AttachType inside Content chooses how attachments are handled. "image" walks the
            // whole Attachment array, and "voice" reads only its first element. Any other value,
            // or none, stores no attachments.
            String title = JSONUtil.getJSONValue(contentJson, "AttachType");
            if (title != null) {
                if (title.equals("image")) {
                    for (int i = 0; attachArray != null && i < attachArray.length(); i++) {
                        JSONObject tempJson = JSONUtil.getJSONObjectByIndex(attachArray, i);
                        JSONObject extraJson = JSONUtil.getJSONObject(tempJson, "Extra");
                        // An image is kept only when both the preview URL in Extra and the main
                        // Url are non-empty. Entries that fail this check are skipped without
                        // error.
                        if (JSONUtil.getJSONValue(extraJson, "PreviewUrl") != null
                                && !"".equals(JSONUtil.getJSONValue(extraJson, "PreviewUrl"))
                                && JSONUtil.getJSONValue(tempJson, "Url") != null
                                && !"".equals(JSONUtil.getJSONValue(tempJson, "Url"))) {
                            AttachEntity ae = new AttachEntity();
                            ae.setId(JSONUtil.getJSONValue(tempJson, "Id"));
                            // This method uses attach type 2 for images and 3 for voice, with
                            // belong type 3 for both. The circle methods use belong type 1.
                            ae.setAttachType(2);
                            ae.setBelongId(cpe.getId());
                            ae.setBelongType(3);
                            ae.setAttachUrl(JSONUtil.getJSONValue(tempJson, "Url"));
                            ae.setAttchState(3);
                            ae.setAttchThumbnailUrl(JSONUtil.getJSONValue(extraJson, "PreviewUrl"));
                            realm.copyToRealmOrUpdate(ae);
                            cpe.getAttachs().add(ae);
                        }
                    }
                } else if (title.equals("voice")) {
                    // Only element 0 is read, and its Url and PreviewUrl are stored without the
                    // emptiness check the image branch applies.
                    JSONObject tempJson = JSONUtil.getJSONObjectByIndex(attachArray, 0);
                    JSONObject extraJson = JSONUtil.getJSONObject(tempJson, "Extra");
                    int length = 0;
                    // Length defaults to 0 when Extra is missing or has no Length key.
                    if (extraJson != null && extraJson.has("Length")) {
                        length = ConvertUtil.strToInt(JSONUtil.getJSONValue(extraJson, "Length"));
                    }
                    AttachEntity ae = new AttachEntity();
                    ae.setId(JSONUtil.getJSONValue(tempJson, "Id"));
                    ae.setAttachType(3);
                    ae.setBelongId(cpe.getId());
                    ae.setBelongType(3);
                    ae.setAttachUrl(JSONUtil.getJSONValue(tempJson, "Url"));
                    ae.setAttchThumbnailUrl(JSONUtil.getJSONValue(extraJson, "PreviewUrl"));
                    ae.setAudioLenth(length);
                    ae.setAttchState(3);
                    realm.copyToRealmOrUpdate(ae);
                    cpe.getAttachs().add(ae);
                }
            }
            // Every entity built in this class gets msgState 3.
            cpe.setMsgState(3);
            realm.copyToRealmOrUpdate(cpe);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cpe.getId();
    }

    /**
     * 朋友圈首页转换Entity
     */
    public static String publishCircleToEntity(Realm realm, JSONObject jsonShow) {
        // Does the same as circleToEntity, but takes the post object directly. It has no like
        // flag, share title or shows list.
        CircleEntity ce = new CircleEntity();
        try {
            ce.setMsgState(3);
            JSONUtil.getJSONValue(jsonShow, "ParentShowId");
            JSONUtil.getJSONValue(jsonShow, "Type");
            // Utils.getTimeInMilli turns the CreateTime text into the millisecond value stored as
            // the publish time.
            ce.setPublishTime(Utils.getTimeInMilli(JSONUtil.getJSONValue(jsonShow, "CreateTime")));
            ce.setId(JSONUtil.getJSONValue(jsonShow, "Id"));
            ce.setContent(JSONUtil.getJSONValue(jsonShow, "Content"));
            String filesJson = null;
            filesJson = JSONUtil.getJSONValue(jsonShow, "Files");
            // The literal text "null" is treated the same as a missing Files value, so no
            // attachments are built.
            if ("null".equals(filesJson)) {
                filesJson = null;
            }
            JSONArray arrayFile = JSONUtil.getJSONArray(filesJson);
            if (arrayFile != null && arrayFile.length() > 0) {
                // Each file is parsed in its own try block, so a malformed entry drops only that
                // attachment and the loop moves on.
                for (int i = 0; i < arrayFile.length(); i++) {
                    try {
                        JSONObject jsonAttach = arrayFile.getJSONObject(i);
                        String properties = JSONUtil.getJSONValue(jsonAttach, "Properties");
                        String dir = String.format("%s,%s", 1, ce.getId());
                        AttachEntity attachEntity = new AttachEntity();
                        attachEntity.setAttchState(3);
                        attachEntity.setId(JSONUtil.getJSONValue(jsonAttach, "Id"));
                        attachEntity
                                .setAttachType(2);// attach type
                        attachEntity.setBelongId(ce.getId());
                        attachEntity.setBelongType(1);
                        attachEntity.setAttachUrl(JSONUtil.getJSONValue(jsonAttach, "Url"));
                        // Properties is optional. Without it, order, scope and thumbnail keep the
                        // entity's defaults.
                        if (properties != null && !properties.equals("null")) {

                            JSONObject jsonExtra = JSONUtil.getJSONObject(properties);
                            // OrderNum becomes the attachment's order, and DownLoadCategory
                            // becomes its scope. Both are converted through ConvertUtil.strToInt.
                            int index = ConvertUtil.strToInt(JSONUtil.getJSONValue(jsonExtra,
                                    "OrderNum"));
                            attachEntity.setOrderNum(index);
                            int scope = ConvertUtil.strToInt(JSONUtil.getJSONValue(jsonExtra,
                                    "DownLoadCategory"));
                            attachEntity.setScope(scope);
                            attachEntity.setAttchThumbnailUrl(JSONUtil.getJSONValue(jsonExtra,
                                    "ThumbnailUrl"));
                        }
                        realm.copyToRealmOrUpdate(attachEntity);
                        ce.getAttachs().add(attachEntity);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            // Owner is read as a string and parsed again into an object, which supplies the
            // display name, friend id and portrait URL.
            JSONObject accountJson = JSONUtil.getJSONObject(JSONUtil.getJSONValue(jsonShow,
                    "Owner"));
            ce.setAccountName(JSONUtil.getJSONValue(accountJson, "DisplayName"));
            ce.setFriendId(JSONUtil.getJSONValue(accountJson, "Id"));
            ce.setPortraitUrl(JSONUtil.getJSONValue(accountJson, "DisplayImage"));
            // If anything above throws, the outer catch drops the error without printing it, and
            // the post is not stored.
            realm.copyToRealmOrUpdate(ce);
        } catch (Exception e) {
        }
        return ce.getId();
    }

    /**
     * The input wraps the post under "Show", next to "IsLike", "Title" and the "Shows" list of
     * likes and comments. The attachment and owner handling matches publishCircleToEntity.
     */
    public static String circleToEntity(Realm realm, JSONObject json) {
        CircleEntity ce = new CircleEntity();
        try {
            JSONObject jsonShow = JSONUtil.getJSONObject(JSONUtil.getJSONValue(json, "Show"));
            ce.setMsgState(3);
            JSONUtil.getJSONValue(jsonShow, "ParentShowId");
            JSONUtil.getJSONValue(jsonShow, "Type");
            boolean isLike = false;
            try {
                // IsLike is parsed in its own try block, so a bad value leaves isLike false
                // without stopping the conversion.
                isLike = Boolean.valueOf(JSONUtil.getJSONValue(json, "IsLike"));
            } catch (Exception e) {
                e.printStackTrace();
            }
            ce.setPublishTime(Utils.getTimeInMilli(JSONUtil.getJSONValue(jsonShow, "CreateTime")));
            ce.setId(JSONUtil.getJSONValue(jsonShow, "Id"));
            ce.setContent(JSONUtil.getJSONValue(jsonShow, "Content"));
            // Title is read from the outer object, not from Show, and becomes the share title.
            ce.setShareTitle(JSONUtil.getJSONValue(json, "Title"));
            String filesJson = JSONUtil.getJSONValue(jsonShow, "Files");
            JSONArray arrayFile = JSONUtil.getJSONArray(filesJson);
            if (arrayFile != null && arrayFile.length() > 0) {
                for (int i = 0; i < arrayFile.length(); i++) {
                    try {
                        JSONObject jsonAttach = arrayFile.getJSONObject(i);
                        String properties = JSONUtil.getJSONValue(jsonAttach, "Properties");
                        String dir = String.format("%s,%s", 1, ce.getId());
                        AttachEntity attachEntity = new AttachEntity();
                        attachEntity.setId(JSONUtil.getJSONValue(jsonAttach, "Id"));
                        attachEntity
                                .setAttachType(2);// attach type
                        attachEntity.setBelongId(ce.getId());
                        attachEntity
                                .setBelongType(1);
                        attachEntity.setAttchState(3);
                        attachEntity.setAttachUrl(JSONUtil.getJSONValue(jsonAttach, "Url"));
                        if (properties != null && !properties.equals("null")) {

                            JSONObject jsonExtra = JSONUtil.getJSONObject(properties);
                            int index = ConvertUtil.strToInt(JSONUtil.getJSONValue(jsonExtra,
                                    "OrderNum"));
                            attachEntity.setOrderNum(index);
                            int scope = ConvertUtil.strToInt(JSONUtil.getJSONValue(jsonExtra,
                                    "DownLoadCategory"));
                            attachEntity.setScope(scope);
                            attachEntity.setAttchThumbnailUrl(JSONUtil.getJSONValue(jsonExtra,
                                    "ThumbnailUrl"));
                        }
                        realm.copyToRealmOrUpdate(attachEntity);
                        ce.getAttachs().add(attachEntity);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            JSONObject accountJson = JSONUtil.getJSONObject(JSONUtil.getJSONValue(jsonShow,
                    "Owner"));
            ce.setAccountName(JSONUtil.getJSONValue(accountJson, "DisplayName"));
            ce.setFriendId(JSONUtil.getJSONValue(accountJson, "Id"));
            ce.setPortraitUrl(JSONUtil.getJSONValue(accountJson, "DisplayImage"));
            // Each show is stored through dealShow with this post's id as its parent.
            JSONArray shows = JSONUtil.getJSONArray(JSONUtil.getJSONValue(json, "Shows"));
            if (shows != null) {
                for (int i = 0; i < shows.length(); i++) {
                    ShowEntity showEntity = dealShow(realm, shows.getJSONObject(i), ce.getId());
                    // hasPraised takes the IsLike value only when at least one show is a like
                    // (type 1). For example, shows [Comment, Like] with IsLike "true" give true.
                    // With no like shows, the field keeps its default.
                    if (showEntity != null && showEntity.getShowType() == 1) {
                        ce.setHasPraised(isLike);
                    }
                    if (showEntity != null) {
                        // dealShow returns null for deleted shows, so they are left out of the
                        // post's list.
                        ce.getShowList().add(showEntity);
                    }
                }
            }
            realm.copyToRealmOrUpdate(ce);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ce.getId();
    }

    /**
     * Builds and stores one like or comment. It returns null when Type is "Deleted".
     */
    public static ShowEntity dealShow(Realm realm, JSONObject json, String parentShowId) {
        String type = JSONUtil.getJSONValue(json, "Type");
        ShowEntity showEntity = null;
        if (!type.equals("Deleted")) {
            showEntity = new ShowEntity();
            try {
                // When parentShowId is null, String.valueOf stores the text "null" here. The check
                // further down then replaces it.
                showEntity.setParentShowId(String.valueOf(parentShowId));

                if (type != null) {
                    // "Like" maps to 1, and every other non-deleted type maps to 2.
                    showEntity.setShowType(type.equals("Like") ? 1 : 2);
                }
                showEntity.setCreateTime(Utils.getTimeInMilli(JSONUtil
                        .getJSONValue(json, "CreateTime")));
                showEntity.setId(JSONUtil.getJSONValue(json, "Id"));
                showEntity.setContent(JSONUtil.getJSONValue(json, "Content"));
                // A null parent id passed in falls back to the ParentShowId in the JSON. This lets
                // a show be converted on its own, outside a post.
                if (parentShowId == null) {
                    showEntity.setParentShowId(JSONUtil.getJSONValue(json, "ParentShowId"));
                }
                JSONObject owner = JSONUtil.getJSONObject(JSONUtil.getJSONValue(json, "Owner"));
                showEntity.setNickname(JSONUtil.getJSONValue(owner, "DisplayName"));

                showEntity.setFriendId(JSONUtil.getJSONValue(owner, "Id"));
                // Replayor names the user being replied to. It is applied only when the key is
                // present, non-empty, not the text "null", and parses into an object.
                if (json.has("Replayor")
                        && JSONUtil.getJSONValue(json, "Replayor") != null
                        && !"".equalsIgnoreCase(JSONUtil.getJSONValue(json,
                                "Replayor"))) {
                    String replayor = JSONUtil.getJSONValue(json, "Replayor");
                    if (replayor != null && !replayor.equals("null")) {
                        JSONObject replayorJson = JSONUtil.getJSONObject(replayor);
                        if (replayorJson != null) {
                            showEntity.setOtherFriendNickName(JSONUtil.getJSONValue(
                                    replayorJson, "DisplayName"));
                            showEntity.setOtherFriendId(JSONUtil.getJSONValue(replayorJson, "Id"));
                        }
                    }
                }
            } catch (Exception e) {

            }
        }
        // A show whose try block failed partway is still stored, with only the fields set before
        // the failure.
        if (showEntity != null) {
            realm.copyToRealmOrUpdate(showEntity);
        }
        return showEntity;
    }
}
