/*
 * Declares publishing a QueueEntity either as a circle post or as a common problem. Each reports a
 * JSONObject through the listener, and stopAllReuqst cancels whatever is still pending.
 */
package com.alderen.mobile.android.fzzs.doctor.model;

import com.alderen.mobile.android.fzzs.doctor.async.VolleyUtils;
import com.alderen.mobile.android.fzzs.doctor.entity.QueueEntity;

import org.json.JSONObject;

public interface IQueueModel {
    void requestPublishCircle(QueueEntity queueEntity, VolleyUtils.OnFinishedListener<JSONObject> onFinishedListener);
    void requestPublishCommonProblem(QueueEntity queueEntity, VolleyUtils.OnFinishedListener<JSONObject> onFinishedListener);
    void stopAllReuqst();
}
