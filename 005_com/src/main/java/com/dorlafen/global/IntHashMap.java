/*
 * Maps int keys to object values in a chained hash table under the instance lock. Each HashNode
 * stores the key itself in its hash field, and the bucket is (key & 0x7FFFFFFF) modulo the table
 * length. put grows the table through rehash once count reaches threshold, and lookups, removal
 * and the key and value snapshots all walk the same buckets. equals compares copies made by clone.
 */
package com.dorlafen.global;

public class IntHashMap implements Cloneable {
    protected transient HashNode[] buckets;

    protected transient int count;

    private int threshold;

    private float loadFactor;

    private transient int capacity;

    public synchronized int size() {
        return count;
    }

    /**
     * A negative capacity becomes 11 and zero becomes 1; a non-positive or NaN load factor becomes
     * 0.75. With the defaults the threshold is (int)(11 * 0.75) = 8.
     */
    public IntHashMap(int initialCapacity, float loadFactor) {
        if (initialCapacity < 0) {
            initialCapacity = 11;
        } else if (initialCapacity == 0) {
            initialCapacity = 1;
        }
        this.capacity = initialCapacity;

        if (loadFactor <= 0 || Float.isNaN(loadFactor)) {
            loadFactor = 0.75f;
        }
        this.loadFactor = loadFactor;

        buckets = new HashNode[capacity];
        // With capacity 1 the threshold is (int)0.75 = 0, so the first put rehashes to 3 buckets
        // before inserting.
        threshold = (int) (capacity * loadFactor);
    }

    public IntHashMap(int initialCapacity) {
        this(initialCapacity, 0.75f);
    }

    public IntHashMap() {
        this(11, 0.75f);
    }

    private void rehash() {
        int oldCapacity = buckets.length;
        HashNode[] oldMap = buckets;

        // Grows to 2n+1, so 11 buckets become 23, and the threshold is recomputed from the new
        // size.
        int newCapacity = oldCapacity * 2 + 1;
        HashNode[] newMap = new HashNode[newCapacity];

        threshold = (int) (newCapacity * loadFactor);
        buckets = newMap;

        // Nodes are moved rather than copied, and each is pushed onto the head of its new chain,
        // so the order within a chain can change.
        for (int i = oldCapacity; i-- > 0;) {
            for (HashNode old = oldMap[i]; old != null;) {
                HashNode e = old;
                old = old.next;

                int index = (e.hash & 0x7FFFFFFF) % newCapacity;
                e.next = newMap[index];
                newMap[index] = e;
            }
        }
    }

    public synchronized Object put(int key, Object value) {
        HashNode[] map = buckets;
        // Masking off the sign bit keeps the index non-negative; key -5 becomes 2147483643, which
        // lands in bucket 8 of 11.
        int index = (key & 0x7FFFFFFF) % map.length;
        HashNode old;
        for (old = map[index]; old != null; old = old.next) {
            // An existing key keeps its node and only has its value replaced, returning the old
            // value; a new key returns null, as does a key that was mapped to null.
            if (old.hash == key) {
                Object oldValue = old.value;
                old.value = value;
                return oldValue;
            }
        }

        // Create the new entry.
        if (count >= threshold) {
            // Rehash the table if the threshold is exceeded
            rehash();

            // The table has been replaced, so the bucket index is recomputed against the new
            // length.
            map = buckets;
            index = (key & 0x7FFFFFFF) % map.length;
        }

        // New nodes go at the head of their chain.
        old = new HashNode(key, value, map[index]);
        map[index] = old;
        count++;
        return null;
    }

    /**
     * Each entry of m is put in turn, so keys already present here take m's value.
     */
    public synchronized void putAll(IntHashMap m) {
        for (int i = 0; i < m.buckets.length; i++) {
            for (HashNode e = m.buckets[i]; e != null; e = e.next) {
                this.put(e.hash, e.value);
            }
        }
    }

    public synchronized void clear() {
        if (count > 0) {
            for (int e = this.buckets.length; --e >= 0;) {
                this.buckets[e] = null;
            }
            count = 0;
        }
    }

    public synchronized boolean containsKey(int key) {
        if (count > 0) {
            HashNode[] n = buckets;
            int idx = (key & 0x7FFFFFFF) % n.length;
            for (HashNode oo = n[idx]; oo != null; oo = oo.next) {
                if (oo.hash == key) {
                    return true;
                }
            }
        }
        return false;
    }

    public synchronized Object get(int key) {
        if (count > 0) {
            HashNode[] n = buckets;
            int idx = (key & 0x7FFFFFFF) % n.length;
            for (HashNode e = n[idx]; e != null; e = e.next) {
                if (e.hash == key) {
                    return e.value;
                }
            }
        }
        return null;
    }
    public static final Object ABSENT = new Object();
    /**
     * Unlike get, this returns null for a key mapped to null but ABSENT for a missing key, so
     * callers can tell the two apart by identity.
     */
    public synchronized Object getOrAbsent(int key) {
        if (count > 0) {
            HashNode[] n = buckets;
            int idx = (key & 0x7FFFFFFF) % n.length;
            for (HashNode e = n[idx]; e != null; e = e.next) {
                if (e.hash == key) {
                    return e.value;
                }
            }
        }
        return ABSENT;
    }
    /**
     * Scans buckets in table order and returns the first key whose value matches under
     * ValueConverter.valuesEqual; Integer.MIN_VALUE means nothing matched.
     */
    public synchronized int keyForValue(Object v) {
        if (count > 0) {
            HashNode[] n = buckets;
            for (int i = 0; i < n.length; i++) {
                for (HashNode e = n[i]; e != null; e = e.next) {
                    if (ValueConverter.valuesEqual(e.value, v, false)) {
                        return e.hash;
                    }
                }
            }
        }
        return Integer.MIN_VALUE;
    }

    public synchronized Object remove(int key) {
        if (count > 0) {
            HashNode[] m = buckets;
            int index = (key & 0x7FFFFFFF) % m.length;

            // prev trails e so a match can be unlinked from the middle of a chain or, when prev is
            // null, from the bucket head.
            for (HashNode e = m[index], prev = null; e != null;) {
                if (e.hash == key) {
                    if (prev != null) {
                        prev.next = e.next;
                    } else {
                        m[index] = e.next;
                    }
                    count--;
                    Object oldValue = e.value;
                    e.value = null;
                    return oldValue;
                }
                prev = e;
                e = e.next;
            }
        }
        return null;
    }

    /**
     * The array is sized by count and filled in bucket order; keys() uses the same walk, so the
     * two line up by position if the map does not change between the calls.
     */
    public synchronized Object[] values() {
        Object[] vals = new Object[count];
        if (count > 0) {
            int ii = 0;
            HashNode[] n = buckets;
            for (int i = 0; i < n.length; i++) {
                for (HashNode e = n[i]; e != null; e = e.next) {
                    vals[ii++] = e.value;
                }
            }
        }
        return vals;
    }

    public synchronized int[] keys() {
        int[] keys = new int[count];
        if (count > 0) {
            int ii = 0;
            HashNode[] n = buckets;
            for (int i = 0; i < n.length; i++) {
                for (HashNode e = n[i]; e != null; e = e.next) {
                    keys[ii++] = e.hash;
                }
            }
        }
        return keys;
    }

    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }

        if (!(obj instanceof IntHashMap)) {
            return false;
        }
        // Both maps are copied, each under its own lock, so no lock is held while waiting for the
        // other's.
        IntHashMap t = (IntHashMap) ((IntHashMap) obj).clone();
        IntHashMap self = (IntHashMap) clone();
        if (t.size() != self.size()) {
            return false;
        }

        // A null value matches only when t holds the same key, also mapped to null; other values
        // are compared with ValueConverter.valuesEqual against t.get. Since the sizes are equal
        // and keys are unique, matching every entry here covers every entry of t.
        HashNode[] n = self.buckets;
        for (int i = 0; i < n.length; i++) {
            for (HashNode e = n[i]; e != null; e = e.next) {
                Object value = e.value;
                if (null == value) {
                    if ((t.get(e.hash) != null) || (!t.containsKey(e.hash))) {
                        return false;
                    }
                } else {
                    if (ValueConverter.valuesEqual(value, t.get(e.hash), false) == false) {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    public synchronized Object clone() {
        // The copy keeps this table's length and load factor; each bucket head is copied with
        // HashNode.clone, and count is set directly rather than by putting entries.
        IntHashMap t = new IntHashMap(buckets.length, loadFactor);
        for (int i = buckets.length; i-- > 0;) {
            t.buckets[i] = (buckets[i] != null) ? (HashNode) buckets[i].clone() : null;
        }
        t.count = count;
        return t;
    }
}
