/*
 * Presenter for the circle new-message list. onRefresh asks the model for messages as a JSON
 * array, and the success callback does nothing here. Failures are sorted by status code as in the
 * item presenter: each final branch calls the view's updateItems when a view is attached, then
 * shows a toast or calls unauthorized(). onDestory stops the model's requests.
 */
package com.alderen.mobile.android.fzzs.doctor.presenter;

import android.os.AsyncTask;
import android.os.Build;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.alderen.mobile.android.fzzs.doctor.FZZSDApplication;
import com.alderen.mobile.android.fzzs.doctor.R;
import com.alderen.mobile.android.fzzs.doctor.async.VolleyUtils;
import com.alderen.mobile.android.fzzs.doctor.model.ICircleNewMessageModel;
import com.alderen.mobile.android.fzzs.doctor.model.impl.CircleNewMessageModel;
import com.alderen.mobile.android.fzzs.doctor.util.AsynHelper;
import com.alderen.mobile.android.fzzs.doctor.util.FZZSDUtil;
import com.alderen.mobile.android.fzzs.doctor.view.ICircleNewMessageView;

import java.util.concurrent.Executors;

import org.json.JSONArray;

public class CircleNewMessagePresenter extends BasePresenter {
    private ICircleNewMessageView mView;
    private ICircleNewMessageModel mModel;
    /**
     * The catch path repeats the refresh only when this equals 1. Every other failure branch
     * resets it to 0.
     */
    private int refreshTime = 0;
    private AsynHelper asynHelper;

    public CircleNewMessagePresenter(ICircleNewMessageView view) {
        mView = view;
        mModel = new CircleNewMessageModel();
    }

    /**
     * Requests new messages, with no arguments. A 408 or a retry in the catch block calls this
     * method again.
     */
    public void onRefresh() {
        mModel.request(new VolleyUtils.OnFinishedListener<JSONArray>() {
            @Override
            public void onSuccess(JSONArray data) {
            }

            @Override
            public void onFailed(VolleyError error) {
                try {
                    // An error without a network response makes this read throw, which sends
                    // control to the catch block.
                    int code = error.networkResponse.statusCode;
                    // A 408 repeats the refresh straight away, without calling updateItems or
                    // showing a toast.
                    if (code == 408) {
                        onRefresh();
                    } else if (code == 502 || code == 503 || code == 500) {
                        refreshTime = 0;
                        // mView is checked before each updateItems call, because the view may be
                        // null.
                        if (mView != null) {
                            mView.updateItems();
                        }
                        Toast.makeText(FZZSDApplication.getInstance().getApplicationContext(), R.string.service_not_available, Toast.LENGTH_SHORT).show();
                    } else if (code == 401 || code == 407) {
                        refreshTime = 0;
                        if (mView != null) {
                            mView.updateItems();
                        }
                        unauthorized();
                    } else {
                        refreshTime = 0;
                        if (mView != null) {
                            mView.updateItems();
                        }
                        // Unlike the item presenter, the response body is not shown here; the
                        // fixed unexpected_errors string is used instead.
                        Toast.makeText(FZZSDApplication.getInstance().getApplicationContext(), R.string.unexpected_errors, Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    if (refreshTime == 1) {
                        onRefresh();
                    } else {
                        refreshTime = 0;
                        if (mView != null) {
                            mView.updateItems();
                        }
                        Toast.makeText(FZZSDApplication.getInstance().getApplicationContext(), FZZSDUtil.isConnected() ? R.string.request_timeout_with_try : R.string.not_available_network_hint, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }

    /**
     * Works the same way as the item presenter's helper: any running task is cancelled, and a new
     * AsynHelper for the tag and listener runs the params on a fresh cached thread pool, or with
     * plain execute before HONEYCOMB.
     */
    private void startAsynTask(AsynHelper.AsynHelperTag ahTag, AsynHelper.TaskFinishedListener listener, Object... params) {

        try {
            if (asynHelper != null) {
                if (asynHelper.getStatus() == AsyncTask.Status.RUNNING) {
                    asynHelper.cancel(true);
                }
                asynHelper = null;
            }
            asynHelper = new AsynHelper(ahTag);
            asynHelper.setOnTaskFinishedListener(listener);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                asynHelper.executeOnExecutor(Executors.newCachedThreadPool(), params);
            } else {
                asynHelper.execute(params);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stops the model's outstanding requests. The presenter's asynHelper is not cancelled here.
     */
    public void onDestory() {
        mModel.stopAllReuqst();
    }
}
