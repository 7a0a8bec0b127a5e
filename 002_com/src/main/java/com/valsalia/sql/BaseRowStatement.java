/*
 * Holds a row's values and its key values as two public arrays.
 */
package com.valsalia.sql;

abstract class BaseRowStatement extends BinaryBase {
    public Object[] rowValues;
    public Object[] keyValues;
}
