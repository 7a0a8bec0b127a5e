/*
 * Bare holder of five public arrays, with no methods or logic of its own.
 */
package com.valsalia.sql;

public class ColumnMeta {
  public int[] types;
  public Object[] defaults;
  public int[][] keys;
  public String[] names;
  public int[] offsets;
}
