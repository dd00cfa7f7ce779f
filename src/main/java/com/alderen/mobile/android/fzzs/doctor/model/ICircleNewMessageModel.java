/*
 * Declares a single JSON-array fetch of circle messages plus cancellation of any request still
 * pending.
 */
package com.alderen.mobile.android.fzzs.doctor.model;

import com.alderen.mobile.android.fzzs.doctor.async.VolleyUtils;

import org.json.JSONArray;

public interface ICircleNewMessageModel {
    void request(VolleyUtils.OnFinishedListener<JSONArray> onFinishedListener);
    void stopAllReuqst();
}
