/*
 * Sends locally queued posts of two kinds, circle posts and common-problem posts, to the server.
 * On success it swaps the local copy for the server's version inside one Realm transaction,
 * removes the matching queue entry and broadcasts an action so listening screens can refresh. No
 * failure path touches Realm, so a failed send leaves the local item and its queue entry in place,
 * then either resends at once or shows a toast. Attachment uploads are handed straight to an
 * UploadHelper.
 */
package com.alderen.mobile.android.fzzs.doctor.presenter;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.alderen.mobile.android.fzzs.doctor.FZZSDApplication;
import com.alderen.mobile.android.fzzs.doctor.R;
import com.alderen.mobile.android.fzzs.doctor.async.VolleyUtils;
import com.alderen.mobile.android.fzzs.doctor.entity.CircleEntity;
import com.alderen.mobile.android.fzzs.doctor.entity.CommonProblemEntity;
import com.alderen.mobile.android.fzzs.doctor.entity.QueueEntity;
import com.alderen.mobile.android.fzzs.doctor.model.IQueueModel;
import com.alderen.mobile.android.fzzs.doctor.model.impl.QueueModel;
import com.alderen.mobile.android.fzzs.doctor.util.AnalysisToEntity;
import com.alderen.mobile.android.fzzs.doctor.util.FZZSDUtil;
import com.alderen.mobile.android.fzzs.doctor.util.UploadHelper;

import io.realm.Realm;

import org.json.JSONObject;

public class QueuePresenter {
    private IQueueModel mModel;
    private UploadHelper uploadHelper;

    /**
     * Retry marker shared by both publish paths. When it equals 1 during a response-less failure,
     * it is reset to 0 and the item is sent once more. Within this class it is only reset, so that
     * resend depends on a caller setting it to 1 beforehand.
     */
    public int requestTime;

    public QueuePresenter() {
        this.uploadHelper = new UploadHelper();
        this.mModel = new QueueModel();
    }

    /**
     * Publishes one queued circle post; the entity's id and action identify both the local circle
     * and its queue entry.
     */
    public void requestPublishCircle(final QueueEntity entity) {
        mModel.requestPublishCircle(entity, new VolleyUtils.OnFinishedListener<JSONObject>() {
            @Override
            public void onSuccess(JSONObject object) {
                Realm realm = FZZSDApplication.getInstance().getSystemRealm();
                try {
                    // Looked up before the transaction opens. If no local circle has this id,
                    // findFirst returns null, the delete below throws, and the catch cancels the
                    // transaction.
                    CircleEntity circleEntity = realm.where(CircleEntity.class).equalTo("id", entity.getId()).findFirst();
                    realm.beginTransaction();
                    circleEntity.removeFromRealm();
                    // The server's reply is stored in the same transaction as the delete, so the
                    // old and new copies are never both missing or both present after commit.
                    AnalysisToEntity.publishCircleToEntity(realm, object);
                    // Matches on action as well as id, so only this publish entry is removed when
                    // one id has several queued actions.
                    QueueEntity queueEntity = realm.where(QueueEntity.class).equalTo("id", entity.getId())
                            .equalTo("action", entity.getAction()).findFirst();
                    queueEntity.removeFromRealm();
                    realm.commitTransaction();
                    // The broadcast goes out only after commit, so receivers read the updated
                    // Realm.
                    Intent intent = new Intent();
                    intent.setAction("refresh_publish_circle_state_action");
                    FZZSDApplication.getInstance().sendBroadcast(intent);
                } catch (Exception e) {
                    // Rolls back the delete and insert on any failure, which leaves the queued
                    // item for a later attempt.
                    if (realm.isInTransaction())
                        realm.cancelTransaction();
                    e.printStackTrace();
                } finally {
                    // The Realm instance obtained above is closed on every path.
                    if (realm != null)
                        realm.close();
                }
            }

            @Override
            public void onFailed(VolleyError error) {
                try {
                    int hs = error.networkResponse.statusCode;
                    // A 408 resends the same entity straight away, without reading or changing
                    // requestTime.
                    if (hs == 408) {
                        requestPublishCircle(entity);
                    } else if (hs == 502 || hs == 503 || hs == 500) {
                        requestTime = 0;
                        Toast.makeText(FZZSDApplication.getInstance().getApplicationContext(), R.string.service_not_available , Toast.LENGTH_SHORT).show();
                    } else {
                        requestTime = 0;
                        // The raw response body, not a parsed field, becomes the toast text.
                        String data = new String(error.networkResponse.data);
                        Context context = FZZSDApplication.getInstance().getApplicationContext();
                        if (data == null) {
                            data = context.getString(R.string.unexpected_errors);
                        }
                        Toast.makeText(context, data, Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    // Reached when the error has no network response, so reading its status threw.
                    // requestTime is reset before the resend, so a second such failure takes the
                    // else branch.
                    if (requestTime == 1) {
                        requestTime = 0;
                        requestPublishCircle(entity);
                    } else {
                        requestTime = 0;
                        // No toast when offline; the item simply stays queued.
                        if (FZZSDUtil.isConnected()) {
                            Toast.makeText(FZZSDApplication.getInstance().getApplicationContext(), R.string.request_timeout_with_try, Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }
        });
    }

    /**
     * Same flow as requestPublishCircle for a common-problem post, with its own entity class,
     * parser and broadcast action.
     */
    public void requestPublishCommonProblem(final QueueEntity entity) {
        mModel.requestPublishCommonProblem(entity, new VolleyUtils.OnFinishedListener<JSONObject>() {
            @Override
            public void onSuccess(JSONObject object) {
                Realm realm = FZZSDApplication.getInstance().getSystemRealm();
                try {
                    CommonProblemEntity commonProblemEntity = realm.where(CommonProblemEntity.class).equalTo("id", entity.getId()).findFirst();
                    realm.beginTransaction();
                    commonProblemEntity.removeFromRealm();
                    // The server's version replaces the local draft inside the same transaction as
                    // the delete.
                    AnalysisToEntity.commonProblemToEntity(realm, object);
                    QueueEntity queueEntity = realm.where(QueueEntity.class).equalTo("id", entity.getId())
                            .equalTo("action", entity.getAction()).findFirst();
                    queueEntity.removeFromRealm();
                    realm.commitTransaction();
                    Intent intent = new Intent();
                    intent.setAction("refresh_publish_common_problem_state_action");
                    FZZSDApplication.getInstance().sendBroadcast(intent);
                } catch (Exception e) {
                    if (realm.isInTransaction())
                        realm.cancelTransaction();
                    e.printStackTrace();
                } finally {
                    if (realm != null)
                        realm.close();
                }
            }

            @Override
            public void onFailed(VolleyError error) {
                try {
                    int hs = error.networkResponse.statusCode;
                    // A 408 again resends immediately with the same entity and the same action.
                    if (hs == 408) {
                        requestPublishCommonProblem(entity);
                    } else if (hs == 502 || hs == 503 || hs == 500) {
                        requestTime = 0;
                        Toast.makeText(FZZSDApplication.getInstance().getApplicationContext(), R.string.service_not_available , Toast.LENGTH_SHORT).show();
                    } else {
                        requestTime = 0;
                        String data = new String(error.networkResponse.data);
                        Context context = FZZSDApplication.getInstance().getApplicationContext();
                        if (data == null) {
                            data = context.getString(R.string.unexpected_errors);
                        }
                        Toast.makeText(context, data, Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    // Same rule as the circle path: one resend only when requestTime is 1, and the
                    // counter is cleared first.
                    if (requestTime == 1) {
                        requestTime = 0;
                        requestPublishCommonProblem(entity);
                    } else {
                        requestTime = 0;
                        if (FZZSDUtil.isConnected()) {
                            Toast.makeText(FZZSDApplication.getInstance().getApplicationContext(), R.string.request_timeout_with_try, Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }
        });
    }

    /**
     * Hands the id to UploadHelper; nothing is reported back to this presenter.
     */
    public void requestAttach(String id) {
        uploadHelper.uploadAttach(id);
    }
}
