/*
 * Documented marker on a type with no members; it is kept only in source, so only annotation
 * processors see it.
 */
package com.rallezo.annotations.api;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Documented
@Retention(RetentionPolicy.SOURCE)
@Target(ElementType.TYPE)
public @interface DatabaseTable {
}
