/*
 * Persists case history items: new ones are inserted and given the table's last auto-increment id,
 * while existing ones have their msgState and id columns rewritten. operateToDB handles wrapped
 * messages of main type 4 and also writes the message row on insert. operateEntityToDB handles
 * bare items with state 1, which is how IMAttachManager stores type 4. An update that finds state
 * 2 broadcasts the item's UUID under a refresh action.
 */
package com.alderen.mobile.android.base.lib.message.queue;

import android.content.ContentValues;
import android.content.Intent;

import com.alderen.mobile.android.base.lib.abstr.FZZSApplication;
import com.alderen.mobile.android.base.lib.entity.CaseHistoryItemEntity;
import com.alderen.mobile.android.base.lib.entity.MessageInfoEntity;
import com.alderen.mobile.android.base.lib.util.LogUtil;

public class IMCaseHistoryManager extends IMManager<CaseHistoryItemEntity> {
    private final String TAG = "IMCaseHistoryManager";

    protected IMCaseHistoryManager(FZZSApplication application) {
        super(application);
    }

    /**
     * Rewrites only msgState and id, keyed by dbID, so it applies to items that already have a
     * row.
     */
    private void updateItem(CaseHistoryItemEntity icie) {
        try {

            createReadDao();

            ContentValues values = new ContentValues();

            values.put("msgState", icie.getMsgState());
            values.put("id", icie.getId());

            genericDao.update(CaseHistoryItemEntity.class, values, String.format("%s='%s'", "dbID", String.valueOf(icie.getDbID())), null);

            if (icie.getMsgState() == 2){
                Intent intent = new Intent();
                intent.setAction("refresh_publish_person_case_history_state_action");
                intent.putExtra("extra_data",icie.getUuID());
                application.sendBroadcast(intent);
            }

        } catch (Exception ex) {
            LogUtil.log(TAG, ex.toString());
        }
    }

    @Override
    public void operateToDB(MessageInfoEntity messageInfo) {

        try {

            // Messages of any other main type are ignored.
            if (messageInfo.getMainMessageType() == 4) {

                CaseHistoryItemEntity icie = (CaseHistoryItemEntity) messageInfo.getMainMessageObj();

                icie.setMsgState(messageInfo.getMsgState());

                if (icie.getDbID() < 0) {
                    long dbId = genericDao.insert(icie);
                    if (dbId >= 0) {
                        icie.setDbID(readDao.getAutoIncreaselastInsertId(CaseHistoryItemEntity.class));
                    }
                    // The message row is written after the item's id is known, and the id returned
                    // for it is stored back on messageInfo.
                    messageInfo.setEntityDBId(icie.getDbID());
                    messageInfo.setDbID(insertMessegeToDB(messageInfo));
                } else {
                    updateItem(icie);
                }

            }

        } catch (Exception ex) {
            LogUtil.log(TAG, ex.toString());
        }

    }

    @Override
    public void operateEntityToDB(CaseHistoryItemEntity messageInfo, int messageType) {

        try {

            createReadDao();

            // Only messageType 1 does anything, and that value is also stored as the item's
            // msgState.
            if (messageType == 1) {

                CaseHistoryItemEntity icie = messageInfo;

                icie.setMsgState(messageType);

                if (icie.getDbID() < 0) {
                    long dbId = genericDao.insert(icie);
                    if (dbId >= 0) {
                        icie.setDbID(readDao.getAutoIncreaselastInsertId(CaseHistoryItemEntity.class));
                    }
                } else {
                    updateItem(icie);
                }

            }

        } catch (Exception ex) {
            LogUtil.log(TAG, ex.toString());
        }
    }
}
