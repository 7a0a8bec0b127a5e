package com.valsalia.expr;

/**
 * The current row's values by 0-based column index.
 */
public interface RowData
{
  Object getValue(int index);
}
