// Stand-in for io.realm.RealmResults (Realm Java 0.8x): a live list of query results, evaluated again
// whenever the Realm has been written since it was last read.
package io.realm;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

public class RealmResults<E extends RealmObject> extends AbstractList<E> {

    private final RealmQuery<E> query;
    private final String[] sortFields;
    private final Sort[] orders;
    private List<E> rows;
    private long version;

    RealmResults(RealmQuery<E> query, String[] sortFields, Sort[] orders) {
        this.query = query;
        this.sortFields = sortFields;
        this.orders = orders;
    }

    private List<E> rows() {
        long v = query.version();
        if (rows == null || v < 0 || v != version) {
            rows = query.evaluate(sortFields, orders);
            version = v;
        }
        return rows;
    }

    @Override
    public E get(int location) {
        return rows().get(location);
    }

    @Override
    public int size() {
        return rows().size();
    }

    /** As in Realm 0.8x: deletes every object in the results from the Realm. */
    @Override
    public void clear() {
        for (E row : new ArrayList<E>(rows())) {
            row.removeFromRealm();
        }
    }
}
