/*
 * Maps a database type to one shared settings object, filled once in a static block; a lookup for
 * any other type throws UnsupportedOperationException.
 */
package com.valsalia.data.export.driverconfig;

import com.valsalia.data.export.jdbc.util.DbType;

import java.util.HashMap;

public final class DriverSettingsRegistry {
    private static HashMap registry = new HashMap();

    static {
        registry.put(DbType.TEXT,          new CsvDriverSettings());
        registry.put(DbType.DB2,           new Db2UrlSettings());
    }

    private DriverSettingsRegistry() {
      //Cannot instantiate
    }

    public static DriverSettings getSettings(DbType type) {
        // A null type finds no entry either, so it also throws.
        Object instance = registry.get(type);
        if (instance == null) {
            throw new UnsupportedOperationException("Cannot find the expected object!");
        }
      return (DriverSettings)instance;
    }
}
