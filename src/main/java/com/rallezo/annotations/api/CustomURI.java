/*
 * Marks a type with one required string value; it is kept only in source, so only an annotation
 * processor can read it.
 */
package com.rallezo.annotations.api;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.SOURCE)
@Target(ElementType.TYPE)
public @interface CustomURI {

    String value();
}
