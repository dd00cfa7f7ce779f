/*
 * Stores outgoing attachments next to the main record they belong to, sends them to the message
 * service one at a time, and re-sends the main record once every attachment sharing its related
 * UUID reaches state 2. push is the entry point. State 2 records an upload success and picks the
 * next item to send. State 3 either resends or only saves the state. Any other state inserts the
 * main record or records, writes each attachment row, dispatches the first attachment and
 * broadcasts that the attachments are stored. uploadAttachSuccess and reUploadAttach share the
 * same query-then-dispatch logic, and both point readDao at genericDao when their database names
 * differ, so that reads see the rows just written.
 */
package com.alderen.mobile.android.base.lib.message.queue;

import android.content.ContentValues;
import android.content.Intent;

import com.alderen.mobile.android.base.lib.abstr.FZZSApplication;
import com.alderen.mobile.android.base.lib.entity.AttachEntity;
import com.alderen.mobile.android.base.lib.entity.CaseHistoryItemEntity;
import com.alderen.mobile.android.base.lib.entity.ChatMsgEntity;
import com.alderen.mobile.android.base.lib.entity.CircleEntity;
import com.alderen.mobile.android.base.lib.entity.CommonProblemEntity;
import com.alderen.mobile.android.base.lib.entity.MessageInfoEntity;
import com.alderen.mobile.android.base.lib.util.LogUtil;
import com.alderen.mobile.android.base.lib.util.NetworkManager;

import java.util.List;

/**
 * Typed on AttachEntity, so operateToDB and operateEntityToDB act on attachment rows, while main
 * records are written through a separate manager for each main type.
 */
public class IMAttachManager extends IMManager<AttachEntity> {
    private final String TAG = "IMAttachManager";

    protected IMAttachManager(FZZSApplication application) {
        super(application);
    }

    /**
     * Synchronized, so only one push runs at a time on this manager. isLocked is raised for the
     * whole call and lowered after the try, which also happens when an exception was caught and
     * logged.
     */
    @Override
    public synchronized void push(MessageInfoEntity messageInfo) {

        isLocked = true;

        try {

            // Prepared before branching, since the state-2 and insert branches read through
            // readDao.
            createReadDao();

            if (messageInfo.getMsgState() == 2) {
                // 保存附件已上传成功状态，并重新加入发送队列
                uploadAttachSuccess(messageInfo);
            } else if (messageInfo.getMsgState() == 3) {
                // 有网络时重新发送，否则只保存附件状态
                if (NetworkManager.isConnected(application.getApplicationContext())) {
                    // With a connection the whole message goes back to the message service as it
                    // is, and its state is not saved here.
                    application.getMessageService().dispatchMessage(messageInfo);
                } else {
                    // Offline, only the attachment's attchState column is rewritten, because 3 is
                    // not 2 and updateAttachState takes its single-column path; nothing is queued.
                    updateAttachState(messageInfo.getMsgState(), (AttachEntity) messageInfo.getAttachObj());
                }
            } else {

                // 添加主数据
                if (messageInfo.isMainMessageList()) {

                    // The main object is a list here; if it is not, the cast throws and the whole
                    // push is abandoned after logging.
                    List<Object> listObj = (List<Object>) messageInfo.getMainMessageObj();

                    for (int i = 0; i < listObj.size(); i++) {

                        Object obj = listObj.get(i);

                        long dbId = insertMainMessageToDB(obj, messageInfo.getMainMessageType());
                        // Every element is stored, but the message row is written only once and
                        // linked to the first element's id. If the first insert returns -1, no
                        // message row is written even when later ones succeed. Example: chat items
                        // stored with ids 10, 11 and 12 give one message row with entity id 10.
                        if (i == 0 && dbId >= 0) {
                            messageInfo.setEntityDBId(dbId);
                            insertMessegeToDB(messageInfo);
                        }

                    }

                } else {

                    // insertMainMessageToDB returns -1 for an unknown type or a failed cast, and
                    // that skips the message row.
                    long dbId = insertMainMessageToDB(messageInfo.getMainMessageObj(), messageInfo.getMainMessageType());
                    if (dbId >= 0) {
                        messageInfo.setEntityDBId(dbId);
                        insertMessegeToDB(messageInfo);
                    }

                }

                // Attachments are written after the main record, so every row exists before
                // anything is sent.
                if (messageInfo.isAttachList()) {

                    List<AttachEntity> listAttachEntity = (List<AttachEntity>) messageInfo.getAttachObj();

                    for (int i = 0; i < listAttachEntity.size(); i++) {

                        AttachEntity attachEntity = listAttachEntity.get(i);

                        // Each attachment gets its own wrapper carrying the parent's type and
                        // state, so operateToDB inserts new rows and only updates the state of
                        // rows that already have a database id.
                        MessageInfoEntity m = new MessageInfoEntity(messageInfo.getMainMessageType(), messageInfo.getMsgState(), attachEntity);

                        operateToDB(m);
                    }

                    // 始终发送第一个
                    AttachEntity attach = listAttachEntity.get(0);

                    // Only the first attachment is sent now. The others are picked up later by
                    // uploadAttachSuccess while they remain below state 2. An empty list stops at
                    // get(0) with an exception that is logged.
                    MessageInfoEntity m = new MessageInfoEntity(messageInfo.getMainMessageType(), messageInfo.getMsgState(), attach);

                    // State 2 means the file is already uploaded, so the attachment is stored but
                    // not dispatched.
                    if (m.getMsgState() != 2) {
                        application.getMessageService().dispatchMessage(m);
                    }

                    // One broadcast covers the whole list, using the first attachment's main type
                    // and related UUID.
                    sendBroadcaseWhenAttachHasFinishedToDB(attach.getMainMessageType(),attach.getRelatedUUID());

                } else {

                    // A single attachment is stored first, so its database id is set on
                    // messageInfo before dispatch.
                    operateToDB(messageInfo);

                    // Runs after both the main record and the attachment are stored, and before
                    // the broadcast and dispatch below.
                    messageInfo.clearMainMessage();

                    AttachEntity attachEntity = (AttachEntity) messageInfo.getAttachObj();

                    sendBroadcaseWhenAttachHasFinishedToDB(attachEntity.getMainMessageType(),attachEntity.getRelatedUUID());

                    // Unlike the list branch, the broadcast here goes out before dispatch; state 2
                    // is again stored without sending.
                    if (messageInfo.getMsgState() != 2) {
                        application.getMessageService().dispatchMessage(messageInfo);
                    }
                }
            }
        } catch (Exception ex) {
            LogUtil.log(TAG, ex.toString());
        }

        isLocked = false;
    }

    // 通知附件已写入数据库
    private void sendBroadcaseWhenAttachHasFinishedToDB(int mainMessageType,String uuid){
        try {
            String action = "";
            switch (mainMessageType) {
                case 1:
                    action = "chat_message_attach_has_insert_to_db";
                    break;
                case 2:
                    action = "circle_attach_has_insert_to_db";
                    break;
                case 3:
                    action = "common_promble_attach_has_insert_to_db";
                    break;
                case 4:
                    action = "sick_history_attach_has_insert_to_db";
                    break;
                default:
                    break;
            }

            Intent intent = new Intent();
            intent.setAction(action);
            intent.putExtra("extra_data",uuid);
            application.sendBroadcast(intent);

        } catch (Exception ex) {
            LogUtil.log(TAG, ex.toString());
        }
    }

    /**
     * 上传数据后的动作
     *
     * @param messageInfo
     */
    private void uploadAttachSuccess(MessageInfoEntity messageInfo) {

        // Handles state 2. It marks the attachment uploaded, then selects the attachments that
        // share its related UUID and are not in state 2. If none are left, the main record is
        // loaded by that UUID and dispatched; otherwise the first one left is dispatched, so a
        // group uploads one attachment per success. Example: three attachments, the first reports
        // 2, the query finds two left, and the second is sent.
        try {

            AttachEntity attachEntity = (AttachEntity) messageInfo.getAttachObj();

            // State is saved before the query, so the attachment just finished is not counted
            // among those left.
            updateAttachState(messageInfo.getMsgState(), attachEntity);

            String uuid = attachEntity.getRelatedUUID();

            // readDao is replaced by genericDao when their database names differ, so the select
            // sees the row just updated.
            if (!genericDao.getDatabaseName().equals(readDao.getDatabaseName())) {
                readDao = genericDao;
            }

            // 判断是否全部附件已上传成功
            List<AttachEntity> listAttachEntity = readDao.select(AttachEntity.class, String.format("%s='%s' AND %s!='%s'", "relatedUUID", uuid, "attchState", String.valueOf(2)), null);

            // A null or empty result means every attachment with this UUID is in state 2.
            if (listAttachEntity == null || listAttachEntity.size() == 0) {

                int mainMessageType = attachEntity.getMainMessageType();

                // 全部上传成功，继续上传主体
                switch (mainMessageType) {
                    case 1: {

                        List<ChatMsgEntity> ChatMsgList = readDao.select(ChatMsgEntity.class, String.format("%s='%s'", "uuID", uuid), null);

                        // A chat uuID may match several rows. One row is sent on its own and
                        // several are sent as a list wrapper, and both are set to state 1 before
                        // dispatch.
                        if (ChatMsgList.size() > 0) {

                            if (ChatMsgList.size() == 1) {

                                MessageInfoEntity m = new MessageInfoEntity(ChatMsgList.get(0), mainMessageType);

                                m.setMsgState(1);

                                application.getMessageService().dispatchMessage(m);

                            } else {

                                MessageInfoEntity m = new MessageInfoEntity(ChatMsgList, true, mainMessageType);

                                m.setMsgState(1);

                                application.getMessageService().dispatchMessage(m);
                            }

                        }

                    }
                    break;
                    case 2: {

                        List<CircleEntity> circleList = readDao.select(CircleEntity.class, String.format("%s='%s'", "uuID", uuid), null);

                        if (circleList.size() > 0) {
                            // Circle, common problem and case history send only the first matching
                            // row, without setting a state here.
                            MessageInfoEntity m = new MessageInfoEntity(circleList.get(0), mainMessageType);
                            application.getMessageService().dispatchMessage(m);
                        }

                    }
                    break;
                    case 3: {

                        List<CommonProblemEntity> commonProblemList = readDao.select(CommonProblemEntity.class, String.format("%s='%s'", "uuID", uuid), null);

                        if (commonProblemList.size() > 0) {
                            MessageInfoEntity m = new MessageInfoEntity(commonProblemList.get(0), mainMessageType);
                            application.getMessageService().dispatchMessage(m);
                        }

                    }
                    break;
                    case 4: {

                        List<CaseHistoryItemEntity> caseHistoryList = readDao.select(CaseHistoryItemEntity.class, String.format("%s='%s'", "uuID", uuid), null);

                        if (caseHistoryList.size() > 0) {
                            MessageInfoEntity m = new MessageInfoEntity(caseHistoryList.get(0), mainMessageType);
                            application.getMessageService().dispatchMessage(m);
                        }

                    }
                    break;
                }

            } else {

                AttachEntity attach = listAttachEntity.get(0);

                // The wrapper takes the remaining attachment's stored state, not the incoming one;
                // the query has already left out state 2.
                MessageInfoEntity m = new MessageInfoEntity(attach.getMainMessageType(), attach.getAttchState(), attach);

                if (m.getMsgState() != 2) {
                    application.getMessageService().dispatchMessage(m);
                }

            }

        } catch (Exception ex) {
            LogUtil.log(TAG, ex.toString());
        }

    }

    /**
     * Same completion check as uploadAttachSuccess, but nothing is marked uploaded and the main
     * type comes from the caller rather than from an attachment. It resumes a group by sending the
     * first unfinished attachment, or the main record when none remain. It calls createReadDao
     * itself because it is not reached through push.
     */
    public void reUploadAttach(String relatedUUID, int mainMessageType) {
        try {

            createReadDao();

            String uuid = relatedUUID;

            if (!genericDao.getDatabaseName().equals(readDao.getDatabaseName())) {
                readDao = genericDao;
            }

            // 判断是否全部附件已上传成功
            List<AttachEntity> listAttachEntity = readDao.select(AttachEntity.class, String.format("%s='%s' AND %s!='%s'", "relatedUUID", uuid, "attchState", String.valueOf(2)), null);

            if (listAttachEntity == null || listAttachEntity.size() == 0) {

                // 全部上传成功，继续上传主体
                switch (mainMessageType) {
                    case 1: {

                        List<ChatMsgEntity> ChatMsgList = readDao.select(ChatMsgEntity.class, String.format("%s='%s'", "uuID", uuid), null);

                        if (ChatMsgList.size() > 0) {

                            if (ChatMsgList.size() == 1) {

                                MessageInfoEntity m = new MessageInfoEntity(ChatMsgList.get(0), mainMessageType);

                                m.setMsgState(1);

                                application.getMessageService().dispatchMessage(m);

                            } else {

                                MessageInfoEntity m = new MessageInfoEntity(ChatMsgList, true, mainMessageType);

                                m.setMsgState(1);

                                application.getMessageService().dispatchMessage(m);
                            }

                        }

                    }
                    break;
                    case 2: {

                        List<CircleEntity> circleList = readDao.select(CircleEntity.class, String.format("%s='%s'", "uuID", uuid), null);

                        if (circleList.size() > 0) {
                            MessageInfoEntity m = new MessageInfoEntity(circleList.get(0), mainMessageType);
                            application.getMessageService().dispatchMessage(m);
                        }

                    }
                    break;
                    case 3: {

                        List<CommonProblemEntity> commonProblemList = readDao.select(CommonProblemEntity.class, String.format("%s='%s'", "uuID", uuid), null);

                        if (commonProblemList.size() > 0) {
                            MessageInfoEntity m = new MessageInfoEntity(commonProblemList.get(0), mainMessageType);
                            application.getMessageService().dispatchMessage(m);
                        }

                    }
                    break;
                    case 4: {

                        List<CaseHistoryItemEntity> caseHistoryList = readDao.select(CaseHistoryItemEntity.class, String.format("%s='%s'", "uuID", uuid), null);

                        if (caseHistoryList.size() > 0) {
                            MessageInfoEntity m = new MessageInfoEntity(caseHistoryList.get(0), mainMessageType);
                            application.getMessageService().dispatchMessage(m);
                        }

                    }
                    break;
                }

            } else {

                AttachEntity attach = listAttachEntity.get(0);

                MessageInfoEntity m = new MessageInfoEntity(attach.getMainMessageType(), attach.getAttchState(), attach);

                if (m.getMsgState() != 2) {
                    application.getMessageService().dispatchMessage(m);
                }

            }

        } catch (Exception ex) {
            LogUtil.log(TAG, ex.toString());
        }
    }

    /**
     * New attachments (dbID below 0) are inserted and given an id; existing ones only have their
     * state rewritten. The attachment's id is then copied to messageInfo as the entity id, and it
     * stays below 0 if the insert failed.
     */
    @Override
    public void operateToDB(MessageInfoEntity messageInfo) {

        try {

            AttachEntity attach = (AttachEntity) messageInfo.getAttachObj();

            if (attach.getDbID() < 0) {
                long dbId = genericDao.insert(attach);
                if (dbId >= 0) {

                    if (!genericDao.getDatabaseName().equals(readDao.getDatabaseName())) {
                        readDao = genericDao;
                    }

                    // The id comes from a separate last-auto-increment query on the attachment
                    // table, not from insert's return value.
                    attach.setDbID(readDao.getAutoIncreaselastInsertId(AttachEntity.class));
                }
            } else {
                updateAttachState(messageInfo.getMsgState(), attach);
            }

            messageInfo.setEntityDBId(attach.getDbID());

        } catch (Exception ex) {
            LogUtil.log(TAG, ex.toString());
        }

    }

    /**
     * Writes the main record through a new manager for its type with state 1 and returns the
     * entity's dbID afterwards. An unknown type or a cast failure leaves -1.
     */
    private long insertMainMessageToDB(Object mainObj, int messageType) {

        long dbId = -1;

        switch (messageType) {
            case 1:
                try {

                    ChatMsgEntity entity = (ChatMsgEntity) mainObj;

                    IMChatMsgManager cm = new IMChatMsgManager(application);

                    cm.operateEntityToDB(entity, 1);

                    dbId = entity.getDbID();
                } catch (Exception ex) {
                    LogUtil.log(TAG, ex.toString());
                }
                break;
            case 2:
                try {

                    CircleEntity entity = (CircleEntity) mainObj;

                    IMCircleManager cm = new IMCircleManager(application);

                    cm.operateEntityToDB(entity, 1);

                    dbId = entity.getDbID();
                } catch (Exception ex) {
                    LogUtil.log(TAG, ex.toString());
                }
                break;
            case 3:
                try {

                    CommonProblemEntity entity = (CommonProblemEntity) mainObj;

                    IMCommonProblemManager cm = new IMCommonProblemManager(application);

                    cm.operateEntityToDB(entity, 1);

                    dbId = entity.getDbID();
                } catch (Exception ex) {
                    LogUtil.log(TAG, ex.toString());
                }
                break;
            case 4:
                try {

                    CaseHistoryItemEntity entity = (CaseHistoryItemEntity) mainObj;

                    IMCaseHistoryManager cm = new IMCaseHistoryManager(application);

                    cm.operateEntityToDB(entity, 1);

                    dbId = entity.getDbID();
                } catch (Exception ex) {
                    LogUtil.log(TAG, ex.toString());
                }
                break;
        }

        return dbId;
    }

    /**
     * Same insert-or-update as operateToDB, but for a bare entity with no wrapper to receive the
     * id; messageState is used only on the update path.
     */
    @Override
    public void operateEntityToDB(AttachEntity entity, int messageState) {

        try {

            createReadDao();

            if (entity.getDbID() < 0) {
                long dbId = genericDao.insert(entity);
                if (dbId >= 0) {

                    if (!genericDao.getDatabaseName().equals(readDao.getDatabaseName())) {
                        readDao = genericDao;
                    }

                    entity.setDbID(readDao.getAutoIncreaselastInsertId(AttachEntity.class));
                }
            } else {
                updateAttachState(messageState, entity);
            }

        } catch (Exception ex) {
            LogUtil.log(TAG, ex.toString());
        }

    }

    /**
     * The in-memory state is set first. State 2 writes the whole entity through update(attach);
     * any other state changes only the attchState column of the row whose dbID matches.
     */
    private void updateAttachState(int msgState, AttachEntity attach) {
        try {

            attach.setAttchState(msgState);

            if (msgState == 2) {
                genericDao.update(attach);
            } else {

                ContentValues values = new ContentValues();

                values.put("attchState", msgState);

                genericDao.update(AttachEntity.class, values, String.format("%s='%s'", "dbID", String.valueOf(attach.getDbID())), null);

            }

        } catch (Exception ex) {
            LogUtil.log(TAG, ex.toString());
        }
    }

}
