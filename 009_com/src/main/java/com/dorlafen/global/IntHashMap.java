/*
 * Maps int keys to values using an array of singly linked chains. Each node's hash field holds the
 * key itself, and its bucket is the key with the sign bit cleared, modulo the array length. Every
 * public method shares the bucket array and the entry count under the map's lock; equals takes
 * that lock in a block, and the others are synchronized. put grows the array through rehash once
 * count reaches threshold. Lookups and remove scan one chain, while keyOf, values, keys and
 * hashCode walk every chain.
 */
package com.dorlafen.global;

/**
 * Hash table from int keys to Object values, using chained buckets.
 */
public class IntHashMap implements Cloneable {

    protected transient ChainNode[] buckets;
    
    protected transient int count;
    
    /**
     * This is the entry count at which the next new key triggers rehash, computed as capacity
     * times loadFactor and truncated: 11 * 0.75 = 8.25 gives 8.
     */
    private int threshold;

    private float loadFactor;
    
    private transient int initialCapacity;
    
    /** Returned by {@link #getOrAbsent(int)} when the key is not present. */
    public static final Object ABSENT = new Object();

    public synchronized int count() {
        return this.count;
    }

    public IntHashMap(int initialCapacity, float loadFactor) {
        // A negative capacity becomes 11 and zero becomes 1, so the bucket array is never empty
        // and the modulo in put cannot divide by zero.
        if (initialCapacity < 0) {
            initialCapacity = 11;
        } else if (initialCapacity == 0) initialCapacity = 1;
        this.initialCapacity = initialCapacity;
        // A non-positive or NaN load factor becomes 0.75. With capacity 1 the threshold is then 0,
        // so the first put rehashes to 3 buckets (threshold 2) before storing anything.
        if (loadFactor <= 0 || Float.isNaN(loadFactor)) {
            loadFactor = 0.75f;
        }
        this.loadFactor = loadFactor;
        this.buckets = new ChainNode[initialCapacity];
        this.threshold = (int) (initialCapacity * loadFactor);
    }

    public IntHashMap(int initialCapacity) {
        this(initialCapacity, 0.75f);
    }

    public IntHashMap() {
        this(11, 0.75f);
    }

    // Grows the bucket array to 2n+1 and redistributes all entries.
    private void rehash() {
        int oldCapacity = this.buckets.length;
        ChainNode[] oldMap = this.buckets;

        // Growing to 2n+1 turns 11 buckets into 23, whose threshold at 0.75 is 17.
        int newCapacity = oldCapacity * 2 + 1;
        ChainNode[] newMap = new ChainNode[newCapacity];

        this.threshold = (int) (newCapacity * loadFactor);
        this.buckets = newMap;

        // Nodes are moved rather than copied, and each one is pushed onto the front of its new
        // chain, so chain order can change. The bucket is recomputed because it depends on the
        // array length.
        for (int i = oldCapacity; i-- > 0;) {
            for (ChainNode old = oldMap[i]; old != null;) {
                ChainNode e = old;
                old = old.next;

                int index = (e.hash & 0x7FFFFFFF) % newCapacity;
                e.next = newMap[index];
                newMap[index] = e;
            }
        }
    }

    /**
     * Maps the specified key to the given value in this map.
     *
     * @param   key     the key.
     * @param   value   the value.
     * @return  the previous value of the key, or <code>null</code> if it had none.
     */
    public synchronized Object put(int key, Object value) {
        // Masking the sign bit keeps the index nonnegative: key -5 masks to 2147483643, which
        // lands in bucket 8 of 11.
        int index = (key & 0x7FFFFFFF) % buckets.length;
        for (ChainNode e = this.buckets[index]; e != null; e = e.next) {
            if (e.hash == key) {
                Object old = e.value;
                e.value = value;
                return old;
            }
        }
        // The existing-key scan runs first, so replacing a value never grows the table. Only a new
        // key arriving when count has reached threshold does, and the index is then recomputed for
        // the new length. With the default 11 buckets, the ninth distinct key triggers growth.
        if (this.count >= this.threshold) {
            this.rehash();
            index = (key & 0x7FFFFFFF) % buckets.length;
        } 
        ChainNode e = new ChainNode(key, value, buckets[index]);
        buckets[index] = e;
        count++;
        return null;
    }

    /**
     * Copies all of the mappings from the specified map to this one.
     *
     * These mappings replace any mappings that this map had for any of the
     * keys currently in the specified Map.
     */
    public synchronized void putAll(IntHashMap t) {
        // Each entry goes through put, so keys already here take the other map's value and growth
        // happens as needed.
        for (int i = 0; i < t.buckets.length; i++) {
            for (ChainNode e = t.buckets[i]; e != null; e = e.next) {
                this.put(e.hash, e.value);
            }
        }
    }

    public synchronized void clear() {
        if (this.count > 0) {
            int i = this.buckets.length;
            while (--i >= 0) {
                this.buckets[i] = null;
            }
            this.count = 0;
        }
    }

    public synchronized boolean containsKey(int key) {
        if (this.count > 0) {
            int index = (key & 0x7FFFFFFF) % this.buckets.length;
            for (ChainNode e = this.buckets[index]; e != null; e = e.next) {
                if (e.hash == key) {
                    return true;
                }
            }
        }
        return false;
    }

    public synchronized Object get(int key) {
        if (this.count > 0) {
            int index = (key & 0x7FFFFFFF) % this.buckets.length;
            for (ChainNode e = this.buckets[index]; e != null; e = e.next) {
                if (e.hash == key) {
                    return e.value;
                }
            }
        }
        // Returns null both for a missing key and for a key mapped to null; getOrAbsent tells
        // these two cases apart.
        return null;
    }
    
    public synchronized Object getOrAbsent(int key) {
        if (this.count > 0) {
            int index = (key & 0x7FFFFFFF) % this.buckets.length;
            for (ChainNode e = this.buckets[index]; e != null; e = e.next) {
                if (e.hash == key) {
                    return e.value;
                }
            }
        }
        return ABSENT;
    }

    /**
     * Returns the key of the first value in bucket order that Equality.isEqual matches, or
     * Integer.MIN_VALUE when none does.
     */
    public synchronized int keyOf(Object value) {
        if (this.count > 0) {
            for (int i = 0; i < this.buckets.length; i++) {
                for (ChainNode e = buckets[i]; e != null; e = e.next) {
                    if (Equality.isEqual(e.value, value, false)) {
                        return e.hash;
                    }
                }
            }
        }
        return Integer.MIN_VALUE;
    }

    public synchronized Object remove(int key) {
        if (this.count > 0) {
            int index = (key & 0x7FFFFFFF) % this.buckets.length;
            for (ChainNode e = buckets[index], prev = null; e != null; 
                prev = e, e = e.next) {
                if (e.hash == key) {
                    if (prev != null) {
                        prev.next = e.next;
                    } else {
                        buckets[index] = e.next;
                    }
                    count--;
                    Object oldValue = e.value;
                    e.value = null;
                    return oldValue;
                }
            }
        }
        return null;
    }

    public synchronized Object[] values() {
        // The array is filled in bucket order, which is neither insertion nor key order. keys()
        // walks the same order, so the two arrays line up only if the map is not changed between
        // the calls.
        Object[] rv = new Object[this.count];
        if (this.count > 0) {
            int k = 0;
            for (int i = 0; i < this.buckets.length; i++) {
                for (ChainNode e = this.buckets[i]; e != null; e = e.next) {
                    rv[k++] = e.value;
                }
            }
        }
        return rv;
    }

    public synchronized int[] keys() {
        int[] rv = new int[this.count];
        if (this.count > 0) {
            int k = 0;
            for (int i = 0; i < this.buckets.length; i++) {
                for (ChainNode e = this.buckets[i]; e != null; e = e.next) {
                    rv[k++] = e.hash;
                }
            }
        }
        return rv;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this)  return true;
        if (!(o instanceof IntHashMap)) return false;
        // The other map is copied under its own lock first, so this map's lock is never held
        // while waiting for the other's.
        IntHashMap t = (IntHashMap) ((IntHashMap) o).clone();
        synchronized (this) {
            // Equal counts, plus every key of this map being found in the copy, mean both maps
            // hold the same key set.
            if (t.count() != this.count()) return false;

            for (int i = 0; i < this.buckets.length; i++) {
                for (ChainNode e = this.buckets[i]; e != null; e = e.next) {
                    // A null value matches only a key that is present in the copy and also maps to
                    // null, because get alone cannot tell null from missing.
                    if (e.value == null) {
                        if (t.get(e.hash) != null || t.containsKey(e.hash) == false) {
                            return false;
                        }
                    } else if (Equality.isEqual(e.value, t.get(e.hash), false) == false) {
                        return false;
                    }
                }
            }
            return true;
        }
    }

    @Override
    public synchronized int hashCode() {
        // Equal maps hold the same keys, so a sum over the keys agrees with equals.
        int h = 0;
        for (int i = 0; i < this.buckets.length; i++) {
            for (ChainNode e = this.buckets[i]; e != null; e = e.next) {
                h += e.hash;
            }
        }
        return h;
    }

    /**
     * Creates a copy of this hashtable by cloning the bucket chains.
     *
     * @return  a clone of the hashtable.
     */
    @Override
    public synchronized Object clone() {
        // Giving the copy the same bucket count keeps every key's slot index valid, so chains are
        // placed by position without rehashing.
        IntHashMap t = new IntHashMap(this.buckets.length, this.loadFactor);
        for (int i = this.buckets.length; i-- > 0;) {
            t.buckets[i] = this.buckets[i] != null ? (ChainNode) this.buckets[i].clone() : null;
        }
        // count is set directly because the chains are installed without going through put.
        t.count = this.count;
        return t;
    }

}
