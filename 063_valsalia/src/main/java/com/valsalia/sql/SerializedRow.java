/*
 * Row held as parallel arrays of types, row ids and values, plus one slot in blocks per row id;
 * appendTo writes each entry as '&', type, '&', row id, '&', value.
 */
package com.valsalia.sql;

import com.valsalia.expr.ExpressionUtil;

public class SerializedRow extends RowData
{
  public int[] types = null;
  public byte[][][] blocks;

  public SerializedRow(int[] types,int[] rowIds,Object[] values)
  {
    this.types = types;
    this.rowIds = rowIds;
    this.values = values;
    // Sized from rowIds, which therefore must not be null; appendTo also loops over rowIds, so
    // types and values must be at least as long.
    blocks = new byte[rowIds.length][][];

  }

  public StringBuffer appendTo(StringBuffer stringBuffer)
  {
    for (int n = 0; n < rowIds.length; ++n)
    {
      stringBuffer.append('&');
      // Type and row id are written as single chars of their int values, e.g. row id 65 prints as
      // 'A'.
      stringBuffer.append( (char)types[n]);
      stringBuffer.append('&');
      stringBuffer.append( (char) rowIds[n]);
      stringBuffer.append('&');
      ExpressionUtil.appendValue(stringBuffer, values[n]);
    }
    return stringBuffer;
  }
}
