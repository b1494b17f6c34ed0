// Stand-in for io.realm.RealmList (Realm Java, whose runtime cannot run on a JVM): a plain list
// whose RealmObject elements the in-memory store saves as rows of their own.
package io.realm;

import java.util.ArrayList;

public class RealmList<E> extends ArrayList<E> {
}
