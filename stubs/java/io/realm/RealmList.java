// Stand-in for io.realm.RealmList (Realm Java 0.8x): a plain list of linked objects that can be queried.
package io.realm;

import java.util.ArrayList;

/**
 * Realm's RealmList rejects null elements with IllegalArgumentException. This one, a plain
 * ArrayList, accepts them.
 */
public class RealmList<E extends RealmObject> extends ArrayList<E> {

    public RealmQuery<E> where() {
        return new RealmQuery<E>(null, null, this);
    }
}
