// Stand-in for io.realm.RealmObject (Realm Java 0.8x): base of the stored entities; remembers the
// in-memory store that manages it.
package io.realm;

public abstract class RealmObject {

    transient Realm.Store store;

    /** Deletes this object from its Realm and from every list that links to it. */
    public void removeFromRealm() {
        if (store == null) {
            throw new IllegalStateException("Object is not managed by a Realm");
        }
        store.remove(this);
    }
}
