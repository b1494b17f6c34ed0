// Stand-in for io.realm.RealmResults (Realm Java, whose runtime cannot run on a JVM): a snapshot
// list of matching rows of the in-memory store.
package io.realm;

import java.util.ArrayList;

/**
 * A plain snapshot list here, unlike Realm's live, auto-updating results.
 */
public class RealmResults<E extends RealmModel> extends ArrayList<E> {

    RealmResults() {
    }

    public boolean deleteAllFromRealm() {
        boolean deleted = !isEmpty();
        for (E row : this) {
            Realm.delete(row);
        }
        clear();
        return deleted;
    }
}
