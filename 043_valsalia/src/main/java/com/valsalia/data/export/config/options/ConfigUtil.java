package com.valsalia.data.export.config.options;

/**
 * Helpers for the tool's configuration.
 */
public final class ConfigUtil {

  private ConfigUtil() {
  }

  /**
   * The configuration items as one comma-separated list of the given names, in their order.
   */
  public static Comparable createConfigItems(String[] names) {
    return String.join(",", names);
  }
}
