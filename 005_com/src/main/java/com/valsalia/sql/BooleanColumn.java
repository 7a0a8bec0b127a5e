/*
 * Builds a TypedAttribute from a Boolean and its column name, always with the fixed first argument
 * 7.
 */
package com.valsalia.sql;

class BooleanColumn
    extends TypedAttribute {

  protected BooleanColumn(Boolean b, String columnName) {
    super(7, b,columnName);
  }
}
