package com.valsalia.json;

import com.valsalia.global.ObjectArrayList;
import com.valsalia.global.TypedValue;

/** A list of JSON values (type code 51). */
public class ListNode implements TypedValue {
   private final ObjectArrayList items;

   public ListNode(ObjectArrayList items) {
      this.items = items;
   }

   public ObjectArrayList getItems() {
      return this.items;
   }

   @Override
   public byte getTypeCode() {
      return 51;
   }
}
