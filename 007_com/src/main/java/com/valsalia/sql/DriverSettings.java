package com.valsalia.sql;

/**
 * Fixed settings of this driver release. With rowIdMapping 1 a cached row set maps the temporary
 * id of each inserted row to its stored id once the row is written (CachedRowSet keeps that map
 * for every row set it opens).
 */
final class DriverSettings {
    static final int rowIdMapping = 1;

    private DriverSettings() {
    }
}
