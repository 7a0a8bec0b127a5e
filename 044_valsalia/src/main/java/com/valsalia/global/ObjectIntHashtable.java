package com.valsalia.global;

/**
 * Synchronized hash table from object keys to int values. Integer.MIN_VALUE means "absent", so a
 * stored MIN_VALUE cannot be told apart from a missing key.
 */
public class ObjectIntHashtable {

  private transient HashEntry[] table;

  private transient int count;

  private int threshold;

  private float loadFactor;

  private transient int modCount = 0;

  private boolean ignoreCase;

  public synchronized int size() {
    return count;
  }

  /**
   * Constructs a new, empty hashtable with the specified initial capacity
   * and the specified load factor.
   *
   * @param   initialCapacity   the initial capacity of the hashtable.
   * @param   loadFactor     the load factor of the hashtable.
   * @param   ignoreCase indicate if keys are not case sensitive
   */
  public ObjectIntHashtable(int initialCapacity, float loadFactor, boolean ignoreCase) {
    // A negative capacity falls back to 11 and zero becomes 1, so the table length is never 0 and
    // the bucket modulo never divides by zero.
    if (initialCapacity < 0) {
      initialCapacity = 11;
    }
    else if (initialCapacity == 0) {
      initialCapacity = 1;
    }

    // A load factor that is non-positive or NaN falls back to 0.75.
    if (loadFactor <= 0 || Float.isNaN(loadFactor))
      loadFactor = (float) 0.75;

    this.loadFactor = loadFactor;
    table = new HashEntry[initialCapacity];
    //  Threshold for expanding the capacity of the hash table based on
    //  the current number of rows.
    threshold = (int) (initialCapacity * loadFactor);
    this.ignoreCase = ignoreCase;
  }

  /**
   * Constructs a new, empty hashtable with the specified initial capacity
   *
   * @param   initialCapacity   the initial capacity of the hashtable.
   * @param   ignoreCase indicate if keys are not case sensitive
   */
  public ObjectIntHashtable(int initialCapacity, boolean ignoreCase) {
    this(initialCapacity, (float) 0.75, ignoreCase);
  }

  /**
   * Constructs a new, empty hashtable with a default load
   * factor, which is <code>0.75</code>. Keys are compared case-sensitive
   *
   * @param initialCapacity initial capacity
   */
  public ObjectIntHashtable(int initialCapacity) {
    this(initialCapacity, (float) 0.75, false);
  }

  /**
   * Rehashes the contents of the hashtable into a hashtable with a
   * larger capacity. This method is called automatically when the
   * number of keys in the hashtable exceeds this hashtable's capacity
   * and load factor.
   */
  private void rehash() {
    int oldCapacity = table.length;
    HashEntry[] oldMap = table;

    // Capacity grows as 2n + 1, for example 11 to 23 to 47. With 0.75 the threshold goes from 8 to
    // 17.
    int newCapacity = oldCapacity * 2 + 1;
    HashEntry[] newMap = new HashEntry[newCapacity];

    modCount++;
    threshold = (int) (newCapacity * loadFactor);
    table = newMap;

    // Entries are relinked, not copied. Chain order reverses in the new buckets, which does not
    // matter because lookups scan the whole chain.
    for (int i = oldCapacity; i-- > 0; ) {
      for (HashEntry old = oldMap[i]; old != null; ) {
        HashEntry e = old;
        old = old.next;

        // Masking the sign bit keeps the bucket index non-negative for negative hashes.
        int index = (e.hash &
                     0x7FFFFFFF) % newCapacity;
        e.next = newMap[index];
        newMap[index] = e;
      }
    }
  }

  public synchronized int put(Object value, int index) {
    // Make sure the key is not already in the hashtable.
    int hash = SyncHashTable.hashOf(value, ignoreCase);
    int index2 = (hash &
                  0x7FFFFFFF) % table.length;
    // For an existing key, the value is replaced in place, count and modCount stay unchanged, and
    // the old value is returned.
    for (HashEntry e = table[index2]; e != null; e = e.next) {
      if ( (e.hash == hash) && SyncHashTable.keysEqual(e.value, value, ignoreCase)) {
        int old = e.index;
        e.index = index;
        return old;
      }
    }

    modCount++;
    // The check runs before inserting, so the table grows once count reaches threshold, and the
    // bucket must be recomputed for the new length. For example, at capacity 11 (threshold 8) the
    // 9th new key triggers growth to 23.
    if (count >= threshold) {
      // Rehash the table if the threshold is exceeded
      rehash();
      index2 = (hash &
                0x7FFFFFFF) % table.length;
    }

    // Creates the new entry.
    HashEntry e = new HashEntry(hash, value, index, table[index2]);
    table[index2] = e;
    count++;
    // MIN_VALUE tells the caller the key was new.
    return Integer.MIN_VALUE;
  }

  /**
   * put all objects from another hash table
   *
   * @param table another hash table
   */
  public void putAll(ObjectIntHashtable table) {
    // Keys already present take the other table's values.
    Object[] keys;
    int[] vals;
    synchronized (table) {
      keys = table.keys();
      vals = table.values();
    }
    synchronized (this) {
      for (int i = 0; i < keys.length; i++) {
        put(keys[i], vals[i]);
      }
    }
  }

  /**
   * Clears this hashtable so that it contains no keys.
   */
  public synchronized void clear() {
    if (count > 0) {
      modCount++;
      // Capacity is kept; only the buckets are emptied.
      for (int index = table.length; --index >= 0; ) {
        table[index] = null;
      }
      count = 0;
    }
  }

  /**
   * Returns the value to which the key is mapped in this hashtable.
   *
   * @param   key   a key in the hashtable.
   * @return  the value to which the key is mapped in this hashtable;
   *          <code>Integer.MIN_VALUE</code> if the key is not mapped to any value in
   *          this hashtable.
   */
  public synchronized int get(Object key) {
    int hash = SyncHashTable.hashOf(key, ignoreCase);
    int index = (hash &
                 0x7FFFFFFF) % table.length;
    for (HashEntry e = table[index]; e != null; e = e.next) {
      if (e.hash == hash && SyncHashTable.keysEqual(e.value, key, ignoreCase)) {
        return e.index;
      }
    }
    return Integer.MIN_VALUE;
  }

  /**
   * remove an objects from hash table
   *
   * @param key searcher key
   * @return old value or Integer.MIN_VALUE if it does not exist
   */
  public synchronized int remove(Object key) {
    int hash = SyncHashTable.hashOf(key, ignoreCase);
    int index = (hash &
                 0x7FFFFFFF) % table.length;
    for (HashEntry e = table[index], prev = null; e != null; prev = e, e = e.next) {
      if (e.hash == hash && SyncHashTable.keysEqual(e.value, key, ignoreCase)) {
        modCount++;
        if (prev != null) {
          prev.next = e.next;
        }
        else {
          table[index] = e.next;
        }

        count--;
        return e.index;
      }
    }
    return Integer.MIN_VALUE;
  }

  /**
   * Returns all keys
   *
   * @return key set;
   */
  public synchronized Object[] keys() {
    // Keys come out in bucket order, not insertion order.
    Object[] arr = new Object[count];
    int j = 0;
    for (int i = 0; i < table.length; i++) {
      HashEntry e = table[i];
      for (; e != null; e = e.next) {
        arr[j++] = e.value;
      }
    }
    return arr;
  }

  /**
   * get all values
   *
   * @return values array
   */
  public synchronized int[] values() {
    // Values come out in the same bucket order as keys(), so the two arrays line up as long as the
    // table is unchanged.
    int[] arr = new int[count];
    int j = 0;
    for (int i = 0; i < table.length; i++) {
      HashEntry e = table[i];
      for (; e != null; e = e.next) {
        arr[j++] = e.index;
      }
    }
    return arr;
  }

  /**
   * re-map objects
   *
   * @param map new mapping info
   */
  public synchronized void remapValues(int[] map) {
    int size = table.length;
    for (int i = 0; i < size; i++) {
      for (HashEntry e = table[i]; e != null; e = e.next) {
        // Each stored value is used as an index into map, so every value must be non-negative and
        // below map.length.
        e.index = map[e.index];
      }
    }
  }

}
