package com.valsalia.global;

/**
 * A chained hash table with primitive long keys compared with ==. Every public operation locks
 * this instance.
 */
public class LongHashTable {
  protected transient LongEntry[] buckets;

  protected transient int count;

  private transient int initialCapacity;

  private float loadFactor;

  private int threshold;

  /** 
   * Returns the number of keys in this hashtable.
   *
   * @return  the number of keys in this hashtable.
   */
  public synchronized int size() {
    return count;
  }
  
  /**
   * Constructs a new hashtable with the given initial capacity and the
   * given load factor. A negative capacity falls back to 11, a zero capacity
   * to 1, and a non-positive or NaN load factor to 0.75.
   *
   * @param      initialCapacity   the initial number of buckets
   * @param      loadFactor        a number between 0.0 and 1.0, it defines
   *              the threshold for rehashing the hashtable into a bigger one.
   */

  public LongHashTable(int initialCapacity, float loadFactor) {

    if (initialCapacity < 0) {
      initialCapacity = 11;
    } else if (initialCapacity == 0) {
      initialCapacity = 1;
    }
    this.initialCapacity = initialCapacity;
    if (loadFactor <= 0 || Float.isNaN(loadFactor))
      loadFactor = (float) .75;

    this.loadFactor = loadFactor;
    buckets = new LongEntry[initialCapacity];
    // The threshold is truncated, e.g. 11 * 0.75 gives 8. Capacity 1 gives 0, so the first put
    // rehashes to 3 buckets.
    threshold = (int) (initialCapacity * loadFactor);
  }

  /**
   * Constructs a new hashtable with the given initial capacity and a 
   * default load factor.
   * @param   initialCapacity   the initial number of buckets
   */

  public LongHashTable(int initialCapacity) {
    this(initialCapacity, (float) .75);
  }

  /**
   * Constructs a new hashtable with a default capacity and load factor.
   */

  public LongHashTable() {
    this(11, (float) .75);
  }

  /**
   * Rehashs the content of the table into a bigger table.
   * This method is called automatically when the hashtable's 
   * size exceeds the threshold.
   */

  private void rehash() {

    int oldCapacity = buckets.length;
    LongEntry oldBuckets[] = buckets;

    // 2n+1 keeps the capacity odd: 11, then 23, then 47.
    int newCapacity = (oldCapacity * 2) + 1;
    LongEntry newBuckets[] = new LongEntry[newCapacity];

    threshold = (int) (newCapacity * loadFactor);
    buckets = newBuckets;

    for (int i = oldCapacity; i-- > 0; ){
      for (LongEntry old = oldBuckets[i]; old != null; ) {
        LongEntry e = old;
        old = old.next;

        // Only the low 32 bits of the key choose the bucket, so 5 and 5 + 2^32 share one. Clearing
        // the sign bit keeps the index non-negative.
        int index = (((int)e.key) & 0x7FFFFFFF) % newCapacity;
        e.next = newBuckets[index];
        newBuckets[index] = e;
      }
    }
  }

  /**
   * Maps the specified key to the specified value  in the hashtable.
   *
   * The value can be retrieved by calling the get method  with e key that 
   * is equal to the original key.
   *
   * @param      key     the hashtable key
   * @param      value   the value
   * @return     the previous value of the specified key in the hashtable, 
   *              or null if it did not have one.
   */

  public synchronized Object put(long key, Object value) {

    // Same bucket rule as rehash. The full 64-bit key is compared below.
    int index = (((int)key) & 0x7FFFFFFF) % buckets.length;

    for (LongEntry oldE = buckets[index]; oldE != null; oldE = oldE.next) {
      if (oldE.key == key) {
        Object old = oldE.value;
        oldE.value = value;

        return old;
      }
    }

    // Only a new key can grow the table. Replacing a value never does.
    if (count >= threshold) {
      // Rehash the table if the threshold is exceeded
      rehash();

      // The bucket count changed, so the index must be recomputed.
      index = (((int)key) & 0x7FFFFFFF) % buckets.length;
    }

    LongEntry e = new LongEntry(key, value, buckets[index]);
    buckets[index] = e;

    count++;

    return null;
  }

  /**
   * Copies all of the mappings from the specified table to this Hashtable
   * These mappings will replace any mappings that this Hashtable had for any
   * of the keys currently in the specified table.
   * @param   t   Mappings to be stored in this map
   */
  public synchronized void putAll(LongHashTable t) {
    // Each entry goes through put, so keys already here get t's values. Only this table is locked,
    // not t.
    for (int i = 0; i < t.buckets.length; i++)
      for (LongEntry e = t.buckets[i]; e != null; e = e.next)
        put(e.key, e.value);
  }

  
  /**
   * Clears this hashtable so that it contains no keys.
   */

  public synchronized void clear() {
    // The bucket array keeps its grown size.
    if (count > 0) {
      int i = buckets.length;
      while (--i >= 0)
        buckets[i] = null;
      count  = 0;
    }
  }
  
  /**
   * Tests if the specified key is in this hashtable.
   *
   * @param      key         key to search for.
   * @return     <code>true</code> if the key is in this Hashtable,
   *             <code>false</code> otherwise.
   */

  public synchronized boolean containsKey(long key) {
    int index = (((int) key) & 0x7FFFFFFF) % buckets.length;

    for (LongEntry e = buckets[index]; e != null; e = e.next) {
      if (e.key == key)
        return true;
    }

    return false;
  }
  
  /**
   * Returns the value to which the specified key is mapped in this map.
   * @param   key     a key in the hashtable.
   * @return  the value to which the key is mapped in this hashtable;
   *          null if the key is not mapped to any value in this hashtable.
   */

  public synchronized Object get(long key) {
    int index = (((int) key) & 0x7FFFFFFF) % buckets.length;

    for (LongEntry e = buckets[index]; e != null; e = e.next) {
      if (e.key == key)
        return e.value;
    }

    return null;
  }

  /**
   * Removes the key (and its corresponding value) from this hashtable.
   * This method does nothing if the key is not in the hashtable.
   * @param   key   the key that needs to be removed
   * @return  the value to which the key had been mapped in this hashtable,
   *          or null if the key did not have a mapping
   */

  public synchronized Object remove(long key) {

    int index = (((int)key) & 0x7FFFFFFF) % buckets.length;

    for (LongEntry e = buckets[index], prev = null; e != null; prev = e, e = e.next) {
      if (e.key == key) {
        if (prev != null) {
          prev.next = e.next;
        } else {
          buckets[index] = e.next;
        }
        count--;
        Object oldValue = e.value;
        // The detached node no longer holds the value.
        e.value = null;
        return oldValue;
      }
    }

    return null;
  }

  /**
   * Returns an array view of the values contained in this Hashtable.
   */

  public synchronized Object[] values() {
    
    Object[] result = new Object[count];
    if( count > 0 ){
      for(int i = 0, j = 0; i<buckets.length;i++){
        for (LongEntry old = buckets[i]; old != null;old = old.next) {
          result[j++] = old.value;
        }
      }
    }
    
    return result;
  }

  /**
   * Returns an array view of the keys contained in this Hashtable.
   */

  public synchronized long[] keys() {
    
    // Order follows bucket order, not insertion order.
    long[] result = new long[count];
    if( count > 0 ){
      for(int i = 0, j = 0; i<buckets.length;i++){
        for (LongEntry old = buckets[i]; old != null;old = old.next) {
          result[j++] = old.key;
        }
      }
    }
    
    return result;
  }

}
