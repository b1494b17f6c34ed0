// Stand-in for io.realm.RealmObject (Realm Java, whose runtime cannot run on a JVM): base of the
// stored models; it holds no state of its own.
package io.realm;

public abstract class RealmObject implements RealmModel {

    /**
     * Works outside transactions, unlike Realm.
     */
    public final void deleteFromRealm() {
        Realm.delete(this);
    }
}
