/*
 * Drives pull-to-refresh and load-more for a circle list: each call asks the model for a JSON
 * array, hands a successful array to a background AsynHelper parse, and then tells the view to
 * redraw and stop its refresh animation. Failures are sorted by HTTP status into server-error,
 * re-login and generic branches, each of which restores the list and shows a toast or calls
 * unauthorized(). Two counters, one for refresh and one for load-more, allow one automatic retry
 * of a timed-out request. startAsynTask keeps one parse task referenced at a time, replacing the
 * previous one, and onDestory stops the model's outstanding requests.
 */
package com.alderen.mobile.android.fzzs.doctor.presenter;

import android.os.AsyncTask;
import android.os.Build;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.alderen.mobile.android.fzzs.doctor.FZZSDApplication;
import com.alderen.mobile.android.fzzs.doctor.R;
import com.alderen.mobile.android.fzzs.doctor.async.VolleyUtils;
import com.alderen.mobile.android.fzzs.doctor.model.ICircleModel;
import com.alderen.mobile.android.fzzs.doctor.model.impl.CircleModel;
import com.alderen.mobile.android.fzzs.doctor.util.AsynHelper;
import com.alderen.mobile.android.fzzs.doctor.util.FZZSDUtil;
import com.alderen.mobile.android.fzzs.doctor.view.ICircleView;

import java.util.concurrent.Executors;

import org.json.JSONArray;

public class CirclePresenter extends BasePresenter {
    /**
     * View callbacks; every use below is guarded by its own null check.
     */
    private ICircleView mView;
    private ICircleModel mModel;
    /**
     * 联网请求失败再次申请次数
     */
    private int refreshTime = 0;
    /**
     * Retry counter for onLoad, kept apart from refreshTime so a load-more and a refresh count
     * their attempts separately.
     */
    private int loadTime = 0;

    public CirclePresenter(ICircleView view) {
        this.mView = view;
        mModel = new CircleModel();
    }

    /**
     * Starts or retries a full refresh. The counter is raised before sending, so the first call
     * makes it 1 and a retry makes it 2; the failure branches use this to retry only once, and
     * success or any final failure sets it back to 0.
     */
    public void onRefresh() {
        refreshTime++;
        if (mView != null) {
            mView.startRefreshAnim();
        }
        mModel.requestRefresh(new VolleyUtils.OnFinishedListener<JSONArray>() {
            @Override
            public void onSuccess(JSONArray jsonArray) {
                // Reset here so the next user refresh again gets its one retry.
                refreshTime = 0;
                // Parses the array off the main thread, passing true where onLoad passes false;
                // only after parsing does the view redraw with updateItems.
                startAsynTask(AsynHelper.AsynHelperTag.ANALYSIS_CIRCLE_LIST_TAG, new AsynHelper.TaskFinishedListener() {
                    @Override
                    public void back(Object result) {
                        if (mView != null) {
                            mView.updateItems();
                        }
                        if (mView != null) {
                            mView.stopRefreshUI();
                        }
                    }
                }, jsonArray, true);
            }

            @Override
            public void onFailed(VolleyError volleyError) {
                try {
                    // If the error carries no networkResponse, as when no reply arrived, this read
                    // throws and control goes to the catch block below.
                    int httpCode = volleyError.networkResponse.statusCode;
                    // A first 408 re-issues the same refresh once; a second 408 falls through to
                    // the last branch, which resets refreshTime.
                    if (httpCode == 408 && refreshTime == 1) {
                        onRefresh();
                    } else if (httpCode == 502 || httpCode == 503 || httpCode == 500) {
                        refreshTime = 0;
                        if (mView != null) {
                            mView.loadItems();
                        }
                        if (mView != null) {
                            mView.setCreateRefresh(false);
                        }
                        if (mView != null) {
                            mView.stopRefreshUI();
                        }
                        Toast.makeText(FZZSDApplication.getInstance().getApplicationContext(), R.string.service_not_available, Toast.LENGTH_SHORT).show();
                    } else if (httpCode == 401 || httpCode == 407) {
                        refreshTime = 0;
                        if (mView != null) {
                            mView.loadItems();
                        }
                        if (mView != null) {
                            mView.setCreateRefresh(false);
                        }
                        if (mView != null) {
                            mView.stopRefreshUI();
                        }
                        unauthorized();
                    } else {
                        refreshTime = 0;
                        if (mView != null) {
                            mView.loadItems();
                        }
                        if (mView != null) {
                            mView.setCreateRefresh(false);
                        }
                        if (mView != null) {
                            mView.stopRefreshUI();
                        }
                        Toast.makeText(FZZSDApplication.getInstance().getApplicationContext(), R.string.unexpected_errors, Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    // With no status code the request is retried once, as for a 408; on the second
                    // failure the toast depends on connectivity: timeout text when connected,
                    // no-network text otherwise.
                    if (refreshTime == 1) {
                        onRefresh();
                    } else {
                        refreshTime = 0;
                        if (mView != null) {
                            mView.loadItems();
                        }
                        if (mView != null) {
                            mView.setCreateRefresh(false);
                        }
                        if (mView != null) {
                            mView.stopRefreshUI();
                        }
                        Toast.makeText(FZZSDApplication.getInstance().getApplicationContext(), FZZSDUtil.isConnected() ? R.string.request_timeout_with_try : R.string.not_available_network_hint, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }

    /**
     * Loads the page after lastCircleItemId, using the same counting and retry scheme as onRefresh
     * but with loadTime; its failure paths do not call setCreateRefresh.
     */
    public void onLoad(final String lastCircleItemId) {
        loadTime++;
        mModel.requestLoadmore(lastCircleItemId, new VolleyUtils.OnFinishedListener<JSONArray>() {
            @Override
            public void onSuccess(JSONArray jsonArray) {
                loadTime = 0;
                // Same parse as a refresh but with false, and the view is then told loadItems
                // rather than updateItems.
                startAsynTask(AsynHelper.AsynHelperTag.ANALYSIS_CIRCLE_LIST_TAG, new AsynHelper.TaskFinishedListener() {
                    @Override
                    public void back(Object result) {
                        if (mView != null) {
                            mView.loadItems();
                        }
                        if (mView != null) {
                            mView.stopRefreshUI();
                        }
                    }
                }, jsonArray, false);
            }

            @Override
            public void onFailed(VolleyError volleyError) {
                try {
                    int httpCode = volleyError.networkResponse.statusCode;
                    if (httpCode == 408 && loadTime == 1) {
                        // Like a refresh 408, this retries once; a second 408 falls through to the
                        // last branch.
                        onLoad(lastCircleItemId);
                    } else if (httpCode == 502 || httpCode == 503 || httpCode == 500) {
                        loadTime = 0;
                        if (mView != null) {
                            mView.loadItems();
                        }
                        if (mView != null) {
                            mView.stopRefreshUI();
                        }
                        Toast.makeText(FZZSDApplication.getInstance().getApplicationContext(), R.string.service_not_available, Toast.LENGTH_SHORT).show();
                    } else if (httpCode == 401 || httpCode == 407) {
                        loadTime = 0;
                        if (mView != null) {
                            mView.loadItems();
                        }
                        if (mView != null) {
                            mView.stopRefreshUI();
                        }
                        unauthorized();
                    } else {
                        if (mView != null) {
                            mView.loadItems();
                        }
                        if (mView != null) {
                            mView.stopRefreshUI();
                        }
                        // The counter is reset after the view calls here, unlike the branches
                        // above; nothing in between reads it, so the order has no effect.
                        loadTime = 0;
                        Toast.makeText(FZZSDApplication.getInstance().getApplicationContext(), R.string.unexpected_errors, Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    if (loadTime == 1) {
                        onLoad(lastCircleItemId);
                    } else {
                        if (mView != null) {
                            mView.loadItems();
                        }
                        if (mView != null) {
                            mView.stopRefreshUI();
                        }
                        loadTime = 0;
                        Toast.makeText(FZZSDApplication.getInstance().getApplicationContext(), FZZSDUtil.isConnected() ? R.string.request_timeout_with_try : R.string.not_available_network_hint, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }

    /**
     * Replaces any earlier parse task: a running one is cancelled with interruption, the field is
     * cleared, and a new AsynHelper for tag is built with listener l and run on params. Any
     * exception while starting is printed and swallowed.
     */
    private void startAsynTask(AsynHelper.AsynHelperTag tag, AsynHelper.TaskFinishedListener l, Object... params) {
        try {
            if (null != this.asynHelper) {
                if (this.asynHelper.getStatus() == AsyncTask.Status.RUNNING) {
                    this.asynHelper.cancel(true);
                }
                this.asynHelper = null;
            }
            this.asynHelper = new AsynHelper(tag);
            this.asynHelper.setOnTaskFinishedListener(l);
            // From API level 11 a fresh cached thread pool is made for each task, so a parse is
            // not queued behind other AsyncTasks on the default serial executor; older levels use
            // plain execute.
            if (Build.VERSION.SDK_INT >= 11) {
                this.asynHelper.executeOnExecutor(Executors.newCachedThreadPool(), params);
            } else {
                this.asynHelper.execute(params);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stops the model's pending requests; the parse task held in asynHelper is left as it is.
     */
    public void onDestory() {
        mModel.stopAllReuqst();
    }

    /**
     * The latest parse task, or null before the first success; only startAsynTask assigns it.
     */
    private AsynHelper asynHelper;

}
