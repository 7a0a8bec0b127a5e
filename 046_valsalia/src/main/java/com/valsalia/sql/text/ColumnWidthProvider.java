/*
 * Declares a width lookup by column index, which TextFileTable implements.
 */
package com.valsalia.sql.text;

interface ColumnWidthProvider {
    public int getColumnWidth(int i);
}
