// Stand-in for io.realm.Realm (Realm Java 0.8x, which needs native code): an in-memory database.
// There is one store per realm name, shared by every instance of that name on every thread, so what
// one instance commits another reads. Instances are cached per thread and name and counted, as Realm
// does; writes need a transaction, and cancelTransaction rolls the store back to where it began.
package io.realm;

import android.content.Context;

import java.io.Closeable;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

import io.realm.annotations.PrimaryKey;

public final class Realm implements Closeable {

    private static final Map<String, Store> STORES = new HashMap<String, Store>();
    private static final ThreadLocal<Map<String, Realm>> OPEN = new ThreadLocal<Map<String, Realm>>() {
        @Override
        protected Map<String, Realm> initialValue() {
            return new HashMap<String, Realm>();
        }
    };
    private static final Map<Class<?>, List<Field>> FIELDS = new ConcurrentHashMap<Class<?>, List<Field>>();

    private final String name;
    private final Store store;
    private final Map<String, Realm> owner;
    private int refs = 1;

    private Realm(String name, Store store, Map<String, Realm> owner) {
        this.name = name;
        this.store = store;
        this.owner = owner;
    }

    /**
     * Unlike Realm, which opens a file of this name in the app's files directory, this stub never
     * uses the context. The name is only a key into the in-memory stores, so nothing is read from
     * or written to disk and the data is lost when the process ends.
     */
    public static Realm getInstance(Context context, String fileName) {
        Map<String, Realm> open = OPEN.get();
        Realm realm = open.get(fileName);
        if (realm != null) {
            realm.refs++;
            return realm;
        }
        Store store;
        synchronized (STORES) {
            store = STORES.get(fileName);
            if (store == null) {
                store = new Store();
                STORES.put(fileName, store);
            }
        }
        realm = new Realm(fileName, store, open);
        open.put(fileName, realm);
        return realm;
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        checkOpen();
        return new RealmQuery<E>(store, clazz, null);
    }

    public <E extends RealmObject> RealmResults<E> allObjectsSorted(Class<E> clazz, String fieldName1, Sort sortOrder1,
                                                                    String fieldName2, Sort sortOrder2) {
        checkOpen();
        return new RealmResults<E>(new RealmQuery<E>(store, clazz, null),
                new String[]{fieldName1, fieldName2}, new Sort[]{sortOrder1, sortOrder2});
    }

    public void beginTransaction() {
        checkOpen();
        if (isInTransaction()) {
            throw new IllegalStateException("Nested transactions are not allowed.");
        }
        store.begin();
    }

    public void commitTransaction() {
        checkInTransaction();
        store.end(false);
    }

    public void cancelTransaction() {
        checkInTransaction();
        store.end(true);
    }

    public boolean isInTransaction() {
        return store.writer.isHeldByCurrentThread();
    }

    /** Copies the object and the objects it links to; a stored object with the same primary key is overwritten. */
    public <E extends RealmObject> E copyToRealmOrUpdate(E object) {
        checkOpen();
        if (object == null) {
            throw new IllegalArgumentException("Null objects cannot be copied into Realm.");
        }
        // Realm throws IllegalArgumentException when the class has no @PrimaryKey field. Here such
        // an object is always inserted as a new copy, because Store.copy finds no row to match.
        return store.copy(object, new IdentityHashMap<RealmObject, RealmObject>());
    }

    public <E extends RealmObject> E createObject(Class<E> clazz) {
        checkOpen();
        E object = newInstance(clazz);
        store.add(object);
        return object;
    }

    /** Deletes every object in this Realm. */
    public void clear() {
        checkOpen();
        store.clear();
    }

    /** All instances of a name share one store, so every instance already sees the latest commit. */
    public void refresh() {
        checkOpen();
    }

    public boolean isClosed() {
        return refs == 0;
    }

    @Override
    public void close() {
        if (refs == 0) {
            return;
        }
        if (--refs == 0) {
            if (isInTransaction()) {
                store.end(true);
            }
            owner.remove(name);
        }
    }

    /**
     * Realm also throws IllegalStateException when an instance is used or closed on a thread other
     * than the one that opened it. This stub checks only the reference count, never the thread.
     */
    private void checkOpen() {
        if (refs == 0) {
            throw new IllegalStateException("This Realm instance has already been closed, making it unusable.");
        }
    }

    private void checkInTransaction() {
        checkOpen();
        if (!isInTransaction()) {
            throw new IllegalStateException("Not in a transaction.");
        }
    }

    // ---- reflection over the entity fields (every non-static, non-transient field below RealmObject)

    static List<Field> fields(Class<?> clazz) {
        List<Field> fields = FIELDS.get(clazz);
        if (fields == null) {
            fields = new ArrayList<Field>();
            for (Class<?> c = clazz; c != RealmObject.class && c != Object.class; c = c.getSuperclass()) {
                for (Field f : c.getDeclaredFields()) {
                    if (!Modifier.isStatic(f.getModifiers()) && !Modifier.isTransient(f.getModifiers())) {
                        f.setAccessible(true);
                        fields.add(f);
                    }
                }
            }
            FIELDS.put(clazz, fields);
        }
        return fields;
    }

    static Object value(Object object, String fieldName) {
        for (Field f : fields(object.getClass())) {
            if (f.getName().equals(fieldName)) {
                return get(f, object);
            }
        }
        throw new IllegalArgumentException("Field '" + fieldName + "' does not exist in " + object.getClass().getSimpleName());
    }

    static boolean same(Object a, Object b) {
        if (a instanceof Number && b instanceof Number) {
            if (a instanceof Double || a instanceof Float || b instanceof Double || b instanceof Float) {
                return ((Number) a).doubleValue() == ((Number) b).doubleValue();
            }
            return ((Number) a).longValue() == ((Number) b).longValue();
        }
        return a == null ? b == null : a.equals(b);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    static int compare(Object a, Object b) {
        if (a == null || b == null) {
            return a == null ? (b == null ? 0 : -1) : 1;
        }
        if (a instanceof Number && b instanceof Number) {
            return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        }
        return ((Comparable) a).compareTo(b);
    }

    private static Object get(Field f, Object object) {
        try {
            return f.get(object);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void set(Field f, Object object, Object value) {
        try {
            f.set(object, value);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static <E> E newInstance(Class<E> clazz) {
        try {
            Constructor<E> c = clazz.getDeclaredConstructor();
            c.setAccessible(true);
            return c.newInstance();
        } catch (Exception e) {
            throw new IllegalArgumentException(clazz.getName() + " needs a no-argument constructor", e);
        }
    }

    /** The objects of one realm name, by class. */
    static final class Store {
        final ReentrantLock writer = new ReentrantLock();
        volatile long version;
        private final Map<Class<?>, List<RealmObject>> tables = new HashMap<Class<?>, List<RealmObject>>();
        private Map<Class<?>, List<RealmObject>> savedTables;
        private Map<RealmObject, Object[]> savedValues;

        private List<RealmObject> table(Class<?> clazz) {
            List<RealmObject> table = tables.get(clazz);
            if (table == null) {
                table = new ArrayList<RealmObject>();
                tables.put(clazz, table);
            }
            return table;
        }

        @SuppressWarnings("unchecked")
        synchronized <E> List<E> rows(Class<E> clazz) {
            return new ArrayList<E>((List<E>) table(clazz));
        }

        private void checkWrite() {
            if (!writer.isHeldByCurrentThread()) {
                throw new IllegalStateException("Changing Realm data can only be done from inside a transaction.");
            }
        }

        synchronized void add(RealmObject object) {
            checkWrite();
            table(object.getClass()).add(object);
            object.store = this;
            version++;
        }

        /** Deletes the object and takes it out of every list in the store that links to it. */
        synchronized void remove(RealmObject object) {
            checkWrite();
            removeSame(table(object.getClass()), object);
            for (List<RealmObject> table : tables.values()) {
                for (RealmObject row : table) {
                    for (Field f : fields(row.getClass())) {
                        Object v = get(f, row);
                        if (v instanceof RealmList) {
                            removeSame((List<?>) v, object);
                        } else if (v == object) {
                            set(f, row, null);
                        }
                    }
                }
            }
            // A Realm object that has been removed throws IllegalStateException on any field
            // access. Here the fields keep their last values and can still be read.
            object.store = null;
            version++;
        }

        synchronized void clear() {
            checkWrite();
            for (List<RealmObject> table : tables.values()) {
                for (RealmObject row : table) {
                    row.store = null;
                }
                table.clear();
            }
            version++;
        }

        private static void removeSame(List<?> list, Object object) {
            for (int i = list.size() - 1; i >= 0; i--) {
                if (list.get(i) == object) {
                    list.remove(i);
                }
            }
        }

        @SuppressWarnings("unchecked")
        synchronized <E extends RealmObject> E copy(E src, Map<RealmObject, RealmObject> seen) {
            checkWrite();
            RealmObject done = seen.get(src);
            if (done != null) {
                return (E) done;
            }
            Class<?> clazz = src.getClass();
            E target = src.store == this ? src : null;
            if (target == null) {
                for (Field f : fields(clazz)) {
                    if (f.isAnnotationPresent(PrimaryKey.class)) {
                        Object key = get(f, src);
                        for (RealmObject row : table(clazz)) {
                            if (same(get(f, row), key)) {
                                target = (E) row;
                                break;
                            }
                        }
                    }
                }
            }
            boolean isNew = target == null;
            if (isNew) {
                target = (E) newInstance(clazz);
            }
            seen.put(src, target);
            for (Field f : fields(clazz)) {
                Object v = get(f, src);
                if (v instanceof RealmObject) {
                    v = copy((RealmObject) v, seen);
                } else if (v instanceof RealmList) {
                    List<RealmObject> from = (List<RealmObject>) v;
                    List<RealmObject> to = target == src ? from : new RealmList<RealmObject>();
                    for (int i = 0; i < from.size(); i++) {
                        RealmObject e = from.get(i) == null ? null : copy(from.get(i), seen);
                        if (to == from) {
                            to.set(i, e);
                        } else {
                            to.add(e);
                        }
                    }
                    v = to;
                }
                set(f, target, v);
            }
            if (isNew) {
                table(clazz).add(target);
                target.store = this;
            }
            version++;
            return target;
        }

        void begin() {
            try {
                // Realm's beginTransaction waits for the write lock with no time limit. This stub
                // gives up after 10 s with an IllegalStateException.
                if (!writer.tryLock(10, TimeUnit.SECONDS)) {
                    throw new IllegalStateException("Another thread has held this Realm's write transaction for 10 s.");
                }
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                throw new IllegalStateException(e);
            }
            synchronized (this) {
                savedTables = new HashMap<Class<?>, List<RealmObject>>();
                savedValues = new IdentityHashMap<RealmObject, Object[]>();
                for (Map.Entry<Class<?>, List<RealmObject>> e : tables.entrySet()) {
                    savedTables.put(e.getKey(), new ArrayList<RealmObject>(e.getValue()));
                    for (RealmObject row : e.getValue()) {
                        List<Field> fs = fields(row.getClass());
                        Object[] values = new Object[fs.size() * 2];
                        for (int i = 0; i < fs.size(); i++) {
                            Object v = get(fs.get(i), row);
                            values[2 * i] = v;
                            values[2 * i + 1] = v instanceof RealmList ? new ArrayList<Object>((List<?>) v) : null;
                        }
                        savedValues.put(row, values);
                    }
                }
            }
        }

        /** Ends the write transaction; on rollback, restores the tables and field values saved at begin. */
        @SuppressWarnings("unchecked")
        void end(boolean rollback) {
            synchronized (this) {
                if (rollback) {
                    for (List<RealmObject> table : tables.values()) {
                        for (RealmObject row : table) {
                            row.store = null;
                        }
                    }
                    tables.clear();
                    tables.putAll(savedTables);
                    for (Map.Entry<RealmObject, Object[]> e : savedValues.entrySet()) {
                        RealmObject row = e.getKey();
                        List<Field> fs = fields(row.getClass());
                        Object[] values = e.getValue();
                        for (int i = 0; i < fs.size(); i++) {
                            set(fs.get(i), row, values[2 * i]);
                            if (values[2 * i + 1] != null) {
                                List<Object> list = (List<Object>) values[2 * i];
                                list.clear();
                                list.addAll((List<Object>) values[2 * i + 1]);
                            }
                        }
                        row.store = this;
                    }
                }
                savedTables = null;
                savedValues = null;
                version++;
            }
            writer.unlock();
        }
    }
}
