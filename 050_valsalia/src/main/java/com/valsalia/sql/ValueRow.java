/*
 * A row entry that holds both the full row values and the key values.
 */
package com.valsalia.sql;

abstract class ValueRow extends AbstractEntry{
  public Object[] rowValues;
  public Object[] keyValues;
}
