/*
 * Maps each supported database kind to a single shared settings object, created once in the static
 * block. Only PARADOX and DB2 are registered, so a lookup for any other kind throws.
 */
package com.valsalia.data.export.settings;

import com.valsalia.data.export.model.database.DatabaseKind;
import java.util.HashMap;

/**
 * Database connection settings.
 */
public final class SettingsRegistry {

  private static HashMap factory = new HashMap();
  static {
    factory.put(DatabaseKind.PARADOX, new ParadoxSettings());
    // DB2 uses the connection-settings class, so this is the object every DB2 descriptor receives.
    factory.put(DatabaseKind.DB2, new Db2ConnectionSettings());
  }

  private SettingsRegistry() {
  }

  public static SettingsProvider getSettings(DatabaseKind databaseType) {
    SettingsProvider connection = (SettingsProvider) factory.get(databaseType);
    // Also reached for a null kind, since the map holds no null key.
    if (connection == null) {
      throw new UnsupportedOperationException("Cannot find the expected object!");
    }
    return connection;
  }
}
