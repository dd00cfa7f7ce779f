// Stand-in for io.realm.Sort (Realm Java 0.8x): the sort order of allObjectsSorted.
package io.realm;

public enum Sort {
    ASCENDING, DESCENDING
}
