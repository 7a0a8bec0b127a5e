package com.valsalia.data.export.settings;

import com.valsalia.data.export.config.options.ConnectionOptions;

/**
 * The connection settings that the tool offers for one kind of database.
 */
public interface SettingsProvider {
  String[] getPropertyNames(ConnectionOptions connectionOptions);

  String getUrlExample(ConnectionOptions connectionOptions);
}
