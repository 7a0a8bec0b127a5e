/*
 * Base settings holder: subclasses assign the URL example and property names in their
 * constructors, and both getters return them as stored, ignoring the options argument.
 */
package com.valsalia.data.export.settings;

import com.valsalia.data.export.config.options.ConnectionOptions;

/**
 * database connection settings
 *
 */
class SettingsBase implements SettingsProvider {
  protected String urlExample;
  protected String[] propertyNames;

  public String[] getPropertyNames(ConnectionOptions connectionOptions) {
    // Returns the stored array itself, or null if a subclass never set it.
    return propertyNames;
  }

  public String getUrlExample(ConnectionOptions connectionOptions) {
    return urlExample;
  }

}
