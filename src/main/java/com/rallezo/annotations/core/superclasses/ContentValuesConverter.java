/*
 * Set a model object, then read its ContentValues, update where-clause and where-arguments.
 */
package com.rallezo.annotations.core.superclasses;

import android.content.ContentValues;

public interface ContentValuesConverter<T> extends Validator{

    void setObjectModel(T objectModel);

    ContentValues getContentValues();

    String getUpdateWhere();

    String[] getUpdateArgs();
}
