package com.valsalia.json;

import com.valsalia.global.JsonNode;
import com.valsalia.global.TypedValue;

/** A single JSON value (type code 52). */
public class ValueNode extends JsonNode implements TypedValue {
   public final Object value;

   public ValueNode(Object value) {
      this.value = value;
   }

   @Override
   public byte getTypeCode() {
      return 52;
   }
}
