package com.valsalia.sql;

import java.sql.SQLException;

/**
 * A slot describing a value by kind, capacity, description and flags.
 */
abstract class ValueSlot {
  /**
   * Fields are public and set directly by subclasses; RowLogEntry stores capacity with 2000 added.
   */
  public int kind;
  public int capacity;
  public String description;
  public int flags;

  /**
   * Tests whether the given value matches this slot.
   */
  public abstract boolean matches(Object values) throws SQLException;

  /**
   * Assigns the given value through this slot.
   */
  public abstract void assign(Object vector) throws SQLException;
}
