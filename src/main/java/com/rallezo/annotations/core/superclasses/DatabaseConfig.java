/*
 * Holds the database file name and schema version constants.
 */
package com.rallezo.annotations.core.superclasses;

public interface DatabaseConfig {
    String NAME = "rallezo.db";
    int VERSION = 3;
}
