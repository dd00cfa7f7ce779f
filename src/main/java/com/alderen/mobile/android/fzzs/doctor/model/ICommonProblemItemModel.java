/*
 * Declares per-entry operations on a common-problem list: swapping an entry's place with a
 * neighbouring entry, moving it to the top, and deleting it. Results arrive as JSONObject through
 * the listener, and stopAllReuqst cancels pending calls.
 */
package com.alderen.mobile.android.fzzs.doctor.model;

import com.alderen.mobile.android.fzzs.doctor.async.VolleyUtils;
import com.alderen.mobile.android.fzzs.doctor.entity.CommonProblemEntity;

import org.json.JSONObject;

public interface ICommonProblemItemModel {
    void requestMoveToUp(CommonProblemEntity otherEntity, VolleyUtils.OnFinishedListener<JSONObject> onFinishedListener);
    void requestMoveToDown(CommonProblemEntity otherEntity, VolleyUtils.OnFinishedListener<JSONObject> onFinishedListener);
    void requestMoveToTop(VolleyUtils.OnFinishedListener<JSONObject> onFinishedListener);
    void requestDel(VolleyUtils.OnFinishedListener<JSONObject> onFinishedListener);
    void stopAllReuqst();
}
