/*
 * Marks a field as a table column for annotation processors only. A non-empty name replaces the
 * field name, and the boolean flags add NOT NULL, PRIMARY KEY, AUTOINCREMENT or unique to the
 * generated column definition.
 */
package com.rallezo.annotations.api;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention (RetentionPolicy.SOURCE)
@Target (ElementType.FIELD)
public @interface DatabaseField {



		public boolean autoincrement() default false;
		public boolean primaryKey () default false;
		public boolean unique () default false;
		public boolean notNull () default false;
		public String name () default "";
		public String defaultValue () default "";




	}
