package com.valsalia.json;

import com.valsalia.global.HashBucketBase;
import com.valsalia.global.JsonNode;
import com.valsalia.global.ObjectArrayList;
import com.valsalia.global.TypedValue;

/**
 * A JSON object (type code 50): its members by name, with typed reads that fall back to a default.
 */
public class ObjectNode extends JsonNode implements JsonContainer, TypedValue {
   private final HashBucketBase entries;

   public ObjectNode(HashBucketBase entries) {
      this.entries = entries;
   }

   /**
    * An object of the members (PairNode) the JSON reader's actions gather; in custom mode the
    * reader's flag says whether the names' case is ignored.
    */
   public ObjectNode(ObjectArrayList members, boolean ignoreCase) {
      this(new HashBucketBase(Math.max(members == null ? 0 : members.size(), 1), ignoreCase));
      for (int i = 0; members != null && i < members.size(); i++) {
         PairNode pair = (PairNode) members.get(i);
         this.entries.put(pair.getName(), pair.getValue());
      }
   }

   public HashBucketBase getEntries() {
      return this.entries;
   }

   public Object put(String name, Object value) {
      return this.entries.put(name, value);
   }

   public Object remove(String name) {
      return this.entries.remove(name);
   }

   private Object findKey(String name, boolean ignoreCase) {
      if (this.entries.containsKey(name)) {
         return name;
      }
      if (ignoreCase) {
         Object[] keys = this.entries.keys();
         for (int i = 0; i < keys.length; i++) {
            if (keys[i] instanceof String && name.equalsIgnoreCase((String) keys[i])) {
               return keys[i];
            }
         }
      }
      return null;
   }

   @Override
   public Object lookup(String name, boolean ignoreCase) {
      Object key = this.findKey(name, ignoreCase);
      return key == null ? null : this.entries.get(key);
   }

   @Override
   public boolean containsKey(String name, boolean ignoreCase) {
      return this.findKey(name, ignoreCase) != null;
   }

   public String getString(String name, String defaultValue) {
      Object value = this.entries.get(name);
      return value == null ? defaultValue : value.toString();
   }

   public int getInt(String name) {
      Object value = this.entries.get(name);
      return value instanceof Number ? ((Number) value).intValue() : 0;
   }

   public float getFloat(String name, float defaultValue) {
      Object value = this.entries.get(name);
      return value instanceof Number ? ((Number) value).floatValue() : defaultValue;
   }

   @Override
   public byte getTypeCode() {
      return 50;
   }
}
