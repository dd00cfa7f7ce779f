/*
 * Uploads a stored attachment and records the result in the system Realm. uploadAttach loads the
 * AttachEntity by id and dispatches on its attach type to a per-type method, which posts the file
 * asynchronously. On success the response callback reloads the entity by id in a fresh Realm,
 * saves the returned URL with state 3, pushes a QueueEntity for the attachment's owner onto the
 * message service, and notifies the optional FileUploadedCallbackListener. A 408 response queues
 * the attachment id with action 3; any other failure is only logged.
 */
package com.alderen.mobile.android.fzzs.doctor.util;

import com.loopj.android.http.RequestParams;
import com.alderen.mobile.android.base.lib.async.AsyncHttpClientUtil;
import com.alderen.mobile.android.base.lib.async.NormalHttpResponseHandler;
import com.alderen.mobile.android.base.lib.util.FZZSImageHelper;
import com.alderen.mobile.android.base.lib.util.LogUtil;
import com.alderen.mobile.android.fzzs.doctor.FZZSDApplication;
import com.alderen.mobile.android.fzzs.doctor.common.Constants;
import com.alderen.mobile.android.fzzs.doctor.entity.AttachEntity;
import com.alderen.mobile.android.fzzs.doctor.entity.QueueEntity;
import com.alderen.mobile.android.lib.util.JSONUtil;

import io.realm.Realm;

import java.io.File;
import java.io.FileNotFoundException;

import org.apache.http.Header;
import org.json.JSONObject;

public class UploadHelper {

    private FZZSDApplication application;
    /**
     * Optional, and read only when a response arrives, so a listener set after uploadAttach but
     * before the response still gets called.
     */
    private FileUploadedCallbackListener fileUploadedCallbackListener;

    public UploadHelper() {
        application = FZZSDApplication.getInstance();
    }

    public UploadHelper(FileUploadedCallbackListener fileUploadedCallbackListener) {
        application = FZZSDApplication.getInstance();
        this.fileUploadedCallbackListener = fileUploadedCallbackListener;
    }

    /**
     * The Realm is closed in the finally block as soon as the request is queued, long before any
     * response. The upload methods therefore copy out the id, and their callbacks open a new Realm
     * instead of touching attach. Attach types outside 1–3 fall through the switch and nothing is
     * sent.
     */
    public void uploadAttach(String uuID) {
        Realm realm = FZZSDApplication.getInstance().getSystemRealm();
        try {
            AttachEntity attach = realm.where(AttachEntity.class)
                    .equalTo("id", uuID)
                    .findFirst();
            switch (attach.getAttachType()) {
                case 1:
                    uploadFileAttach(attach);
                    break;
                case 2:
                    uploadImageAttach(attach);
                    break;
                case 3:
                    //音频
                    uploadAudioAttach(attach);
                    break;
            }
        } finally {
            if (realm != null) {
                realm.close();
            }
        }

    }

    /**
     * Also replaces the listener for responses still pending, not just for later uploads.
     */
    public void setFileUploadedCallbackListener(FileUploadedCallbackListener fileUploadedCallbackListener) {
        this.fileUploadedCallbackListener = fileUploadedCallbackListener;
    }

    /**
     * The image is first compressed with FZZSImageHelper(300) into Constants.SD_PHOTO_PATH, and
     * the returned path, not the original file, is what gets sent. needPreview makes the response
     * carry PreviewUrl, which is stored as the thumbnail. Any exception while preparing the
     * request is printed, and no request is sent.
     */
    private void uploadImageAttach(final AttachEntity attach) {
        try {
            RequestParams params = new RequestParams();
            FZZSImageHelper imageHelper = new FZZSImageHelper(300);
            String fileName = imageHelper.compressImage(attach.getAttachLocalPath(), Constants.SD_PHOTO_PATH);
            params.put("file", new File(fileName), "image/jpeg");
            params.put("needPreview", true);
            // Copied into a final String because attach belongs to a Realm that uploadAttach
            // closes before the response arrives.
            final String id = attach.getId();
            AsyncHttpClientUtil.post(application.getApplicationContext()
                    , getUploadUrl(attach.getScope())
                    , params, new NormalHttpResponseHandler(
                            application.getApplicationContext()
                            , application.getMainLooper(), null) {
                @Override
                public void onRequestSuccess(int statusCode, Header[] headers, byte[] responseBody, Object obj) {
                    // A body that doesn't parse as a JSON object leaves the entity, the queue and
                    // the listener untouched.
                    JSONObject resultObj = JSONUtil.getJSONObject(new String(responseBody));
                    if (resultObj != null) {
                        Realm realm = FZZSDApplication.getInstance().getSystemRealm();
                        try {

                            // Refresh brings this Realm to the latest committed data, so the
                            // reloaded entity includes writes made while the upload was in flight.
                            realm.refresh();
                            //重新取得数据库中的实体数据
                            AttachEntity newEntity = realm.where(AttachEntity.class)
                                    .equalTo("id", id)
                                    .findFirst();
                            String url = JSONUtil.getJSONValue(resultObj, "Url");
                            String attchThumbnailUrl = JSONUtil.getJSONValue(resultObj, "PreviewUrl");

                            realm.beginTransaction();
                            //保存URL
                            newEntity.setAttachUrl(url);
                            newEntity.setAttchState(3);
                            //设置attchThumbnailUrl（缩略图）
                            newEntity.setAttchThumbnailUrl(attchThumbnailUrl);
                            // The setters and copyToRealmOrUpdate stay between beginTransaction
                            // and commitTransaction because Realm rejects changes to managed
                            // objects outside a write transaction.
                            realm.copyToRealmOrUpdate(newEntity);
                            realm.commitTransaction();

                            //添加发送队列
                            FZZSDApplication.getInstance().getMessageService().push(
                                    new QueueEntity(newEntity.getBelongId(), getQueueAction(newEntity.getBelongType())));
                            //如果不为空，则调用回调方法
                            if (fileUploadedCallbackListener != null) {
                                // Called before the finally block closes the Realm, so newEntity
                                // is still readable here.
                                fileUploadedCallbackListener.onUploaded(newEntity.getId());
                            }
                        } finally {
                            if (realm != null) {
                                realm.close();
                            }
                        }
                    }
                }

                @Override
                public void onRequestFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error, Object object) {
                    //超时时会报408,再推入队列
                    if (statusCode == 408) {
                        // The retry entry carries the attachment's own id with action 3, unlike
                        // the success path, which queues the owner's belongId.
                        FZZSDApplication.getInstance().getMessageService().push(new QueueEntity(id, 3));
                    } else {
                        LogUtil.log("upload attach failed reason=" + error.toString());
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Maps the owner's belong type to a queue action: 1 gives 1, 3 gives 2, and 0, 2 or any other
     * value gives 0. For example, an attachment with belong type 3 pushes QueueEntity(belongId,
     * 2).
     */
    private int getQueueAction(int attachBelongType) {
        int action = 0;
        switch (attachBelongType) {
            case 0:
                break;
            case 1:
                action = 1;
                break;
            case 2:
                break;
            case 3:
                action = 2;
                break;
        }

        return action;
    }

    private void uploadFileAttach(AttachEntity attach) {

    }

    /**
     * Sends the original file as audio/mpeg, with no compression and no preview request, so only
     * Url is saved. If the file can't be opened, the FileNotFoundException is swallowed and
     * nothing is sent.
     */
    private void uploadAudioAttach(final AttachEntity attach) {
        try {
            RequestParams params = new RequestParams();
            params.put("file", new File(attach.getAttachLocalPath()), "audio/mpeg");
            // The listener later receives the id of this copy, made before the request, because
            // the entity reloaded in the callback is declared inside its try block.
            final AttachEntity newEntity = new AttachEntity(attach);
            //存储数据库中的ID
            final String id = attach.getId();
            AsyncHttpClientUtil.post(application.getApplicationContext()
                    , getUploadUrl(attach.getScope())
                    , params, new NormalHttpResponseHandler(application.getApplicationContext()
                            , application.getMainLooper(), null) {
                @Override
                public void onRequestSuccess(int statusCode, Header[] headers, byte[] responseBody, Object obj) {
                    JSONObject resultObj = JSONUtil.getJSONObject(new String(responseBody));
                    if (resultObj != null) {
                        Realm realm = FZZSDApplication.getInstance().getSystemRealm();
                        try {
                            //更新
                            realm.refresh();
                            //重新取得数据库中的实体数据
                            AttachEntity newEntity = realm.where(AttachEntity.class)
                                    .equalTo("id", id)
                                    .findFirst();
                            String url = JSONUtil.getJSONValue(resultObj, "Url");

                            realm.beginTransaction();
                            //保存URL
                            newEntity.setAttachUrl(url);
                            newEntity.setAttchState(3);
                            realm.copyToRealmOrUpdate(newEntity);
                            realm.commitTransaction();

                            //推送队列
                            //添加发送队列
                            FZZSDApplication.getInstance().getMessageService().push(
                                    new QueueEntity(newEntity.getBelongId(), getQueueAction(newEntity.getBelongType())));
                        } finally {
                            if (realm != null) {
                                realm.close();
                            }
                        }

                        //如果不为空，则调用回调方法
                        if (fileUploadedCallbackListener != null) {
                            // Unlike the image path, the listener here runs after the Realm has
                            // been closed.
                            fileUploadedCallbackListener.onUploaded(newEntity.getId());
                        }

                    }

                }

                @Override
                public void onRequestFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error, Object object) {
                    //超时时会报408,再推入队列
                    if (statusCode == 408) {
                        FZZSDApplication.getInstance().getMessageService().push(new QueueEntity(id, 3));
                    } else {
                        LogUtil.log("upload attach failed reason=" + error.toString());
                    }
                }
            });
        } catch (FileNotFoundException e) {
        }
    }

    private String getUploadUrl(int uploadCategory) {

        return "http://upload.example:8855/File/UploadToPublic";
    }

    /**
     * 文件上传之后
     */
    public interface FileUploadedCallbackListener {
        /**
         * Receives the attachment id after its URL has been saved and its owner's queue entry
         * pushed.
         */
        void onUploaded(String attachId);
    }

}
