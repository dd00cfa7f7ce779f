/*
 * Declares the network operations on a single circle post: adding and deleting comments, liking
 * and unliking, deleting the post, and collecting its text, one image or the whole post. Every
 * call reports asynchronously through a VolleyUtils.OnFinishedListener, and stopAllReuqst cancels
 * whatever is still pending.
 */
package com.alderen.mobile.android.fzzs.doctor.model;

import com.alderen.mobile.android.fzzs.doctor.async.VolleyUtils;

import org.json.JSONObject;

public interface ICircleItemModel {
    void requestComment(String parentShowId, String comment, VolleyUtils.OnFinishedListener<JSONObject> onFinishedListener);
    void requestDelComment(String showId, VolleyUtils.OnFinishedListener<JSONObject> onFinishedListener);
    /**
     * Unlike the other calls, the result here is delivered as a String, not a JSONObject.
     */
    void requestLike(VolleyUtils.OnFinishedListener<String> onFinishedListener);
    void requestCancelLike(VolleyUtils.OnFinishedListener<JSONObject> onFinishedListener);
    void requestDel(VolleyUtils.OnFinishedListener<JSONObject> onFinishedListener);
    void requestCollect(String collectText, VolleyUtils.OnFinishedListener<JSONObject> onFinishedListener);
    void requestCollectImage(String collectImageUrl, VolleyUtils.OnFinishedListener<JSONObject> onFinishedListener);
    void requestCollectCircle(VolleyUtils.OnFinishedListener<JSONObject> onFinishedListener);
    void stopAllReuqst();
}
