// Stand-in for io.realm.RealmQuery (Realm Java 0.8x): filters the objects of one class (or of one
// RealmList) by field values, read by reflection.
package io.realm;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class RealmQuery<E extends RealmObject> {

    private final Realm.Store store;
    private final Class<E> clazz;
    private final List<E> list;
    private final List<Object[]> conditions = new ArrayList<Object[]>();

    RealmQuery(Realm.Store store, Class<E> clazz, List<E> list) {
        this.store = store;
        this.clazz = clazz;
        this.list = list;
    }

    /**
     * Realm's equalTo has one overload per value type and throws IllegalArgumentException at once
     * for an unknown field name. This stub takes any Object, and an unknown name fails only when
     * findFirst runs or findAll's results are first read.
     */
    public RealmQuery<E> equalTo(String fieldName, Object value) {
        conditions.add(new Object[]{fieldName, value, Boolean.FALSE});
        return this;
    }

    public RealmQuery<E> notEqualTo(String fieldName, Object value) {
        conditions.add(new Object[]{fieldName, value, Boolean.TRUE});
        return this;
    }

    public RealmResults<E> findAll() {
        return new RealmResults<E>(this, null, null);
    }

    public E findFirst() {
        List<E> rows = evaluate(null, null);
        return rows.isEmpty() ? null : rows.get(0);
    }

    /** The store's write count, or -1 for a query over a list, which is always evaluated again. */
    long version() {
        return list != null ? -1 : store.version;
    }

    List<E> evaluate(final String[] sortFields, final Sort[] orders) {
        List<E> rows;
        if (list != null) {
            rows = new ArrayList<E>(list);
        } else {
            rows = store.rows(clazz);
        }
        for (Iterator<E> it = rows.iterator(); it.hasNext(); ) {
            E row = it.next();
            for (Object[] c : conditions) {
                boolean same = Realm.same(Realm.value(row, (String) c[0]), c[1]);
                if (same == (Boolean) c[2]) {
                    it.remove();
                    break;
                }
            }
        }
        if (sortFields != null) {
            Collections.sort(rows, new Comparator<E>() {
                @Override
                public int compare(E a, E b) {
                    for (int i = 0; i < sortFields.length; i++) {
                        int r = Realm.compare(Realm.value(a, sortFields[i]), Realm.value(b, sortFields[i]));
                        if (r != 0) {
                            return orders[i] == Sort.DESCENDING ? -r : r;
                        }
                    }
                    return 0;
                }
            });
        }
        return rows;
    }
}
