/*
 * Turns queued publish jobs into server posts. Each method refreshes the system Realm and loads
 * the local record whose id matches the queue entry. When the record's msgState is not 3, it
 * copies the record into a JSON payload and posts it through VolleyUtils, tagged so stopAllReuqst
 * can cancel it. When the state is 3, it deletes the queue entry with that id and action instead.
 * The Realm is opened per call and always closed in finally, and any exception is only logged.
 */
package com.alderen.mobile.android.fzzs.doctor.model.impl;

import com.alderen.mobile.android.fzzs.doctor.FZZSDApplication;
import com.alderen.mobile.android.fzzs.doctor.async.SingleRequestQueue;
import com.alderen.mobile.android.fzzs.doctor.async.VolleyUtils;
import com.alderen.mobile.android.fzzs.doctor.entity.AttachEntity;
import com.alderen.mobile.android.fzzs.doctor.entity.CircleEntity;
import com.alderen.mobile.android.fzzs.doctor.entity.CommonProblemEntity;
import com.alderen.mobile.android.fzzs.doctor.entity.QueueEntity;
import com.alderen.mobile.android.fzzs.doctor.model.IQueueModel;

import io.realm.Realm;
import io.realm.RealmList;

import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

public class QueueModel implements IQueueModel{
    private VolleyUtils volleyUtils;
    private final String REQUEST_TAG;

    public QueueModel(){
        // The tag is fixed per instance, so stopAllReuqst cancels only the posts made by this
        // QueueModel.
        REQUEST_TAG= UUID.randomUUID().toString().replace("-","");
        volleyUtils=new VolleyUtils<>();
    }

    /**
     * 发表圈组
     * @param queue
     * @param onFinishedListener
     */
    @Override
    public void requestPublishCircle(QueueEntity queue, VolleyUtils.OnFinishedListener<JSONObject> onFinishedListener) {
        // The Realm is used only within this call. Fields are copied into JSON before the finally
        // block closes it, so the asynchronous post needs no Realm objects.
        final Realm realm = FZZSDApplication.getInstance().getSystemRealm();
        try {
            // The refresh makes the query below see changes committed elsewhere before the state
            // is checked.
            realm.refresh();
            // If no record matches, findFirst yields null and the next call throws. The catch logs
            // it, and nothing is posted or removed.
            CircleEntity orignEntity = realm.where(CircleEntity.class).equalTo("id", queue.getId()).findFirst();
            // A record in state 3 is never sent; only its queue entry is dropped.
            if (orignEntity.getMsgState() != 3) {
                RealmList<AttachEntity> attachLocalList = orignEntity.getAttachs();
                JSONObject params = new JSONObject();
                params.put("UserId", orignEntity.getFriendId());
                // Title and Content both get the same content text.
                params.put("Title", orignEntity.getContent());
                params.put("Content", orignEntity.getContent());

                JSONArray attachs = new JSONArray();
                if (attachLocalList != null && attachLocalList.size() > 0) {
                    // Attachments keep their list order: OrderNum is the index as a string, so the
                    // third attachment gets "2". Properties is a nested JSON object here.
                    for (int i = 0; i < attachLocalList.size(); i++) {
                        AttachEntity attachEntity = attachLocalList.get(i);
                        JSONObject attach = new JSONObject();

                        JSONObject extra = new JSONObject();
                        extra.put("ThumbnailUrl", attachEntity.getAttchThumbnailUrl());
                        extra.put("OrderNum", String.valueOf(i));
                        extra.put("DownLoadCategory", attachEntity.getScope());

                        attach.put("Url", attachEntity.getAttachUrl());
                        attach.put("Properties", extra);
                        attachs.put(attach);
                    }
                }

                // ShowFiles is always sent, as an empty array when there are no attachments.
                // ShowType is always "3".
                params.put("ShowFiles", attachs);
                params.put("ShowType", "3");

                if (orignEntity.getLabelsToPushNotify() != null) {
                    // Full-width commas are normalised before splitting, so "a，b,c" becomes
                    // ["a","b","c"]. An empty string splits into [""], which sends one empty
                    // label.
                    String labelsToPushNotify = orignEntity.getLabelsToPushNotify().replace("，", ",");
                    String[] labels = labelsToPushNotify.split(",");
                    JSONArray labelList = new JSONArray();
                    for (String label : labels) {
                        labelList.put(label);
                    }
                    params.put("LabelsToPushNotify", labelList);
                }

                if (orignEntity.getUsersToPushNotify() != null) {
                    // The same comma normalisation applies to the user list.
                    String[] users = orignEntity.getUsersToPushNotify().replace("，", ",").split(",");
                    JSONArray userList = new JSONArray();
                    for (String user : users) {
                        userList.put(user);
                    }
                    params.put("UsersToPushNotify", userList);
                }

                volleyUtils.post("http://portal.example:8855/api/Show", params, REQUEST_TAG, onFinishedListener);
            } else {
                // The delete matches both id and action, so queue entries for other actions on the
                // same id stay.
                realm.beginTransaction();
                QueueEntity o = realm.where(QueueEntity.class).equalTo("id", queue.getId()).equalTo("action", queue.getAction()).findFirst();
                o.removeFromRealm();
                realm.commitTransaction();
            }
        }catch (Exception e){
            e.printStackTrace();
        }finally {
            if(realm!=null)
                realm.close();
        }
    }

    /**
     * 发布常见问题
     * @param queue
     * @param onFinishedListener
     */
    @Override
    public void requestPublishCommonProblem(final QueueEntity queue, final VolleyUtils.OnFinishedListener<JSONObject> onFinishedListener) {
        final Realm realm = FZZSDApplication.getInstance().getSystemRealm();
        try {
            realm.refresh();
            CommonProblemEntity orignEntity = realm.where(CommonProblemEntity.class).equalTo("id", queue.getId()).findFirst();
            if (orignEntity.getMsgState() != 3) {
                RealmList<AttachEntity> attachLocalList = orignEntity.getAttachs();
                JSONObject params = new JSONObject();

                // Title is the question text. The answer and attachment kind go into contentObj,
                // which is later sent as a string.
                params.put("Title", orignEntity.getQuestion());

                JSONObject contentObj = new JSONObject();

                // Answer is left out entirely when there is no answer text.
                if (orignEntity.getAnswerText() != null)
                    contentObj.put("Answer", orignEntity.getAnswerText());

                //处理附件
                JSONArray attachs = new JSONArray();
                if (attachLocalList != null && attachLocalList.size() > 0) {
                    AttachEntity attachFirst= attachLocalList.get(0);
                    // The first attachment's type decides the handling for the whole list. Type 2
                    // sends every attachment as an image. Type 3 sends only the first one, as
                    // voice. Any other type sets no AttachType and leaves the array empty.
                    switch (attachFirst.getAttachType()){
                        case 2:
                            contentObj.put("AttachType","image");
                            for (int i = 0; i < attachLocalList.size(); i++) {
                                AttachEntity attachEntity = attachLocalList.get(i);

                                JSONObject attach = new JSONObject();

                                JSONObject extra=new JSONObject();
                                extra.put("OrderNum",String.valueOf(i));
                                extra.put("PreviewUrl",attachEntity.getAttchThumbnailUrl());
                                // Here Extra is a serialised JSON string, not a nested object as
                                // in requestPublishCircle.
                                attach.put("Extra",extra.toString());
                                attach.put("Url",attachEntity.getAttachUrl());
                                attachs.put(attach);
                            }
                            break;
                        case 3:
                            contentObj.put("AttachType", "voice");
                            JSONObject attachAudio = new JSONObject();
                            JSONObject extraAudio = new JSONObject();
                            // The audio length is sent as a string, for example 12 becomes "12".
                            extraAudio.put("Length",String.valueOf(attachFirst.getAudioLenth()));
                            attachAudio.put("Extra",extraAudio.toString());
                            attachAudio.put("Url",attachFirst.getAttachUrl());
                            attachs.put(attachAudio);
                            break;
                    }
                }

                params.put("Attachment", attachs);

                // Content holds contentObj as a JSON string inside the payload, such as
                // "{\"Answer\":\"...\",\"AttachType\":\"image\"}".
                params.put("Content",contentObj.toString());

                volleyUtils.post("http://portal.example:8866/api/faq",params,REQUEST_TAG,onFinishedListener);
            } else {
                realm.beginTransaction();
                QueueEntity o = realm.where(QueueEntity.class).equalTo("id", queue.getId()).equalTo("action", queue.getAction()).findFirst();
                o.removeFromRealm();
                realm.commitTransaction();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }finally {
            if(realm!=null)
            realm.close();
        }
    }

    @Override
    public void stopAllReuqst() {
        SingleRequestQueue.getInstance().cancelAll(REQUEST_TAG);
    }
}
