package com.valsalia.sql.cobol;

/**
 * Names given in a file description: a quoted name loses its quotes and the blanks around it.
 */
final class CobolNameUtil {
  private CobolNameUtil() {
  }

  static String normalizeName(String name) {
    if (name == null)
      return null;
    name = name.trim();
    if (name.length() >= 2 && (name.charAt(0) == '"' || name.charAt(0) == '\'')
        && name.charAt(name.length() - 1) == name.charAt(0))
      name = name.substring(1, name.length() - 1).trim();
    return name;
  }
}
