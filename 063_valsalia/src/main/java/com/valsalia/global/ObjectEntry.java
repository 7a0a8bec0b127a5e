/*
 * One chained node of ObjectHashTable, holding the cached key hash, the key, the value and the
 * next node in the same bucket.
 */
package com.valsalia.global;

class ObjectEntry 
{
  protected int hash;
  protected Object key;
  protected Object value;
  protected ObjectEntry next;

  protected ObjectEntry(int hash, Object key, Object value, ObjectEntry next) 
  {
    this.hash = hash;
    this.key =  key;
    this.value = value;
    this.next = next;
  }
}
