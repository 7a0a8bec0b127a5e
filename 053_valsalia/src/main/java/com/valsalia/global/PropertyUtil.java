package com.valsalia.global;

import java.util.Properties;

/**
 * Connection properties read by name, written from DbfConnection's constructor: a property may
 * stand under a second spelling (its alias), and a logical one is true or false.
 */
public final class PropertyUtil {

  private PropertyUtil() {
  }

  /** The property under name, else under alias; null when neither is set. */
  public static String getPropertyWithAlias(Properties properties, String name, String alias) {
    String value = properties.getProperty(name);
    return value != null ? value : properties.getProperty(alias);
  }

  /** The property under name as a logical ("true" in any case); defaultValue when it is not set. */
  public static boolean getBoolean(Properties properties, String name, boolean defaultValue) {
    return toBoolean(properties.getProperty(name), defaultValue);
  }

  /** As getBoolean, the property looked up under name, else under alias. */
  public static boolean getBooleanWithAlias(Properties properties, String name, String alias,
      boolean defaultValue) {
    return toBoolean(getPropertyWithAlias(properties, name, alias), defaultValue);
  }

  private static boolean toBoolean(String value, boolean defaultValue) {
    return value == null ? defaultValue : value.trim().equalsIgnoreCase("true");
  }
}
