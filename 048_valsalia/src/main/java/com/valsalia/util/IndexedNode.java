/*
 * Chain link holding a value with its index and cached hash; next points to the following node in
 * the same chain.
 */
package com.valsalia.util;

class IndexedNode {

       protected int index;
       
       protected Object value;
       
       protected int hash;

       protected IndexedNode next;

       protected IndexedNode(int index, Object value, int hash, IndexedNode next) {
           this.index = index;
           this.value = value;
           this.hash = hash;
           this.next = next;
       }
   }
