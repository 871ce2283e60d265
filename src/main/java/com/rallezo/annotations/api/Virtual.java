/*
 * Makes ContractGenerator add an fts3 virtual table, its CONTENT_URI and index constants.
 */
package com.rallezo.annotations.api;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention (RetentionPolicy.SOURCE)
@Target (ElementType.TYPE)
public @interface Virtual {

}
