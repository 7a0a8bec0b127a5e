package com.dorlafen.text;

/**
 * Column names whose hyphen was written as another separator: the name before its last separator.
 */
public final class NameTrimmer {
  private NameTrimmer() {
  }

  /** The text before the last separator, or the same string when there is none. */
  public static String trimSuffix(String name, String separator) {
    int at = name.lastIndexOf(separator);
    return at < 0 ? name : name.substring(0, at);
  }
}
