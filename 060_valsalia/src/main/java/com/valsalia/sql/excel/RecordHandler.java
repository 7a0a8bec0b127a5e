/*
 * Callback interface that receives format, cell, row and sheet indexes as they are visited.
 */
package com.valsalia.sql.excel;

interface RecordHandler
{
  public abstract void visitFormat(int formatIndex);
  public abstract void visitCell(int cellIndex);
  public abstract void visitRow(int rowIndex);
  public abstract void visitSheet(int sheetIndex);
}
