// Stand-in for io.realm.RealmConfiguration (Realm Java, whose runtime cannot run on a JVM): the
// in-memory store has no file, so the settings are accepted and nothing more.
package io.realm;

public class RealmConfiguration {

    public static class Builder {

        /**
         * Null or empty names pass here; Realm throws IllegalArgumentException.
         */
        public Builder name(String name) {
            return this;
        }

        public Builder allowWritesOnUiThread(boolean allow) {
            return this;
        }

        public Builder allowQueriesOnUiThread(boolean allow) {
            return this;
        }

        public Builder deleteRealmIfMigrationNeeded() {
            return this;
        }

        public RealmConfiguration build() {
            return new RealmConfiguration();
        }
    }
}
