/*
 * Link in a hash chain: it keeps the hash with its key and value, and next points to the following
 * entry in the same chain.
 */
package com.valsalia.util;

class HashEntry {

       protected int hash;

       protected Object key;
       
       protected Object value;
       
       protected HashEntry next;

       protected HashEntry(int hash, Object key, Object value, HashEntry next) {
           this.hash = hash;
           this.key = key;
           this.value = value;
           this.next = next;
       }
   }
