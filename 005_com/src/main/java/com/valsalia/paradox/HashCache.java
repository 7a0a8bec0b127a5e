/*
 * Maps int keys to IntList values with a synchronized chained hash table of TreeNode entries,
 * linked through their parent field. Each key picks a bucket by clearing its sign bit and taking
 * the remainder by the table length. put adds new entries at the head of a bucket's chain, growing
 * the table first once count reaches threshold. get, remove and keys walk the same chains, and
 * count tracks the distinct keys, which sizes growth and the keys array.
 */
package com.valsalia.paradox;

import com.dorlafen.global.IntList;

/*
 * A hashtable that maps int keys to IntList objects.
 */
public class HashCache {
    private transient TreeNode[] table;

    private transient int count;

    /**
     * Entry count at which the next new key triggers rehash; kept as table length times
     * loadFactor, truncated.
     */
    private int threshold;

    private float loadFactor;

    private transient int capacity;

    public synchronized int getCount() {
        return count;
    }

    public HashCache(int initialCapacity, float loadFactor) {
        // A negative capacity becomes 11 and zero becomes 1; with 1 and factor 0.75 the threshold
        // truncates to 0, so the first put grows the table to 3 buckets (threshold 2) before
        // inserting.
        if (initialCapacity < 0) {
            initialCapacity = 11;
        } else if (initialCapacity == 0) {
            initialCapacity = 1;
        }
        this.capacity = initialCapacity;

        if (loadFactor <= 0 || Float.isNaN(loadFactor)) {
            this.loadFactor = 0.75f;
        } else {
            this.loadFactor = loadFactor;
        }

        table = new TreeNode[initialCapacity];
        threshold = (int) (initialCapacity * this.loadFactor);
    }

    public HashCache(int initialCapacity) {
        this(initialCapacity, 0.75f);
    }

    private void rehash() {
        int oldCapacity = table.length;
        TreeNode oldMap[] = table;

        // Growth is double plus one, e.g. 11 buckets become 23 with threshold 17 at a load factor
        // of 0.75.
        int capacity = oldCapacity * 2 + 1;
        TreeNode newMap[] = new TreeNode[capacity];

        threshold = (int) (capacity * loadFactor);
        table = newMap;

        // Each node is moved, not copied, to the head of its new bucket's chain, so nodes that
        // share a bucket can come out in reverse order.
        for (int i = oldCapacity; i-- > 0;) {
            for (TreeNode parent = oldMap[i]; parent != null;) {
                TreeNode e = parent;
                parent = parent.parent;
                int index = (e.index & 0x7FFFFFFF) % capacity;
                e.parent = newMap[index];
                newMap[index] = e;
            }
        }
    }

    public synchronized IntList put(int index, IntList dat) {
        // Masking off the sign bit keeps negative keys in range; -1 becomes 2147483647, which is
        // bucket 1 of 11.
        int i = (index & 0x7FFFFFFF) % table.length;
        TreeNode e = table[i];
        while (e != null) {
            if (e.index == index) {
                IntList old = e.bits;
                e.bits = dat;
                return old;
            }
            e = e.parent;
        }
        // Growth happens only for a new key, and the bucket must be recomputed because the table
        // length changed.
        if (count >= threshold) {
            rehash();
            i = (index & 0x7FFFFFFF) % table.length;
        }
        e = new TreeNode(index, dat, table[i]);
        table[i] = e;
        count = count + 1;
        return null;
    }

    public synchronized void put(int index, int val) {
        int i = (index & 0x7FFFFFFF) % table.length;
        TreeNode e = table[i];
        while (e != null) {
            if (e.index == index) {
                // An existing key gets val appended to its IntList; a new key gets a fresh node
                // built from val.
                e.bits.add(val);
                return;
            }
            e = e.parent;
        }
        if (count >= threshold) {
            rehash();
            i = (index & 0x7FFFFFFF) % table.length;
        }
        e = new TreeNode(index, val, table[i]);
        table[i] = e;
        count = count + 1;
    }

    public synchronized void putAll(HashCache src) {
        for (int i = 0; i < src.table.length; i++) {
            TreeNode e = src.table[i];
            while (e != null) {
                // Goes through put, so any key already present here takes the value from src.
                put(e.index, e.bits);
                e = e.parent;
            }
        }
    }

    /**
     * Clears this hashtable so that it contains no values.
     */
    public synchronized void clear() {
        // Keeps the current table size and threshold; only the chains are dropped.
        if (count > 0) {
            TreeNode tab[] = table;
            for (int index = tab.length; --index >= 0;) {
                tab[index] = null;
            }
            count = 0;
        }
    }

    public synchronized IntList get(int index) {
        int i = (index & 0x7FFFFFFF) % table.length;
        // An empty table returns null without walking a chain.
        if (count > 0) {
            TreeNode e = table[i];
            while (e != null) {
                if (e.index == index) {
                    return e.bits;
                }
                e = e.parent;
            }
        }
        return null;
    }

    public synchronized IntList remove(int index) {
        int i = (index & 0x7FFFFFFF) % table.length;
        TreeNode e = table[i];
        TreeNode prev = null;
        while (e != null) {
            if (e.index == index) {
                // Unlinks the match by pointing its predecessor, or the bucket head, past it.
                if (prev != null) {
                    prev.parent = e.parent;
                } else {
                    table[i] = e.parent;
                }
                count = count - 1;
                return e.bits;
            }
            prev = e;
            e = e.parent;
        }
        return null;
    }

    public synchronized int[] keys() {
        // Sized by count, which equals the number of nodes on the chains; keys come out in bucket
        // order, then chain order.
        int[] keys = new int[count];
        if (count > 0) {
            int j = 0;
            for (int i = 0; i < table.length; i++) {
                TreeNode e = table[i];
                while (e != null) {
                    keys[j++] = e.index;
                    e = e.parent;
                }
            }
        }
        return keys;
    }
}
