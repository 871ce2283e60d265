package com.rallezo.annotations.core.superclasses;

/**
 * Base of the generated content values converters: holds the model that getContentValues and
 * getUpdateArgs read.
 */
public abstract class AbstractContentValuesConverter<T> implements ContentValuesConverter<T> {

    private T objectModel;

    @Override
    public void setObjectModel(T objectModel) {
        this.objectModel = objectModel;
    }

    public T getObjectModel() {
        return objectModel;
    }

    @Override
    public boolean isValid() {
        return objectModel != null;
    }
}
