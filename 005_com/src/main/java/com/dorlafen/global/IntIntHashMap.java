/*
 * Maps int keys to int values in a chained hash table of IntSpanNode entries, where a node's
 * offset holds the key and its length holds the value. Integer.MIN_VALUE is the "no entry" result
 * of get, remove, findKeyByValue and keyOrSelf, and the result of put for a new key. Every public
 * instance method is synchronized on the map, or, as with containsKey, goes through the
 * synchronized get. The static factories build a reverse index from an int or char array, and the
 * table grows only inside put, which calls rehash once count reaches the threshold.
 */
package com.dorlafen.global;

public class IntIntHashMap {
    private transient IntSpanNode[] table;
    private transient int count;
    private  int threshold;
    private  float loadFactor;
    private transient int capacity;

    public static IntIntHashMap fromInts(int[] indices) {
        return fromIntRange(indices, 0, indices == null ? 0 : indices.length);
    }
    /**
     * Each element maps to its absolute array position, not its distance from start, and a
     * repeated element keeps the last position: {5, 7, 5} gives 5 to 2 and 7 to 1. Sizing at
     * length + 16 buckets keeps small inputs from rehashing, so 4 elements get 20 buckets with
     * threshold 15.
     */
    public static IntIntHashMap fromIntRange(int[] indices, int start, int length) {
        IntIntHashMap map = new IntIntHashMap(length + 16);
        int stop = length + start;
        for (int i = start; i < stop; ++i) map.put(indices[i], i);
        return map;
    }

    public static IntIntHashMap fromChars(char[] chars) {
        return fromCharRange(chars, 0, chars == null ? 0 : chars.length);
    }

    public static IntIntHashMap fromCharRange(char[] chars, int start, int length) {
        IntIntHashMap map = new IntIntHashMap(length + 16);
        int stop = length + start;
        for (int i = start; i < stop; ++i) map.put(chars[i], i);
        return map;
    }

    public synchronized int getCount() {
        return this.count;
    }

    /**
     * A negative capacity becomes 11 and zero becomes 1, so the bucket modulo never divides by
     * zero. A load factor that is zero, negative or NaN becomes 0.75. The threshold is truncated,
     * so 20 buckets give 15.
     */
    private IntIntHashMap(int capacity0, float load0) {
        if (capacity0 < 0) {
            capacity0 = 11;
        } else if (capacity0 == 0) {
            capacity0 = 1;
        }
        this.capacity = capacity0;
        if (load0 > 0 && !Float.isNaN(load0)) {
            this.loadFactor = load0;
        } else {
            this.loadFactor = 0.75f;
        }
        this.table = new IntSpanNode[capacity0];
        this.threshold = (int)(capacity0 * this.loadFactor);
    }

    public IntIntHashMap(int capacity0) {
        this(capacity0, 0.75f);
    }

    /**
     * Grows to 2n + 1 buckets, for example 11 to 23 with threshold 17 at 0.75. The existing nodes
     * are relinked rather than copied, and each is pushed onto the head of its new chain, so order
     * within a chain can change. It takes no lock of its own because its caller put already holds
     * it.
     */
    private void rehash() {
        int oldCapacity = this.table.length;
        IntSpanNode[] oldMap = this.table;
        int newCapacity = oldCapacity * 2 + 1;
        IntSpanNode[] newMap = new IntSpanNode[newCapacity];
        this.threshold = (int)(newCapacity * this.loadFactor);
        this.table = newMap;
        for (int i0 = oldCapacity; --i0 >= 0;) {
            for (IntSpanNode node = oldMap[i0]; node != null; ) {
                IntSpanNode n = node;
                node = node.next;
                int k = (n.offset & 0x7FFFFFFF) % newCapacity;
                n.next = newMap[k];
                newMap[k] = n;
            }
        }
    }

    public synchronized int put(int key, int objId) {
        // Clearing the sign bit keeps the index non-negative: key -1 becomes 2147483647, which
        // falls in bucket 7 of 20.
        int i = (key & 0x7FFFFFFF) % this.table.length;
        for (IntSpanNode entry = this.table[i]; entry != null; ) {
            if (entry.offset == key) {
                int j = entry.length;
                entry.length = objId;
                return j;
            } else {
                entry = entry.next;
            }
        }
        // Only a new key is counted, and the check comes before the insert, so at threshold 15 the
        // sixteenth distinct key grows the table. The index must then be recomputed for the new
        // length.
        if (this.count >= this.threshold) {
            rehash();
            i = (key & 0x7FFFFFFF) % table.length;
        }
        IntSpanNode entry = new IntSpanNode(key, objId, this.table[i]);
        this.table[i] = entry;
        ++this.count;
        return Integer.MIN_VALUE;
    }

    public synchronized void putAll(IntIntHashMap other) {
        for (int t = 0; t < other.table.length; ++t) {
            for (IntSpanNode p = other.table[t]; p != null; p = p.next) {
                this.put(p.offset, p.length);
            }
        }
    }

    public synchronized void clear() {
        if (this.count > 0) {
            for (int i = this.table.length; --i >= 0;) {
                this.table[i] = null;
            }
            this.count = 0;
        }
    }

    /**
     * A key whose stored value is Integer.MIN_VALUE reads as absent here, since get returns that
     * same value for a miss.
     */
    public boolean containsKey(int key) {
        return get(key) != Integer.MIN_VALUE;
    }

    public synchronized int  get(int key) {
        if (this.count > 0) {
            int index = (key & 0x7FFFFFFF) % this.table.length;
            for (IntSpanNode e = this.table[index]; e != null; e = e.next) {
                if (e.offset == key) {
                    return e.length;
                }
            }
        }
        return Integer.MIN_VALUE;
    }
    /**
     * Scans every bucket and returns the first key in bucket order whose value matches, so with
     * duplicate values the result depends on the table layout.
     */
    public synchronized int findKeyByValue(int value) {
        if (this.count > 0) {
            for (int i0 = 0; i0 < this.table.length; ++i0) {
                for (IntSpanNode e = this.table[i0]; e != null; e = e.next) {
                    if (e.length == value) {
                        return e.offset;
                    }
                }
            }
        }
        return Integer.MIN_VALUE;
    }
    /**
     * Example: with 3 to 3 stored, keyOrSelf(3) is 3. With only 8 to 3 stored, the scan finds
     * value 3 and returns 8.
     */
    public synchronized int keyOrSelf(int key) {
        if (get(key) == key) {
            return key;
        }
        for (int i0 = 0; i0 < this.table.length; ++i0) {
            for (IntSpanNode e = this.table[i0]; e != null; e = e.next) {
                if (e.length == key) {
                    return e.offset;
                }
            }
        }
        return Integer.MIN_VALUE;
    }

    public synchronized int  remove(int key) {
        if (this.count > 0) {
            int index = (key & 0x7FFFFFFF) % this.table.length;
            IntSpanNode e = this.table[index], prev = null;
            while (e != null) {
                if (e.offset == key) {
                    if (prev != null)
                        prev.next = e.next;
                    else
                        this.table[index] = e.next;
                    --this.count;
                    return e.length;
                }
                prev = e;
                e = e.next;
            }
        }
        return Integer.MIN_VALUE;
    }

    /**
     * Both arrays follow bucket order, so keys() and values() line up only if the map does not
     * change between the two calls. toArrays fills both in one locked pass.
     */
    public synchronized int[] keys() {
        int[] result = new int[this.count];
        if (this.count > 0) {
            int i = 0;
            for (int j = 0; j < this.table.length; ++j) {
                for (IntSpanNode p = this.table[j]; p != null; p = p.next) {
                    result[i++] = p.offset;
                }
            }
        }
        return result;
    }

    public synchronized int[] values() {
        int[] result = new int[this.count];
        if (this.count > 0) {
            int i = 0;
            for (int j = 0; j < this.table.length; ++j) {
                for (IntSpanNode p = this.table[j]; p != null; p = p.next) {
                    result[i++] = p.length;
                }
            }
        }
        return result;
    }

    public synchronized int[][] toArrays() {
        int[] keys = new int[this.count], values = new int[this.count];
        if (this.count > 0) {
            int i = 0;
            for (int j = 0; j < this.table.length; ++j) {
                for (IntSpanNode p = this.table[j]; p != null; p = p.next) {
                    keys[i] = p.offset;
                    values[i++] = p.length;
                }
            }
        }
        return new int[][] { keys, values };
    }

    /**
     * Each stored value must be a valid index into mapping. Otherwise the array access throws
     * partway, and the earlier nodes stay remapped.
     */
    public synchronized void remapValues(int[] mapping) {
        for (int i = 0; i < this.table.length; ++i) {
            for (IntSpanNode p = this.table[i]; p != null; p = p.next) {
                p.length = mapping[p.length];
            }
        }
    }
}
