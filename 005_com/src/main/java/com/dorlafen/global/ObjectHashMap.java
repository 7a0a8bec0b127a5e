/*
 * Maps arbitrary keys to values in a chained hash table, and can treat String keys
 * case-insensitively. Each LinkedEntry keeps its key's hash in tag, so lookups compare tags before
 * calling ValueConverter.valuesEqual, and rehash never recomputes a hash. All hashing goes through
 * hashOf and computeHash, which fold a CompoundName to its joined form and hash primitive arrays
 * by content. getAndTouch counts reads in each entry's cachedHash. shrinkTo later evicts entries
 * with low counts and halves the counts of the rest.
 */
package com.dorlafen.global;

public class ObjectHashMap implements ValueProvider,  ValueMatcher {
    // ===================== String Case-Insensitive Helpers =====================

    private static int[] UPPER_CASE_TABLE = new int[256];
    static {
        for(char c = 0; c < 256; ++c) {
            UPPER_CASE_TABLE[c] =Character.toUpperCase(c);
        }
    }

    /**
     * The case flag matters only for a String key, including a CompoundName whose getJoined result
     * is a String; other keys ignore it. A null key hashes to 0.
     */
    public static final int computeHash(Object key, boolean ignoreCase) {
        if (key instanceof CompoundName )
            key = ((CompoundName)key).getJoined();
        if (key instanceof String) {
            if (ignoreCase) {
                String ks = (String)key;
                int h = 0, z = ks.length();
                // Sampled hashing: a 10-char string gives e = 3 and reads positions 1, 4 and 7.
                // Index 0 is never read, and a one-char or empty string hashes to 0. Keys that
                // differ only in unread positions share a hash, which lookups resolve through the
                // valuesEqual check.
                int e = 1 + z / 5;
                // sample every e-th character, starting at index 1
                for(int pos = 1; pos < z; pos += e) {
                    char c = ks.charAt(pos);
                    h = 31 * h + ((c < 256) ? UPPER_CASE_TABLE[c] : Character.toUpperCase(c));
                }
                return h;
            } else
                return key.hashCode();
        }
        if (key instanceof byte[]) return hashBytes((byte[])key);
        if (key == null) return 0;

        if (key instanceof short[]) return hashShorts((short[])key);
        if (key instanceof int[]) return hashInts((int[])key);
        if (key instanceof long[]) return hashLongs((long[])key);
        return key.hashCode();
    }

    /**
     * Bytes are masked with 0xff so they count as 0 to 255, while shorts and ints are added with
     * their sign.
     */
    private static final int hashBytes(byte[] X) {
        int h = 0;
        for (int i = 0; i < X.length; ++i)
            h = 31 * h + (0xff & X[i]);
        return h;
    }

    private static final int hashShorts(short[] X) {
        int h = 0;
        for (int i = 0; i < X.length; ++i) h = 31 * h + X[i];
        return h;
    }
    private static final int hashInts(int[] X) {
        int h = 0;
        for (int i = 0; i < X.length; ++i) h = 31 * h + X[i];
        return h;
    }
    /**
     * Accumulates in a long and keeps only the low 32 bits of the result.
     */
    private static final int hashLongs(long[] X) {
        long h = 0;
        for (int i = 0; i < X.length; ++i) h = 31 * h + X[i];
        return (int)h;
    }

    public synchronized int size() {
        return this.count;
    }
    public boolean isIgnoreCase() {
        return this.ignoreCase;
    }
    // ===================== Hash Map Core =====================

    protected transient LinkedEntry[] buckets;
    protected transient int count;
    protected  int threshold;
    private  float loadFactor;
    private transient int capacity;
    private boolean ignoreCase;

    /**
     * A negative capacity becomes 11 and zero becomes 1, so the bucket modulo never divides by
     * zero. A load factor that is not positive, or is NaN, becomes 0.75.
     */
    public ObjectHashMap(int capacity1, float load, boolean ignoreCase) {
        if (capacity1 < 0) {
            capacity1 = 11;
        } else if (capacity1 == 0) {
            capacity1 = 1;
        }
        this.capacity = capacity1;
        if (load > 0 && !Float.isNaN(load)) {
            this.loadFactor = load;
        } else {
            this.loadFactor = 0.75f;
        }
        this.buckets = new LinkedEntry[capacity1];
        this.threshold = (int)(capacity1 * this.loadFactor);
        this.ignoreCase = ignoreCase;
    }
    public ObjectHashMap(int capacity1, boolean ignoreCase) {
        this(capacity1, 0.75f, ignoreCase);
    }
    public ObjectHashMap() {
        this(11, 0.75f, false);
    }
    public ObjectHashMap(int capacity1) {
        this(capacity1, 0.75f, false);
    }
    public ObjectHashMap(int capacity1, float load) {
        this(capacity1, load, false);
    }

    /**
     * Grows to 2n + 1 buckets, for example 11 to 23 to 47, and moves each entry by its stored tag
     * onto the head of its new chain. No lock is taken here because put, putIfAbsent and
     * getOrMarkPending already hold the map's monitor when they call it.
     */
    private void rehash() {
        int oldLength = this.buckets.length;
        LinkedEntry[] oldBuckets = this.buckets;

        int newLength = oldLength * 2 + 1;
        LinkedEntry[] newBuckets = new LinkedEntry[newLength];
        this.threshold = (int)(newLength * this.loadFactor);
        this.buckets = newBuckets;

        for (int slot = oldLength; --slot >= 0;) {

            for (LinkedEntry entry = oldBuckets[slot]; entry != null; ) {
                LinkedEntry moved = entry;
                entry = entry.next;
                int index = (moved.tag & 0x7FFFFFFF) % this.buckets.length;
                moved.next = newBuckets[index];
                newBuckets[index] = moved;
            }
        }
    }

    /**
     * Stores the object as both key and value, so the map can act as a set.
     */
    public Object add(Object value) {
        return put(value, value);
    }
    /**
     * Returns the replaced value, or null for a new key. A replaced null value also returns null,
     * so containsKey is needed to tell the two cases apart.
     */
    public synchronized Object put(Object key, Object value) {
        int hash = hashOf(key);
        int index = (hash & 0x7FFFFFFF) % this.buckets.length;

        for (LinkedEntry i = this.buckets[index]; i != null; i = i.next) {
            if (i.tag == hash && ValueConverter.valuesEqual(i.key, key, this.ignoreCase)) {
                Object old = i.value;
                i.value = value;
                return old;
            }
        }

        if (this.count >= this.threshold) {
            rehash();
            index = (hash & 0x7FFFFFFF) % this.buckets.length;
        }

        LinkedEntry x = new LinkedEntry(hash, key, value, this.buckets[index]);
        this.buckets[index] = x;
        ++this.count;
        return null;
    }

    public synchronized Object putIfAbsent(Object key, Object value) {
        int hash = hashOf(key);
        int index = (hash & 0x7FFFFFFF) % this.buckets.length;

        for (LinkedEntry i = this.buckets[index]; i != null; i = i.next) {
            if (i.tag == hash && ValueConverter.valuesEqual(i.key, key, this.ignoreCase)) {
                return i.value;
            }
        }

        if (this.count >= this.threshold) {
            rehash();
            index = (hash & 0x7FFFFFFF) % this.buckets.length;
        }

        LinkedEntry x = new LinkedEntry(hash, key, value, this.buckets[index]);
        this.buckets[index] = x;
        ++this.count;
        return null;
    }

    /**
     * The hash is computed before the lock is taken. An existing value is returned as is, unless
     * it is a LazyValue whose isValid() is true. In that case the loop breaks, and a new
     * LazyValue(i) entry is pushed at the chain head ahead of the old one. Later lookups of the
     * key then reach the new entry first, and count grows by one. A null return means a
     * placeholder was inserted.
     */
    public Object getOrMarkPending(Object key, int i) {
        int hash = hashOf(key);
        synchronized (this) {
            int index = (hash & 0x7FFFFFFF) % this.buckets.length;

            for (LinkedEntry e = this.buckets[index]; e != null; e = e.next) {
                if (e.tag == hash && ValueConverter.valuesEqual(e.key, key, this.ignoreCase)) {
                    if (e.value instanceof LazyValue) {
                        LazyValue cell = (LazyValue)e.value;
                        if(cell.isValid()) break;
                    }
                    return e.value;
                }
            }

            if (this.count >= this.threshold) {
                rehash();
                index = (hash & 0x7FFFFFFF) % this.buckets.length;
            }

            LinkedEntry x = new LinkedEntry(hash, key, new LazyValue(i), this.buckets[index]);
            this.buckets[index] = x;
            ++this.count;
            return null;
        }
    }


    public synchronized void putAll(ObjectHashMap map) {
        for (int index = 0; index < map.buckets.length; ++index) {
            for (LinkedEntry e = map.buckets[index]; e != null; e = e.next) {
                this.put(e.key, e.value);
            }
        }
    }

    public synchronized void forEach(RedBlackTreeMap map) {
        for (int index = 0; index < this.buckets.length; ++index) {
            for (LinkedEntry e = this.buckets[index]; e != null; e = e.next) {
                map.put(e.key, e.value);
            }
        }
    }

    public synchronized void clear() {
        if (this.count > 0) {
            for (int slot = this.buckets.length; --slot >= 0;) {
                this.buckets[slot] =null;
            }
            this.count = 0;
        }
    }

    /**
     * Every lookup and insert hashes through here, so a subclass override changes bucket placement
     * for all of them.
     */
    protected int hashOf(final Object key) {
        return computeHash(key, this.ignoreCase);
    }

    public Object get(Object key) {
        return getAndTouch(key, ignoreCase);
    }

    /**
     * Each hit increments the entry's cachedHash, the use count that evictLeastUsed compares
     * against. On a case-insensitive hit, if the stored key is a String and not the same object as
     * the caller's key, it is replaced by the caller's key, and tag stays as is. The bucket is
     * still chosen by hashOf, which uses the map's own flag rather than the caseInsensitive
     * argument.
     */
    public synchronized Object getAndTouch(Object key, boolean caseInsensitive) {
        if (this.count > 0) {
            int hash = hashOf(key);
            int index = (hash & 0x7FFFFFFF) % this.buckets.length;

            for (LinkedEntry e = this.buckets[index]; e != null; e = e.next) {
                if (e.tag == hash && ValueConverter.valuesEqual(e.key, key, caseInsensitive)) {
                    ++e.cachedHash;
                    if (caseInsensitive && e.key != key
                            && e.key instanceof String) {
                        e.key = key;
                    }
                    return e.value;
                }
            }
        }
        return null;
    }

    /**
     * Linear scan that returns the first key in bucket order whose value equals the argument under
     * this map's case rule.
     */
    public synchronized Object keyOf(Object value) {
        if (this.count > 0) {

            for (int index = 0; index < this.buckets.length; ++index) {
                for (LinkedEntry e = this.buckets[index]; e != null; e = e.next) {
                    if (ValueConverter.valuesEqual(e.value, value, this.ignoreCase)) {
                        return e.key;
                    }
                }
            }
        }
        return null;
    }

    public boolean equals(Object other) {
        return matches(other, ignoreCase);
    }

    /**
     * Uses only the entry count. matches requires equal counts, so equal maps hash alike.
     */
    public synchronized int hashCode() {
        return this.count;
    }

    /**
     * A lookup that takes no lock and does not touch cachedHash. matches uses it while it already
     * holds this map's monitor.
     */
    private Object peek(Object key) {
        int hash = hashOf(key);
        int index = (hash & 0x7FFFFFFF) % this.buckets.length;
        for (LinkedEntry e = this.buckets[index]; e != null; e = e.next) {
            if (e.tag == hash && ValueConverter.valuesEqual(e.key, key, this.ignoreCase)) {
                return e.value;
            }
        }
        return null;
    }

    public boolean matches(Object other, boolean ignoreCase) {
        if (other == this) {
            return true;
        }

        if (!(other instanceof ObjectHashMap)) {
            return false;
        }
        ObjectHashMap otherMap = (ObjectHashMap)other;
        // The other map's snapshot comes from its own synchronized entries() before this map is
        // locked, so the two monitors are never held at the same time. Maps are equal when the
        // counts match and every key of the other map is found here with an equal value.
        Object[][] otherEntries = otherMap.entries();
        synchronized (this) {
            if (otherEntries[0].length != this.count) {
                return false;
            }

            for (int k = 0; k < otherEntries[0].length; ++k) {
                Object key = otherEntries[0][k], value = otherEntries[1][k];
                // A null value must match a key that is present and mapped to null. peek also
                // returns null for a missing key, so containsKey settles the question.
                if (value == null) {
                    if(peek(key) != null) return false;
                    if (!this.containsKey(key)) return false;
                } else if (!ValueConverter.valuesEqual(value, peek(key), ignoreCase)) {
                    return false;
                }
            }
        }

        return true;
    }

    public synchronized void forEachKeyWithValue(ObjectList list, Object v) {
        if (this.count > 0) {
            for (int index = 0; index < this.buckets.length; ++index) {
                for (LinkedEntry e = this.buckets[index]; e != null; e = e.next) {
                    if (ValueConverter.valuesEqual(e.value, v, this.ignoreCase))
                        list.add(e.key);
                }
            }
        }
    }

    public synchronized boolean containsKey(Object key) {
        if (this.count <= 0) {
            return false;
        }

        int hash = hashOf(key);
        int index = (hash & 0x7FFFFFFF) % this.buckets.length;
        for (LinkedEntry e = this.buckets[index]; e != null; e = e.next) {
            if (e.tag == hash && ValueConverter.valuesEqual(e.key, key, this.ignoreCase)) {
                return true;
            }
        }
        return false;
    }

    public synchronized Object remove(Object key) {
        if (this.count <= 0) {
            return null;
        }

        int hash = hashOf(key);
        int index = (hash & 0x7FFFFFFF) % this.buckets.length;
        LinkedEntry entry = this.buckets[index];
        LinkedEntry prev=null;
        while (entry != null) {
            if (entry.tag == hash && ValueConverter.valuesEqual(entry.key, key, this.ignoreCase)) {
                if (prev != null ) {
                    prev.next = entry.next;
                } else {
                    this.buckets[index] = entry.next;
                }
                --this.count;
                Object old = entry.value;
                entry.value = null;
                return old;
            }
            prev = entry;
            entry = entry.next;
        }
        return null;
    }

    public synchronized Object[] values() {
        Object[] buf = new Object[this.count];
        if (this.count > 0) {
            int pos = 0;
            for (int k = 0; k < this.buckets.length; ++k) {
                for (LinkedEntry e = this.buckets[k]; e != null; e = e.next) {
                    buf[pos++] = e.value;
                }
            }
        }
        return buf;
    }

    public synchronized Object[] keys() {
        Object[] keys = new Object[this.count];
        if (this.count > 0) {

            for (int k = 0, index = 0; index < this.buckets.length; ++index) {
                for (LinkedEntry e = this.buckets[index]; e != null; e = e.next) {
                    keys[k++] = e.key;
                }
            }
        }
        return keys;
    }

    /**
     * Nothing happens while the map holds fewer than count entries; otherwise it evicts down to
     * two thirds of count. Example: shrinkTo(300) on 350 entries targets 200 and runs passes with
     * use limits 2, 4, 8 and so on, alternating forward and backward scans, until at most 200
     * entries remain.
     */
    public void shrinkTo(int count) {
        if (this.count < count) {
            return;
        }
        count = count * 2 / 3;
        int i = 2;
        boolean loopF = true;

        // alternate the scan direction and double the usage limit each pass
        while(this.count > count) {
            evictLeastUsed(count, i, loopF);
            i <<=1;
            loopF = !loopF;
        };
    }
    /**
     * Rebuilds each chain in place and keeps survivors in their order. The pass stops once count is
     * down to the target.
     */
    private synchronized void evictLeastUsed(int count, int cachedHash, boolean dir) {
        int step, first, bound;

        if (dir) {
            step = 1; first = 0; bound = this.buckets.length;
        } else {
            step = -1; first = this.buckets.length-1; bound = 0;
        }
        // Forward passes cover slots 0 to length - 1, and backward passes cover length - 1 down to
        // 0.
        for (int slot = first; (dir && slot < bound) || (!dir && slot >= bound); slot += step) {
            LinkedEntry head = this.buckets[slot];
            LinkedEntry kept = null;
            for (LinkedEntry current = head; current != null; current = current.next) {
                // Entries used no more than the limit are unlinked. Survivors have their count
                // halved, so later passes with a doubled limit can reach them. kept is the last
                // surviving node of the chain. An early return leaves the rest of the chain linked
                // and its counts unhalved.
                if (current.cachedHash <= cachedHash) {
                    if(kept == null) {
                        this.buckets[slot] = current.next;
                    } else {
                        kept.next = current.next;
                    }
                    --this.count;
                    if (this.count <= count) {
                        return;
                    }
                } else {
                    current.cachedHash >>>= 1;
                    if(kept == null) {
                        kept = current;
                        this.buckets[slot] = kept;
                    } else {
                        kept.next = current;
                        kept = current;
                    }
                }
            }
        }
    }

    public synchronized Object[][] entries() {
        Object[] keys = new Object[this.count];
        Object[] vals = new Object[this.count];

        if (this.count > 0) {
            for (int k = 0, i = 0; i < this.buckets.length; ++i) {
                for (LinkedEntry n = this.buckets[i]; n != null; n = n.next) {
                    keys[k] = n.key;
                    vals[k++] = n.value;
                }
            }
        }
        return new Object[][]{keys, vals};
    }

    /**
     * Builds a map with the same bucket count, load factor and case rule, fills each slot from the
     * head entry's clone(), and copies count directly, so the slot layout matches this map.
     */
    public synchronized Object clone() {
        ObjectHashMap clone = new ObjectHashMap(this.buckets.length, this.loadFactor, ignoreCase);
        int c = this.buckets.length;
        while(--c >= 0) {
            clone.buckets[c] = this.buckets[c] != null ? (LinkedEntry)this.buckets[c].clone() : null;
        }
        clone.count = this.count;
        return clone;
    }
    /**
     * Same as clone, but copies each slot through LinkedEntry.getValue3().
     */
    public synchronized Object getValue3() {
        ObjectHashMap clone = new ObjectHashMap(this.buckets.length, this.loadFactor, ignoreCase);
        int c = this.buckets.length;
        while(--c >= 0) {
            clone.buckets[c] = this.buckets[c] != null ? (LinkedEntry)this.buckets[c].getValue3() : null;
        }
        clone.count = this.count;
        return clone;
    }

}
