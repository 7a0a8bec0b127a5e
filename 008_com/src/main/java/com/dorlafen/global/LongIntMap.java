/*
 * A chained hash table from long keys to int values, with every public method synchronized on the
 * instance. Values live in the entry field named hash, and indexFor picks a bucket from the
 * current table length, so the table must be swapped in before entries are relinked during growth.
 * put, get and remove return Integer.MIN_VALUE when no entry was found, so a stored
 * Integer.MIN_VALUE cannot be told apart from absence. The table grows to twice its length plus
 * one once count reaches the threshold.
 */
package com.dorlafen.global;

public class LongIntMap {
    private transient LongIntEntry[] table;
    private transient int count;
    private int threshold;
    private float loadFactor;
    private transient int capacity;

    public synchronized int size() {
        return this.count;
    }

    /**
     * A negative capacity becomes 11 and zero becomes 1; a load factor that is not positive, or is
     * NaN, becomes 0.75, so the defaults give a threshold of (int)(11 * 0.75) = 8.
     */
    public LongIntMap(int initialCapacity, float loadFactorPercent) {
        if (initialCapacity < 0) {
            initialCapacity = 11;
        } else if (initialCapacity == 0) {
            initialCapacity = 1;
        }
        this.capacity = initialCapacity;
        if (loadFactorPercent <= 0.0F || Float.isNaN(loadFactorPercent)) {
            loadFactorPercent = 0.75F;
        }
        this.loadFactor = loadFactorPercent;

        this.table = new LongIntEntry[initialCapacity];
        this.threshold = (int) (initialCapacity * loadFactorPercent);
    }

    public LongIntMap(int initialCapacity) {
        this(initialCapacity, 0.75F);
    }

    private void rehash() {
        int oldCapacity = this.table.length;
        LongIntEntry[] oldMap = this.table;

        // For 11 buckets this gives 23, with threshold (int)(23 * 0.75) = 17.
        int newCapacity = oldCapacity * 2 + 1;
        LongIntEntry[] newMap = new LongIntEntry[newCapacity];

        this.threshold = (int) (newCapacity * this.loadFactor);
        // Assigned before relinking so indexFor below divides by the new length; each chain is
        // rebuilt by pushing at its head, which reverses order within a bucket.
        this.table = newMap;

        for (int i = oldCapacity; i-- > 0; ) {
            for (LongIntEntry old = oldMap[i]; old != null; ) {
                LongIntEntry e = old;
                old = old.next;

                int index = indexFor(e.key);
                e.next = newMap[index];
                newMap[index] = e;
            }
        }
    }

    /**
     * Returns the previous value for an existing key, otherwise Integer.MIN_VALUE after inserting
     * at the head of the bucket chain.
     */
    public synchronized int put(long key, int value) {
        int index = indexFor(key);
        for (LongIntEntry e = this.table[index]; e != null; e = e.next) {
            if (e.key == key) {
                int old = e.hash;
                e.hash = value;
                return old;
            }
        }

        // Growth is checked only for new keys and before inserting; with capacity 1 the threshold
        // is 0, so the first put grows the table to 3 buckets with threshold 2.
        if (this.count >= this.threshold) {
            rehash();
            // The table length just changed, so the bucket must be recomputed.
            index = indexFor(key);
        }
        LongIntEntry e = new LongIntEntry(key, value, this.table[index]);
        this.table[index] = e;
        this.count++;
        return Integer.MIN_VALUE;
    }

    /**
     * Copies every entry of t through put, so keys already present here take t's values.
     */
    public synchronized void putAll(LongIntMap t) {
        for (int i = 0; i < t.table.length; i++) {
            LongIntEntry e = t.table[i];

            while (true) {
                if (e == null) {
                    break;
                }
                put(e.key, e.hash);
                e = e.next;
            }
        }
    }

    /**
     * Empties the buckets but keeps the current table length and threshold.
     */
    public synchronized void clear() {
        if (this.count > 0) {
            int i = this.table.length;
            while (--i >= 0) {
                this.table[i] = null;
            }
            this.count = 0;
        }
    }

    private int indexFor(long key) {
        // Clearing the sign bit keeps the remainder non-negative; key -1 becomes Long.MAX_VALUE
        // before taking the remainder.
        return (int) ((key & 0x7fffffffffffffffL) % this.table.length);
    }

    public synchronized int get(long key) {
        if (this.count > 0) {
            int index = indexFor(key);
            for (LongIntEntry e = this.table[index]; e != null; e = e.next) {
                if (e.key == key) {
                    return e.hash;
                }
            }
        }
        return Integer.MIN_VALUE;
    }

    /**
     * First tries the value itself as a key and returns it if that key maps to the same value;
     * otherwise scans buckets in table order and returns the first key holding the value, or
     * -2147483648L when none does.
     */
    public synchronized long keyForValue(int value) {
        if (get(value) == value) {
            return value;
        }
        for (int i = 0; i < this.table.length; i++) {
            for (LongIntEntry e = this.table[i]; e != null; e = e.next) {
                if (e.hash == value) {
                    return e.key;
                }
            }
        }
        return -2147483648L;
    }

    public synchronized int remove(long key) {
        if (this.count > 0) {
            int index = indexFor(key);
            LongIntEntry e = this.table[index];
            // prev trails e so a matching entry can be unlinked either from its predecessor or
            // from the bucket head.
            for (LongIntEntry prev = null; e != null; prev = e, e = e.next) {
                if (e.key == key) {
                    if (prev != null) {
                        prev.next = e.next;
                    } else {
                        this.table[index] = e.next;
                    }
                    this.count--;
                    return e.hash;
                }
            }
        }
        return Integer.MIN_VALUE;
    }

    /**
     * Walks buckets and chains in the same order as values(), so keys()[i] pairs with values()[i]
     * when the map is not changed between the two calls.
     */
    public synchronized long[] keys() {
        long[] result = new long[this.count];

        if (this.count > 0) {
            int j = 0;
            for (int i = 0; i < this.table.length; i++) {
                for (LongIntEntry e = this.table[i]; e != null; e = e.next) {
                    result[(j++)] = e.key;
                }
            }
        }
        return result;
    }

    public synchronized int[] values() {
        int[] result = new int[this.count];

        if (this.count > 0) {
            int j = 0;
            for (int i = 0; i < this.table.length; i++) {
                for (LongIntEntry e = this.table[i]; e != null; e = e.next) {
                    result[(j++)] = e.hash;
                }
            }
        }
        return result;
    }

    /**
     * Each stored value is used as an index into newIndexes, so every value must lie between 0 and
     * newIndexes.length - 1.
     */
    public synchronized void remapValues(int[] newIndexes) {
        for (int i = 0; i < this.table.length; i++)
            for (LongIntEntry e = this.table[i]; e != null; e = e.next)
                e.hash = newIndexes[e.hash];
    }
}
