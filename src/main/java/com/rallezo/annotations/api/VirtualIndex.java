/*
 * On a Virtual type, gives this field a CREATE_INDEX_ constant; it must also carry DatabaseField.
 */
package com.rallezo.annotations.api;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention (RetentionPolicy.SOURCE)
@Target (ElementType.FIELD)
public @interface VirtualIndex {
}
