package com.valsalia.global;

/**
 * Like {link ObjectHashTable}, but with int values. Missing keys
 * give Integer.MIN_VALUE.
 *
 */
public class IntHashTable {
   /**
    * The hash buckets
    */
   private transient IntHashEntry table[];

   /**
    * The total number of entries in the table
    */
   private transient int count;

   /**
    * The table is rehashed when count exceeds threshold
    */
   private int threshold;

   /**
    * The load factor for the table.
    */
   private float loadFactor;

   /**
    * Initial capacity
    */
   private transient int initialCapacity;

   /**
    * Should keys be case insensitive?
    */
   private boolean ignoreCase;

   /**
    * Returns the size of this dictionary.  The size is the
    * number of key and resource pairs in the dictionary.
    *
    * @return  the size of this dictionary.
    */
   public synchronized int size() {
      return count;
   }

   /**
    * Constructor for IntHashTable
    *
    * @param initialCapacity size of the table
    * @param loadFactor threshold after which rehashing is done
    * @param ignoreCase     All string entries are case insensitive
    */
   public IntHashTable(int initialCapacity, float loadFactor, boolean ignoreCase) {
      // The defaults match ObjectHashTable: a negative capacity becomes 11 and zero becomes 1.
      if (initialCapacity < 0) {
         initialCapacity = 11;
      } else if (initialCapacity == 0) {
         initialCapacity = 1;
      }
      this.initialCapacity = initialCapacity;

      // A non-positive or NaN load factor falls back to 0.75.
      if (loadFactor <= 0 || Float.isNaN(loadFactor)) {
         loadFactor = (float) 0.75;
      }
      this.loadFactor = loadFactor;

      table = new IntHashEntry[initialCapacity];
      // For example, 11 * 0.75 truncates to 8.
      threshold = (int) (initialCapacity * loadFactor);
      this.ignoreCase = ignoreCase;
   }

   /**
    * Constructor for IntHashTable
    *
    * @param initialCapacity size of the table
    * @param ignoreCase     All string entries are case insensitive
    */
   public IntHashTable(int initialCapacity, boolean ignoreCase) {
      this(initialCapacity, (float) 0.75, ignoreCase);
   }

   /**
    * Constructor for IntHashTable
    *
    * @param initialCapacity size of the table
    */
   public IntHashTable(int initialCapacity) {
      this(initialCapacity, (float) 0.75, false);
   }

   /**
    * Increases the capacity of and internally reorganizes this hashtable,
    * in order to accommodate and access its entries more efficiently.
    * This method is called automatically when the number of keys in the
    * hashtable exceeds this hashtable's capacity and load factor.
    */
   private void rehash() {
      int oldCapacity = table.length;
      IntHashEntry oldMap[] = table;
      // Capacity grows to 2n+1, for example 11 to 23.
      int newCapacity = oldCapacity * 2 + 1;

      IntHashEntry newMap[] = new IntHashEntry[newCapacity];

      threshold = (int) (newCapacity * loadFactor);
      table = newMap;

      for (int i = oldCapacity; i-- > 0; ) {
         for (IntHashEntry old = oldMap[i]; old != null; ) {
            IntHashEntry e = old;
            old = old.next;

            // Clearing the sign bit keeps the modulo non-negative. Hash -1 becomes 0x7FFFFFFF, and
            // 2147483647 % 23 = 5.
            int index = (e.hash & 0x7FFFFFFF) % newCapacity;
            e.next = newMap[index];
            newMap[index] = e;
         }
      }
   }

   /**
    * Maps the specified <code>key</code> to the specified
    * <code>value</code> in this dictionary.
    *
    * <p>If this dictionary already contains an entry for the specified
    * <code>key</code>, the old value is replaced by the specified value.
    *
    * @return the previous value of the specified key in this dictionary,
    *         or <code>Integer.MIN_VALUE</code> if it did not have one.
    */
   public synchronized int put(Object key, int value) {
      // Makes sure the key is not already in the hashtable.
      int hash = computeHash(key);
      int index = (hash & 0x7FFFFFFF) % table.length;

      for (IntHashEntry e = table[index]; e != null; e = e.next) {
         if ((e.hash == hash) && ObjectHashTable.keysEqual(e.key, key, ignoreCase)) {
            int old = e.value;
            e.value = value;
            return old;
         }
      }

      // Growth is checked only after no existing key matched, just before inserting.
      if (count >= threshold) {
         // Rehash the table if the threshold is exceeded
         rehash();
         // The index is recomputed because table.length changed.
         index = (hash & 0x7FFFFFFF) % table.length;
      }

      // Creates the new entry.
      IntHashEntry e = new IntHashEntry(hash, key, value, table[index]);
      table[index] = e;
      count++;
      return Integer.MIN_VALUE;
   }
   /**
    * The existing value is returned unchanged. Integer.MIN_VALUE means the pair was inserted.
    */
   public synchronized int putIfAbsent(Object key, int value) {
      // Makes sure the key is not already in the hashtable.
      int hash = computeHash(key);
      int index = (hash & 0x7FFFFFFF) % table.length;

      for (IntHashEntry e = table[index]; e != null; e = e.next) {
         if ((e.hash == hash) && ObjectHashTable.keysEqual(e.key, key, ignoreCase)) {
            return e.value;
         }
      }

      if (count >= threshold) {
         // Rehash the table if the threshold is exceeded
         rehash();
         index = (hash & 0x7FFFFFFF) % table.length;
      }

      // Creates the new entry.
      IntHashEntry e = new IntHashEntry(hash, key, value, table[index]);
      table[index] = e;
      count++;
      return Integer.MIN_VALUE;
   }

   /**
    * Insert all the entries from the source table to this table.
    *
    * @param fromTable The source table
    */
   public synchronized void putAll(IntHashTable fromTable) {
      for (int i = 0; i < fromTable.table.length; i++) {
         for (IntHashEntry e = fromTable.table[i]; e != null; e = e.next) {
            // Entries go through put, so they are rehashed with this table's ignoreCase, and
            // existing keys take the source value.
            put(e.key, e.value);
         }
      }
   }

   /**
    * Clears this hashtable so that it contains no keys.
    */
   public synchronized void clear() {
      // Buckets are emptied, but the capacity and threshold are kept.
      if (count > 0) {
         IntHashEntry tab[] = table;
         int index = tab.length;

         while (--index >= 0) {
            tab[index] = null;
         }
         count = 0;
      }
   }
   //next 2 variables are used to cache hashcode of previous key object

   private Object lastKey = null;
   private int lastHash = 0;

   /**
    * The hash is cached by key identity, except for a byte[], whose contents may change in place
    * between calls and which is hashed again each time.
    */
   private int computeHash(Object key) {
      if (key != lastKey || key instanceof byte[]) {
         lastKey = key;
         // The hash is shared with ObjectHashTable, so the same keys hash identically in both
         // tables.
         lastHash = ObjectHashTable.hashCodeOf(key, ignoreCase);
      }
      return lastHash;
   }

   /**
    * Get value of this dictionary.
    *
    * @param  key         the key of the resource
    *
    * @return  an int containing the value of this dictionary
    */
   public synchronized int get(Object key) {
      if (count > 0) {
         int hash = computeHash(key);
         int index = (hash & 0x7FFFFFFF) % table.length;
         for (IntHashEntry e = table[index] ; e != null; e = e.next) {
            if ((e.hash == hash) && ObjectHashTable.keysEqual(e.key, key, ignoreCase)) {
               // On a case-insensitive hit, the caller's String replaces the stored key, so later
               // lookups with it match by identity.
               if (ignoreCase && e.key != key) {
                  if (e.key instanceof String) {
                     e.key = key;
                  }
               }
               return e.value;
            }
         }
      }
      return Integer.MIN_VALUE;
   }

   /**
    * Removes the entry with the specified key from the dictionary.
    * If no entry with the specified key exists, this method call is ignored.
    *
    * @param key the key being removed.
    * @return the previous value of the specified key in this dictionary,
    *         or <code>minint</code> if it did not have one.
    *
    */
   public synchronized int remove(Object key) {
      int hash = computeHash(key);
      int index = (hash & 0x7FFFFFFF) % table.length;
      IntHashEntry prev = null;
      for (IntHashEntry e = table[index]; e != null; prev = e, e = e.next) {
         if ((e.hash == hash) && ObjectHashTable.keysEqual(e.key, key, ignoreCase)) {
            if (prev != null) {
               prev.next = e.next;
            } else {
               table[index] = e.next;
            }

            count--;
            return e.value;
         }
      }
      return Integer.MIN_VALUE;
   }

   /**
    * Get all keys of this dictionary.
    *
    * @return  an array containing all keys of this dictionary.
    */
   public synchronized Object[] keys() {
      // Traversal order is the same as in values(), so keys()[i] pairs with values()[i] while the
      // table is unchanged.
      Object[] keys = new Object[count];
      if (count > 0) {
         int keys_ = 0;
         for (int i = 0; i < table.length; i++) {
            for (IntHashEntry e = table[i]; e != null; e = e.next) {
               keys[keys_++] = e.key;
            }
         }
      }
      return keys;
   }

   /**
    * Get all values of this dictionary.
    *
    * @return  an array containing all values of this dictionary
    */
   public synchronized int[] values() {
      int[] values = new int[count];
      if (count > 0) {
         int values_ = 0;
         for (int i = 0; i < table.length; i++) {
            for (IntHashEntry e = table[i]; e != null; e = e.next) {
               values[values_++] = e.value;
            }
         }
      }
      return values;
   }

   /**
    * This method substitutes the values in the table with others
    * given the desired mapping. In other words, probe the remapping
    * array with the current value in the table, and set the probed
    * value. The values in the map array are NOT verified so the
    * onus of verification is on the caller.
    *
    * @param remapValues A mapping from original value to new value.
    */
   public synchronized void remapValues(int[] remapValues) {
      for (int i = 0; i < table.length; i++) {
         for (IntHashEntry e = table[i]; e != null; e = e.next) {
            // Each value is used as an index into remapValues, so every value must lie in
            // 0..remapValues.length-1. With remap [5, 7], a value of 1 becomes 7.
            e.value = remapValues[e.value];
         }
      }
   }
}
