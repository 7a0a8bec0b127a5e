/*
 * Keeps a two-way mapping between string keys and integer indexes: keyMap takes a key to its
 * index, and values takes an index to the key or to an Object[] whose first element is the key.
 * New keys receive ++nextIndex, and importValues first raises nextIndex to the largest imported
 * index so those indexes are not handed out again. getOrAddIndex records only the keyMap side;
 * putEntry and putKey then store the index's value.
 */
package com.dorlafen.json;

import com.dorlafen.global.IntHashMap;
import com.dorlafen.global.ObjectIntHashMap;

public class KeyIndex {
   private IntHashMap values;
   private ObjectIntHashMap keyMap;
   private int nextIndex;
   private boolean modified;
   private boolean lenient;

   public boolean getLenient() {
      return this.lenient;
   }

   public void setLenient(boolean lenient) {
      this.lenient = lenient;
   }

   public int getNextIndex() {
      return this.nextIndex;
   }

   public IntHashMap getValues() {
      return this.values;
   }

   public ObjectIntHashMap getKeyMap() {
      return this.keyMap;
   }

   public KeyIndex(IntHashMap copyFrom, int nextIndex, boolean isExternalValueMap) {
      // Both maps are sized at twice the imported count, or at 16 when copyFrom is null.
      int auxArraySize = copyFrom == null?16:copyFrom.count() * 2;
      // With isExternalValueMap the given map itself is used rather than copied, and importValues
      // then skips putting its entries again.
      this.values = isExternalValueMap?copyFrom:new IntHashMap(auxArraySize);
      this.keyMap = new ObjectIntHashMap(auxArraySize, true);
      this.nextIndex = nextIndex;
      this.importValues(copyFrom);
   }

   public void importValues(IntHashMap copyFrom) {
      if(copyFrom != null && copyFrom.count() > 0) {
         int[] keys = copyFrom.keys();

         for(int i = 0; i < keys.length; ++i) {
            Object obj = copyFrom.get(keys[i]);
            if(this.values != copyFrom) {
               this.values.put(keys[i], obj);
            }

            if(obj instanceof Object[]) {
               this.keyMap.put((((Object[])obj))[0], keys[i]);
            } else {
               this.keyMap.put(obj, keys[i]);
            }

            // E.g. importing indexes 3 and 7 with nextIndex 0 leaves nextIndex at 7, so the next
            // new key gets 8.
            if(keys[i] > this.nextIndex) {
               this.nextIndex = keys[i];
            }
         }
      }

   }

   public void putEntry(Object[] kv) {
      int key = this.getOrAddIndex((String)kv[0], true);
      this.values.put(key, kv);
   }

   public void putKey(String key) {
      int index = this.getOrAddIndex(key, true);
      this.values.put(index, key);
   }

   public Object getValue(int index) {
      return this.values.get(index);
   }

   public String getKey(int index) {
      Object obj = this.getValue(index);
      return obj instanceof Object[]?(String)(((Object[])obj))[0]:(String)obj;
   }

   public int indexOf(String key) {
      return this.getOrAddIndex(key, this.lenient);
   }

   public int getOrAddIndex(String key, boolean addWhileNotFound) {
      int value = this.keyMap.get(key);
      // -2147483648 (Integer.MIN_VALUE) is treated as not found; without adding it is returned as
      // is, which is what indexOf gives for unknown keys unless lenient is set.
      if(value == -2147483648 && addWhileNotFound) {
         synchronized(this.keyMap) {
            value = ++this.nextIndex;
         }
         this.keyMap.put(key, value);
         // Stays set until a caller clears it with setModified.
         this.modified = true;
      }

      return value;
   }

   public boolean isModified() {
      return this.modified;
   }

   public void setModified(boolean modified) {
      this.modified = modified;
   }
}
