// Stand-in for io.realm.annotations.PrimaryKey (Realm Java, whose runtime cannot run on a JVM):
// kept at runtime so the in-memory store can key rows by the annotated field.
package io.realm.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface PrimaryKey {
}
