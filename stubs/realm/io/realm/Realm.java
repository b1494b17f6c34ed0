// Stand-in for io.realm.Realm (Realm Java): its runtime is Android-only native code that cannot run
// on a JVM, so rows live in a process-wide in-memory store shared by every instance. Rows are the
// objects themselves (no copies). Only the members the app calls.
package io.realm;

import android.content.Context;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import io.realm.annotations.PrimaryKey;

public class Realm {

    private static final Map<Class<?>, List<Object>> TABLES = new HashMap<>();

    public interface Transaction {
        void execute(Realm realm);
    }

    public static void init(Context context) {
    }

    public static void setDefaultConfiguration(RealmConfiguration configuration) {
    }

    public static Realm getDefaultInstance() {
        return new Realm();
    }

    /**
     * Runs the block directly: no transaction is begun, and if the block throws nothing is rolled
     * back, unlike Realm, which cancels the transaction and rethrows.
     */
    public void executeTransaction(Transaction transaction) {
        transaction.execute(this);
    }

    /**
     * Transactions are not tracked, so writes made outside one succeed here, while Realm throws
     * IllegalStateException.
     */
    public void beginTransaction() {
    }

    public void commitTransaction() {
    }

    public void close() {
    }

    public <E extends RealmModel> RealmQuery<E> where(Class<E> clazz) {
        return new RealmQuery<>(clazz);
    }

    /**
     * Replaces the row with the same @PrimaryKey value, and stores the RealmObjects and RealmList
     * elements the object holds as rows of their own.
     */
    public <E extends RealmModel> E copyToRealmOrUpdate(E object) {
        // Returns the argument itself rather than a managed copy, and an object whose class has no
        // @PrimaryKey is appended, while Realm rejects it with IllegalArgumentException.
        synchronized (TABLES) {
            store(object, new IdentityHashMap<Object, Boolean>());
        }
        return object;
    }

    public void deleteAll() {
        synchronized (TABLES) {
            TABLES.clear();
        }
    }

    private static void store(Object object, Map<Object, Boolean> seen) {
        if (seen.put(object, Boolean.TRUE) != null) return;

        List<Object> table = TABLES.get(object.getClass());
        if (table == null) {
            table = new ArrayList<>();
            TABLES.put(object.getClass(), table);
        }
        Field key = primaryKey(object.getClass());
        int at = -1;
        for (int i = 0; i < table.size() && at < 0; i++) {
            Object row = table.get(i);
            if (row == object || (key != null && Objects.equals(get(key, row), get(key, object)))) at = i;
        }
        if (at < 0) table.add(object);
        else table.set(at, object);

        for (Field field : fields(object.getClass())) {
            Object value = get(field, object);
            if (value instanceof RealmModel) {
                store(value, seen);
            } else if (value instanceof RealmList) {
                for (Object element : (RealmList<?>) value) {
                    if (element instanceof RealmModel) store(element, seen);
                }
            }
        }
    }

    /** Snapshot of the rows of one class. */
    static List<Object> rows(Class<?> clazz) {
        synchronized (TABLES) {
            List<Object> table = TABLES.get(clazz);
            return table == null ? new ArrayList<>() : new ArrayList<>(table);
        }
    }

    /** Removes the row, and, as Realm does, drops it from the lists and links of other rows. */
    static void delete(Object row) {
        synchronized (TABLES) {
            List<Object> table = TABLES.get(row.getClass());
            // An object that was never stored is ignored silently, while Realm throws
            // IllegalArgumentException for an unmanaged object.
            if (table == null || !removeSame(table, row)) return;
            for (List<Object> rows : TABLES.values()) {
                for (Object other : rows) {
                    for (Field field : fields(other.getClass())) {
                        Object value = get(field, other);
                        if (value == row && !Modifier.isFinal(field.getModifiers())) {
                            try {
                                field.set(other, null);
                            } catch (IllegalAccessException e) {
                                throw new IllegalStateException(e);
                            }
                        } else if (value instanceof RealmList) {
                            removeSame((RealmList<?>) value, row);
                        }
                    }
                }
            }
        }
    }

    private static boolean removeSame(List<?> list, Object object) {
        boolean removed = false;
        for (Iterator<?> it = list.iterator(); it.hasNext(); ) {
            if (it.next() == object) {
                it.remove();
                removed = true;
            }
        }
        return removed;
    }

    /** Instance fields of the class and its superclasses. */
    static List<Field> fields(Class<?> clazz) {
        List<Field> fields = new ArrayList<>();
        for (Class<?> c = clazz; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers()) || field.isSynthetic()) continue;
                field.setAccessible(true);
                fields.add(field);
            }
        }
        return fields;
    }

    static Field field(Class<?> clazz, String name) {
        for (Field field : fields(clazz)) {
            if (field.getName().equals(name)) return field;
        }
        throw new IllegalArgumentException("Invalid field name: '" + name + "' in " + clazz.getSimpleName());
    }

    static Object get(Field field, Object object) {
        try {
            return field.get(object);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Field primaryKey(Class<?> clazz) {
        for (Field field : fields(clazz)) {
            if (field.isAnnotationPresent(PrimaryKey.class)) return field;
        }
        return null;
    }
}
