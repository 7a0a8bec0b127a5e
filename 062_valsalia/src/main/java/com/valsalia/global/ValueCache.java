/*
 * Supplies boxed numbers, dates, strings and decimals, reusing shared instances where it can.
 * Integers 0 to 5000 come from a table filled once in the static initializer, and the other public
 * factories allocate a new object on each call. The private cached methods use a chained hash
 * table inherited from ObjectHashtable. Each looks in its bucket and returns a stored instance
 * whose value matches; otherwise it clears the whole table once count reaches threshold and then
 * puts a new entry at the front of the bucket. All of them are synchronized on the cache instance.
 */
package com.valsalia.global;

import java.math.BigDecimal;
import java.sql.Date;
import java.sql.SQLException;
import java.sql.Timestamp;

public class ValueCache extends ObjectHashtable {
    private static final int CACHE_MAX = 5000;
    /**
     * Index i holds the Integer for i, for 0 through 5000 inclusive.
     */
    private static Integer[] smallIntegers = new Integer[5001];

    private ValueCache(int i) {
        super(i);
    }

    static {
        fillSmallIntegers();
    }

    private static void fillSmallIntegers() {
        synchronized (smallIntegers) {
            for (int i = 0; i <= 5000; i++)
                smallIntegers[i] = new Integer(i);
        }
    }

    public static Integer integerOf(int i) {
        // Values from 0 to 5000 return the same shared instance every time; any other value is
        // boxed anew.
        if (i <= 5000 && i >= 0)
            return smallIntegers[i];
        return new Integer(i);
    }

    public static Long longOf(long j) {
        return new Long(j);
    }

    public static Date dateOf(long j) {
        return new Date(j);
    }

    public static Timestamp timestampOf(long j) {
        return new Timestamp(j);
    }

    public static Double doubleFromBits(long j) {
        return new Double(Double.longBitsToDouble(j));
    }

    public static final Double doubleOf(double d) {
        return new Double(d);
    }

    public static String stringOf(char[] cArr, int i, int i2) {
        return new String(cArr, i, i2);
    }

    public static String identity(String str) {
        return str;
    }

    public static BigDecimal decimalOf(String str) throws SQLException {
        return KeyEquality.toDecimal(str);
    }

    private synchronized Integer cachedInteger(int i) {
        int i2 = i;
        // Masking the sign bit keeps the remainder non-negative. Example: hash -7 masks to
        // 2147483641, which with 11 buckets lands in bucket 6.
        int length = (i2 & Integer.MAX_VALUE) % this.buckets.length;
        for (CacheEntry incVar = this.buckets[length]; incVar != null; incVar = incVar.next)
            if (incVar.hash == i2) {
                Integer integer = (Integer) incVar.key;
                if (integer.intValue() == i)
                    return integer;
            }
        // At threshold the table is cleared, not resized, before the new entry goes in.
        if (this.count >= this.threshold)
            clear();
        Integer integer2 = new Integer(i);
        this.buckets[length] = new CacheEntry(i2, integer2, integer2, this.buckets[length]);
        this.count++;
        return integer2;
    }

    private synchronized Long cachedLong(long j) {
        // Same folding of the high and low halves as Long.hashCode. Example: 2^32 + 5 folds to 5
        // XOR 1 = 4.
        int i = (int) (j ^ (j >>> 32));
        int length = (i & Integer.MAX_VALUE) % this.buckets.length;
        for (CacheEntry incVar = this.buckets[length]; incVar != null; incVar = incVar.next)
            if (incVar.hash == i) {
                Long l = (Long) incVar.key;
                if (l.longValue() == j)
                    return l;
            }
        if (this.count >= this.threshold)
            clear();
        Long l2 = new Long(j);
        this.buckets[length] = new CacheEntry(i, l2, l2, this.buckets[length]);
        this.count++;
        return l2;
    }

    private synchronized Date cachedDate(long j) {
        int i = (int) (j ^ (j >>> 32));
        int length = (i & Integer.MAX_VALUE) % this.buckets.length;
        for (CacheEntry incVar = this.buckets[length]; incVar != null; incVar = incVar.next)
            if (incVar.hash == i) {
                Date date = (Date) incVar.key;
                if (date.getTime() == j)
                    return date;
            }
        if (this.count >= this.threshold)
            clear();
        Date date2 = new Date(j);
        this.buckets[length] = new CacheEntry(i, date2, date2, this.buckets[length]);
        this.count++;
        return date2;
    }

    private synchronized Timestamp cachedTimestamp(long j) {
        int i = (int) (j ^ (j >>> 32));
        int length = (i & Integer.MAX_VALUE) % this.buckets.length;
        for (CacheEntry incVar = this.buckets[length]; incVar != null; incVar = incVar.next)
            if (incVar.hash == i) {
                Timestamp timestamp = (Timestamp) incVar.key;
                if (timestamp.getTime() == j)
                    return timestamp;
            }
        if (this.count >= this.threshold)
            clear();
        Timestamp timestamp2 = new Timestamp(j);
        this.buckets[length] = new CacheEntry(i, timestamp2, timestamp2, this.buckets[length]);
        this.count++;
        return timestamp2;
    }

    private synchronized Double cachedDouble(long j) {
        int i = (int) (j ^ (j >>> 32));
        int length = (i & Integer.MAX_VALUE) % this.buckets.length;
        // Entries are keyed by the raw bit pattern held as a Long, so 0.0 and -0.0, or NaNs with
        // different bits, get separate entries.
        for (CacheEntry incVar = this.buckets[length]; incVar != null; incVar = incVar.next)
            if (incVar.hash == i && ((Long) incVar.key).longValue() == j)
                return (Double) incVar.value;
        if (this.count >= this.threshold)
            clear();
        Long longOf = longOf(j);
        Double d = new Double(Double.longBitsToDouble(j));
        this.buckets[length] = new CacheEntry(i, longOf, d, this.buckets[length]);
        this.count++;
        return d;
    }

    private synchronized String cachedString(String str) {
        int hashCode = str.hashCode();
        int length = (hashCode & Integer.MAX_VALUE) % this.buckets.length;
        for (CacheEntry incVar = this.buckets[length]; incVar != null; incVar = incVar.next)
            if (incVar.hash == hashCode && str.equals(incVar.value))
                return (String) incVar.value;
        if (this.count >= this.threshold)
            clear();
        // The interned string is returned, so equal inputs yield one instance.
        String intern = str.intern();
        this.buckets[length] = new CacheEntry(hashCode, intern.toCharArray(), intern, this.buckets[length]);
        this.count++;
        return intern;
    }

    private synchronized String cachedStringChars(char[] cArr, int i, int i2) {
        int hashChars = KeyEquality.hashChars(cArr, i, i2);
        int length = (hashChars & Integer.MAX_VALUE) % this.buckets.length;
        for (CacheEntry incVar = this.buckets[length]; incVar != null; incVar = incVar.next)
            if (incVar.hash == hashChars) {
                char[] cArr2 = (char[]) incVar.key;
                // Length is checked first, then the characters from offset i are compared one by
                // one.
                if (cArr2.length == i2) {
                    int i3 = 0;
                    while (i3 < i2 && cArr[i + i3] == cArr2[i3])
                        i3++;
                    if (i3 == i2)
                        return (String) incVar.value;
                }
            }
        if (this.count >= this.threshold)
            clear();
        String intern = new String(cArr, i, i2).intern();
        char[] cArr3 = new char[i2];
        // The key keeps its own copy of the characters, so later changes to cArr do not alter it.
        System.arraycopy(cArr, i, cArr3, 0, i2);
        this.buckets[length] = new CacheEntry(hashChars, cArr3, intern, this.buckets[length]);
        this.count++;
        return intern;
    }

    private synchronized BigDecimal cachedDecimal(String str) throws SQLException {
        int hashCode = str.hashCode();
        int length = (hashCode & Integer.MAX_VALUE) % this.buckets.length;
        for (CacheEntry incVar = this.buckets[length]; incVar != null; incVar = incVar.next)
            if (incVar.hash == hashCode && str.equals(incVar.key))
                return (BigDecimal) incVar.value;
        if (this.count >= this.threshold)
            clear();
        // If toDecimal throws, no entry is added, though the clear above may already have run.
        BigDecimal decimal = KeyEquality.toDecimal(str);
        this.buckets[length] = new CacheEntry(hashCode, str, decimal, this.buckets[length]);
        this.count++;
        return decimal;
    }
}
