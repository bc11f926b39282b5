/*
 * Kept at runtime so BasicJSONFactory can read it reflectively; type void maps the whole object,
 * and required chooses get over opt.
 */
package fr.daldafen.services.utils;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface FieldMapping {
	String name();

	Class<?> type() default void.class;
	
	boolean multiple() default false;

	boolean required() default true;
}
