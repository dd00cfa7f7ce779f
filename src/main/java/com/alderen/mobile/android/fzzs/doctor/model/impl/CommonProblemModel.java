/*
 * Fetches the common-problem list highest Order first, in pages of 20, with OData-style query
 * options. requestRefresh starts at the top. requestLoadmore keeps $skip at 0 and instead filters
 * to entries whose Order is below the last one held. Requests share one lazily created VolleyUtils
 * and a per-instance random tag used by stopAllReuqst.
 */
package com.alderen.mobile.android.fzzs.doctor.model.impl;

import com.alderen.mobile.android.fzzs.doctor.async.SingleRequestQueue;
import com.alderen.mobile.android.fzzs.doctor.async.VolleyUtils;
import com.alderen.mobile.android.fzzs.doctor.model.ICommonProblemModel;
import com.alderen.mobile.android.lib.util.ConvertUtil;

import java.util.UUID;

import org.json.JSONArray;

public class CommonProblemModel implements ICommonProblemModel {
    private VolleyUtils volleyUtils;
    /**
     * Page length sent as $top.
     */
    private final int PAGE_SIZE;
    private final String REQUEST_TAG;

    public CommonProblemModel() {
        this.PAGE_SIZE = 20;
        this.REQUEST_TAG = UUID.randomUUID().toString().replace("-", "");
    }

    @Override
    public void requestRefresh(final VolleyUtils.OnFinishedListener<JSONArray> onFinishedListener) {
        if (volleyUtils == null) {
            volleyUtils = new VolleyUtils();
        }

        try {
            // First page: ordered by Order descending, $skip 0, $top 20.
            String url = String.format("%s?$orderby=Order desc &$skip=%s&$top=%s", "http://api.example:8866/api/faq", 0, PAGE_SIZE);
            url = ConvertUtil.urlEncoder(url);

            volleyUtils.get(JSONArray.class, url, REQUEST_TAG, onFinishedListener);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void requestLoadmore(int lastOrderNum, final VolleyUtils.OnFinishedListener<JSONArray> onFinishedListener) {
        if (volleyUtils == null) {
            volleyUtils = new VolleyUtils();
        }

        try {
            // For lastOrderNum 37 the filter reads Order lt 37, returning up to 20 entries ordered
            // below it. The comparison is strict, so the entry at 37 is not fetched again.
            String url = String.format("%s?$orderby=Order desc &$filter=Order lt %s&$skip=%s&$top=%s", "http://api.example:8866/api/faq", lastOrderNum, 0, PAGE_SIZE);
            url = ConvertUtil.urlEncoder(url);

            // Any exception is printed, and the listener is not called.
            volleyUtils.get(JSONArray.class, url, REQUEST_TAG, onFinishedListener);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void stopAllReuqst() {
        // Cancels only requests sent under this instance's tag.
        SingleRequestQueue.getInstance().cancelAll(REQUEST_TAG);
    }
}
