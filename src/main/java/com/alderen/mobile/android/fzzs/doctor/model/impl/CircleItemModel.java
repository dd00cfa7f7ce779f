/*
 * Sends the network requests for one circle post on behalf of the current user. Each request
 * method lazily creates the shared VolleyUtils, builds a URL and, where needed, a JSON or map
 * body, and passes the URL through ConvertUtil.urlEncoder. It then hands the request to
 * VolleyUtils under this instance's REQUEST_TAG. Results reach the caller only through the
 * supplied listener. If building or sending throws, the exception is printed and the listener is
 * never invoked. stopAllReuqst cancels every request sent under the tag.
 */
package com.alderen.mobile.android.fzzs.doctor.model.impl;

import android.util.Log;

import com.alderen.mobile.android.fzzs.doctor.adapter.CircleAdapter;
import com.alderen.mobile.android.fzzs.doctor.async.SingleRequestQueue;
import com.alderen.mobile.android.fzzs.doctor.async.VolleyUtils;
import com.alderen.mobile.android.fzzs.doctor.entity.AttachEntity;
import com.alderen.mobile.android.fzzs.doctor.entity.CircleEntity;
import com.alderen.mobile.android.fzzs.doctor.model.ICircleItemModel;
import com.alderen.mobile.android.lib.util.ConvertUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

public class CircleItemModel implements ICircleItemModel {
    private CircleAdapter.ViewHolder holder;
    /**
     * Post whose id, friend id, content and attachments feed the like, delete and collect
     * requests. requestComment and requestDelComment take their show ids as arguments instead.
     */
    private CircleEntity entity;
    /**
     * Sent as the acting user in the comment, delete, cancel-like and collect requests.
     */
    private String currentUserId;
    /**
     * Created on the first request and reused by every later one from this instance.
     */
    private VolleyUtils volleyUtils;

    /**
     * Per-instance tag: a random UUID with its four hyphens removed, leaving 32 hex characters.
     * Because every request from this instance carries it, stopAllReuqst reaches only this
     * instance's requests.
     */
    private final String REQUEST_TAG;

    public CircleItemModel(String currentUserId, CircleAdapter.ViewHolder holder, CircleEntity entity) {
        this.REQUEST_TAG = UUID.randomUUID().toString().replace("-", "");
        this.holder = holder;
        this.entity = entity;
        this.currentUserId = currentUserId;
    }

    @Override
    public void requestComment(String parentShowId, String comment, final VolleyUtils.OnFinishedListener<JSONObject> onFinishedListener) {
        // Every request method repeats this check, so any of them may be called first.
        if (volleyUtils == null) {
            volleyUtils = new VolleyUtils();
        }

        // An exception from building the body, encoding the URL or posting is printed here, and no
        // result reaches the listener.
        try {
            String url = String.format("%s/Reply", "http://api.example:8855/api/Show");
            url = ConvertUtil.urlEncoder(url);

            JSONObject params = new JSONObject();
            // The reply attaches to parentShowId, not to entity. Title is sent empty, and ShowType
            // marks the new show as a comment.
            params.put("ShowToReply", parentShowId);
            params.put("Title", "");
            params.put("Content", comment);
            params.put("ShowType", "Comment");
            params.put("userId", currentUserId);

            volleyUtils.post(url, params, REQUEST_TAG, onFinishedListener);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void requestDelComment(String showId, final VolleyUtils.OnFinishedListener<JSONObject> onFinishedListener) {
        if (volleyUtils == null) {
            volleyUtils = new VolleyUtils();
        }

        try {
            // showId and userId travel as query parameters. The empty JSONObject below only fills
            // delete's body argument.
            String url = String.format("%s?showId=%s&userId=%s", "http://api.example:8855/api/Show", showId, currentUserId);
            url = ConvertUtil.urlEncoder(url);

            JSONObject params = new JSONObject();

            volleyUtils.delete(url, params, REQUEST_TAG, onFinishedListener);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void requestLike(final VolleyUtils.OnFinishedListener<String> onFinishedListener) {
        if (volleyUtils == null) {
            volleyUtils = new VolleyUtils();
        }

        try {
            String url = String.format("%s/Like", "http://api.example:8855/api/Show");
            url = ConvertUtil.urlEncoder(url);

            Map<String, String> params = new HashMap<>();
            // Only the post id is sent, keyed ShowToLike, with no userId.
            params.put("ShowToLike", entity.getId());

            // This post takes a string map as its body, and its listener expects a String result
            // rather than a JSONObject.
            volleyUtils.post(url, params, REQUEST_TAG, onFinishedListener);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void requestCancelLike(final VolleyUtils.OnFinishedListener<JSONObject> onFinishedListener) {
        if (volleyUtils == null) {
            volleyUtils = new VolleyUtils();
        }

        try {
            // Cancelling a like names the post through parentShowId together with the current
            // user.
            String url = String.format("%s/Like?parentShowId=%s&userId=%s", "http://api.example:8855/api/Show", entity.getId(), currentUserId);
            url = ConvertUtil.urlEncoder(url);

            volleyUtils.delete(url, new JSONObject(), REQUEST_TAG, onFinishedListener);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void requestDel(final VolleyUtils.OnFinishedListener<JSONObject> onFinishedListener) {
        if (volleyUtils == null) {
            volleyUtils = new VolleyUtils();
        }

        try {
            // Same endpoint and query shape as requestDelComment, but with entity's id, so this
            // removes the post itself.
            String url = String.format("%s?showId=%s&userId=%s", "http://api.example:8855/api/Show", entity.getId(), currentUserId);
            url = ConvertUtil.urlEncoder(url);

            volleyUtils.delete(url, new JSONObject(), REQUEST_TAG, onFinishedListener);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void requestCollect(String collectText, final VolleyUtils.OnFinishedListener<JSONObject> onFinishedListener) {
        if (volleyUtils == null) {
            volleyUtils = new VolleyUtils();
        }

        try {
            // Collection requests go to a different port from the show requests.
            String url = "http://api.example:8866/api/Collection";
            url = ConvertUtil.urlEncoder(url);

            JSONObject params = new JSONObject();
            // Type 0 carries the chosen text as Content. requestCollectImage uses 1 and
            // requestCollectCircle uses 3.
            params.put("Type", 0);
            params.put("Content", collectText);
            // FromUserId is the post's friend id, and FromModule is fixed to Show in all three
            // collect calls.
            params.put("FromUserId", entity.getFriendId());
            params.put("FromModule", "Show");
            params.put("UserId", currentUserId);

            volleyUtils.post(url, params, REQUEST_TAG, onFinishedListener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void requestCollectImage(String collectImageUrl, final VolleyUtils.OnFinishedListener<JSONObject> onFinishedListener) {
        if (volleyUtils == null) {
            volleyUtils = new VolleyUtils();
        }

        try {
            String url = "http://api.example:8866/api/Collection";
            url = ConvertUtil.urlEncoder(url);

            JSONObject params = new JSONObject();
            params.put("FromModule", "Show");
            params.put("Content", collectImageUrl);
            params.put("Type", 1);
            params.put("FromUserId", entity.getFriendId());

            // The image URL is sent twice: as Content and as the single Url entry of Attachment,
            // giving Attachment [{"Url": collectImageUrl}].
            JSONArray attachs = new JSONArray();
            JSONObject attach = new JSONObject();
            attach.put("Url", collectImageUrl);
            attachs.put(attach);
            params.put("Attachment", attachs);

            volleyUtils.post(url, params, REQUEST_TAG, onFinishedListener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void requestCollectCircle(final VolleyUtils.OnFinishedListener<JSONObject> onFinishedListener) {
        if (volleyUtils == null) {
            volleyUtils = new VolleyUtils();
        }

        try {
            String url = "http://api.example:8866/api/Collection";
            url = ConvertUtil.urlEncoder(url);

            // Builds one {"Url": ...} object per attachment, in entity's order. With no
            // attachments the array is sent empty. A null list throws inside the loop and is
            // caught below, so nothing is posted.
            JSONArray attachments = new JSONArray();
            for(AttachEntity attach : entity.getAttachs()) {
                Log.d("attach", attach.toString());
                JSONObject attachment = new JSONObject();
                attachment.put("Url", attach.getAttachUrl());
                attachments.put(attachment);
            }

            JSONObject params = new JSONObject();
            // Type 3 bundles the post's text as Content with all of its attachment URLs.
            params.put("Type", 3);
            params.put("FromUserId", entity.getFriendId());
            params.put("FromModule", "Show");
            params.put("Content", entity.getContent());
            params.put("Attachment", attachments);
            params.put("UserId", currentUserId);

            volleyUtils.post(url, params, REQUEST_TAG, onFinishedListener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void stopAllReuqst() {
        // Cancels through the shared queue singleton by this instance's tag only.
        SingleRequestQueue.getInstance().cancelAll(REQUEST_TAG);
    }
}
