/*
 * Declares paging of the common-problem list: a refresh from the start and a load-more that
 * continues below the last order number already held.
 */
package com.alderen.mobile.android.fzzs.doctor.model;

import com.alderen.mobile.android.fzzs.doctor.async.VolleyUtils;

import org.json.JSONArray;

public interface ICommonProblemModel {
    void requestRefresh(VolleyUtils.OnFinishedListener<JSONArray> onFinishedListener);

    /**
     * lastOrderNum is the Order value of the last entry already loaded.
     */
    void requestLoadmore(int lastOrderNum, VolleyUtils.OnFinishedListener<JSONArray> onFinishedListener);

    void stopAllReuqst();
}
