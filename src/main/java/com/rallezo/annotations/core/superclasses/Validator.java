/*
 * Single-method contract: isValid reports whether the implementing object passes validation.
 */
package com.rallezo.annotations.core.superclasses;

public interface Validator {

    boolean isValid();
}
