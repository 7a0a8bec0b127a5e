package com.valsalia.global;

/**
 * Chained hash map from primitive long keys to Object values; every public method locks this
 * instance. Null values are stored as given, so a null from get does not tell a missing key from a
 * null value; use containsKey for that.
 */
public class LongHashtable
{
    // The hash table data.
    protected transient LongHashtableEntry table[];

    // The total number of entries in the hash table.
    protected transient int count;

    // Return the number of elements in this hashtable
    public synchronized int size()
    {
        return count;
    }

    // The hash table will be rebuilt if the count exceeds this threshold.
    private int threshold;

    // The load factor for the hashtable.
    private float loadFactor;

    // The capacity given at construction.
    private transient int initialCapacity;

    /**
     * Constructs a new empty hashtable with the specified initial capacity
     * and the specified load factor. A negative capacity becomes 11, a zero
     * capacity becomes 1, and a nonpositive or NaN load factor becomes 0.75.
     *
     * @param	initialCapacity	the initial capacity of the hashtable.
     * @param	loadFactor		a number between 0.0 and 1.0.
     */
    public LongHashtable(int initialCapacity, float loadFactor)
    {

        // Capacity must be at least 1 because every lookup takes a remainder by table.length.
        if (initialCapacity < 0)
        {
            initialCapacity = 11;
        }
        else if (initialCapacity == 0)
        {
            initialCapacity = 1;
        }

        this.initialCapacity = initialCapacity;

        if ((loadFactor <= 0) || Float.isNaN(loadFactor))
        {
            loadFactor = 0.75f;
        }
        this.loadFactor = loadFactor;

        table = new LongHashtableEntry[initialCapacity];
        // Truncated: 11 * 0.75 = 8.25 gives 8. With capacity 1 the threshold is 0, so the first
        // put grows the table to 3 before inserting.
        threshold = (int) (initialCapacity * loadFactor);
    }

    /**
     * Constructs a new empty hashtable with the specified initial 
     * capacity and default load factor.
     *
     * @param   initialCapacity   the initial capacity of the hashtable.
     */
    public LongHashtable(int initialCapacity)
    {
        this(initialCapacity, 0.75f);
    }

    /**
     * Constructs a new empty hashtable with a default capacity and load factor.
     */
    public LongHashtable()
    {
        this(11, 0.75f);
    }

    /**
     * Rehashes the contents of the hashtable into a hashtable with a 
     * larger capacity. This method is called automatically when the 
     * number of keys in the hashtable exceeds this hashtable's capacity 
     * and load factor.
     */
    private void rehash()
    {
        int oldCapacity = table.length;
        LongHashtableEntry oldTable[] = table;

        // Grows to 2n + 1, so the capacity is odd after any growth: 11 becomes 23, then 47.
        int newCapacity = oldCapacity * 2 + 1;
        LongHashtableEntry newTable[] = new LongHashtableEntry[newCapacity];

        threshold = (int) (newCapacity * loadFactor);
        table = newTable;

        for (int i = oldCapacity; i-- > 0;)
        {
            // Entries are relinked, not copied; prepending reverses their order within each new
            // bucket.
            for (LongHashtableEntry old = oldTable[i]; old != null;)
            {
                LongHashtableEntry e = old;
                old = old.next;

                // Only the low 31 bits of the key pick the bucket, so keys differing only in
                // higher bits, like 5 and 0x100000005, share a chain; equality still compares all
                // 64 bits.
                int index = (int) (e.key & 0x7FFFFFFF) % newCapacity;
                e.next = newTable[index];
                newTable[index] = e;
            }
        }
    }

    /**
     * Maps the specified <code>key</code> to the specified 
     * <code>value</code> in this hashtable. <p>
     * 
     * The value can be retrieved by calling the <code>get</code> method 
     * with a key that is equal to the original key.
     *
     * @param      key     the hashtable key.
     * @param      value   the value.
     * @return     the previous value of the specified key in this hashtable,
     *             or <code>null</code> if it did not have one.
     */
    public synchronized Object put(long key, Object value)
    {
        // Makes sure the key is not already in the hashtable.
        LongHashtableEntry tab[] = table;
        // Same bucket formula as rehash and the lookups; a change must be made in every method at
        // once.
        int index = (int) (key & 0x7FFFFFFF) % tab.length;
        LongHashtableEntry e;
        for (e = tab[index]; e != null; e = e.next)
        {
            if (e.key == key)
            {
                // Overwrite old value
                Object old = e.value;
                e.value = value;
                return old;
            }
        }

        // Growth is checked only for a new key and before inserting, so the table grows once count
        // reaches threshold; overwriting an existing key never grows it.
        if (count >= threshold)
        {
            // Rehash the table if the threshold is exceeded
            rehash();

            // rehash replaced the array, so the bucket must be recomputed against the new length.
            tab = table;
            index = (int) (key & 0x7FFFFFFF) % tab.length;
        }

        // Create a new entry.
        e = new LongHashtableEntry(key, value, tab[index]);
        tab[index] = e;
        count++;
        return null;
    }

    /**
     * Copies all of the mappings from the specified map to this hashtable. 
     * These mappings will replace any mappings that this hashtable had for any 
     * of the keys currently in the specified Map.
     *
     * @param t mappings to be stored in this map.
     * @throws NullPointerException if the specified map is null.
     */
    public synchronized void putAll(LongHashtable t)
    {
        // Only this table's lock is held, so t must not change during the copy. Keys already
        // present take t's values.
        for (int i = 0; i < t.table.length; i++)
        {
            for (LongHashtableEntry e = t.table[i]; e != null; e = e.next)
            {
                put(e.key, e.value);
            }
        }
    }

    /**
     * Clears this hashtable so that it contains no keys.
     */
    public synchronized void clear()
    {
        // Buckets are emptied, but the capacity reached by earlier growth is kept.
        if (count > 0)
        {
            LongHashtableEntry tab[] = table;
            for (int index = tab.length; --index >= 0;)
            {
                tab[index] = null;
            }
            count = 0;
        }
    }

    public synchronized boolean containsKey(long key)
    {
        LongHashtableEntry e;
        LongHashtableEntry tab[] = table;
        int index = (int) (key & 0x7FFFFFFF) % tab.length;

        for (e = tab[index]; e != null; e = e.next)
        {
            if (e.key == key)
            {
                return true;
            }
        }
        return false;
    }

    public synchronized Object get(long key)
    {
        LongHashtableEntry e;
        LongHashtableEntry tab[] = table;
        int index = (int) (key & 0x7FFFFFFF) % tab.length;

        for (e = tab[index]; e != null; e = e.next)
        {
            if (e.key == key)
            {
                return e.value;
            }
        }
        return null;
    }

    /**
     * Removes the key (and its corresponding value) from this 
     * hashtable. This method does nothing if the key is not in the hashtable.
     *
     * @param   key   the key that needs to be removed.
     * @return  the value to which the key had been mapped in this hashtable,
     *          or <code>null</code> if the key did not have a mapping.
     */
    public synchronized Object remove(long key)
    {
        LongHashtableEntry tab[] = table;
        int index = (int) (key & 0x7FFFFFFF) % tab.length;
        LongHashtableEntry e;
        LongHashtableEntry prev = null;
        for (e = tab[index]; e != null; prev = e, e = e.next)
        {
            if (e.key == key)
            {
                if (prev != null)
                {
                    prev.next = e.next;
                }
                else
                {
                    tab[index] = e.next;
                }

                count--;
                Object oldValue = e.value;
                e.value = null;
                return oldValue;
            }
        }

        return null;
    }

    /**
     * Returns an array of collection view of the values contained in this hashtable.
     *
     * @return  an array of collection view of the values contained in this hashtable.
     */
    public synchronized Object[] values()
    {
        // The array length equals count; order follows the buckets, not insertion, and can change
        // after a rehash.
        Object[] values = new Object[count];
        if (count > 0)
        {
            int j = 0;
            for (int i = 0; i < table.length; i++)
            {
                for (LongHashtableEntry e = table[i]; e != null; e = e.next)
                {
                    values[j++] = e.value;
                }
            }
        }
        return values;
    }

    /**
     * Returns an array of collection view of all key contained in this hashtable.
     *
     * @return  an array of collection view of all key contained in this hashtable
     */
    public synchronized long[] keys()
    {
        // Same traversal as values(), so keys()[i] pairs with values()[i] as long as nothing
        // changes between the two calls.
        long[] keys = new long[count];
        if (count > 0)
        {
            int j = 0;
            for (int i = 0; i < table.length; i++)
            {
                for (LongHashtableEntry e = table[i]; e != null; e = e.next)
                {
                    keys[j++] = e.key;
                }
            }
        }
        return keys;
    }
}
