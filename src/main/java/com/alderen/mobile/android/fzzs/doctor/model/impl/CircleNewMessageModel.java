/*
 * Fetches the ListAboutMeShows list as a JSON array, newest first by creation time. The single
 * VolleyUtils is created on first use. Each request carries this instance's random REQUEST_TAG, so
 * stopAllReuqst can cancel them.
 */
package com.alderen.mobile.android.fzzs.doctor.model.impl;

import com.alderen.mobile.android.fzzs.doctor.async.SingleRequestQueue;
import com.alderen.mobile.android.fzzs.doctor.async.VolleyUtils;
import com.alderen.mobile.android.fzzs.doctor.model.ICircleNewMessageModel;
import com.alderen.mobile.android.lib.util.ConvertUtil;

import java.util.UUID;

import org.json.JSONArray;

public class CircleNewMessageModel implements ICircleNewMessageModel {
    private VolleyUtils volleyUtils;
    private final int PAGE_SIZE;
    private final String REQUEST_TAG;

    public CircleNewMessageModel() {
        this.PAGE_SIZE = 20;
        this.REQUEST_TAG = UUID.randomUUID().toString().replace("-", "");
    }

    @Override
    public void request(final VolleyUtils.OnFinishedListener<JSONArray> onFinishedListener) {
        if (volleyUtils == null) {
            volleyUtils = new VolleyUtils();
        }

        try {
            // Unlike CircleModel, no $skip, $top or $filter is sent; only the ordering is
            // specified.
            String url = String.format("%s/ListAboutMeShows?$orderby=Show/CreateTime desc", "http://api.example:8855/api/Show");
            url = ConvertUtil.urlEncoder(url);

            // Any exception here is printed, and the listener is not called.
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
