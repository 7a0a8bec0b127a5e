package com.valsalia.json;

import com.valsalia.global.ObjectArrayList;
import com.valsalia.global.TypedValue;

/** A JSON array: its items in order (type code 49). */
public class ArrayNode implements TypedValue {
   public final ObjectArrayList items;

   public ArrayNode(ObjectArrayList items) {
      this.items = items;
   }

   @Override
   public byte getTypeCode() {
      return 49;
   }
}
