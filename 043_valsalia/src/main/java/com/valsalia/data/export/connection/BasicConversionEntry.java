package com.valsalia.data.export.connection;

import com.valsalia.data.export.settings.SettingsProvider;

/**
 * A conversion entry as AbstractDatabaseConnection.addConversion records it.
 */
class BasicConversionEntry implements ConversionEntry {
  private final DatabaseDescriptor database;
  private final String displayName;
  private final SettingsProvider settings;
  private final String[] names;
  private final boolean sourceAllowed;
  private final boolean targetAllowed;

  BasicConversionEntry(DatabaseDescriptor database, String displayName, SettingsProvider settings,
      String[] names, boolean sourceAllowed, boolean targetAllowed) {
    this.database = database;
    this.displayName = displayName;
    this.settings = settings;
    this.names = names;
    this.sourceAllowed = sourceAllowed;
    this.targetAllowed = targetAllowed;
  }

  public boolean isSourceAllowed() {
    return sourceAllowed;
  }

  public boolean isTargetAllowed() {
    return targetAllowed;
  }

  public String toString() {
    return displayName;
  }
}
