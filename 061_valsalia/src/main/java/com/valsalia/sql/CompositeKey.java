package com.valsalia.sql;

import com.valsalia.expr.ParamUtil;

import java.sql.SQLException;

public class CompositeKey extends ValueBase
{
  public int type;
  public byte[][] keyBytes;
  
  public CompositeKey(int paramInt, int[] paramArrayOfInt, Object[] paramArrayOfObject)
  {
    this.types = paramArrayOfInt;
    this.type = paramInt;
    this.values = paramArrayOfObject;
  }
  
  /**
   * Builds a key of the form '&' type, then for each column '&' column type '&' value. values must
   * have at least as many entries as types.
   */
  public StringBuffer appendTo(StringBuffer paramStringBuffer)
  {
    paramStringBuffer.append('&');
    paramStringBuffer.append((char)this.type);
    for (int i = 0; i < this.types.length; i++)
    {
      paramStringBuffer.append('&');
      paramStringBuffer.append((char)this.types[i]);
      paramStringBuffer.append('&');
      try
      {
        ParamUtil.appendValue(paramStringBuffer, ParamUtil.convert(this.values[i], 1, null));
      }
      catch (SQLException ex)
      {
        // fall back to the raw value when it can't be converted
        ParamUtil.appendValue(paramStringBuffer, this.values[i]);
      }
    }
    return paramStringBuffer;
  }
}
