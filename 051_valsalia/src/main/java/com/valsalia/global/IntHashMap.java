package com.valsalia.global;

/**
 * Hashtable keyed by primitive int values, avoiding the overhead of
 * converting int keys into instances of java.lang.Integer.
 */
public class IntHashMap {

    /**
     * Buckets of chained entries, singly linked through next, with new entries pushed at the head
     * of the chain.
     */
    protected transient HashEntry table[];
    protected transient int count;
    private int threshold;
    private float loadFactor;
    private transient int initialCapacity;

    public synchronized int getCount() {
    	return count;
    }       

    /**
     * Constructs a new, empty hashtable with the specified initial
     * capacity and the specified load factor.
     *
     * @param      initialCapacity   the initial capacity of the hashtable.
     * @param      loadFactor        the load factor of the hashtable.
     */
    public IntHashMap(int initialCapacity, float loadFactor) {
        // A negative capacity falls back to 11 and zero to 1. The table is then never empty, and
        // the modulo in index computations never divides by zero.
        if (initialCapacity<0) initialCapacity=11; else
        if (initialCapacity==0) initialCapacity=1;
        this.initialCapacity=initialCapacity;

        // loadFactor<=0.0f is a invalid MapFactor as Maximum Fill Factor of the
        // hash map, automatically set loadFactor to default value 0.75f
        // if a NaN(invalid Float Number) passed to loadFactor, set default value
        // 0.75f
        if (loadFactor<=0.0f || Float.isNaN(loadFactor)) loadFactor=0.75f;
        this.loadFactor = loadFactor;
        table = new HashEntry[initialCapacity];
        // With the defaults this is (int)(11 * 0.75) = 8. A capacity of 1 gives 0, so the first
        // put rehashes at once.
        threshold = (int)(initialCapacity * loadFactor);
    }

    /**
     * Constructs a new, empty hashtable with the specified initial capacity
     * and default load factor (0.75).
     * @param     initialCapacity   the initial capacity of the hashtable.
     */
    public IntHashMap(int initialCapacity) {
        this(initialCapacity, 0.75f);
    }

    /**
     * Constructs a new, empty hashtable with a default capacity and load
     * factor (0.75).
     */
    public IntHashMap() {
        this(11, 0.75f);
    }

    /**
     * Rehashes the contents of the hashtable into a hashtable with a
     * larger capacity. This method is called automatically when the
     * number of keys in the hashtable exceeds this hashtable's capacity
     * and load factor.
     */
    private void rehash() {
        int oldCapacity = table.length;
        HashEntry oldMap[] = table;

        // Grows to 2n+1 so the length stays odd. For example, 11 becomes 23, with a threshold of
        // (int)(23 * 0.75) = 17.
        int newCapacity = oldCapacity * 2 + 1;
        HashEntry newMap[] = new HashEntry[newCapacity];

        threshold = (int)(newCapacity * loadFactor);
        table = newMap;

        // Every entry is relinked into the new table rather than copied, and each chain's order is
        // reversed along the way.
        for (int i = oldCapacity ; i-- > 0 ;) {
            for (HashEntry old = oldMap[i] ; old != null ;) {
                HashEntry e = old;
                old = old.next;

                // Masking the sign bit keeps the index non-negative. Key -1 becomes 2147483647,
                // which lands in bucket 1 of 11.
                int index = (e.key & 0x7FFFFFFF) % newCapacity;
                e.next = newMap[index];
                newMap[index] = e;
            }
        }
    }

    /**
     * Maps the specified <code>key</code> to the specified
     * <code>value</code> in this hashtable, replacing any value
     * previously associated with the key.
     *
     * @param   key     the hashtable key.
     * @param   value   the value.
     * @return  the previous value of the specified key in this hashtable,
     *          or <code>null</code> if it did not have one.
     */
    public synchronized Object put(int key, Object value) {
        int index = (key & 0x7FFFFFFF) % table.length;

        for (HashEntry e = table[index] ; e != null ; e = e.next) {
            if ((e.key==key)) {
                Object old = e.value;
                e.value = value;
                return old;
            }
        }

        // The check runs only for a new key, and before inserting it, so replacing an existing
        // value never triggers growth.
        if (count >= threshold) {
            // Rehash the table if the threshold is exceeded
            rehash();

            // The table length has changed, so the bucket for the new key must be computed again.
            index = (key & 0x7FFFFFFF) % table.length;
        } 

        // Creates the new entry.
        HashEntry e = new HashEntry(key, value, table[index]);
        table[index] = e;
        count++;
        return null;
    }

    public synchronized void putAll(IntHashMap t) {
        for (int i=0; i<t.table.length; i++) {
            for (HashEntry e=t.table[i]; e != null ; e = e.next) {
                put(e.key, e.value);
            }
        }
    }

    /**
     * Clears this hashtable so that it contains no keys.
     */
    public synchronized void clear() {
        // Replaces the array at its current length rather than nulling each slot. An empty map is
        // left untouched.
        if (count>0) {     // lazy clearing
            table = new HashEntry[table.length];
            count = 0;
        }
    }

    /**
     * Tests if the specified int is a key in this hashtable.
     *
     * @param   key   possible key.
     * @return  <code>true</code> if and only if the specified int
     *          is a key in this hashtable; <code>false</code> otherwise.
     */
    public synchronized boolean containsKey(int key) {
        int index = (key & 0x7FFFFFFF) % table.length;

        for (HashEntry e = table[index] ; e != null ; e = e.next) {
            if ((e.key==key)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the value to which the specified key is mapped in this map.
     *
     * @param   key   a key in the hashtable.
     * @return  the value to which the key is mapped in this hashtable;
     *          <code>null</code> if the key is not mapped to any value in
     *          this hashtable.
     * @see     #put(int, Object)
     */
    public synchronized Object get(int key) {
        int index = (key & 0x7FFFFFFF) % table.length;

        for (HashEntry e = table[index] ; e != null ; e = e.next) {
            if ((e.key==key) ) {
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
    public synchronized Object remove(int key) {
        int index = (key & 0x7FFFFFFF) % table.length;
        HashEntry last=null;

        for (HashEntry e = table[index] ; e != null ; last=e, e = e.next) 
        if ((e.key==key) ) {
            if (last!=null) last.next=e.next; else table[index]=e.next;
            count--;
            Object value = e.value;
            // Drops the value reference from the unlinked entry before returning it.
            e.value = null;
            return value;
        }
        return null;
    }

    public synchronized Object[] values() {
        // Values come out in bucket order and then chain order, not in insertion order.
        Object values[]=new Object[count];
        int i=0;

        for (int index = 0; index < table.length ; index++) {
            for (HashEntry e = table[index] ; e != null ; e = e.next) {
                values[i++]=e.value;
            }
        }
        return values;
    }

    public synchronized int[] keys() {
        int keys[]=new int[count];
        int i=0;

        for (int index = 0; index < table.length ; index++) {
            for (HashEntry e = table[index] ; e != null ; e = e.next) {
                keys[i++]=e.key;
            }
        }
        return keys;
    }

}
