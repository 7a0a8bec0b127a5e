package com.valsalia.global;

import java.util.Properties;

/**
 * Options that go by more than one name.
 */
public final class PropertyLookup {
  private PropertyLookup() {
  }

  /** The value of the first name that is set, or null. */
  public static String get(Properties properties, String... names) {
    for (String name : names) {
      String value = properties.getProperty(name);
      if (value != null) {
        return value;
      }
    }
    return null;
  }
}
