/*
 * Holds parallel key, type and value arrays and renders them as '&'-separated text.
 */
package com.valsalia.sql;

import com.valsalia.expr.ParamUtil;

import java.sql.SQLException;

public class ParamList extends ValueBase {
   public int[] keys=null;
   public byte[][][] cache;
   public ParamList(int[] keys,int[] types,Object[] values) {
      this.keys=keys;
      this.types=types;
      this.values=values;
      // The cache gets one slot per type, and appendTo indexes keys and values by the length of
      // the types array.
      cache=new byte[types.length][][];
   }
   /**
    * Each entry appends '&', the key as a char, '&', the type as a char and '&', followed by the
    * converted value, or the raw value if conversion fails.
    */
   public StringBuffer appendTo(StringBuffer buffer) {
      for(int i=0;i<types.length;i++) {
         buffer.append('&');buffer.append((char)keys[i]);buffer.append('&');
         buffer.append((char)types[i]);buffer.append('&');
         try {
            ParamUtil.appendValue(buffer,ParamUtil.convert(values[i],1,null));
         } catch(SQLException e) {
            // fall back to the unconverted value
            ParamUtil.appendValue(buffer,values[i]);
         }
      }
      return buffer;
   }
}
