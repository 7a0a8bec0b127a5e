/*
 * Holds a long key, an Object value and a link to the next entry, so entries form a singly linked
 * chain.
 */
package com.valsalia.global;

class ObjectEntry {
   protected long        key;
   protected Object      value;
   protected ObjectEntry next;

   protected ObjectEntry (long key, Object value, ObjectEntry next) {
      this.key   = key;
      this.value = value;
      this.next  = next;
   }
}
