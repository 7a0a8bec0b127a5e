/*
 * Holds a key built from several typed values and writes it as text: a '&' and the key's own type
 * character, then for each value a '&', its type character, another '&' and the value as written
 * by ParamUtil.appendValue after conversion.
 */
package com.valsalia.sql;

import com.valsalia.expr.ParamUtil;

import java.sql.SQLException;

public class CompositeKey extends ValueBase
{
  public int type;
  public byte[][] keyBytes;
  
  public CompositeKey(int type, int[] types, Object[] values)
  {
    this.types = types;
    this.type = type;
    this.values = values;
  }
  
  public StringBuffer appendTo(StringBuffer buffer)
  {
    buffer.append('&');
    // The int type is cast to a single char, so each type takes exactly one character in the
    // output.
    buffer.append((char)this.type);
    for (int i = 0; i < this.types.length; i++)
    {
      buffer.append('&');
      buffer.append((char)this.types[i]);
      buffer.append('&');
      try
      {
        ParamUtil.appendValue(buffer, ParamUtil.convert(this.values[i], 1, null));
      }
      catch (SQLException ex)
      {
        // fall back to the raw value when it can't be converted
        ParamUtil.appendValue(buffer, this.values[i]);
      }
    }
    return buffer;
  }
}
