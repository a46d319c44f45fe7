/*
 * Element-less marker for types, kept at run time for reflection; the database services here carry
 * it.
 */
package cc.dalvalix.catcat.core.database.ann;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface CatDB {
}
