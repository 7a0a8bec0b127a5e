package com.valsalia.global;

/**
 * A hashtable whose string keys may optionally be compared
 * case-insensitively.
 *
 */
public class ObjectHashTable {
   /**
    * Upper-case values for chars 0 to 255, so hashing common characters avoids calling
    * Character.toUpperCase.
    */
   private static int[] upperCaseTable = new int[256];
   static {
      for (char i = 0; i < 256; i++) {
         upperCaseTable[(int) i] = Character.toUpperCase(i);
      }
   }

   /**
    * Get the hash code value for the given object.
    * <p/>
    * Case-insensitive strings hash their upper-cased characters,
    * byte arrays hash their content and null hashes to 0.
    *
    */
   protected final static int hashCodeOf(Object key, boolean ignoreCase) {
      // Case-insensitive string keys hash only the chars at indexes 1 to 4. "xBCDE" and "aBCDEFG"
      // share a hash, and strings of length 0 or 1 hash to 0. keysEqual still tells such keys
      // apart.
      if (key instanceof String) {
         if (ignoreCase) {
            String str = (String) key;
            int len = str.length();
            int hash_ = 0;

            /* Hash only the second to fifth chars */
            if (len > 5) {
               len = 5;
            }

            for (int i = 1; i < len; i++) {
               char ch = str.charAt(i);
               // Upper-casing makes "abc" and "ABC" hash alike. This is required because keysEqual
               // then matches them with equalsIgnoreCase.
               hash_ = 31 * hash_ + (ch < 256 ? upperCaseTable[(int) ch] : Character.toUpperCase(ch));
            }
            return hash_;
         } else {
            return key.hashCode();
         }
      } else if (key instanceof byte[]) {
         // Byte arrays hash by content, not identity, using the String.hashCode formula over
         // unsigned byte values.
         return hashBytes((byte[]) key);
      } else if (key == null) {
         return 0;
      } else {
         return key.hashCode();
      }
   }

   /**
    * Compare the given objects. It first uses the identity check.
    * If the objects are not identical, strings are compared ignoring
    * case when requested, and other objects by the value comparison.
    *
    * @param fromHashTable Object obtained from the hashtable
    * buffer match against
    * @param toMatch Object the caller is trying to match
    * @param ignoreCase boolean
    */
   protected final static boolean keysEqual(Object fromHashTable, Object toMatch, boolean ignoreCase) {
      // The identity check is cheap and also makes null match null.
      if (fromHashTable == toMatch) {
         return true;
      } else if (ignoreCase && fromHashTable instanceof String && toMatch instanceof String) {
         return ((String) fromHashTable).equalsIgnoreCase((String) toMatch);
      } else {
         return ValueConverter.valuesEqual(fromHashTable, toMatch);
      }
   }

   private static final int hashBytes(byte[] bytes) {
      int h = 0;
      for (int j = 0; j < bytes.length; j++) {
         h = 31 * h + (0xff & bytes[j]);
      }
      return h;
   }

   /**
    * The hash buckets
    */
   protected transient ObjectHashEntry table[];

   /**
    * The total number of entries in the table
    */
   protected transient int count;

   /**
    * The table is rehashed when count exceeds threshold
    */
   protected int threshold;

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
    * A bucket index is hash & indexMask. The AND can never exceed the mask, and the mask is
    * table.length - 1, so the index is always in range, even for negative hashes.
    */
   protected int indexMask;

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
    * Constructor for ObjectHashTable
    *
    * @param initialCapacity size of the table
    * @param loadFactor threshold after which rehashing is done
    * @param ignoreCase     All string entries are case insensitive
    */
   public ObjectHashTable(int initialCapacity, float loadFactor, boolean ignoreCase) {
      // A negative capacity becomes 11. Zero becomes 1, which gives mask 0, so every entry shares
      // bucket 0.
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

      table = new ObjectHashEntry[initialCapacity];
      indexMask = table.length - 1;
      // For example, 11 * 0.75 = 8.25, which truncates to 8.
      threshold = (int) (initialCapacity * loadFactor);
      this.ignoreCase = ignoreCase;
   }

   /**
    * Constructor for ObjectHashTable
    *
    * @param initialCapacity size of the table
    * @param ignoreCase     All string entries are case insensitive
    */
   public ObjectHashTable(int initialCapacity, boolean ignoreCase) {
      this(initialCapacity, 0.75f, ignoreCase);
   }

   /**
    * Constructor for ObjectHashTable
    */
   public ObjectHashTable() {
      this(11, 0.75f, false);
   }

   /**
    * Constructor for ObjectHashTable
    *
    * @param initialCapacity size of the table
    */
   public ObjectHashTable(int initialCapacity) {
      this(initialCapacity, 0.75f, false);
   }

   /**
    * Constructor for ObjectHashTable
    *
    * @param initialCapacity size of the table
    * @param loadFactor threshold after which rehashing is done
    */
   public ObjectHashTable(int initialCapacity, float loadFactor) {
      this(initialCapacity, loadFactor, false);
   }

   /**
    * Increases the capacity of and internally reorganizes this hashtable,
    * in order to accommodate and access its entries more efficiently.
    * This method is called automatically when the number of keys in the
    * hashtable exceeds this hashtable's capacity and load factor.
    */
   private void rehash() {
      int oldCapacity = table.length;
      ObjectHashEntry oldMap[] = table;
      // Capacity grows to 2n+1: 11 becomes 23, with threshold (int)(23 * 0.75) = 17.
      int newCapacity = oldCapacity * 2 + 1;

      ObjectHashEntry newMap[] = new ObjectHashEntry[newCapacity];

      threshold = (int) (newCapacity * loadFactor);
      table = newMap;
      // The mask must be updated before relinking, because every new index is computed with it.
      indexMask = table.length - 1;
      // Entries keep their stored hash, which is not recomputed. Each entry is pushed onto the
      // head of its new bucket, so order within a bucket can change.
      for (int i = oldCapacity; i-- > 0; ) {
         for (ObjectHashEntry old = oldMap[i]; old != null; ) {
            ObjectHashEntry e = old;
            old = old.next;

            int index = e.hash & indexMask;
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
    *         or <code>null</code> if it did not have one.
    */
   public synchronized Object put(Object key, Object value) {
      // Makes sure the key is not already in the hashtable.
      int hash = computeHash(key);
      int index = hash & indexMask;

      for (ObjectHashEntry e = table[index]; e != null; e = e.next) {
         if ((e.hash == hash) && keysEqual(e.key, key, ignoreCase)) {
            Object old = e.value;
            e.value = value;
            return old;
         }
      }

      // Growth is checked only when a new key is added. The check runs after the replace search
      // and before the insert.
      if (count >= threshold) {
         rehash();
         // The index is recomputed because rehash changed the mask.
         index = hash & indexMask;
      }

      // Creates the new entry.
      ObjectHashEntry e = new ObjectHashEntry(hash, key, value, table[index]);
      table[index] = e;
      count++;
      return null;
   }
   /**
    * An existing value is returned and not replaced. null means the pair was inserted, or that the
    * existing value was itself null.
    */
   public synchronized Object putIfAbsent(Object key, Object value) {
      // Makes sure the key is not already in the hashtable.
      int hash = computeHash(key);
      int index = hash & indexMask;

      for (ObjectHashEntry e = table[index]; e != null; e = e.next) {
         if ((e.hash == hash) && keysEqual(e.key, key, ignoreCase)) {
            return e.value;
         }
      }

      if (count >= threshold) {
         rehash();
         index = hash & indexMask;
      }

      // Creates the new entry.
      ObjectHashEntry e = new ObjectHashEntry(hash, key, value, table[index]);
      table[index] = e;
      count++;
      return null;
   }

   /**
    * Insert all the entries from the source table to this table.
    *
    * @param fromTable The source table
    */
   public synchronized void putAll(ObjectHashTable fromTable) {
      // Entries are copied through put, so they are rehashed with this table's ignoreCase, and
      // keys already present get the new value.
      for (int i = 0; i < fromTable.table.length; i++) {
         for (ObjectHashEntry e = fromTable.table[i]; e != null; e = e.next) {
            put(e.key, e.value);
         }
      }
   }

   /**
    * Clears this hashtable so that it contains no keys.
    */
   public synchronized void clear() {
      // Buckets are nulled, but the capacity and threshold stay as they are.
      if (count > 0) {
         ObjectHashEntry tab[] = table;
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
    * The hash is cached by key identity, except for a byte[], whose contents may change between
    * calls and which is hashed again each time.
    */
   private int computeHash(Object key) {
      if (key != lastKey || key instanceof byte[]) {
         lastKey = key;
         lastHash = hashCodeOf(key, ignoreCase);
      }
      return lastHash;
   }

   public synchronized Object get(Object key) {
      // An empty table returns null without hashing.
      if (count > 0) {
         int hash = computeHash(key);
         int index = hash & indexMask;
         for (ObjectHashEntry e = table[index] ; e != null; e = e.next) {
            if ((e.hash == hash) && keysEqual(e.key, key, ignoreCase)) {
               // On a case-insensitive hit, the stored String key is replaced by the caller's key.
               // A repeat lookup with the same object then matches at the identity check, and
               // keys() reports the latest spelling.
               if (ignoreCase && e.key != key) {
                  if (e.key instanceof String) {
                     e.key = key;
                  }
               }
               return e.value;
            }
         }
      }
      return null;
   }

   /**
    * Tests if the specifed key is present in this table.
    * Returns true if the key is found, false otherwise.
    *
    * @param key The key to find
    */
   public synchronized boolean containsKey(Object key) {
      if (count > 0) {
         int hash = computeHash(key);
         int index = hash & indexMask;
         for (ObjectHashEntry e = table[index] ; e != null; e = e.next) {
            if ((e.hash == hash) && keysEqual(e.key, key, ignoreCase)) {
               return true;
            }
         }
      }
      return false;
   }

   /**
    * Removes the entry with the specified key from the dictionary.
    * If no entry with the specified key exists, this method call is ignored.
    *
    * @param key the key being removed.
    * @return the previous value of the specified key in this dictionary,
    *         or <code>null</code> if it did not have one.
    *
    */
   public synchronized Object remove(Object key) {
      int hash = computeHash(key);
      int index = hash & indexMask;
      ObjectHashEntry prev = null;
      for (ObjectHashEntry e = table[index]; e != null; prev = e, e = e.next) {
         if ((e.hash == hash) && keysEqual(e.key, key, ignoreCase)) {
            if (prev != null) {
               prev.next = e.next;
            } else {
               table[index] = e.next;
            }

            count--;
            Object old = e.value;
            // The value reference is cleared after the entry is unlinked.
            e.value = null;
            return old;
         }
      }
      return null;
   }

   /**
    * Get all values of this dictionary.
    *
    * @return  an array containing all values of this dictionary
    */
   public synchronized Object[] values() {
      // The array is sized by count. Order follows bucket layout, not insertion, and it matches
      // keys() while the table is unchanged.
      Object[] values = new Object[count];
      if (count > 0) {
         int values_ = 0;
         for (int i = 0; i < table.length; i++) {
            for (ObjectHashEntry e = table[i]; e != null; e = e.next) {
               values[values_++] = e.value;
            }
         }
      }
      return values;
   }

   /**
    * Get all keys of this dictionary.
    *
    * @return  an array containing all keys of this dictionary.
    */
   public synchronized Object[] keys() {
      Object[] keys = new Object[count];
      if (count > 0) {
         int keys_ = 0;
         for (int i = 0; i < table.length; i++) {
            for (ObjectHashEntry e = table[i]; e != null; e = e.next) {
               keys[keys_++] = e.key;
            }
         }
      }
      return keys;
   }

}
