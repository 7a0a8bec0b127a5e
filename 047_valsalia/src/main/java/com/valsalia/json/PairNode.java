package com.valsalia.json;

/** A JSON object member: its name and value. */
public class PairNode {
   private final String name;
   private final Object value;

   public PairNode(String name, Object value) {
      this.name = name;
      this.value = value;
   }

   public String getName() {
      return this.name;
   }

   public Object getValue() {
      return this.value;
   }
}
