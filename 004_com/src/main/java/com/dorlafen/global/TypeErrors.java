package com.dorlafen.global;

import java.sql.SQLException;

/**
 * Errors of values that are not of the type a caller needs.
 */
public final class TypeErrors {
  private TypeErrors() {
  }

  public static SQLException wrongType(Object value, String expected) {
    return ExceptionFactory.create("Can't convert " + describe(value) + " into " + expected + ".", 139264);
  }

  public static SQLException cannotSerialize(Object value, String expected) {
    return ExceptionFactory.create("Can't serialize " + describe(value) + " into " + expected + ".", 139264);
  }

  private static String describe(Object value) {
    return value == null ? "null" : value.getClass().getName() + " value " + value;
  }
}
