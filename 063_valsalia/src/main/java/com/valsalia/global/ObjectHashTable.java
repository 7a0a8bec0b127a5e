package com.valsalia.global;

/**
 * A chained hash table. Every public operation locks this instance.
 */
public class ObjectHashTable {
  protected transient ObjectEntry[] buckets;
  protected transient int count;
  private transient int initialCapacity;
  private float loadFactor;
  protected int threshold;
  private boolean ignoreCase = false;

  /**
   * A null key hashes to 0. byte[] keys hash by content, because arrays use identity hashCode.
   */
  protected static final int hashKey(Object k, boolean ignoreCase) {
    if(ignoreCase && k instanceof String)
      return hashStringIgnoreCase((String)k);
    if (k == null)
      return 0;
    
    if( k instanceof byte [])
      return hashBytes((byte[])k);
    
    return k.hashCode();
  }

  protected static final boolean keysMatch(Object key1, Object key2,
      boolean ignoreCase) {
    // Case is ignored only when both keys are Strings.
    if(ignoreCase && key1 instanceof String && key2 instanceof String)
      return ((String)key1).equalsIgnoreCase((String)key2);
    
    return ObjectUtils.equals(key1, key2);
  }

  private static final int hashStringIgnoreCase(String key1){
    int hashCode = 0;
    for(int i = 0; i<key1.length();i++){
        // Upper-casing each char makes "abc" and "ABC" hash alike, which equalsIgnoreCase matching
        // needs.
        hashCode = (hashCode*31) + Character.toUpperCase(key1.charAt(i));
    }

    return hashCode;
  }

  private static final int hashBytes(byte [] key1){
    int hashCode = 0;
    for(int i = 0; i<key1.length;i++){
        // Bytes are taken as unsigned, e.g. {1, 2} hashes to 31*1 + 2 = 33.
        hashCode = (hashCode*31) + (key1[i] & 0xFF);
    }

    return hashCode;
  }
  
  public synchronized int size() {
    return count;
  }

  /**
   * Constructs a new hashtable with the given initial capacity and the given
   * load factor. A negative capacity falls back to 11, a zero capacity to 1,
   * and a non-positive or NaN load factor to 0.75.
   * 
   * @param initialCapacity
   *          the initial number of buckets
   * @param loadFactor
   *          a number between 0.0 and 1.0, it defines the threshold for
   *          rehashing the hashtable into a bigger one.
   */

  public ObjectHashTable(int initialCapacity, float loadFactor, boolean ignoreCase ) {
    
    if (initialCapacity < 0) {
      initialCapacity = 11;
    } else if (initialCapacity == 0) {
      initialCapacity = 1;
    }
    this.initialCapacity = initialCapacity;
    if (loadFactor <= 0 || Float.isNaN(loadFactor))
      loadFactor = 0.75f;

    this.loadFactor = loadFactor;
    buckets = new ObjectEntry[initialCapacity];
    // The threshold is truncated, e.g. 11 * 0.75 gives 8. Capacity 1 gives 0, so the first put
    // rehashes to 3 buckets.
    threshold = (int) (initialCapacity * loadFactor);
    this.ignoreCase = ignoreCase;
  }
  
  /**
   * Constructs a new hashtable with the given initial capacity and a default
   * load factor of 0.75.
   * 
   * @param initialCapacity
   *          the initial number of buckets
   */

  public ObjectHashTable(int initialCapacity, boolean ignoreCase ) {
    this(initialCapacity, 0.75f, ignoreCase);
  }
  
  /**
   * Constructs a new hashtable with the default capacity (11), the default load
   * factor(0.75) and case sensitive.
   */

  public ObjectHashTable() {
    this(11, 0.75f, false);
  }

  /**
   * Constructs a new hashtable with the given initial capacity and a default
   * load factor of 0.75.
   * 
   * @param initialCapacity
   *          the initial number of buckets
   */

  public ObjectHashTable(int initialCapacity) {
    this(initialCapacity, 0.75f, false);
  }

  /**
   * Constructs a new, empty hashtable with the specified initial capacity and
   * the specified load factor.
   * 
   * @param initialCapacity
   *          the initial number of buckets
   * @param loadFactor
   *          a number between 0.0 and 1.0, it defines the threshold for
   *          rehashing the hashtable into a bigger one.
   */

  public ObjectHashTable(int initialCapacity, float loadFactor) {
    this(initialCapacity, loadFactor, false);
  }

  /**
   * Rehashs the content of the table into a bigger table. This method is called
   * automatically when the hashtable's size exceeds the threshold.
   */

  private void rehash() {

    int oldCapacity = buckets.length;
    ObjectEntry oldBuckets[] = buckets;

    // 2n+1 keeps the capacity odd: 11, then 23, then 47.
    int newCapacity = (oldCapacity * 2) + 1;
    ObjectEntry newBuckets[] = new ObjectEntry[newCapacity];

    // The threshold follows the new capacity, e.g. 23 * 0.75 gives 17.
    threshold = (int) (newCapacity * loadFactor);
    buckets = newBuckets;

    // Existing nodes are relinked, not copied. Their order within a chain may change.
    for (int i = oldCapacity; i-- > 0;) {
      for (ObjectEntry old = oldBuckets[i]; old != null;) {
        ObjectEntry e = old;
        old = old.next;

        // Clearing the sign bit keeps the index non-negative, e.g. hash -1 becomes 0x7FFFFFFF.
        int index = (e.hash & 0x7FFFFFFF) % newCapacity;
        e.next = newBuckets[index];
        newBuckets[index] = e;
      }
    }
  }

  /**
   * Maps the specified <code>key</code> to the specified <code>value</code> in
   * the hashtable.
   * <p>
   * 
   * The value can be retrieved by calling the <code>get</code> method with a
   * key that is equal to the original key.
   * 
   * @param key
   *          the hashtable key
   * @param value
   *          the value
   * @return the previous value of the specified key in the hashtable, or
   *         <code>null</code> if it did not have one.
   */

  public synchronized Object put(Object key, Object value) {

    int hash = hashKey(key, ignoreCase);
    int index = (hash & 0x7FFFFFFF) % buckets.length;

    for (ObjectEntry e = buckets[index]; e != null; e = e.next) {
      // The stored hash is compared first, as a cheap filter before keysMatch.
      if ((e.hash == hash) && keysMatch(e.key, key, ignoreCase)) {
        Object old = e.value;
        e.value = value;

        return old;
      }
    }

    // Only a new key can grow the table. Replacing a value never does. With 11 buckets, the 9th
    // insert triggers a rehash.
    if (count >= threshold) {
      // Rehash the table if the threshold is exceeded
      rehash();

      // The bucket count changed, so the index must be recomputed.
      index = (hash & 0x7FFFFFFF) % buckets.length;
    }

    ObjectEntry e = new ObjectEntry(hash, key, value, buckets[index]);
    buckets[index] = e;

    count++;

    // null is also returned when the old value was null.
    return null;
  }

  /**
   * Maps the specified <code>key</code> to the specified <code>value</code> in
   * the hashtable. If the <code>key</code> was already been mapped, the put action will be omitted.
   * 
   * <p>
   * The value can be retrieved by calling the <code>get</code> method with a
   * key that is equal to the original key.
   * 
   * @param key
   *          the hashtable key
   * @param value
   *          the value
   * @return the existed value of the specified <code>key</code>.
   */

  public synchronized Object putIfAbsent(Object key, Object value) {

    int hash = hashKey(key, ignoreCase);
    int index = (hash & 0x7FFFFFFF) % buckets.length;

    for (ObjectEntry e = buckets[index]; e != null; e = e.next) {
      if ((e.hash == hash) && keysMatch(e.key, key, ignoreCase)) {

        // The stored value is kept. A null return means either a new entry or a stored null.
        return e.value;
      }
    }

    if (count >= threshold) {
      // Rehash the table if the threshold is exceeded
      rehash();

      index = (hash & 0x7FFFFFFF) % buckets.length;
    }

    ObjectEntry e = new ObjectEntry(hash, key, value, buckets[index]);
    buckets[index] = e;

    count++;

    return null;
  }
  
  /**
   * Copies all of the mappings from the specified table to this Hashtable These
   * mappings will replace any mappings that this Hashtable had for any of the
   * keys currently in the specified table.
   * 
   * @param t
   *          the mappings to be stored in this map
   */
  public synchronized void putAll(ObjectHashTable t) 
  {
    // Each key goes through put, so this table's ignoreCase applies. Keys that differ only in case
    // collapse, and the last one seen wins. Only this table is locked, not t.
    for (int i = 0; i < t.buckets.length; i++) 
      for (ObjectEntry e = t.buckets[i]; e != null; e = e.next) 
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
      count = 0;
    }
  }

  /**
   * Returns the value to which the specified key is mapped in this map.
   * 
   * @param key
   *          a key in the hashtable.
   * @return the value to which the key is mapped in this hashtable; null if the
   *         key is not mapped to any value in this hashtable.
   */

  public synchronized Object get(Object key) {
    int hash = hashKey(key, ignoreCase);
    int index = (hash & 0x7FFFFFFF) % buckets.length;

    for (ObjectEntry e = buckets[index]; e != null; e = e.next) {
      if ((e.hash == hash) && keysMatch(e.key, key, ignoreCase)) 
        return e.value;
    }

    return null;
  }

  /**
   * Tests if the specified object is a key in this hashtable.
   * 
   * @param key
   *          possible key.
   * @return true if and only if the specified object is a key; false otherwise.
   */

  public synchronized boolean containsKey(Object key) {
    int hash = hashKey(key, ignoreCase);
    int index = (hash & 0x7FFFFFFF) % buckets.length;

    for (ObjectEntry e = buckets[index]; e != null; e = e.next) {
      if ((e.hash == hash) && keysMatch(e.key, key, ignoreCase)) 
        return true;
    }

    return false;
  }

  /**
   * Removes the key (and its corresponding value) from this hashtable.
   * 
   * @param key
   *          the key that needs to be removed
   * @return the value to which the key had been mapped in this hashtable, or
   *         <code>null</code> if the key did not have a mapping
   */

  public synchronized Object remove(Object key) {

    int hash = hashKey(key, ignoreCase);
    int index = (hash & 0x7FFFFFFF) % buckets.length;

    for (ObjectEntry e = buckets[index], prev = null; e != null; 
      prev = e, e = e.next)
    {
      if ((e.hash == hash) && keysMatch(e.key, key, ignoreCase)) {
        if (prev != null) 
          prev.next = e.next;
        else 
          buckets[index] = e.next;

        count--;
        Object value = e.value;
        // The detached node no longer holds the value.
        e.value = null;
        
        return value;
      }
    }

    return null;
  }

  /**
   * Returns an array view of the values contained in this Hashtable.
   */

  public synchronized Object[] values() {
    
    // This relies on count matching the linked entries. Order follows bucket order, not insertion
    // order.
    Object[] result = new Object[count];
    if( count > 0 ){
      for(int i = 0, j = 0; i<buckets.length;i++){
        for (ObjectEntry old = buckets[i]; old != null;old = old.next) {
          result[j++] = old.value;
        }
      }
    }
    
    return result;
  }
  
  /**
   * Returns an array view of the keys contained in this Hashtable.
   */

  public synchronized Object[] keys() {
    
    Object[] result = new Object[count];
    if( count > 0 ){
      for(int i = 0, j = 0; i<buckets.length;i++){
        for (ObjectEntry old = buckets[i]; old != null;old = old.next) {
          result[j++] = old.key;
        }
      }
    }
    
    return result;
  }
  
}
