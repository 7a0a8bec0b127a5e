/*
 * Typed parameter values with one key per position, which appendTo writes out as text. The arrays
 * are kept as given, and the encoded cache starts with one empty entry per column type.
 */
package com.valsalia.sql;

import com.valsalia.country.Operators;
import com.valsalia.country.SqlExpr;
import java.sql.SQLException;

public class ParamBlock extends IndexedRow {
   public int[] keys = null;

   public byte[][][] encodedCache;

   private int mode;

   public ParamBlock(final int[] keys, final int[] columnTypes, final Object[] values, final int mode) {
      super();
      this.keys = keys;
      this.columnTypes = columnTypes;
      this.values = values;
      this.encodedCache = new byte[columnTypes.length][][];
      this.mode = mode;
   }

   /**
    * For each column writes '&', the key as a char, '&', the type as a char, '&', then the value
    * evaluated with its key and the block's mode. The loop runs over columnTypes, so keys and
    * values need at least as many entries.
    */
   public StringBuffer appendTo(final StringBuffer buffer) {
      for(int i = 0; i < this.columnTypes.length; ++i) {
         buffer.append('&');
         buffer.append((char)this.keys[i]);
         buffer.append('&');
         buffer.append((char)this.columnTypes[i]);
         buffer.append('&');
         try {
            Operators.appendValue(buffer, SqlExpr.evaluateStatic(this.keys[i], this.values[i], this.mode, null));
         } catch (SQLException e) {
            // fall back to the raw value when it cannot be evaluated
            Operators.appendValue(buffer, this.values[i]);
         }
      }

      return buffer;
   }
}
