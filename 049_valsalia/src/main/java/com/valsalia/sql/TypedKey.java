/*
 * Key object holding a type code plus key and value byte arrays, stored through ArrayUtil.copyOf.
 * equals and hashCode use only type, so two keys with the same type but different bytes are equal
 * and collide in hash-based collections.
 */
package com.valsalia.sql;

import com.valsalia.global.ArrayUtil;

public class TypedKey
{
   public int type;
   public final byte[] keyBytes;
   public byte[] valueBytes;
   public TypedKey(int type, byte[] bufKey, byte[] bufData)
   {
      this.type = type;
      this.keyBytes = ArrayUtil.copyOf(bufKey);
      this.valueBytes = ArrayUtil.copyOf(bufData);
   }
   public boolean equals(Object obj)
   {
      if (obj instanceof TypedKey)
      {
         return this.type == ( (TypedKey) obj).type;
      }
      else
         return false;
   }
   public int hashCode()
   {
      return type;
   }
}
