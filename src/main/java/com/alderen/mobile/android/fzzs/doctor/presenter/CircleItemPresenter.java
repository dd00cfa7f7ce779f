/*
 * Presenter for a single circle list item: each public action forwards to a CircleItemModel built
 * from the stored user id, the adapter's view holder and the item's CircleEntity. On success it
 * updates that shared entity inside Realm transactions and then asks the view to refresh or remove
 * the item, or it only shows a toast. Comment and like results are first passed through a
 * background AsynHelper task, whose result id is looked up in Realm before the entity changes.
 * Every failure goes through the same status-code dispatch, which shares the requestTime field
 * across all actions. onDestory stops the model's requests.
 */
package com.alderen.mobile.android.fzzs.doctor.presenter;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.alderen.mobile.android.fzzs.doctor.FZZSDApplication;
import com.alderen.mobile.android.fzzs.doctor.R;
import com.alderen.mobile.android.fzzs.doctor.adapter.CircleAdapter;
import com.alderen.mobile.android.fzzs.doctor.async.VolleyUtils;
import com.alderen.mobile.android.fzzs.doctor.entity.CircleEntity;
import com.alderen.mobile.android.fzzs.doctor.entity.ShowEntity;
import com.alderen.mobile.android.fzzs.doctor.model.ICircleItemModel;
import com.alderen.mobile.android.fzzs.doctor.model.impl.CircleItemModel;
import com.alderen.mobile.android.fzzs.doctor.util.AsynHelper;
import com.alderen.mobile.android.fzzs.doctor.util.FZZSDUtil;
import com.alderen.mobile.android.fzzs.doctor.view.ICircleItemView;

import io.realm.Realm;

import java.util.concurrent.Executors;

import org.json.JSONObject;

public class CircleItemPresenter extends BasePresenter {

    private ICircleItemView mView;
    private ICircleItemModel mModel;
    private CircleEntity entity;
    /**
     * Realm instance supplied by the caller. Every change to the entity and its show list happens
     * between beginTransaction and commitTransaction on it, because Realm requires changes to
     * managed objects to be made inside a write transaction.
     */
    private Realm mRealm;
    /**
     * Shared by every failure handler in this class. A failure that has no status code resends the
     * request only when this is 1. The other failure branches reset it to 0.
     */
    private int requestTime = 0;
    /**
     * The one background task this presenter currently holds. startAsynTask replaces it, so a new
     * parse interrupts one that is still running.
     */
    private AsynHelper asynHelper;

    /**
     * The user id comes from the inherited sharedPreferences under "user_id", with an empty string
     * when it is absent. The holder is only handed to the model and is not kept here.
     */
    public CircleItemPresenter(Realm realm, CircleAdapter.ViewHolder holder, CircleEntity entity, ICircleItemView view) {
        mView = view;
        this.entity = entity;
        this.mRealm = realm;
        mModel = new CircleItemModel(sharedPreferences.getString("user_id", ""), holder, entity);

    }

    /**
     * Posts a comment under parentShowId. The success path parses the JSON reply off the main flow
     * and adds the resulting show to the entity. The failure path may call this method again with
     * the same two arguments.
     */
    public void requestComment(final String parentShowId, final String comment) {
        mModel.requestComment(parentShowId, comment, new VolleyUtils.OnFinishedListener<JSONObject>() {

            @Override
            public void onSuccess(JSONObject data) {
                // The raw JSON reply is the task's single parameter. The listener below expects
                // the task's result to be the id of a ShowEntity that can be found in Realm.
                startAsynTask(AsynHelper.AsynHelperTag.ANALYSIS_CIRCLE_SHOW_TAG, new AsynHelper.TaskFinishedListener() {

                    @Override
                    public void back(Object object) {
                        String showId = (String) object;
                        // findFirst gives null when no ShowEntity has this id.
                        ShowEntity show = mRealm.where(ShowEntity.class).equalTo("id", showId).findFirst();
                        // The list append is a change to a Realm-managed list, so it needs the
                        // transaction. refreshItem is called only after the commit, so the view
                        // reads the committed list.
                        mRealm.beginTransaction();
                        entity.getShowList().add(show);
                        mRealm.commitTransaction();
                        mView.refreshItem(entity);
                    }

                }, data);
            }

            @Override
            public void onFailed(VolleyError error) {
                // Volley errors raised without any response, such as a timeout or no connection,
                // leave networkResponse null. Reading statusCode then throws, and control moves to
                // the catch block below.
                try {
                    int code = error.networkResponse.statusCode;
                    // A 408 immediately resends the same comment. This branch does not touch
                    // requestTime and shows no toast.
                    if (code == 408) {
                        requestComment(parentShowId, comment);
                    } else if (code == 502 || code == 503 || code == 500) {
                        requestTime = 0;
                        Toast.makeText(FZZSDApplication.getInstance().getApplicationContext(), R.string.service_not_available, Toast.LENGTH_SHORT).show();
                    } else if (code == 401 || code == 407) {
                        requestTime = 0;
                        unauthorized();
                    } else {
                        requestTime = 0;

                        // For any other status, the response body bytes are decoded with the
                        // platform default charset and shown directly as the toast text.
                        String errorMsg = new String(error.networkResponse.data);
                        Context context = FZZSDApplication.getInstance().getApplicationContext();
                        if (errorMsg == null) {
                            errorMsg = context.getString(R.string.unexpected_errors);
                        }
                        Toast.makeText(context, errorMsg, Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    // When requestTime is 1, the request is resent. Otherwise the toast depends on
                    // FZZSDUtil.isConnected(): the timeout-with-retry message when connected, and
                    // the no-network hint when not.
                    if (requestTime == 1) {
                        requestComment(parentShowId, comment);
                    } else {
                        requestTime = 0;
                        Toast.makeText(FZZSDApplication.getInstance().getApplicationContext(), FZZSDUtil.isConnected() ? R.string.request_timeout_with_try : R.string.not_available_network_hint, Toast.LENGTH_SHORT).show();
                    }
                }
            }

        });
    }

    /**
     * Sends a like for this item, with the same failure dispatch as requestComment. The string
     * reply is parsed by the like-tagged task, and the resulting show is added to the entity.
     */
    public void requestLike() {
        mModel.requestLike(new VolleyUtils.OnFinishedListener<String>() {
            @Override
            public void onSuccess(String data) {
                startAsynTask(AsynHelper.AsynHelperTag.ANALYSIS_CIRCLE_LIKE_TAG, new AsynHelper.TaskFinishedListener() {
                    @Override
                    public void back(Object object) {
                        String showId = (String) object;
                        ShowEntity show = mRealm.where(ShowEntity.class).equalTo("id", showId).findFirst();
                        // Setting hasPraised and appending the like's show share one transaction,
                        // so both are committed together before the view refreshes.
                        mRealm.beginTransaction();
                        entity.setHasPraised(true);
                        entity.getShowList().add(show);
                        mRealm.commitTransaction();
                        mView.refreshItem(entity);
                    }
                }, data);
            }

            @Override
            public void onFailed(VolleyError error) {
                try {
                    int code = error.networkResponse.statusCode;
                    if (code == 408) {
                        requestLike();
                    } else if (code == 502 || code == 503 || code == 500) {
                        requestTime = 0;
                        Toast.makeText(FZZSDApplication.getInstance().getApplicationContext(), R.string.service_not_available, Toast.LENGTH_SHORT).show();
                    } else if (code == 401 || code == 407) {
                        requestTime = 0;
                        unauthorized();
                    } else {
                        requestTime = 0;
                        String errorMsg = new String(error.networkResponse.data);
                        Context context = FZZSDApplication.getInstance().getApplicationContext();
                        if (errorMsg == null) {
                            errorMsg = context.getString(R.string.unexpected_errors);
                        }
                        Toast.makeText(context, errorMsg, Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    if (requestTime == 1) {
                        requestLike();
                    } else {
                        requestTime = 0;
                        Toast.makeText(FZZSDApplication.getInstance().getApplicationContext(), FZZSDUtil.isConnected() ? R.string.request_timeout_with_try : R.string.not_available_network_hint, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }

    /**
     * Withdraws this user's like. No background task is involved: the entity is changed directly
     * in the success callback.
     */
    public void requestCancelLike() {
        mModel.requestCancelLike(new VolleyUtils.OnFinishedListener<JSONObject>() {
            @Override
            public void onSuccess(JSONObject data) {
                // Clearing hasPraised and deleting the matching show share one transaction. If no
                // matching show exists, only the flag changes.
                mRealm.beginTransaction();
                entity.setHasPraised(false);
                // The query runs over this entity's own show list. It matches showType 1 with
                // friendId equal to the stored user id, and the first match is removed.
                ShowEntity show =  entity.getShowList().where().equalTo("showType", 1).equalTo("friendId", sharedPreferences.getString("user_id", "")).findFirst();
                if (show != null) {
                    show.removeFromRealm();
                }
                mRealm.commitTransaction();
                mView.refreshItem(entity);
            }

            @Override
            public void onFailed(VolleyError error) {
                try {
                    int code = error.networkResponse.statusCode;
                    if (code == 408) {
                        requestCancelLike();
                    } else if (code == 502 || code == 503 || code == 500) {
                        requestTime = 0;
                        Toast.makeText(FZZSDApplication.getInstance().getApplicationContext(), R.string.service_not_available, Toast.LENGTH_SHORT).show();
                    } else if (code == 401 || code == 407) {
                        requestTime = 0;
                        unauthorized();
                    } else {
                        requestTime = 0;
                        String errorMsg = new String(error.networkResponse.data);
                        Context context = FZZSDApplication.getInstance().getApplicationContext();
                        if (errorMsg == null) {
                            errorMsg = context.getString(R.string.unexpected_errors);
                        }
                        Toast.makeText(context, errorMsg, Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    if (requestTime == 1) {
                        requestCancelLike();
                    } else {
                        requestTime = 0;
                        Toast.makeText(FZZSDApplication.getInstance().getApplicationContext(), FZZSDUtil.isConnected() ? R.string.request_timeout_with_try : R.string.not_available_network_hint, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }

    /**
     * Deletes the whole item. Success only asks the view to drop the entity; nothing is written to
     * Realm here.
     */
    public void requestDel() {
        mModel.requestDel(new VolleyUtils.OnFinishedListener<JSONObject>() {
            @Override
            public void onSuccess(JSONObject data) {
                mView.removeItem(entity);
            }

            @Override
            public void onFailed(VolleyError error) {
                try {
                    // This uses the same dispatch as the other actions plus a 404 branch. That
                    // branch removes the item from the view just as a success would.
                    int code = error.networkResponse.statusCode;
                    if (code == 408) {
                        requestDel();
                    } else if (code == 502 || code == 503 || code == 500) {
                        requestTime = 0;
                        Toast.makeText(FZZSDApplication.getInstance().getApplicationContext(), R.string.service_not_available, Toast.LENGTH_SHORT).show();
                    } else if (code == 401 || code == 407) {
                        requestTime = 0;
                        unauthorized();
                    } else if (code == 404) {
                        // Already gone on the server side
                        mView.removeItem(entity);
                    } else {
                        requestTime = 0;
                        String errorMsg = new String(error.networkResponse.data);
                        Context context = FZZSDApplication.getInstance().getApplicationContext();
                        if (errorMsg == null) {
                            errorMsg = context.getString(R.string.unexpected_errors);
                        }
                        Toast.makeText(context, errorMsg, Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    if (requestTime == 1) {
                        requestDel();
                    } else {
                        requestTime = 0;
                        Toast.makeText(FZZSDApplication.getInstance().getApplicationContext(), FZZSDUtil.isConnected() ? R.string.request_timeout_with_try : R.string.not_available_network_hint, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }

    /**
     * Collects the given uri. Success only shows the collecting-success toast; the entity and
     * Realm are left as they are.
     */
    public void requestCollect(final String uri) {
        mModel.requestCollect(uri, new VolleyUtils.OnFinishedListener<JSONObject>() {
            @Override
            public void onSuccess(JSONObject data) {
                Toast.makeText(FZZSDApplication.getInstance().getApplicationContext(), R.string.collecting_success, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFailed(VolleyError error) {
                try {
                    int code = error.networkResponse.statusCode;
                    if (code == 408) {
                        requestCollect(uri);
                    } else if (code == 502 || code == 503 || code == 500) {
                        requestTime = 0;
                        Toast.makeText(FZZSDApplication.getInstance().getApplicationContext(), R.string.service_not_available, Toast.LENGTH_SHORT).show();
                    } else if (code == 401 || code == 407) {
                        requestTime = 0;
                        unauthorized();
                    } else {
                        requestTime = 0;
                        String errorMsg = new String(error.networkResponse.data);
                        Context context = FZZSDApplication.getInstance().getApplicationContext();
                        if (errorMsg == null) {
                            errorMsg = context.getString(R.string.unexpected_errors);
                        }
                        Toast.makeText(context, errorMsg, Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    if (requestTime == 1) {
                        requestCollect(uri);
                    } else {
                        requestTime = 0;
                        Toast.makeText(FZZSDApplication.getInstance().getApplicationContext(), FZZSDUtil.isConnected() ? R.string.request_timeout_with_try : R.string.not_available_network_hint, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }

    /**
     * Collects a single image given as a string. The handling matches requestCollect, and a retry
     * resends the same img.
     */
    public void requestCollectImage(final String img) {
        mModel.requestCollectImage(img, new VolleyUtils.OnFinishedListener<JSONObject>() {
            @Override
            public void onSuccess(JSONObject data) {
                Toast.makeText(FZZSDApplication.getInstance().getApplicationContext(), R.string.collecting_success, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFailed(VolleyError error) {
                try {
                    int code = error.networkResponse.statusCode;
                    if (code == 408) {
                        requestCollectImage(img);
                    } else if (code == 502 || code == 503 || code == 500) {
                        requestTime = 0;
                        Toast.makeText(FZZSDApplication.getInstance().getApplicationContext(), R.string.service_not_available, Toast.LENGTH_SHORT).show();
                    } else if (code == 401 || code == 407) {
                        requestTime = 0;
                        unauthorized();
                    } else {
                        requestTime = 0;
                        String errorMsg = new String(error.networkResponse.data);
                        Context context = FZZSDApplication.getInstance().getApplicationContext();
                        if (errorMsg == null) {
                            errorMsg = context.getString(R.string.unexpected_errors);
                        }
                        Toast.makeText(context, errorMsg, Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    if (requestTime == 1) {
                        requestCollectImage(img);
                    } else {
                        requestTime = 0;
                        Toast.makeText(FZZSDApplication.getInstance().getApplicationContext(), FZZSDUtil.isConnected() ? R.string.request_timeout_with_try : R.string.not_available_network_hint, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }

    /**
     * Collects the item itself. No argument is needed because the model already holds the entity
     * it was built with.
     */
    public void requestCollectCircle() {
        mModel.requestCollectCircle(new VolleyUtils.OnFinishedListener<JSONObject>() {
            @Override
            public void onSuccess(JSONObject data) {
                Toast.makeText(FZZSDApplication.getInstance().getApplicationContext(), R.string.collecting_success, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFailed(VolleyError error) {
                try {
                    int code = error.networkResponse.statusCode;
                    if (code == 408) {
                        requestCollectCircle();
                    } else if (code == 502 || code == 503 || code == 500) {
                        requestTime = 0;
                        Toast.makeText(FZZSDApplication.getInstance().getApplicationContext(), R.string.service_not_available, Toast.LENGTH_SHORT).show();
                    } else if (code == 401 || code == 407) {
                        requestTime = 0;
                        unauthorized();
                    } else {
                        requestTime = 0;
                        String errorMsg = new String(error.networkResponse.data);
                        Context context = FZZSDApplication.getInstance().getApplicationContext();
                        if (errorMsg == null) {
                            errorMsg = context.getString(R.string.unexpected_errors);
                        }
                        Toast.makeText(context, errorMsg, Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    if (requestTime == 1) {
                        requestCollectCircle();
                    } else {
                        requestTime = 0;
                        Toast.makeText(FZZSDApplication.getInstance().getApplicationContext(), FZZSDUtil.isConnected() ? R.string.request_timeout_with_try : R.string.not_available_network_hint, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }

    /**
     * Deletes one comment identified by showId. On success, the matching show is looked up only
     * within this entity's show list. If it is found, it is removed from Realm in a transaction,
     * and the view is refreshed either way.
     */
    public void requestDelComment(final String showId) {
        mModel.requestDelComment(showId, new VolleyUtils.OnFinishedListener<JSONObject>() {
            @Override
            public void onSuccess(JSONObject data) {
                mRealm.beginTransaction();
                ShowEntity show = entity.getShowList().where().equalTo("id", showId).findFirst();
                if (show != null) {
                    show.removeFromRealm();
                }
                mRealm.commitTransaction();
                mView.refreshItem(entity);
            }

            @Override
            public void onFailed(VolleyError error) {
                try {
                    int code = error.networkResponse.statusCode;
                    if (code == 408) {
                        requestDelComment(showId);
                    } else if (code == 502 || code == 503 || code == 500) {
                        requestTime = 0;
                        Toast.makeText(FZZSDApplication.getInstance().getApplicationContext(), R.string.service_not_available, Toast.LENGTH_SHORT).show();
                    } else if (code == 401 || code == 407) {
                        requestTime = 0;
                        unauthorized();
                    } else {
                        requestTime = 0;
                        String errorMsg = new String(error.networkResponse.data);
                        Context context = FZZSDApplication.getInstance().getApplicationContext();
                        if (errorMsg == null) {
                            errorMsg = context.getString(R.string.unexpected_errors);
                        }
                        Toast.makeText(context, errorMsg, Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    if (requestTime == 1) {
                        requestDelComment(showId);
                    } else {
                        requestTime = 0;
                        Toast.makeText(FZZSDApplication.getInstance().getApplicationContext(), FZZSDUtil.isConnected() ? R.string.request_timeout_with_try : R.string.not_available_network_hint, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }

    /**
     * Stops the model's outstanding requests. A background task held in asynHelper is not
     * cancelled here.
     */
    public void onDestory() {
        mModel.stopAllReuqst();
    }

    // Cancels a still running task and starts a new one for the given tag
    private void startAsynTask(AsynHelper.AsynHelperTag ahTag, AsynHelper.TaskFinishedListener listener, Object... params) {

        try {
            if (asynHelper != null) {
                // A previous task that is still running is cancelled with interruption allowed. A
                // finished one is simply dropped.
                if (asynHelper.getStatus() == AsyncTask.Status.RUNNING) {
                    asynHelper.cancel(true);
                }
                asynHelper = null;
            }
            // A fresh AsynHelper is built for every call, because an AsyncTask instance can be
            // executed only once.
            asynHelper = new AsynHelper(ahTag);
            asynHelper.setOnTaskFinishedListener(listener);
            // From HONEYCOMB on, plain execute() runs tasks one at a time on a shared serial
            // executor. Using a new cached thread pool runs this task on its own instead of
            // waiting behind other tasks.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                asynHelper.executeOnExecutor(Executors.newCachedThreadPool(), params);
            } else {
                asynHelper.execute(params);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
