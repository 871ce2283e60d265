/*
 * Declares a runtime method annotation that Retrofit treats as an HTTP DELETE with a request body,
 * with value holding the path.
 */
package com.valtavo.api.models.requests;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import retrofit.http.RestMethod;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD})
@RestMethod(value = "DELETE",hasBody = true)
public @interface BodyDelete {
    String value();
}
