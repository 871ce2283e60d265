/*
 * String constants for SQLite column types and the _id column name.
 */
package com.rallezo.annotations.core.superclasses;

public interface DatabaseTypes {
    String INTEGER = "INTEGER";

    String TEXT = "TEXT";

    String REAL = "REAL";

    String _ID = "_id";
}
