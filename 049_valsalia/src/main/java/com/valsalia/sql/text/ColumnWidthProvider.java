/*
 * Supplies a display width for a column, looked up by its index.
 */
package com.valsalia.sql.text;

interface ColumnWidthProvider {
  int getColumnWidth(int index);
}
