/*
 * Holds an array of values with their type codes under one marker, and writes them as text with
 * each part introduced by an ampersand.
 */
package com.valsalia.sql;

import com.valsalia.value.ExprNode;
import com.valsalia.value.ExpressionOps;

import java.sql.SQLException;

public class KeyEncoder extends IndexedValues {
   public int marker;

   public byte[][] data;

   private int encoding;

   public KeyEncoder(int marker, int[] types, Object[] values, int encoding) {
      this.types = types;
      this.marker = marker;
      this.values = values;
      this.encoding = encoding;
   }

   /**
    * Writes the marker, then for each type its code and value, giving '&', marker, then '&', type,
    * '&', value per entry; the values array must be at least as long as types.
    */
   public StringBuffer appendTo(StringBuffer value) {
      value.append('&');
      value.append((char) marker);
      for (int j = 0; j < types.length; j++) {
         value.append('&');
         value.append((char) types[j]);
         value.append('&');
         try {
            // Each value is first evaluated with the marker and encoding; if that throws, the raw
            // value is written instead.
            ExpressionOps.appendValue(value, ExprNode.evaluate(marker, values[j], encoding, null));
         } catch (SQLException e) {
            ExpressionOps.appendValue(value, values[j]);
         }
      }
      return value;
   }
}
