package com.valsalia.sql.access;

/**
 * The open Access database files, shared by the connections on one file and kept by name.
 */
class AccessDatabase2 {
    private static final java.util.HashMap<String, Object> databaseCache = new java.util.HashMap<>();

    /**
     * Forgets every cached database, so their data can be collected.
     */
    static void clearDatabaseCache() {
        synchronized (databaseCache) {
            databaseCache.clear();
        }
    }
}
