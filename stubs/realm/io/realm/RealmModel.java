// Stand-in for io.realm.RealmModel (Realm Java, whose runtime cannot run on a JVM): marks storable
// models.
package io.realm;

public interface RealmModel {
}
