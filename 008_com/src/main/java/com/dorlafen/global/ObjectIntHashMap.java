/*
 * A hash table with chaining that maps objects to int values. Each node stores its key's hash, and
 * bucket index is that hash with the sign bit cleared, modulo the bucket count. The identity flag
 * is passed to both ObjectHashMap.hash and ValueConverter.valueEquals, so hashing and matching use
 * the same mode. Integer.MIN_VALUE signals a missing key, so a stored MIN_VALUE cannot be told
 * apart from absence. Most methods lock on the map.
 */
package com.dorlafen.global;

public class ObjectIntHashMap implements DataSource {
    public static ObjectIntHashMap fromArray(Object[] array) {
        return fromArrayRangeWithIdentity(array, 0, array == null ? 0 : array.length, false);
    }

    public static ObjectIntHashMap fromArrayWithIdentity(Object[] array, boolean identity) {
        return fromArrayRangeWithIdentity(array, 0, array == null ? 0 : array.length, identity);
    }

    public static ObjectIntHashMap fromArrayRange(Object[] array, int from, int length) {
        return fromArrayRangeWithIdentity(array, from, length, false);
    }

    public static ObjectIntHashMap fromArrayRangeWithIdentity(Object[] array, int from, int length,
                                                              boolean identity) {
        // Each element maps to its absolute array index, not to its offset from from. A repeated
        // element keeps its last index: for [a, b, a] from 0, a maps to 2.
        ObjectIntHashMap map = new ObjectIntHashMap(length + 16, identity);
        int end = length + from;
        for (int i = from; i < end; i++) {
            map.put(array[i], i);
        }
        return map;
    }

    public synchronized int size() {
        return count;
    }

    public boolean isIdentity() {
        return identity;
    }

    public ObjectIntHashMap(int initialCapacity, float loadFactor, boolean identity) {
        // A negative capacity becomes 11 and zero becomes 1, so the modulo never divides by zero.
        // A non-positive or NaN load factor becomes 0.75, and 16 buckets then give a threshold of
        // 12.
        if (initialCapacity < 0)
            initialCapacity = 11;
        else if (initialCapacity == 0) {
            initialCapacity = 1;
        }
        this.capacity = initialCapacity;
        if (loadFactor <= 0 || Float.isNaN(loadFactor)) {
            loadFactor = 0.75f;
        }
        this.loadFactor = loadFactor;
        buckets = new HashNode[this.capacity];
        this.threshold = (int) (this.capacity * loadFactor);
        this.identity = identity;
    }

    public ObjectIntHashMap(int initialCapacity, boolean identity) {
        this(initialCapacity, 0.75f, identity);
    }

    public ObjectIntHashMap(int initialCapacity) {
        this(initialCapacity, 0.75f, false);
    }

    private void rehash() {
        int oldCapacity = buckets.length;
        HashNode[] oldBuckets = buckets;
        // The table grows to 2n + 1 buckets, so 17 becomes 35. Nodes are re-bucketed from their
        // stored hash and pushed onto each chain's head, so the order within a chain can change.
        int newCapacity = (oldCapacity << 1) + 1;
        HashNode[] newBuckets = new HashNode[newCapacity];

        this.threshold = (int) (newCapacity * loadFactor);
        this.buckets = newBuckets;
        for (int i = oldCapacity; i-- > 0;) {
            for (HashNode node = oldBuckets[i]; node != null;) {
                HashNode oldNode = node;
                node = node.next;
                int index = (oldNode.hash & 0x7FFFFFFF) % newCapacity;
                oldNode.next = newBuckets[index];
                newBuckets[index] = oldNode;
            }
        }
    }

    // Returns the previous value, or Integer.MIN_VALUE if the key was not present.
    public synchronized int put(Object key, int value) {
        int hash = hashOf(key);
        // Clearing the sign bit keeps the remainder non-negative for negative hashes.
        int index = (hash & 0x7FFFFFFF) % buckets.length;
        for (HashNode node = buckets[index]; node != null; node = node.next) {
            if ((node.hash == hash) && ValueConverter.valueEquals(node.key, key, identity)) {
                int old = node.value;
                node.value = value;
                return old;
            }
        }
        // Growth is checked only when a new key is added, before it is linked in. With a threshold
        // of 12, the 13th distinct key triggers a rehash. The index is then recomputed for the new
        // bucket count.
        if (count >= threshold) {
            rehash();
            index = (hash & 0x7FFFFFFF) % buckets.length;
        }
        HashNode node = new HashNode(hash, key, value, buckets[index]);
        buckets[index] = node;
        count++;
        return Integer.MIN_VALUE;
    }

    /**
     * An existing key keeps its value, which is returned; otherwise the pair is inserted and
     * Integer.MIN_VALUE is returned.
     */
    public synchronized int putIfAbsent(Object key, int value) {
        int hash = hashOf(key);
        int index = (hash & 0x7FFFFFFF) % buckets.length;
        for (HashNode node = buckets[index]; node != null; node = node.next) {
            if ((node.hash == hash) && ValueConverter.valueEquals(node.key, key, identity)) {
                return node.value;
            }
        }
        if (count >= threshold) {
            rehash();
            index = (hash & 0x7FFFFFFF) % buckets.length;
        }
        HashNode node = new HashNode(hash, key, value, buckets[index]);
        buckets[index] = node;
        count++;
        return Integer.MIN_VALUE;
    }

    public synchronized void putAll(ObjectIntHashMap map) {
        for (int i = 0; i < map.buckets.length; i++)
            for (HashNode node = map.buckets[i]; node != null; node = node.next) {
                put(node.key, node.value);
            }
    }

    public synchronized void clear() {
        if (count > 0) {
            int i = buckets.length;
            while (--i >= 0) {
                buckets[i] = null;
            }
            count = 0;
        }
    }

    private int hashOf(Object key) {
        return ObjectHashMap.hash(key, identity);
    }

    public synchronized boolean containsKey(Object key) {
        if (count > 0) {
            int h = hashOf(key);
            int index = (h & 0x7FFFFFFF) % buckets.length;
            HashNode node = buckets[index];
            while (node != null) {
                if ((node.hash == h) && ValueConverter.valueEquals(node.key, key, identity)) {
                    // In identity mode, a match on a String node held as a different instance
                    // replaces the stored key with the probe before returning true.
                    if ((!identity) || (node.key == key) || (!(node.key instanceof String)))
                        return true;
                    node.key = key;
                    return true;
                }

                node = node.next;
            }
        }
        return false;
    }

    public int get(Object key) {
        return count > 0 ? findValue(hashOf(key), key) : Integer.MIN_VALUE;
    }

    // Looks up with a precomputed hash first, falling back to the key's own hash.
    public int getWithHash(int hash, Object key) {
        // A positive caller hash is tried first. On a miss, the key's own hash is tried only if it
        // differs. A zero or negative hash goes straight to get.
        if (hash > 0) {
            int i = findValue(hash, key);
            if (i != Integer.MIN_VALUE) {
                return i;
            }
            int h = hashOf(key);

            return h != hash ? findValue(h, key) : i;
        }
        return get(key);
    }

    private synchronized int findValue(int hash, Object key) {
        if (count > 0) {
            int h = hash;
            int index = (h & 0x7FFFFFFF) % buckets.length;
            HashNode node = buckets[index];
            while (node != null) {
                if ((node.hash == h) && ValueConverter.valueEquals(node.key, key, identity)) {
                    // Same rule as containsKey: in identity mode, a String match held as a
                    // different instance has its stored key replaced by the probe.
                    if ((!identity) || (node.key == key) || (!(node.key instanceof String))) {
                        return node.value;
                    }
                    node.key = key;

                    return node.value;
                }

                node = node.next;
            }
        }

        return Integer.MIN_VALUE;
    }

    public synchronized Object keyForValue(int value) {
        // Linear scan in bucket order that returns the first key holding the value, or null when
        // none does.
        if (count > 0) {
            for (int i = 0; i < buckets.length; i++) {
                for (HashNode node = buckets[i]; node != null; node = node.next) {
                    if (node.value == value) {
                        return node.key;
                    }
                }
            }
        }
        return null;
    }

    public synchronized int remove(Object key) {
        if (count > 0) {
            int hash = hashOf(key);
            int index = (hash & 0x7FFFFFFF) % buckets.length;
            HashNode node = buckets[index];
            HashNode prev = null;
            while (node != null) {
                // Unlinks the node from its chain, or from the bucket head when it is first. It
                // returns the removed value, or Integer.MIN_VALUE if the key is absent.
                if ((node.hash == hash) && ValueConverter.valueEquals(node.key, key, identity)) {
                    if (prev != null)
                        prev.next = node.next;
                    else {
                        buckets[index] = node.next;
                    }
                    count--;
                    int value = node.value;

                    return value;
                }
                prev = node;
                node = node.next;
            }
        }

        return Integer.MIN_VALUE;
    }

    public synchronized Object[] keys() {
        // keys and values walk the buckets in the same order, so keys()[k] pairs with values()[k]
        // while the map is unchanged between the two calls.
        Object[] all = new Object[count];
        if (count > 0) {
            int j = 0;
            for (int i = 0; i < buckets.length; i++)
                for (HashNode node = buckets[i]; node != null; node = node.next)
                    all[(j++)] = node.key;
        }
        return all;
    }

    public synchronized int[] values() {
        int[] all = new int[count];
        if (count > 0) {
            int j = 0;
            for (int i = 0; i < buckets.length; i++)
                for (HashNode node = buckets[i]; node != null; node = node.next)
                    all[(j++)] = node.value;
        }
        return all;
    }

    public synchronized IntKeyHashMap invert() {
        IntKeyHashMap n = new IntKeyHashMap(count + 5);
        if (count > 0) {
            for (int i = 0; i < buckets.length; i++)
                for (HashNode node = buckets[i]; node != null; node = node.next)
                    n.put(node.value, node.key);
        }
        return n;
    }

    /**
     * Each stored value is used as an index into map, so a value outside its range throws
     * ArrayIndexOutOfBoundsException.
     */
    public synchronized void remapValues(int[] map) {
        for (int i = 0; i < buckets.length; i++)
            for (HashNode node = buckets[i]; node != null; node = node.next)
                node.value = map[node.value];
    }

    @Override
    public synchronized Object clone() {
        // Keeping the same bucket count lets each cloned chain stay at its own index.
        ObjectIntHashMap n = new ObjectIntHashMap(buckets.length, loadFactor, identity);
        for (int i = buckets.length; i-- > 0;)
            n.buckets[i] = (buckets[i] != null ? (HashNode) buckets[i].clone() : null);
        n.count = count;
        return n;
    }

    /**
     * Set only by the constructor; rehash does not update it.
     */
    private transient int capacity;

    private float loadFactor;
    private transient HashNode[] buckets;
    private transient int count;
    private int threshold;
    private boolean identity;
}
