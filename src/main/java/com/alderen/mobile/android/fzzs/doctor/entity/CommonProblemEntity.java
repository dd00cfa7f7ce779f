/*
 * Realm-persisted question and answer with an order number, a top flag, a message state and a list
 * of attachments. The string getters return "" for unset values, and the setters ignore null and
 * the literal text "null", so those inputs leave stored values unchanged.
 */
package com.alderen.mobile.android.fzzs.doctor.entity;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class CommonProblemEntity extends RealmObject {

    private String question;

    private String answerText;

    /**
     * Primary key. setId ignores null and "null", so once set, the id can only change to another
     * real value, and getId returns "" before any id is set.
     */
    @PrimaryKey
    private String id;

    /**
     * FieldManager.COMMON_PROBLEM_ORDER_NUM holds this field's name, so the field name must stay
     * "orderNum".
     */
    private int orderNum;

    private boolean isTop;

    private int msgState = 0;

    /**
     * Starts empty, and setAttachs ignores null, so a null argument never replaces the list.
     */
    private RealmList<AttachEntity> attachs = new RealmList<AttachEntity>();

    public RealmList<AttachEntity> getAttachs() {
        return attachs;
    }

    public void setAttachs(RealmList<AttachEntity> attachs) {
        if (attachs == null)
            return;
        this.attachs = attachs;
    }

    public int getOrderNum() {
        return orderNum;
    }

    public void setOrderNum(int orderNum) {
        this.orderNum = orderNum;
    }

    public boolean isTop() {
        return isTop;
    }

    public void setTop(boolean isTop) {
        this.isTop = isTop;
    }

    public String getId() {
        return id == null ? "" : id;
    }

    public void setId(String id) {
        if (id == null || id.equals("null"))
            return;
        this.id = id;
    }

    public String getQuestion() {
        return question == null ? "" : question;
    }

    public void setQuestion(String question) {
        if (question == null || question.equals("null"))
            return;
        this.question = question;
    }

    public String getAnswerText() {
        return answerText == null ? "" : answerText;
    }

    public void setAnswerText(String answerText) {
        if (answerText == null || answerText.equals("null"))
            return;
        this.answerText = answerText;
    }

    public int getMsgState() {
        return msgState;
    }

    public void setMsgState(int msgState) {
        this.msgState = msgState;
    }
}
