package com.dorlafen.global;

/**
 * A map of (int,Object) pairs. Each key is an int primitive.
 * The implementation of this map is the same as Hashtable, but without object
 * boxing of and unboxing from primitives.  Under the hood, the map is an array
 * of IntHashEntry objects, each corresponding to the key,value pair.
 */
public class IntObjectMap implements Cloneable {

    /**
     * The hash table data.
     */
    protected transient IntHashEntry[] table;
    /**
     * The count of key,value mappings.
     */
    protected transient int count;
    /**
     * The table size threshold at which to rehash.
     */
    protected int threshold;
    /**
     * The load factor for the map.
     */
    private float loadFactor;
    
    private transient int capacity; // initial capacity
    /**
     * Return the count of key-value mappings
     */
    public synchronized int getCount() {
        return count;
    }

    /**
     * Marker returned by getOrMissing when the key is not found.
     */
    public static final Object missingValue = new Object();
    
    /**
     * Construct a new, empty map with the specified initial capacity and the
     * specified load factor.
     *
     * @param initialCapacity the initial number of buckets; a negative value
     * gives 11 and zero gives 1
     * @param loadFactor      the load factor; a value that is not greater
     * than 0 (or NaN) gives 0.75
     */
    public IntObjectMap(int initialCapacity, float loadFactor) {
        // A zero-length table would make every "% table.length" divide by zero, so zero becomes
        // one bucket and a negative size falls back to 11.
        if (initialCapacity < 0) {
            initialCapacity = 11;
        }
        else if (initialCapacity == 0) {
            initialCapacity = 1;
        }
        this.capacity = initialCapacity;

        if (!(loadFactor > 0.0f)) { // check for negative value or NaN
            loadFactor = 0.75f;
        }
        this.loadFactor = loadFactor;
        table = new IntHashEntry[initialCapacity];

        // Example: 11 buckets at 0.75 give a threshold of (int) 8.25 = 8, so adding a ninth new
        // key triggers a rehash.
        threshold = (int) (initialCapacity * loadFactor);
    }

    /**
     * Construct a new, empty map with the specified initial capacity and
     * default load factor.
     *
     * @param initialCapacity the initial number of buckets
     */
    public IntObjectMap(int initialCapacity) {
        this(initialCapacity, 0.75f);
    }

    /**
     * Construct a new, empty map with a default capacity and load factor.
     */
    public IntObjectMap() {
        this(11, 0.75f);
    }

    /**
     * Rehash the table using a larger capacity.
     * This method is called automatically when the number of key-value
     * mappings reaches the threshold.
     */
    protected void rehash() {
        int oldCapacity = table.length;
        IntHashEntry[] oldTable = table;

        // The size stays odd as it grows, for example 11, 23, 47, and the threshold follows it,
        // for example 23 * 0.75 = 17.
        int newCapacity = oldCapacity * 2 + 1;
        IntHashEntry[] newTable = new IntHashEntry[newCapacity];

        threshold = (int) (newCapacity * loadFactor);
        table = newTable;

        // The existing entry objects are relinked rather than copied. Each one is pushed onto the
        // head of its new bucket, so chain order is not kept.
        for (int i = oldCapacity; i-- > 0; ) {
            for (IntHashEntry old = oldTable[i]; old != null; ) {
                IntHashEntry e = old;
                old = old.next;

                // Masking the sign bit keeps the index non-negative for negative keys: -1 becomes
                // 2147483647, which is 1 modulo 11.
                int index = (e.key & 0x7FFFFFFF) % newCapacity;
                e.next = newTable[index];
                newTable[index] = e;
            }
        }
    }

    /**
     * Add a new key,value pair to the map.
     * If the key already exists in the map then the existing value is replaced.
     *
     * @return the Object containing the previous value for this key,
     * or null if key was not found.
     */
    public synchronized Object put(int key, Object value) {
        // Makes sure the key is not already in the map.

        // Compute the bucket index
        int index = (key & 0x7FFFFFFF) % table.length;

        // Try to replace the value in an associated IntHashEntry
        for (IntHashEntry e = table[index]; e != null; e = e.next) {
            // An existing key is replaced before the threshold check, so overwriting a value never
            // grows the table or changes count.
            if (e.key == key) {
                Object oldValue = e.value;
                e.value = value;
                return oldValue;
            }
        }

        // Expand the table if the threshold is reached
        if (count >= threshold) {
            // Rehash the table if the threshold is exceeded
            rehash();
            // The bucket index must be recomputed after a rehash because the table length has
            // changed.
            index = (key & 0x7FFFFFFF) % table.length;
        }

        // Add a new IntHashEntry for this value
        IntHashEntry e = new IntHashEntry(key, value, table[index]);
        // The new entry goes at the head of its bucket chain.
        table[index] = e;

        // Update stats
        count++;
        return null;
    }
    /** puts all of the new key, values into this */
    public synchronized void putAll(IntObjectMap other) {
    	// Each pair goes through put, so keys already present here take the value from the other
    	// map.
    	for (int i = 0; i < other.table.length; i ++) {
    		for (IntHashEntry e = other.table[i]; e != null; e = e.next) {
    			this.put(e.key, e.value);
    		}
    	}
    }

    /**
     * Clear the map.
     * This resets the map to empty.  The infrastructure is left intact so the
     * performance should not be affected when refilling the map.
     */
    public synchronized void clear() {
        // Only the bucket slots are emptied; the table keeps its length and threshold.
        if (count > 0) {
            for (int i = table.length; --i >= 0;) {
                table[i] = null;
            }
            count = 0;
        }
    }

    /**
     * Check if the map contains a given key.
     *
     * @return true if the key exists in the map.
     */
    public synchronized boolean containsKey(int key) {
        if (count> 0) {
            int index = (key & 0x7FFFFFFF) % table.length;
            for (IntHashEntry e = table[index]; e != null; e = e.next) {
                if (e.key == key) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Get the value for the specified key.
     *
     * @return the value, or null if the key is not found in this map.
     */
    public synchronized Object get(int key) {
        // A null result cannot tell a missing key from a key stored with null; getOrMissing and
        // containsKey can.
        if (count > 0) {
            int index = (key & 0x7FFFFFFF) % table.length;
            for (IntHashEntry e = table[index]; e != null; e = e.next) {
                if (e.key == key) {
                    return e.value;
                }
            }
        }
        return null;
    }
    /**
     * Get the value for the specified key.
     *
     * @return the value, or missingValue if the key is not found in this map.
     */
    public synchronized Object getOrMissing(int key) {
        if (count > 0) {
            int index = (key & 0x7FFFFFFF) % table.length;
            for (IntHashEntry e = table[index]; e != null; e = e.next) {
                if (e.key == key) {
                    return e.value;
                }
            }
        }
        // Callers should test the result with == against missingValue, which is a private marker
        // object that no stored value can equal by accident.
        return missingValue;
    }

    /**
     * Returns the key for a given value
     *
     * @return the key, or Integer.MIN_VALUE if the value is not found in this map.
     */
    public synchronized int keyOf(Object value) {
        // This scans every bucket and returns the first match in table order, not insertion order.
        // A stored key of Integer.MIN_VALUE looks the same as "not found".
        if (count > 0) {
            for (int i = 0; i < table.length; i++) {
              for (IntHashEntry e = table[i]; e != null; e = e.next) {
                if (Equality.matches(e.value, value, false)) {
                    return e.key;
                }
              }
            }
        }
        return Integer.MIN_VALUE;
    }

    /**
     * Remove the specified key from the map.
     *
     * @return the Object containing the previous value for this key,
     * or null if key was not found.
     */
    public synchronized Object remove(int key) {
        if (count > 0) {
            int index = (key & 0x7FFFFFFF) % table.length;
            // prev follows one step behind e so the match can be unlinked from the middle of a
            // chain.
            for (IntHashEntry e = table[index], prev = null; e != null; prev = e,
                    e = e.next) {
                if (e.key == key) {
                    if (prev != null) {
                        prev.next = e.next;
                    }
                    else {
                        // When the match is the first entry, the bucket head moves to the next
                        // entry.
                        table[index] = e.next;
                    }

                    count--;
                    Object value = e.value;
                    e.value = null;
                    return value;
                }
            }
        }

        return null;
    }

    /**
     * Return an array containing the values of this map.
     */
    public synchronized Object[] values() {
        // The array is sized from count and filled in bucket order. keys() walks the table the
        // same way, so both arrays line up if the map is not changed between the calls.
        Object[] values = new Object[count];
        if (count > 0) {
            for (int i = 0, j = 0; i < table.length; i++) {
                for (IntHashEntry e = table[i]; e != null; e = e.next) {
                    values[j++] = e.value;
                }
            }
        }
        return values;
    }
    /**
     * Return an array containing the keys of this map.
     *
     * @return an int array containing the keys.
     */
    public synchronized int[] keys() {
        int[] keys = new int[count];

        if (count > 0) {
            for (int i = 0, j = 0; i < table.length; i++) {
                for (IntHashEntry e = table[i]; e != null; e = e.next) {
                    keys[j++] = e.key;
                }
            }
        }

        return keys;
    }

    /**
     * Test two IntObjectMaps for equality. They are equal if they contain
     * the same set of key value pairs.
     */
    public synchronized boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof IntObjectMap)) {
            return false;
        }
        IntObjectMap other=(IntObjectMap)o;

        // First check that the counts are the same
        if (other.getCount() != getCount()) {
            return false;
        }
        // check we contain the same set of values
        for (int i = 0; i < table.length; i++) {
            for (IntHashEntry e = table[i] ; e != null ; e = e.next) {
                Object thisVal = e.value;
                if (thisVal == null) {
                    // Because get returns null for an absent key, a null value matches only if the
                    // other map really holds the key.
                    if ((other.get(e.key) != null) || !other.containsKey(e.key)) {
                        return false;
                    }
                }
                else if (!Equality.matches(thisVal, other.get(e.key), false)) {
                    return false;
                }
            }
        }
        return true;
    }
    
    /**
     * Creates a copy of this map with the same table size and load factor.
     * The first entry of each bucket is copied with its clone() method.
     *
     * @return a clone of the map.
     */
    public synchronized Object clone() {
        // The copy gets the same table length, so each bucket index stays valid in it.
        IntObjectMap t = new IntObjectMap(table.length, loadFactor);
        for (int i = table.length; i-- > 0;) {
            t.table[i] = (table[i] != null)
                    ? (IntHashEntry) table[i].clone() : null;
        }
        // count is set directly because the buckets were filled without going through put.
        t.count = this.count;
        return t;
    }

}
