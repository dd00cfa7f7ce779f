/*
 * Stores an id and an action code together as one Realm row. The two-argument constructor fills
 * both fields when building a new unmanaged row.
 */
package com.alderen.mobile.android.fzzs.doctor.entity;

import io.realm.RealmObject;

/**
 * A Realm row for one pending upload: id of the circle or common problem, and the action
 * (1 publish circle, 2 publish common problem, 3 attachment). Rows are looked up by id and action
 * together, so id is not a primary key.
 */
public class QueueEntity extends RealmObject {

    private String id;
    private int action;

    /**
     * Realm needs a public constructor with no arguments to create instances when reading rows.
     */
    public QueueEntity() {
    }

    public QueueEntity(String id, int action) {
        this.id = id;
        this.action = action;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getAction() {
        return action;
    }

    public void setAction(int action) {
        this.action = action;
    }
}
