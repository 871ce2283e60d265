package com.rallezo.annotations.core.superclasses;

import android.database.Cursor;

/**
 * Base of the generated cursor converters: holds the cursor whose current row getObject reads.
 */
public abstract class AbstractCursorConverter<T> implements CursorConverter<T>, Validator {

    private Cursor cursor;

    @Override
    public void setCursor(Cursor cursor) {
        this.cursor = cursor;
    }

    public Cursor getCursor() {
        return cursor;
    }

    /**
     * A cursor is usable while it is set.
     */
    @Override
    public boolean isValid() {
        return cursor != null;
    }
}
