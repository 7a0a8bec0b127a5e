/*
 * Plain holder of a tag, column metadata, a label and a payload.
 */
package com.valsalia.sql;

class ResultHolder2 {
  Object tag;

  ColumnArrays meta;

  String label;

  Object payload;
}
