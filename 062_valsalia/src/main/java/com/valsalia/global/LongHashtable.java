package com.valsalia.global;

/**
 * Maps long keys to objects, compared with ==. No hash is stored; the bucket comes from the key's
 * low 31 bits.
 */
public class LongHashtable {

  /**
   * The hash table data.
   */
  protected transient LongEntry buckets[];

  /**
   * The total number of entries in the hash table.
   */
  protected transient int count;

  /**
   * Rehashes the table when count reaches this threshold.
   */
  private int threshold;

  /**
   * The load factor for the hashtable.
   */
  private float loadFactor;
  private transient int capacity;

  /**
   * Returns the number of elements.
   */
  public synchronized int size() {
    return count;
  }

  /**
   * Constructs a new hashtable with specified initial capacity,
   * load factor.
   */
  public LongHashtable(int capacity, float loadFactor) {
    // A negative capacity falls back to 11 and zero becomes 1. A non-positive or NaN load factor
    // becomes 0.75.
    if (capacity < 0) {
      capacity = 11;
    }
    else if (capacity == 0) {
      capacity = 1;
    }
    this.capacity = capacity;
    if (loadFactor <= 0 || Float.isNaN(loadFactor)) {
      loadFactor = 0.75f;
    }
    this.loadFactor = loadFactor;
    buckets = new LongEntry[capacity];
    threshold = (int) (capacity * loadFactor);
  }

  /**
   * Constructs a new hashtable with specified initial capacity.
   */
  public LongHashtable(int capacity) {
    this(capacity, 0.75f);
  }

  /**
   * Constructs a new hashtable with default parameters.
   */
  public LongHashtable() {
    this(11, 0.75f);
  }

  /**
   * Rehash the table, these entries are not synchronized on
   * buckets or values.
   */
  private void rehash() {
    int oldCapacity = buckets.length;
    LongEntry oldMap[] = buckets;
    // Grows to 2n+1 buckets, e.g. 11 to 23 with threshold 17 at 0.75.
    int newCapacity = oldCapacity * 2 + 1;
    LongEntry newMap[] = new LongEntry[newCapacity];
    threshold = (int) (newCapacity * loadFactor);
    buckets = newMap;
    for (int i = oldCapacity; i-- > 0; ) {
      for (LongEntry old = oldMap[i]; old != null; ) {
        LongEntry e = old;
        old = old.next;
        // Only the low 31 bits pick the bucket. So 5 and 0x100000005 share a bucket, and -1 is
        // placed as 0x7fffffff.
        int index = ( (int) (e.key & 0x7fffffff)) % buckets.length;
        e.next = newMap[index];
        newMap[index] = e;
      }
    }
  }

  /**
   * Maps the specified <code>key</code> to the specified
   * <code>value</code> in this hashtable. <p>
   *
   * The value can be retrieved by calling the <code>get</code> method.
   *
   * @param key     the hashtable key.
   * @param value   the value.
   * @return the previous value of the specified key in this hashtable,
   *         or null if it did not have one.
   * @see     LongHashtable#get
   */
  public synchronized Object put(long key, Object value) {
    // Does the key already exist?
    int index = ( (int) (key & 0x7fffffff)) % buckets.length;
    for (LongEntry e = buckets[index]; e != null; e = e.next) {
      if (e.key == key) {
        Object old = e.value;
        e.value = value;
        return old;
      }
    }

    // Does it need rehash?
    if (count >= threshold) {
      // Growth happens only for a new key. The index is recomputed because the bucket count
      // changed.
      rehash();
      index = ( (int) (key & 0x7fffffff)) % buckets.length;
    }

    // Create a new entry.
    LongEntry e = new LongEntry(key, value, buckets[index]);

    buckets[index] = e;
    ++count;

    return null;
  }

  /**
   * Puts all entries of the given table into this one, using the same
   * value objects. This is not a deep copy.
   * @param source LongHashtable
   */
  public synchronized void putAll(LongHashtable source) {
    for (int i = 0; i < source.buckets.length; i++) {
      for (LongEntry b = source.buckets[i]; b != null; b = b.next) {
        put(b.key, b.value);
      }
    }
  }

  /**
   * Clears this hashtable so that it contains no keys.
   */
  public synchronized void clear() {
    if (count > 0) {
      for (int i = buckets.length; --i >= 0; ) {
        buckets[i] = null;
      }
      count = 0;
    }
  }

  /**
   * Tests if the specified value is a key in this hashtable.
   * @param key possible key
   * @return  <code>true</code> if and only if the specified value
   * @return  is a key in this table; <code>false</code> otherwise.
   */
  public synchronized boolean containsKey(long key) {
    int index = ( (int) (key & 0x7fffffff)) % buckets.length;
    for (LongEntry e = buckets[index]; e != null; e = e.next) {
      if (e.key == key) {
        return true;
      }
    }
    return false;
  }

  /**
   * Gets the object associated with the specified key in the
   * hashtable.
   * @param key The key in the hash table.
   * @return The object associated with the key, or null if the
   *  key does not exist.
   */
  public synchronized Object get(long key) {
    int index = ( (int) (key & 0x7fffffff)) % buckets.length;
    for (LongEntry e = buckets[index]; e != null; e = e.next) {
      if (e.key == key) {
        return e.value;
      }
    }
    return null;
  }

  /**
   * Removes the key (and its corresponding value) from this
   * hashtable.
   * @param key The key that needs to be removed.
   * @return The value to which the key had been mapped in this hashtable,
   *          or <code>null</code> if the key did not have a mapping.
   */
  public synchronized Object remove(long key) {
    int index = ( (int) (key & 0x7fffffff)) % buckets.length;
	LongEntry e = buckets[index];
	LongEntry prev = null;
    for (;
         e != null; e = (prev = e).next) {
      if (e.key == key) {
        if (prev != null) {
          prev.next = e.next;
        }
        else {
          buckets[index] = e.next;
        }

        --count;
        Object oldValue = e.value;
        // The unlinked entry drops its value reference.
        e.value = null;
        return oldValue;
      }
    }

    return null;
  }

  public synchronized Object[] values() {
    // Sized to count and filled in bucket order.
    Object[] ret = new Object[count];
    int pos = 0;
    if (count > 0) {
      for (int i = 0; i < buckets.length; i++) {
        for (LongEntry e = buckets[i]; e != null; e = e.next) {
          ret[pos++] = e.value;
        }
      }
    }
    return ret;
  }

  public synchronized long[] keys() {
    // Uses the same bucket order as values(), so positions pair up while the table is unchanged.
    long[] ret = new long[count];
    int pos = 0;
    if (count > 0) {
      for (int i = 0; i < buckets.length; i++) {
        for (LongEntry e = buckets[i]; e != null; e = e.next) {
          ret[pos++] = e.key;
        }
      }
    }
    return ret;
  }

}
