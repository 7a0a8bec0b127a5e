/*
 * Abstract ValueFilter that exposes public value and default object arrays.
 */
package com.valsalia.sql;

abstract class ObjectRowBuffer  extends ValueFilter {
public Object[] values;
public Object[] defaults;
}
