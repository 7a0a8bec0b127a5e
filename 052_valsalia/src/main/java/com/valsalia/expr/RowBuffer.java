/*
 * Holds rows of values and their byte forms with a current-row index; getValue reads a column of
 * that row, and clear drops both arrays.
 */
package com.valsalia.expr;

public class RowBuffer
{
  public byte[][] bytes = null;
  public Object[][] values = null;
  public int index = 0;

  public Object getValue(int i)
  {
    return this.values[this.index][i];
  }

  public void clear()
  {
    this.bytes = ((byte[][])null);
    this.values = ((Object[][])null);
  }

  protected void finalize()
  {
    clear();
  }
}
