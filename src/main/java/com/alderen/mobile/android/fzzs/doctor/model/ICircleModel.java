/*
 * Declares paging of the circle feed: requestRefresh reads the first page, requestLoadmore
 * continues past a given item id, and stopAllReuqst cancels pending requests.
 */
package com.alderen.mobile.android.fzzs.doctor.model;

import com.alderen.mobile.android.fzzs.doctor.async.VolleyUtils;

import org.json.JSONArray;

public interface ICircleModel {
    void requestRefresh(VolleyUtils.OnFinishedListener<JSONArray> onFinishedListener);
    void requestLoadmore(String lastCircleItemId, VolleyUtils.OnFinishedListener<JSONArray> onFinishedListener);
    void stopAllReuqst();
}
