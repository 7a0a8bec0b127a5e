/*
 * Process-wide caches that hand out one shared instance for repeated integer, long, date,
 * timestamp, double, short string and decimal values. Each kind has its own static ValueCache, a
 * chained hash table inherited from BucketTable. A synchronized per-kind method searches one
 * bucket chain; on a miss it rehashes if count has reached threshold, then links and returns a new
 * entry. Integers 0 to 5000 come from a prebuilt array without locking. Nothing in this class
 * removes entries, so each table keeps every distinct value it has seen.
 */
package com.valsalia.global;

import java.math.BigDecimal;
import java.sql.Date;
import java.sql.Timestamp;

public class ValueCache extends BucketTable {

    private static final int MAX_CACHED = 5000;
    /**
     * Indexes run from 0 to MAX_CACHED inclusive, hence the extra slot.
     */
    private static Integer[] integerCache = new Integer[MAX_CACHED + 1];
    private static ValueCache intCache;
    private static ValueCache longCache;
    private static ValueCache dateCache;
    private static ValueCache timestampCache;
    private static ValueCache doubleCache;

    private static ValueCache stringCache;
    private static ValueCache decimalCache;

    static {
        initCaches();
    }

    private ValueCache(int i) {
        super(i);
    }

    private static void initCaches() {
        // Runs once from the static initializer; each table is created with 1000 as its
        // BucketTable size argument.
        synchronized (integerCache) {
            for (int i = 0; i <= MAX_CACHED; i++) {
                integerCache[i] = new Integer(i);
            }
            intCache = new ValueCache(1000);
            longCache = new ValueCache(1000);
            dateCache = new ValueCache(1000);
            timestampCache = new ValueCache(1000);
            doubleCache = new ValueCache(1000);
            stringCache = new ValueCache(1000);
            decimalCache = new ValueCache(1000);
        }
    }

    public static Integer getInteger(int val) {
        // Values 0 to 5000 need no lock; all others go through the synchronized table.
        if (val >= 0 && val <= MAX_CACHED) {
            return integerCache[val];
        } else {
            return intCache.cacheInteger(val);
        }
    }

    public static Long getLong(long val) {
        return longCache.cacheLong(val);
    }

    public static Date getDate(long val) {
        return dateCache.cacheDate(val);
    }

    public static Timestamp getTimestamp(long val) {
        return timestampCache.cacheTimestamp(val);
    }

    /**
     * Takes raw IEEE bits rather than a numeric value; the result is Double.longBitsToDouble of
     * those bits.
     */
    public static Double getDouble(long val) {
        return doubleCache.cacheDouble(val);
    }

    public static String getString(char[] val, int offset, int len) {
        // Only ranges of up to 16 chars are cached; longer ones produce a new String on every
        // call.
        if (len <= 16) {
            return stringCache.cacheChars(val, offset, len);
        } else {
            return new String(val, offset, len);
        }
    }

    public static String intern(String val) {
        // Short strings map to the first equal instance stored; longer ones are returned
        // unchanged.
        if (val.length() <= 16) {
            return stringCache.cacheString(val);
        } else {
            return val;
        }
    }

    public static BigDecimal getDecimal(String val) {
        // Keyed by the exact text, so "1.0" and "1.00" are separate entries.
        return decimalCache.cacheDecimal(val);
    }

    // --- implementation
    
    private synchronized Integer cacheInteger(int val) {
        int hash = val;
        // Clearing the sign bit keeps the index non-negative: hash -1 becomes 0x7FFFFFFF before
        // the modulo.
        int idx = (hash & 0x7FFFFFFF) % table.length;
        BucketEntry e = table[idx];
        while (e != null) {
            if (e.hash == hash && ((Integer) e.key).intValue() == val) {
                return (Integer) e.key;
            }
            e = e.next;
        }
        if (count >= threshold) {
            // rehash changes table.length, so the bucket index is recomputed before the new entry
            // is linked at the head of its chain.
            rehash();
            idx = (hash & 0x7FFFFFFF) % table.length;
        }
        Integer valObj = new Integer(val);
        e = new BucketEntry(hash, valObj, valObj, table[idx]);
        table[idx] = e;
        ++count;
        return valObj;
    }

    private synchronized Long cacheLong(long val) {
        // Folds the high half into the low half: 0x100000001 hashes to 1 ^ 1 = 0.
        int hash = (int) (val ^ (val >>> 32));
        int idx = (hash & 0x7FFFFFFF) % table.length;
        BucketEntry e = table[idx];
        while (e != null) {
            if (e.hash == hash && ((Long) e.key).longValue() == val) {
                return (Long) e.key;
            }
            e = e.next;
        }
        if (count >= threshold) {
            rehash();
            idx = (hash & 0x7FFFFFFF) % table.length;
        }
        Long valObj = new Long(val);
        e = new BucketEntry(hash, valObj, valObj, table[idx]);
        table[idx] = e;
        ++count;
        return valObj;
    }

    private synchronized Date cacheDate(long val) {
        int hash = (int) (val ^ (val >>> 32));
        int idx = (hash & 0x7FFFFFFF) % table.length;
        BucketEntry e = table[idx];
        while (e != null) {
            // Matched by getTime, so every request for the same millisecond value shares one Date.
            if (e.hash == hash && ((Date) e.key).getTime() == val) {
                return (Date) e.key;
            }
            e = e.next;
        }
        if (count >= threshold) {
            rehash();
            idx = (hash & 0x7FFFFFFF) % table.length;
        }
        Date valObj = new Date(val);
        e = new BucketEntry(hash, valObj, valObj, table[idx]);
        table[idx] = e;
        ++count;
        return valObj;
    }

    private synchronized Timestamp cacheTimestamp(long val) {
        int hash = (int) (val ^ (val >>> 32));
        int idx = (hash & 0x7FFFFFFF) % table.length;
        BucketEntry e = table[idx];
        while (e != null) {
            if (e.hash == hash && ((Timestamp) e.key).getTime() == val) {
                return (Timestamp) e.key;
            }
            e = e.next;
        }
        if (count >= threshold) {
            rehash();
            idx = (hash & 0x7FFFFFFF) % table.length;
        }
        Timestamp valObj = new Timestamp(val);
        e = new BucketEntry(hash, valObj, valObj, table[idx]);
        table[idx] = e;
        ++count;
        return valObj;
    }

    private synchronized Double cacheDouble(long val) {
        int hash = (int) (val ^ (val >>> 32));
        int idx = (hash & 0x7FFFFFFF) % table.length;
        BucketEntry e = table[idx];
        while (e != null) {
            // Keys are the Long bit patterns, so -0.0 and 0.0 stay distinct while NaNs with
            // identical bits are shared.
            if (e.hash == hash && ((Long) e.key).longValue() == val) {
                return (Double) e.value;
            }
            e = e.next;
        }
        if (count >= threshold) {
            rehash();
            idx = (hash & 0x7FFFFFFF) % table.length;
        }
        // Takes longCache's lock while this one is held; the lock order is always doubleCache,
        // then longCache.
        Long keyObj = getLong(val);                    // uses cache
        Double valObj = new Double(Double.longBitsToDouble(val));
        e = new BucketEntry(hash, keyObj, valObj, table[idx]);
        table[idx] = e;
        ++count;
        return valObj;
    }

    private synchronized String cacheString(String val) {
        int hash = val.hashCode();
        int idx = (hash & 0x7FFFFFFF) % table.length;
        char[] vals = val.toCharArray();
        BucketEntry e = table[idx];
        while (e != null) {
            if (e.hash == hash && val.equals(e.key)) {
                // Returns the instance stored first, not val, so equal strings collapse to one
                // object.
                return (String) e.value;
            }
            e = e.next;
        }
        if (count >= threshold) {
            rehash();
            idx = (hash & 0x7FFFFFFF) % table.length;
        }
        e = new BucketEntry(hash, val, val, table[idx]);
        table[idx] = e;
        ++count;
        return val;
    }

    private synchronized String cacheChars(char[] val, int offset, int len) {
        // Hashes the char range directly, so a hit creates no String; entries stored by
        // cacheString with String.hashCode are found here only when hashChars yields the same
        // value.
        int hash = ValueConverter.hashChars(val, offset, len);
        int idx = (hash & 0x7FFFFFFF) % table.length;
        BucketEntry e = table[idx];
        while (e != null) {
            if (e.hash == hash && ((String)e.key).length() == len) {
                String s1 = (String)e.key;
                int i = 0;
                // Compares char by char against the stored string once the hash and length have
                // matched.
                while (i < len && val[offset + i] == s1.charAt(i)) {
                    i++;
                }
                if (i == len) return s1;
            }
            e = e.next;
        }
        if (count >= threshold) {
            rehash();
            idx = (hash & 0x7FFFFFFF) % table.length;
        }
        String valObj = new String(val, offset, len);
        e = new BucketEntry(hash, valObj, valObj, table[idx]);
        table[idx] = e;
        ++count;
        return valObj;
    }

    private synchronized BigDecimal cacheDecimal(String val) {
        int hash = val.hashCode();
        int idx = (hash & 0x7FFFFFFF) % table.length;
        BucketEntry e = table[idx];
        while (e != null) {
            if (e.hash == hash && val.equals(e.key)) {
                return (BigDecimal) e.value;
            }
            e = e.next;
        }
        if (count >= threshold) {
            rehash();
            idx = (hash & 0x7FFFFFFF) % table.length;
        }
        // Parsing happens only on a miss; the text is stored as the key and the parsed value as
        // the value.
        BigDecimal valObj = ValueConverter.parseBigDecimal(val);
        e = new BucketEntry(hash, val, valObj, table[idx]);
        table[idx] = e;
        ++count;
        return valObj;
    }
}
