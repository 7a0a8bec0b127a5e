/*
 * Holds a long key, an int value and a link to the next entry, so entries form a singly linked
 * chain.
 */
package com.valsalia.global;

class LongEntry {
   protected long       key;
   protected int        value;
   protected LongEntry next;

   protected LongEntry (long key, int value, LongEntry next) {
      this.key   = key;
      this.value = value;
      this.next  = next;
   }
}
