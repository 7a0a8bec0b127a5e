/*
 * A chained hash table whose public instance methods all lock the table itself, with Object keys
 * matched optionally without case when they are Strings. Every lookup picks a bucket as the hash
 * with its sign bit cleared, modulo the bucket count, then walks that bucket's linked chain
 * comparing stored hash first and keys second. Inserts through put and putIfAbsent grow the table
 * to 2n+1 buckets once the count reaches the threshold. The protected intern methods reuse the
 * same buckets as a bounded cache of shared value objects that is emptied instead of grown when
 * full, and each casts stored keys to its own type.
 */
package com.valsalia.global;

import java.math.BigDecimal;
import java.sql.Date;
import java.sql.Timestamp;

public class SyncHashTable {
    /**
     * Each slot holds a singly linked chain; new entries are always pushed at the head.
     */
    protected transient SyncHashEntry[] buckets;
    protected transient int count;
    /**
     * Set to bucket count times loadFactor, truncated; inserts check it before adding.
     */
    private int threshold;
    private float loadFactor;
    private transient int modCount;
    private transient int capacity;
    private boolean useIgnoreCase;

    /**
     * Only String keys use the case-insensitive hash, and only when ignoreCase is set. A null key hashes to
     * 0.
     */
    protected static final int hashOf(Object key, boolean ignoreCase) {
        return (!ignoreCase || !(key instanceof String)) ? key == null ? 0 : key.hashCode() : hashIgnoreCase((String) key);
    }

    /**
     * Case is ignored only when ignoreCase is set and both keys are Strings. A String and a non-String are
     * compared with DateUtil.safeEquals.
     */
    protected static final boolean keysEqual(Object key1, Object key2, boolean ignoreCase) {
        return (!ignoreCase || !(key1 instanceof String) || !(key2 instanceof String)) ? DateUtil.safeEquals(key1, key2) : ((String) key1).equalsIgnoreCase((String) key2);
    }

    /**
     * Same base-31 polynomial as String.hashCode but over upper-cased chars, so "abc" and "ABC"
     * hash alike; for example "a" gives 65, not 97.
     */
    private static final int hashIgnoreCase(String str) {
        int hash = 0;
        for (int index = 0; index < str.length(); index++) {
            hash = (31 * hash) + Character.toUpperCase(str.charAt(index));
        }
        return hash;
    }

    public synchronized int getCount() {
        return this.count;
    }

    /**
     * A negative capacity becomes 11 and zero becomes 1; a non-positive or NaN load factor becomes
     * 0.75, so capacity 11 gives threshold 8.
     */
    public SyncHashTable(int capacity, float loadFactor, boolean ignoreCase) {
        this.modCount = 0;
        if (capacity < 0) {
            capacity = 11;
        } else if (capacity == 0) {
            capacity = 1;
        }
        this.capacity = capacity;
        if (loadFactor <= 0.0f || Float.isNaN(loadFactor)) {
            loadFactor = 0.75f;
        }
        this.loadFactor = loadFactor;
        this.buckets = new SyncHashEntry[capacity];
        this.threshold = (int) (capacity * loadFactor);
        this.useIgnoreCase = ignoreCase;
    }

    public SyncHashTable(int capacity, boolean ignoreCase) {
        this(capacity, 0.75f, ignoreCase);
    }

    public SyncHashTable() {
        this(11, 0.75f, false);
    }

    public SyncHashTable(int capacity) {
        this(capacity, 0.75f, false);
    }

    public SyncHashTable(int capacity, float loadFactor) {
        this(capacity, loadFactor, false);
    }

    /**
     * Grows from n to 2n+1 buckets, for example 11 to 23 with threshold 17 at 0.75, and relinks
     * existing entries rather than copying them.
     */
    private void rehash() {
        int length = this.buckets.length;
        SyncHashEntry[] table = this.buckets;
        int newCapacity = (length * 2) + 1;
        SyncHashEntry[] newTable = new SyncHashEntry[newCapacity];
        this.modCount++;
        this.threshold = (int) (newCapacity * this.loadFactor);
        this.buckets = newTable;
        // Counts index down from the old length, leaving once it was 0 before the decrement, so
        // buckets are visited last to first.
        int index = length;
        while (true) {
            int remaining = index;
            index = remaining - 1;
            if (remaining <= 0) {
                return;
            }
            SyncHashEntry entry = table[index];
            while (entry != null) {
                SyncHashEntry moved = entry;
                entry = entry.next;
                // Uses the stored hash, so keys are never rehashed; each entry goes to the head of
                // its new chain, which can reverse chain order.
                int slot = (moved.hash & Integer.MAX_VALUE) % newCapacity;
                moved.next = newTable[slot];
                newTable[slot] = moved;
            }
        }
    }

    public synchronized Object put(Object key, Object value) {
        SyncHashEntry[] table = this.buckets;
        int hashOf = hashOf(key, this.useIgnoreCase);
        // Clearing the sign bit keeps the modulo non-negative; a hash of -1 becomes 2147483647,
        // which lands in slot 1 of 11.
        int length = (hashOf & Integer.MAX_VALUE) % table.length;
        for (SyncHashEntry entry = table[length]; entry != null; entry = entry.next) {
            // A matching key has its value replaced in place and the old value returned; count
            // does not change and no growth happens.
            if (entry.hash == hashOf && keysEqual(entry.key, key, this.useIgnoreCase)) {
                Object old = entry.value;
                entry.value = value;
                return old;
            }
        }
        this.modCount++;
        // With 11 buckets and threshold 8, the ninth new key sees count 8 and triggers growth; the
        // slot is recomputed because the bucket count changed.
        if (this.count >= this.threshold) {
            rehash();
            table = this.buckets;
            length = (hashOf & Integer.MAX_VALUE) % table.length;
        }
        SyncHashEntry newEntry = new SyncHashEntry(hashOf, key, value, table[length]);
        table[length] = newEntry;
        this.count++;
        return null;
    }

    /**
     * Keeps an existing mapping and returns its value; null is returned on insertion and also when
     * the existing value is null.
     */
    public synchronized Object putIfAbsent(Object key, Object value) {
        SyncHashEntry[] table = this.buckets;
        int hashOf = hashOf(key, this.useIgnoreCase);
        int length = (hashOf & Integer.MAX_VALUE) % table.length;
        for (SyncHashEntry entry = table[length]; entry != null; entry = entry.next) {
            if (entry.hash == hashOf && keysEqual(entry.key, key, this.useIgnoreCase)) {
                return entry.value;
            }
        }
        this.modCount++;
        if (this.count >= this.threshold) {
            rehash();
            table = this.buckets;
            length = (hashOf & Integer.MAX_VALUE) % table.length;
        }
        SyncHashEntry newEntry = new SyncHashEntry(hashOf, key, value, table[length]);
        table[length] = newEntry;
        this.count++;
        return null;
    }

    /**
     * Copies through put, so existing keys are overwritten and this table's case rule applies;
     * with ignoreCase set, source keys differing only in case end up as one entry.
     */
    public synchronized void putAll(SyncHashTable syncHashTable) {
        for (int i = 0; i < syncHashTable.buckets.length; i++) {
            SyncHashEntry entry = syncHashTable.buckets[i];
            while (entry != null) {
                put(entry.key, entry.value);
                entry = entry.next;
            }
        }
    }

    /**
     * Nulls every slot but keeps the current bucket count, so a grown table stays grown.
     */
    public synchronized void clear() {
        if (this.count > 0) {
            this.modCount++;
            int length = this.buckets.length;
            while (true) {
                int i = length;
                length = i - 1;
                if (i <= 0) {
                    break;
                }
                this.buckets[length] = null;
            }
            this.count = 0;
        }
    }

    /**
     * Returns null both for a missing key and for a key mapped to null; containsKey tells the two
     * apart.
     */
    public synchronized Object get(Object key) {
        SyncHashEntry[] table = this.buckets;
        int hashOf = hashOf(key, this.useIgnoreCase);
        int length = (hashOf & Integer.MAX_VALUE) % table.length;
        for (SyncHashEntry entry = table[length]; entry != null; entry = entry.next) {
            if (entry.hash == hashOf && keysEqual(entry.key, key, this.useIgnoreCase)) {
                return entry.value;
            }
        }
        return null;
    }

    public synchronized boolean containsKey(Object key) {
        SyncHashEntry[] table = this.buckets;
        int hashOf = hashOf(key, this.useIgnoreCase);
        int length = (hashOf & Integer.MAX_VALUE) % table.length;
        for (SyncHashEntry entry = table[length]; entry != null; entry = entry.next) {
            if (entry.hash == hashOf && keysEqual(entry.key, key, this.useIgnoreCase)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Matches only Integer keys. An Integer's hash is its own value, so key serves directly as both
     * hash and index source.
     */
    public synchronized Object getByIntKey(int key) {
        SyncHashEntry[] table = this.buckets;
        int index = (key & Integer.MAX_VALUE) % table.length;
        for (SyncHashEntry entry = table[index]; entry != null; entry = entry.next) {
            // Entries must carry both the same hash and an Integer key of that value, so a String
            // key that happens to hash to key never matches.
            if (entry.hash == key && (entry.key instanceof Integer) && ((Integer) entry.key).intValue() == key) {
                return entry.value;
            }
        }
        return null;
    }

    /**
     * Unlinks the first matching entry, clears its value, lowers count and returns the old value,
     * or null if nothing matched.
     */
    public synchronized Object remove(Object key) {
        SyncHashEntry[] table = this.buckets;
        int hashOf = hashOf(key, this.useIgnoreCase);
        int length = (hashOf & Integer.MAX_VALUE) % table.length;
        SyncHashEntry entry = table[length];
        SyncHashEntry previous = null;
        while (entry != null) {
            SyncHashEntry current = entry;
            entry = entry.next;
            if (current.hash == hashOf && keysEqual(current.key, key, this.useIgnoreCase)) {
                this.modCount++;
                if (previous != null) {
                    previous.next = current.next;
                } else {
                    table[length] = current.next;
                }
                this.count--;
                Object value = current.value;
                current.value = null;
                return value;
            }
            previous = current;
        }
        return null;
    }

    /**
     * Compares values by identity with ==, not equals, and removes only the first match found
     * scanning buckets from 0.
     */
    public synchronized void removeValue(Object value) {
        for (int i = 0; i < this.buckets.length; i++) {
            SyncHashEntry entry = this.buckets[i];
            SyncHashEntry previous = null;
            while (entry != null) {
                SyncHashEntry current = entry;
                entry = entry.next;
                if (current.value == value) {
                    this.modCount++;
                    if (previous != null) {
                        previous.next = current.next;
                    } else {
                        this.buckets[i] = current.next;
                    }
                    this.count--;
                    return;
                }
                previous = current;
            }
        }
    }

    /**
     * The array is sized from count and filled in bucket-then-chain order, not insertion order;
     * keys uses the same order.
     */
    public synchronized Object[] values() {
        Object[] values = new Object[this.count];
        int i = 0;
        for (int bucket = 0; bucket < this.buckets.length; bucket++) {
            SyncHashEntry entry = this.buckets[bucket];
            while (entry != null) {
                values[i] = entry.value;
                entry = entry.next;
                i++;
            }
        }
        return values;
    }

    public synchronized Object[] keys() {
        Object[] keys = new Object[this.count];
        int i = 0;
        for (int bucket = 0; bucket < this.buckets.length; bucket++) {
            SyncHashEntry entry = this.buckets[bucket];
            while (entry != null) {
                keys[i] = entry.key;
                entry = entry.next;
                i++;
            }
        }
        return keys;
    }

    // The intern methods flush the whole table instead of growing it once the threshold is reached.
    protected synchronized Integer internInteger(int value) {
        SyncHashEntry[] table = this.buckets;
        int index = (value & Integer.MAX_VALUE) % table.length;
        for (SyncHashEntry entry = table[index]; entry != null; entry = entry.next) {
            if (entry.hash == value) {
                // The cast assumes every entry stored under this hash came from internInteger;
                // entries of another type in the same table would throw ClassCastException.
                Integer cached = (Integer) entry.key;
                if (cached.intValue() == value) {
                    return cached;
                }
            }
        }
        // A full cache is emptied, not grown: with 11 buckets and threshold 8, the ninth distinct
        // value flushes the other eight.
        if (this.count >= this.threshold) {
            clear();
            table = this.buckets;
            index = (value & Integer.MAX_VALUE) % table.length;
        }
        Integer created = new Integer(value);
        SyncHashEntry newEntry = new SyncHashEntry(value, created, created, table[index]);
        table[index] = newEntry;
        this.count++;
        return created;
    }

    protected synchronized Long internLong(long value) {
        SyncHashEntry[] table = this.buckets;
        // Folds the high 32 bits into the low ones, so 1L << 32 hashes to 1 and the value 1 also
        // hashes to 1; the getTime or longValue check then separates them.
        int hash = (int) (value ^ (value >>> 32));
        int length = (hash & Integer.MAX_VALUE) % table.length;
        for (SyncHashEntry entry = table[length]; entry != null; entry = entry.next) {
            if (entry.hash == hash) {
                Long cached = (Long) entry.key;
                if (cached.longValue() == value) {
                    return cached;
                }
            }
        }
        if (this.count >= this.threshold) {
            clear();
            table = this.buckets;
            length = (hash & Integer.MAX_VALUE) % table.length;
        }
        Long created = new Long(value);
        SyncHashEntry newEntry = new SyncHashEntry(hash, created, created, table[length]);
        table[length] = newEntry;
        this.count++;
        return created;
    }

    /**
     * The same Date instance is returned to every caller asking for the same millisecond value
     * while it stays cached.
     */
    protected synchronized Date internDate(long value) {
        SyncHashEntry[] table = this.buckets;
        int hash = (int) (value ^ (value >>> 32));
        int length = (hash & Integer.MAX_VALUE) % table.length;
        for (SyncHashEntry entry = table[length]; entry != null; entry = entry.next) {
            if (entry.hash == hash) {
                Date cached = (Date) entry.key;
                if (cached.getTime() == value) {
                    return cached;
                }
            }
        }
        if (this.count >= this.threshold) {
            clear();
            table = this.buckets;
            length = (hash & Integer.MAX_VALUE) % table.length;
        }
        Date created = new Date(value);
        SyncHashEntry newEntry = new SyncHashEntry(hash, created, created, table[length]);
        table[length] = newEntry;
        this.count++;
        return created;
    }

    protected synchronized Timestamp internTimestamp(long value) {
        SyncHashEntry[] table = this.buckets;
        int hash = (int) (value ^ (value >>> 32));
        int length = (hash & Integer.MAX_VALUE) % table.length;
        for (SyncHashEntry entry = table[length]; entry != null; entry = entry.next) {
            if (entry.hash == hash) {
                Timestamp cached = (Timestamp) entry.key;
                if (cached.getTime() == value) {
                    return cached;
                }
            }
        }
        if (this.count >= this.threshold) {
            clear();
            table = this.buckets;
            length = (hash & Integer.MAX_VALUE) % table.length;
        }
        Timestamp created = new Timestamp(value);
        SyncHashEntry newEntry = new SyncHashEntry(hash, created, created, table[length]);
        table[length] = newEntry;
        this.count++;
        return created;
    }

    // Keyed by the raw long bits; the cached value is the Double built from those bits.
    protected synchronized Double internDouble(long value) {
        SyncHashEntry[] table = this.buckets;
        int hash = (int) (value ^ (value >>> 32));
        int length = (hash & Integer.MAX_VALUE) % table.length;
        for (SyncHashEntry entry = table[length]; entry != null; entry = entry.next) {
            // Keyed by the raw bits, so 0.0 and -0.0, or NaNs with different bit patterns, get
            // separate entries.
            if (entry.hash == hash && ((Long) entry.key).longValue() == value) {
                return (Double) entry.value;
            }
        }
        if (this.count >= this.threshold) {
            clear();
            table = this.buckets;
            length = (hash & Integer.MAX_VALUE) % table.length;
        }
        Long key = ValueCache.valueOf(value);
        Double result = new Double(Double.longBitsToDouble(value));
        SyncHashEntry newEntry = new SyncHashEntry(hash, key, result, table[length]);
        table[length] = newEntry;
        this.count++;
        return result;
    }

    /**
     * offset is the offset and charCount the char count. The key is a fresh copy from the new
     * String, so later writes to chars cannot disturb the cached entry.
     */
    protected synchronized String internCharRange(char[] chars, int offset, int charCount) {
        SyncHashEntry[] table = this.buckets;
        int hashChars = DateUtil.hashChars(chars, offset, charCount);
        int length = (hashChars & Integer.MAX_VALUE) % table.length;
        for (SyncHashEntry entry = table[length]; entry != null; entry = entry.next) {
            // Compares the requested range of chars against the whole stored key array, so lengths
            // must match as well as content.
            if (entry.hash == hashChars && ArrayUtil.compareChars(chars, offset, charCount, (char[]) entry.key) == 0) {
                return (String) entry.value;
            }
        }
        if (this.count >= this.threshold) {
            clear();
            table = this.buckets;
            length = (hashChars & Integer.MAX_VALUE) % table.length;
        }
        String str = new String(chars, offset, charCount);
        SyncHashEntry newEntry = new SyncHashEntry(hashChars, str.toCharArray(), str, table[length]);
        table[length] = newEntry;
        this.count++;
        return str;
    }

    /**
     * Returns the first String cached with this content; a new str is itself cached and returned.
     */
    protected synchronized String internString(String str) {
        SyncHashEntry[] table = this.buckets;
        int hashCode = str.hashCode();
        int length = (hashCode & Integer.MAX_VALUE) % table.length;
        // The char copy is made before the lookup, on every call, and becomes the stored key when
        // the string is new.
        char[] charArray = str.toCharArray();
        for (SyncHashEntry entry = table[length]; entry != null; entry = entry.next) {
            if (entry.hash == hashCode && ArrayUtil.compareChars(charArray, (char[]) entry.key) == 0) {
                return (String) entry.value;
            }
        }
        if (this.count >= this.threshold) {
            clear();
            table = this.buckets;
            length = (hashCode & Integer.MAX_VALUE) % table.length;
        }
        SyncHashEntry newEntry = new SyncHashEntry(hashCode, charArray, str, table[length]);
        table[length] = newEntry;
        this.count++;
        return str;
    }

    /**
     * The caller's array itself becomes the key, unlike internCharRange, so later writes to chars
     * would change what the entry matches.
     */
    protected synchronized String internCharArray(char[] chars) {
        SyncHashEntry[] table = this.buckets;
        int hashChars = DateUtil.hashChars(chars, 0, chars.length);
        int length = (hashChars & Integer.MAX_VALUE) % table.length;
        for (SyncHashEntry entry = table[length]; entry != null; entry = entry.next) {
            if (entry.hash == hashChars && ArrayUtil.compareChars(chars, (char[]) entry.key) == 0) {
                return (String) entry.value;
            }
        }
        if (this.count >= this.threshold) {
            clear();
            table = this.buckets;
            length = (hashChars & Integer.MAX_VALUE) % table.length;
        }
        String str = new String(chars);
        SyncHashEntry newEntry = new SyncHashEntry(hashChars, chars, str, table[length]);
        table[length] = newEntry;
        this.count++;
        return str;
    }

    /**
     * Keyed by the exact text, so distinct strings give distinct entries even when they parse to
     * equal numbers.
     */
    protected synchronized BigDecimal internBigDecimal(String str) {
        SyncHashEntry[] table = this.buckets;
        int hashCode = str.hashCode();
        int length = (hashCode & Integer.MAX_VALUE) % table.length;
        for (SyncHashEntry entry = table[length]; entry != null; entry = entry.next) {
            if (entry.hash == hashCode && str.equals(entry.key)) {
                return (BigDecimal) entry.value;
            }
        }
        if (this.count >= this.threshold) {
            clear();
            table = this.buckets;
            length = (hashCode & Integer.MAX_VALUE) % table.length;
        }
        // Parsing happens after any flush, so if it throws, nothing is added but a flush just
        // before may already have emptied the cache.
        BigDecimal value = DateUtil.parseBigDecimal(str);
        SyncHashEntry newEntry = new SyncHashEntry(hashCode, str, value, table[length]);
        table[length] = newEntry;
        this.count++;
        return value;
    }
}
