/*
 * Sends reorder and delete requests for the one common-problem entry held in entity. Moving up or
 * down puts this entry and a neighbour to ChangeOrder. Moving to top puts only this entry's id to
 * ChangeTop. Deleting sends a delete with the id as the last path segment. Each call lazily
 * creates the shared VolleyUtils, encodes the URL with ConvertUtil.urlEncoder, tags the request
 * with this instance's random REQUEST_TAG and reports through the listener. Exceptions while
 * building or sending are printed, and the listener is not called.
 */
package com.alderen.mobile.android.fzzs.doctor.model.impl;

import com.alderen.mobile.android.fzzs.doctor.adapter.CommonProblemAdapter;
import com.alderen.mobile.android.fzzs.doctor.async.SingleRequestQueue;
import com.alderen.mobile.android.fzzs.doctor.async.VolleyUtils;
import com.alderen.mobile.android.fzzs.doctor.entity.CommonProblemEntity;
import com.alderen.mobile.android.fzzs.doctor.model.ICommonProblemItemModel;
import com.alderen.mobile.android.lib.util.ConvertUtil;

import java.util.UUID;

import org.json.JSONObject;

public class CommonProblemItemModel implements ICommonProblemItemModel {
    private CommonProblemAdapter.ViewHolder holder;
    /**
     * Entry being moved or deleted; its id is the From or target id in every request.
     */
    private CommonProblemEntity entity;
    private VolleyUtils volleyUtils;

    /**
     * Random UUID without hyphens, unique per instance, so stopAllReuqst cancels only this entry's
     * requests.
     */
    private final String REQUEST_TAG;

    public CommonProblemItemModel(CommonProblemAdapter.ViewHolder holder, CommonProblemEntity entity) {
        this.REQUEST_TAG = UUID.randomUUID().toString().replace("-", "");
        this.holder = holder;
        this.entity = entity;
    }

    @Override
    public void requestMoveToUp(CommonProblemEntity otherEntity, final VolleyUtils.OnFinishedListener<JSONObject> onFinishedListener) {
        if (volleyUtils == null) {
            volleyUtils = new VolleyUtils();
        }

        try {
            String url = String.format("%s/ChangeOrder", "http://api.example:8866/api/faq");
            url = ConvertUtil.urlEncoder(url);

            JSONObject params = new JSONObject();
            // The body only names the two entries. Which way the entry moves depends on the
            // neighbour the caller passes as otherEntity.
            params.put("FromFAQId", entity.getId());
            params.put("ToFAQId", otherEntity.getId());

            volleyUtils.put(url, params, REQUEST_TAG, onFinishedListener);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void requestMoveToDown(CommonProblemEntity otherEntity, final VolleyUtils.OnFinishedListener<JSONObject> onFinishedListener) {
        if (volleyUtils == null) {
            volleyUtils = new VolleyUtils();
        }

        try {
            String url = String.format("%s/ChangeOrder", "http://api.example:8866/api/faq");
            url = ConvertUtil.urlEncoder(url);

            JSONObject params = new JSONObject();
            // Body matches requestMoveToUp's; here otherEntity decides the direction.
            params.put("FromFAQId", entity.getId());
            params.put("ToFAQId", otherEntity.getId());

            volleyUtils.put(url, params, REQUEST_TAG, onFinishedListener);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void requestMoveToTop(VolleyUtils.OnFinishedListener<JSONObject> onFinishedListener) {
        if (volleyUtils == null) {
            volleyUtils = new VolleyUtils();
        }

        try {
            String url = String.format("%s/ChangeTop", "http://api.example:8866/api/faq");
            url = ConvertUtil.urlEncoder(url);

            JSONObject params = new JSONObject();
            // Only this entry's id is sent, under the key FaqId.
            params.put("FaqId", entity.getId());

            volleyUtils.put(url, params, REQUEST_TAG, onFinishedListener);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void requestDel(VolleyUtils.OnFinishedListener<JSONObject> onFinishedListener) {
        if (volleyUtils == null) {
            volleyUtils = new VolleyUtils();
        }

        try {
            // The id is appended as the last path segment, so id 42 ends the URL with /42. The
            // empty JSONObject only fills delete's body argument.
            String url = String.format("%s/%s", "http://api.example:8866/api/faq", entity.getId());
            url = ConvertUtil.urlEncoder(url);

            JSONObject params = new JSONObject();

            volleyUtils.delete(url, params, REQUEST_TAG, onFinishedListener);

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
