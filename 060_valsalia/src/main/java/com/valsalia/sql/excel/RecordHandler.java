package com.valsalia.sql.excel;

/**
 * Callback with one int-argument visit method for each of format, cell, row and sheet.
 */
interface RecordHandler
{
  public abstract void visitFormat(int paramInt);
  public abstract void visitCell(int paramInt);
  public abstract void visitRow(int paramInt);
  public abstract void visitSheet(int paramInt);
}
