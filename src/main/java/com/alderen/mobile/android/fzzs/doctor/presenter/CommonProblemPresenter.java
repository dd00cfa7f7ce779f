/*
 * Loads the list of common problems from the server for a view. It can do a full refresh or fetch
 * the page after a given order number, and each JSON array goes to a background parse task before
 * the view is told to redraw. Both paths share the same failure handling. A per-path attempt
 * counter allows one immediate resend after a timeout or a response-less error. Server and
 * authorization errors end the request with a toast or a call to the base class's unauthorized(),
 * and each ending stops the view's refresh UI. onDestory stops the model's outstanding requests.
 */
package com.alderen.mobile.android.fzzs.doctor.presenter;

import android.os.AsyncTask;
import android.os.Build;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.alderen.mobile.android.fzzs.doctor.FZZSDApplication;
import com.alderen.mobile.android.fzzs.doctor.R;
import com.alderen.mobile.android.fzzs.doctor.async.VolleyUtils;
import com.alderen.mobile.android.fzzs.doctor.model.ICommonProblemModel;
import com.alderen.mobile.android.fzzs.doctor.model.impl.CommonProblemModel;
import com.alderen.mobile.android.fzzs.doctor.util.AsynHelper;
import com.alderen.mobile.android.fzzs.doctor.util.FZZSDUtil;
import com.alderen.mobile.android.fzzs.doctor.view.ICommonProblemView;

import java.util.concurrent.Executors;

import org.json.JSONArray;

public class CommonProblemPresenter extends BasePresenter {

    /**
     * View callbacks; every use below is guarded by a null check.
     */
    private ICommonProblemView mView;
    private ICommonProblemModel mModel;
    /**
     * Attempt counters for refresh and load-more. Each call adds one, and success or a final
     * failure sets the counter back to 0. A value of 1 inside a failure callback marks the first
     * attempt, so one resend is allowed; the resend raises it to 2, which blocks a third.
     */
    private int refreshTime = 0, loadTime = 0;
    /**
     * The most recent parse task, replaced on each call to startAsynTask.
     */
    private AsynHelper asynHelper;

    public CommonProblemPresenter(ICommonProblemView mView) {
        this.mView = mView;
        this.mModel = new CommonProblemModel();
    }

    /**
     * The refresh animation is started on every attempt, including the resend made from a failure
     * callback.
     */
    public void onRefresh() {
        refreshTime++;
        if (mView != null)
            mView.startRefreshAnim();
        mModel.requestRefresh(new VolleyUtils.OnFinishedListener<JSONArray>() {
            @Override
            public void onSuccess(JSONArray array) {
                // Reset before parsing so the next refresh starts again as a first attempt. The
                // array goes to the task with true as a second parameter, where onLoad passes
                // false, and on completion the view updates its items.
                refreshTime = 0;
                startAsynTask(AsynHelper.AsynHelperTag.ANALYSIS_CIRCLE_COMMON_PROBLEM_TAG, new AsynHelper.TaskFinishedListener() {
                    @Override
                    public void back(Object object) {
                        if (mView != null)
                            mView.updateItems();
                        if (mView != null)
                            mView.stopRefreshUI();
                    }
                }, array, true);
            }

            @Override
            public void onFailed(VolleyError error) {
                try {
                    // When the Volley error carries no network response, as for a connection
                    // failure or timeout, reading the status throws and control goes to the catch
                    // below.
                    int hs = error.networkResponse.statusCode;
                    // A 408 retries once at once, like a connection failure; a second 408 falls
                    // through to the last branch, which resets refreshTime.
                    if (hs == 408 && refreshTime == 1) {
                        onRefresh();
                    } else if (hs == 502 || hs == 503 || hs == 500) {// service not available
                        refreshTime = 0;
                        if (mView != null)
                            mView.loadItems();
                        if (mView != null)
                            mView.stopRefreshUI();
                        Toast.makeText(FZZSDApplication.getInstance().getApplicationContext(), R.string.service_not_available , Toast.LENGTH_SHORT).show();
                    } else if (hs == 401 || hs == 407) {
                        refreshTime = 0;
                        if (mView != null)
                            mView.loadItems();
                        if (mView != null)
                            mView.stopRefreshUI();
                        // Authorization handling is left to the base class after the view's
                        // refresh UI is stopped.
                        unauthorized();
                    } else {
                        refreshTime = 0;
                        if (mView != null)
                            mView.loadItems();
                        if (mView != null)
                            mView.stopRefreshUI();
                        Toast.makeText(FZZSDApplication.getInstance().getApplicationContext(), R.string.unexpected_errors , Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    // Response-less failure, traced: refreshTime is 1, so onRefresh runs and makes
                    // it 2. A second such failure lands in the else, resets it to 0 and picks the
                    // toast text by current connectivity.
                    if (refreshTime == 1) {
                        onRefresh();
                    } else {
                        refreshTime = 0;
                        if (mView != null)
                            mView.loadItems();
                        if (mView != null)
                            mView.stopRefreshUI();
                        Toast.makeText(FZZSDApplication.getInstance().getApplicationContext(), FZZSDUtil.isConnected() ? R.string.request_timeout_with_try : R.string.not_available_network_hint, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }

    /**
     * Requests the page after orderNum. Unlike onRefresh it starts no animation, and a resend
     * reuses the same orderNum.
     */
    public void onLoad(final int orderNum) {
        loadTime++;
        mModel.requestLoadmore(orderNum, new VolleyUtils.OnFinishedListener<JSONArray>() {
            @Override
            public void onSuccess(JSONArray array) {
                // Reset before parsing; the array goes to the task with false as a second
                // parameter, and on completion the view loads items rather than updating them.
                loadTime = 0;
                startAsynTask(AsynHelper.AsynHelperTag.ANALYSIS_CIRCLE_COMMON_PROBLEM_TAG, new AsynHelper.TaskFinishedListener() {
                    @Override
                    public void back(Object object) {
                        if (mView != null)
                            mView.loadItems();
                        if (mView != null)
                            mView.stopRefreshUI();
                    }
                }, array, false);
            }

            @Override
            public void onFailed(VolleyError error) {
                try {
                    int hs = error.networkResponse.statusCode;
                    // Same one-resend rule as the refresh path, keyed on loadTime.
                    if (hs == 408 && loadTime == 1) {
                        onLoad(orderNum);
                    } else if (hs == 502 || hs == 503 || hs == 500) {
                        loadTime = 0;
                        if (mView != null)
                            mView.loadItems();
                        if (mView != null)
                            mView.stopRefreshUI();
                        Toast.makeText(FZZSDApplication.getInstance().getApplicationContext(), R.string.service_not_available , Toast.LENGTH_SHORT).show();
                    } else if (hs == 401 || hs == 407) {
                        loadTime = 0;
                        if (mView != null)
                            mView.loadItems();
                        if (mView != null)
                            mView.stopRefreshUI();
                        unauthorized();
                    } else {
                        if (mView != null)
                            mView.loadItems();
                        if (mView != null)
                            mView.stopRefreshUI();
                        loadTime = 0;
                        Toast.makeText(FZZSDApplication.getInstance().getApplicationContext(), R.string.unexpected_errors , Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    // Response-less failure on load-more: the first attempt resends once, and a
                    // second failure clears loadTime and shows a connectivity-dependent toast.
                    if (loadTime == 1) {
                        onLoad(orderNum);
                    } else {
                        if (mView != null)
                            mView.loadItems();
                        if (mView != null)
                            mView.stopRefreshUI();
                        loadTime = 0;
                        Toast.makeText(FZZSDApplication.getInstance().getApplicationContext(), FZZSDUtil.isConnected() ? R.string.request_timeout_with_try : R.string.not_available_network_hint, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }

    /**
     * Keeps at most one parse task referenced. A still-running previous task is cancelled with
     * interruption and dropped before the new one is built. The listener is attached before
     * execution so it is in place when the task finishes. Any exception while starting is only
     * printed.
     */
    private void startAsynTask(AsynHelper.AsynHelperTag tag, AsynHelper.TaskFinishedListener listener, Object... params) {
        try {
            if (asynHelper != null) {
                if (asynHelper.getStatus() == AsyncTask.Status.RUNNING) {
                    asynHelper.cancel(true);
                }
                asynHelper = null;
            }
            asynHelper = new AsynHelper(tag);
            asynHelper.setOnTaskFinishedListener(listener);
            // On API 11 and later each task runs on its own new cached thread pool instead of the
            // default executor; older versions use plain execute.
            if (Build.VERSION.SDK_INT >= 11) {
                asynHelper.executeOnExecutor(Executors.newCachedThreadPool(), params);
            } else {
                asynHelper.execute(params);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stops every request the model has in flight.
     */
    public void onDestory() {
        mModel.stopAllReuqst();
    }

}
