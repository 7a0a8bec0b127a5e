/*
 * Plain holder grouping a value, its Predicate, a label and data.
 */
package com.valsalia.sql;

class ValueHolder {
  Object value;
  Predicate spec;
  String label;
  Object data;
}
