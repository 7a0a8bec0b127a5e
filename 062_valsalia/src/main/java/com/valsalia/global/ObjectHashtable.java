package com.valsalia.global;

/**
 * This class maps general objects (keys) to general objects (values).
 * Instead of using equals(), this class uses a customizable equality method
 * which is
 * encapsulated in KeyEquality to find an object in the table.<br><br>
 * <b>Note about the ignoreCase flag:</b><br>
 * With ignoreCase set, a successful lookup by a String key replaces the stored
 * key with the exact key used for that lookup.
 * <br><br><br>
 * This table is very similar to java.util.Hashtable.
 */

public class ObjectHashtable implements Copyable {

  // Upper-case table for chars below 256, used by case-insensitive hashing.
  private static int[] upperCaseTable = new int[256];
  static {
    // Filled once at class load and indexed by char value, so callers must check c < 256 before
    // using it.
    for (char i = 0; i < 256; i++) {
      upperCaseTable[i] = Character.toUpperCase(i);
    }
  }

  /**
   * The hash table data.
   */
  protected transient CacheEntry buckets[];

  /**
   * The total number of entries in the hash table.
   */
  protected transient int count;

  /**
   * Rehashes the table when count reaches this threshold.
   */
  protected int threshold;

  /**
   * The load factor for the hashtable.
   */
  private float loadFactor;
  private transient int capacity;
  private boolean ignoreCase;

  /**
   * Last key and its hash, cached for computing hashCode
   */
  private Object lastKey = null;
  private int lastHash = 0;

  /**
   * @param o Object to compute hash value for.
   * @param ignoreCase If true, character case will be ignored.
   * @return int hash value.
   */
  public final static int hashOf(Object o, boolean ignoreCase) {
    // A DottedName is hashed by its getName() result, so it lands in the same bucket as that name.
    if (o instanceof DottedName) {
      o = ( (DottedName) o).getName();
    }
    if (o instanceof String) {
      if (ignoreCase) {
        String s = (String) o;
        int h = 0;
        final int len = s.length();
        // With ignoreCase, only every (1 + len/5)-th char starting at index 1 is hashed,
        // upper-cased. For length 12 the step is 3 and indices 1, 4, 7 and 10 are used. Strings of
        // length 0 or 1 hash to 0. Whether two keys match is still decided by KeyEquality.matches.
        for (int i = 1, skipLen = 1 + (len / 5); i < len; i += skipLen) {
          final char c = s.charAt(i);
          h = 31 * h +
              (c < 256 ? upperCaseTable[c] : Character.toUpperCase(c));
        }
        return h;
      }
      // Case-sensitive strings use String.hashCode.
      return o.hashCode();
    }
    else if (o instanceof byte[]) {
      // Arrays are hashed by content, not identity.
      return hashBytes( (byte[]) o);
    }
    else if (o == null) {
      // A null key hashes to 0 and so lives in bucket 0.
      return 0;
    }
    else if (o instanceof short[]) {
      return hashShorts( (short[]) o);
    }
    else if (o instanceof int[]) {
      return hashInts( (int[]) o);
    }
    else {
      return o.hashCode();
    }
  }

  /**
   * Bytes are masked with 0xff, so each one adds 0..255. The short and int variants below add
   * signed values.
   */
  private final static int hashBytes(byte[] b) {
    int h = 0;
    for (int i = 0; i < b.length; i++) {
      h = 31 * h + (b[i] & 0xff);
    }
    return h;
  }

  private final static int hashShorts(short[] b) {
    int h = 0;
    for (int i = 0; i < b.length; i++) {
      h = 31 * h + b[i];
    }
    return h;
  }

  private final static int hashInts(int[] b) {
    int h = 0;
    for (int i = 0; i < b.length; i++) {
      h = 31 * h + b[i];
    }
    return h;
  }

  /**
   * Returns the number of elements.
   */
  public synchronized int size() {
    return count;
  }

  /**
   * Tells if this map has been constructed for ignore-case.
   */
  public boolean isIgnoreCase() {
    return ignoreCase;
  }

  /**
   * Constructs a new hashtable with specified initial capacity,
   * load factor.
   *
   * @param capacity The initial capacity of the table.
   */
  public ObjectHashtable(int capacity, float loadFactor, boolean ignoreCase) {
    // A negative capacity falls back to 11 and zero becomes 1, so the bucket array is never empty.
    if (capacity < 0) {
      capacity = 11;
    }
    else if (capacity == 0) {
      capacity = 1;
    }
    this.capacity = capacity;
    // A non-positive or NaN load factor becomes 0.75.
    if (loadFactor <= 0 || Float.isNaN(loadFactor)) {
      loadFactor = 0.75f;
    }
    this.loadFactor = loadFactor;
    buckets = new CacheEntry[capacity];
    // The threshold is truncated. Capacity 1 at 0.75 gives threshold 0, so the first insert
    // rehashes to 3 buckets with threshold 2.
    threshold = (int) (capacity * loadFactor);
    this.ignoreCase = ignoreCase;
  }

  public ObjectHashtable(int capacity, boolean ignoreCase) {
    this(capacity, 0.75f, ignoreCase);
  }

  /**
   * Constructs a new hashtable with default parameters.
   */
  public ObjectHashtable() {
    this(11, 0.75f, false);
  }

  /**
   * Constructs a new hashtable with specified initial capacity.
   */
  public ObjectHashtable(int capacity) {
    this(capacity, 0.75f, false);
  }

  /**
   * Constructs a new hashtable with specified initial capacity and load
   * factor.
   */
  public ObjectHashtable(int capacity, float loadFactor) {
    this(capacity, loadFactor, false);
  }

  /**
   * Rehash the table, these entries are not synchronized on
   * buckets or values.
   */
	private void rehash() {
    // Grows to 2n+1 buckets, e.g. 11 to 23 with threshold 17 at 0.75. Entries are relinked rather
    // than copied, and each entry's stored hash is reused. Chain order comes out reversed.
    int oldCapacity = buckets.length;
	CacheEntry oldMap[] = buckets;
    int newCapacity = oldCapacity * 2 + 1;
	CacheEntry newMap[] = new CacheEntry[newCapacity];
    threshold = (int) (newCapacity * loadFactor);
    buckets = newMap;
    for (int i = oldCapacity; i-- > 0; ) {
	  for (CacheEntry old = oldMap[i]; old != null; ) {
		CacheEntry e = old;
        old = old.next;
        // Masking the sign bit keeps the index non-negative.
        int index = (e.hash & 0x7FFFFFFF) % buckets.length;
        e.next = newMap[index];
        newMap[index] = e;
      }
    }
  }

  /**
   * Adds the given key to the table.
   * @param key Object
   * @return Object the object associated with the key, or null if
   *  the key did not exist in the table and was added.
   */
  public Object addKey(Object key) {
    // The key doubles as its own value. A key already present keeps its current value.
    return putIfAbsent(key, key);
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
   * @see     ObjectHashtable#get(Object)
   */
  public synchronized Object put(Object key, Object value) {
    // Does the key already exist?
    int hash = computeHash(key);
    int index = (hash & 0x7FFFFFFF) % buckets.length;
    for (CacheEntry e = buckets[index]; e != null; e = e.next) {
      if ( (e.hash == hash) && KeyEquality.matches(e.key, key, ignoreCase)) {
        Object old = e.value;
        e.value = value;
        return old;
      }
    }
    // Does it need rehash?
    if (count >= threshold) {
      // Growth is checked only when a new key is about to be linked. The index must be recomputed
      // because the bucket count changed.
      rehash();
      index = (hash & 0x7FFFFFFF) % buckets.length;
    }
    // Create a new entry.
	CacheEntry e = new CacheEntry(hash, key, value, buckets[index]);
    buckets[index] = e;
    count++;
    return null;
  }

  public synchronized Object putIfAbsent(Object key, Object value) {
    // Does the key already exist?
    int hash = computeHash(key);
    int index = (hash & 0x7FFFFFFF) % buckets.length;
    for (CacheEntry e = buckets[index]; e != null; e = e.next) {
      if ( (e.hash == hash) && KeyEquality.matches(e.key, key, ignoreCase)) {
        // An existing mapping is left untouched and its value is returned.
        return e.value;
      }
    }
    // Does it need rehash?
    if (count >= threshold) {
      rehash();
      index = (hash & 0x7FFFFFFF) % buckets.length;
    }
    // Create a new entry.
	CacheEntry e = new CacheEntry(hash, key, value, buckets[index]);
    buckets[index] = e;
    count++;
    return null;
  }

  /**
   * Store a value that expires after the specified number of milliseconds,
   * unless the key already maps to a value that has not expired.
   * @param key Object
   * @param milliseconds int
   * @return Object the existing unexpired value, or null if a new
   *  expiring value was stored
   */
  public synchronized Object putExpiring(Object key, int milliseconds) {

    int hash = computeHash(key);

	CacheEntry oldEntry;
    int index;

    synchronized (this) {

      // Does the key already exist?
      index = (hash & 0x7FFFFFFF) % buckets.length;
      for (oldEntry = buckets[index]; oldEntry != null;
           oldEntry = oldEntry.next) {
        if ( (oldEntry.hash == hash)
            && KeyEquality.matches(oldEntry.key, key, ignoreCase)) {
          // A value that is not an ExpiringValue, or one that has not expired, is kept and
          // returned. Only an expired ExpiringValue gets a new entry.
          if ( !
              (oldEntry.value instanceof ExpiringValue)
              || ! (  (ExpiringValue) oldEntry.value).isExpired()) {
            return oldEntry.value;
          }
          // Expired: the entry takes a new expiring value.
          oldEntry.value = new ExpiringValue(milliseconds);
          return null;
        }
      }

      // Does it need rehash?
      if (count >= threshold) {
        rehash();
        index = (hash & 0x7FFFFFFF) % buckets.length;
      }

      // Create a new entry.
	  CacheEntry e = new CacheEntry(hash, key, new ExpiringValue(milliseconds),
                              buckets[index]);
      // The new entry goes at the head of the bucket.
      buckets[index] = e;
      count++;
      return null;
    }
  }

  /**
   * Puts all entries of the given table into this one, using the same
   * key and value objects. This is not a deep copy.
   * @param source ObjectHashtable
   */
  public synchronized void putAll(ObjectHashtable source) {
    // Keys already present take the source's value. Every key goes through put, so this table may
    // rehash partway through.
    for (int i = 0; i < source.buckets.length; i++) {
	  for (CacheEntry b = source.buckets[i]; b != null; b = b.next) {
        put(b.key, b.value);
      }
    }
  }

  /**
   * Apply all entries into a ObjectPairList
   * @param result ObjectPairList
   */
  public synchronized void forEach(ObjectPairList result) {

    for (int i = 0; i < buckets.length; i++) {
	  for (CacheEntry b = buckets[i]; b != null; b = b.next) {
        // Pairs are added in bucket order, not insertion order.
        result.add(b.key, b.value);
      }
    }
  }

  /**
   * Clears this hashtable so that it contains no keys.
   */
  public synchronized void clear() {
    // The bucket array keeps its size and the threshold is unchanged.
    if (count > 0) {
      for (int i = buckets.length; --i >= 0; ) {
        buckets[i] = null;
      }
      count = 0;
    }
  }

  /**
   * Caches only the last key, compared by identity, so repeated calls with the same instance skip
   * rehashing it, unless it is an array, whose contents may change.
   */
  private int computeHash(Object key) {
    if (key != lastKey || key instanceof byte[] || key instanceof short[] || key instanceof int[]) {
      lastKey = key;
      lastHash = hashOf(key, ignoreCase);
    }
    return lastHash;
  }

  /**
   * Gets the object associated with the specified key in the
   * hashtable.
   * @param key The key in the hash table.
   * @return The object associated with the key, or null if the
   *  key does not exist.
   */
  public synchronized Object get(Object key) {
    if (count > 0) {
      int hash = computeHash(key);
      int index = (hash & 0x7FFFFFFF) % buckets.length;
      for (CacheEntry e = buckets[index]; e != null; e = e.next) {
        if ( (e.hash == hash) && KeyEquality.matches(e.key, key, ignoreCase)) {
          if (ignoreCase) {
            // With ignoreCase, a matching String key is replaced by the lookup key. The entry's
            // stored hash is kept, so the entry stays in its bucket.
            if (e.key != key && e.key instanceof String) {
              e.key = key; // use the newest one as fixed key, destruct old keys.
            }
          }
          return e.value;
        }
      }
    }
    return null;
  }

  /**
   * Gets the key associated with specified value.
   * @param value Object value stored in table.
   * @return Object ObjectHashtable key associated with the value, or null if
   *    no key maps to a matching value.
   * We compare values using KeyEquality.matches().
   * This search can be slow.
   */
  public synchronized Object getKey(Object value) {
    if (count > 0) {
      for (int i = 0; i < buckets.length; i++) {
        for (CacheEntry e = buckets[i]; e != null; e = e.next) {
          // Values are compared with the key-equality rule and the ignoreCase flag. The first
          // match in bucket order wins.
          if (KeyEquality.matches(e.value, value, ignoreCase)) {
            return e.key;
          }
        }
      }
    }
    return null;
  }

  /**
   * Collect all keys associated with specified value.
   * @param result AbstractArrayList result container
   * @param value Object value stored in table.
   */
  public synchronized void collectKeys(AbstractArrayList result,
                                       Object value) {
    if (count > 0) {
      for (int i = 0; i < buckets.length; i++) {
        for (CacheEntry e = buckets[i]; e != null; e = e.next) {
          if (KeyEquality.matches(e.value, value, ignoreCase)) {
            // Appends to result and leaves its earlier contents in place.
            result.add(e.key);
          }
        }
      }
    }
  }

  /**
   * Tests if the specified object is a key in this hashtable.
   * @param key possible key
   * @return  <code>true</code> if and only if the specified object
   * @return  is a key in this table, as determined by
   * @return  <code>KeyEquality.matches</code>; <code>false</code> otherwise.
   */
  public synchronized boolean containsKey(Object key) {
    if (count > 0) {
      int hash = computeHash(key);
      int index = (hash & 0x7FFFFFFF) % buckets.length;
      for (CacheEntry e = buckets[index]; e != null; e = e.next) {
        // Unlike get, this never replaces the stored key.
        if ( (e.hash == hash) && KeyEquality.matches(e.key, key, ignoreCase)) {
          return true;
        }
      }
    }
    return false;
  }

  /**
   * Removes the key (and its corresponding value) from this
   * hashtable.
   * @param key The key that needs to be removed.
   * @return The value to which the key had been mapped in this hashtable,
   *          or <code>null</code> if the key did not have a mapping.
   */
  public synchronized Object remove(Object key) {
    if (count > 0) {
      int hash = computeHash(key);
      int index = (hash & 0x7FFFFFFF) % buckets.length;
	  CacheEntry e = buckets[index];
	  CacheEntry prev = null;
      for (;
           e != null; e = (prev = e).next) {
        if ( (e.hash == hash) && KeyEquality.matches(e.key, key, ignoreCase)) {
          if (prev != null) {
            prev.next = e.next;
          }
          else {
            buckets[index] = e.next;
          }
          count--;
          Object oldValue = e.value;
          // The unlinked entry drops its value reference.
          e.value = null;
          return oldValue;
        }
      }
    }
    return null;
  }

  /**
   * Returns an array of values contained in this hashtable.
   * @return An array of values, or a zero-length array if there's
   *  no value in the table.
   */
  public synchronized Object[] values() {
    // Sized to count and filled in bucket order.
    Object[] ret = new Object[count];
    int pos = 0;
    if (count > 0) {
      for (int i = 0; i < buckets.length; i++) {
        for (CacheEntry e = buckets[i]; e != null; e = e.next) {
          ret[pos++] = e.value;
        }
      }
    }
    return ret;
  }

  /**
   * Returns an array of keys contained in this hashtable.
   * @return An array of keys, or a zero-length array if there's
   *  no value in the table.
   */
  public synchronized Object[] keys() {
    Object[] ret = new Object[count];
    int pos = 0;
    if (count > 0) {
      for (int i = 0; i < buckets.length; i++) {
        for (CacheEntry e = buckets[i]; e != null; e = e.next) {
          ret[pos++] = e.key;
        }
      }
    }
    return ret;
  }

  /**
   * Return a freshly allocated table consisting of all current entry pairs.
   * @return Object 2-d table, [ key array, value array ]
   */
  public synchronized Object[][] entries() {
    Object[] keys = new Object[count];
    Object[] values = new Object[count];
    int pos = 0;
    if (count > 0) {
      for (int i = 0; i < buckets.length; i++) {
        for (CacheEntry e = buckets[i]; e != null; e = e.next) {
          // keys[i] and values[i] always come from the same entry.
          keys[pos] = e.key;
          values[pos] = e.value;
          pos++;
        }
      }
    }
    return new Object[][] {
        keys, values};
  }

  /**
   * Returns a clone of this hashtable.
   * @return The clone of this hashtable.
   */
  public synchronized Object clone() {
    // Keeps the same bucket count, load factor and ignoreCase. The last-key cache starts empty.
    // Chains are duplicated through CacheEntry.clone.
    ObjectHashtable anotherHash = new ObjectHashtable(buckets.length,
                                                      loadFactor, ignoreCase);
    for (int i = buckets.length; i-- > 0; ) {
      anotherHash.buckets[i] = buckets[i] != null
            ? (CacheEntry) (buckets[i].clone()) : null;
    }
    anotherHash.count = count;
    return anotherHash;
  }

  /**
   * Returns a copy. This always returns a ObjectHashtable.
   */
  public synchronized Object copy() {
    ObjectHashtable anotherHash = new ObjectHashtable(buckets.length,
                                                      loadFactor, ignoreCase);
    for (int i = buckets.length; i-- > 0; ) {
      // Chains are duplicated through CacheEntry.copy rather than clone.
      anotherHash.buckets[i] = buckets[i] != null
            ? (CacheEntry) (buckets[i].copy()) : null;
    }
    anotherHash.count = count;
    return anotherHash;
  }


}
