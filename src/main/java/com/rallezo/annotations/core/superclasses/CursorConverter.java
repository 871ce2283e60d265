/*
 * Takes a Cursor through setCursor, then getObject returns the converted object.
 */
package com.rallezo.annotations.core.superclasses;

import android.database.Cursor;

public interface CursorConverter<T> {

    void setCursor(Cursor cursor);

    T getObject();
}
