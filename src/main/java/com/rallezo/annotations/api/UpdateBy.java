/*
 * Marks the field that the generated converter's getUpdateWhere and getUpdateArgs match rows by.
 */
package com.rallezo.annotations.api;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.SOURCE)
@Target(ElementType.FIELD)
public @interface UpdateBy {
}
