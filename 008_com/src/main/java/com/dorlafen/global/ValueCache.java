/*
 * Hands out shared instances of boxed numbers, dates, timestamps and decimals, so that equal
 * values map to one object. Integers 0 to 5000 come from a preallocated array. Every other value
 * goes to a per-type table built on ObjectHashMap's buckets, count, threshold and TreeNode chains,
 * with each node's kind holding the hash. When count reaches threshold, the whole table is cleared
 * before the new entry is added. Each lookup is synchronized on its own cache instance.
 */
package com.dorlafen.global;

import java.math.BigDecimal;
import java.sql.Date;
import java.sql.SQLException;
import java.sql.Timestamp;

public class ValueCache extends ObjectHashMap {
    /**
     * Bounds smallInts at 5001 entries, covering 0 through 5000 inclusive.
     */
    private static final int CACHE_MAX = 5000;
    private static Integer[] smallInts = new Integer[CACHE_MAX + 1];
    private static ValueCache intCache;
    private static ValueCache longCache;
    private static ValueCache dateCache;
    private static ValueCache timestampCache;
    private static ValueCache doubleCache;
    private static ValueCache decimalCache;
    static {
        initCache();
    }

    private ValueCache(int buckets) {
        super(buckets);
    }

    private static void initCache() {
        synchronized (smallInts) {
            for (int i = 0; i <= CACHE_MAX; i++) {
                smallInts[i] = new Integer(i);
            }
            intCache = new ValueCache(1000);
            longCache = new ValueCache(1000);
            dateCache = new ValueCache(1000);
            timestampCache = new ValueCache(1000);
            doubleCache = new ValueCache(1000);
            decimalCache = new ValueCache(1000);
        }
    }
    public static Integer boxInt(int i) {
        // For example, 5000 returns smallInts[5000], while 5001 or -1 goes through the intCache
        // table.
        if (i > CACHE_MAX || i < 0)
            return intCache.lookupInteger(i);
        return smallInts[i];
    }
    public static Long boxLong(long l) {
        return longCache.lookupLong(l);
    }
    public static Date boxDate(long l) {
        return dateCache.lookupDate(l);
    }
    public static Timestamp boxTimestamp(long l) {
        return timestampCache.lookupTimestamp(l);
    }
    /**
     * Takes raw IEEE bits such as those from Double.doubleToLongBits, and returns the Double those
     * bits encode.
     */
    public static Double boxDoubleBits(long l) {
        return doubleCache.lookupDouble(l);
    }
    /**
     * Bypasses the caches and allocates a new Double on every call.
     */
    public final static Double boxDouble(double d) {
        return new Double(d);
    }
    /**
     * Builds a new String from the slice and interns it, without using lookupChars.
     */
    public static String internChars(char[] buf, int start, int len) {
        return new String(buf, start, len).intern();
    }
    public static String internString(String s) {
        return s.intern();
    }
    /**
     * An empty string yields null, as lookupDecimal returns before hashing.
     */
    public static BigDecimal internDecimal(String s) throws SQLException {
        return decimalCache.lookupDecimal(s);
    }
    private synchronized Integer lookupInteger(int i) {
        int code = i;
        // Masking the sign bit keeps the index non-negative, e.g. with 1000 buckets, -1 becomes
        // 2147483647 % 1000 = 647.
        int ix = (code & 0x7fffffff) % buckets.length;
        TreeNode tn = buckets[ix];
        while (tn != null) {
            // Distinct values can share a hash, so a kind match is confirmed by comparing the
            // actual value.
            if (tn.kind == code) {
                Integer lng = (Integer) tn.value;
                if (lng.intValue() == i)
                    return lng;
            }
            tn = tn.next;
        }
        // A full table is emptied rather than pruned, so earlier shared instances stop being
        // reused after this point.
        if (count >= threshold)
            clear();
        Integer ln = new Integer(i);
        tn = new TreeNode(code, ln, ln, buckets[ix]);
        buckets[ix] = tn;
        count++;
        return ln;
    }
    private synchronized Long lookupLong(long l) {
        // Folds the high and low 32 bits together, so 0x100000001L hashes to 1 ^ 1 = 0.
        int code = (int) (l ^ (l >>> 32));
        int ix = (code & 0x7fffffff) % buckets.length;
        TreeNode tn = buckets[ix];
        while (tn != null) {
            if (tn.kind == code) {
                Long lng = (Long) tn.value;
                if (lng.longValue() == l)
                    return lng;
            }
            tn = tn.next;
        }
        if (count >= threshold)
            clear();
        Long ln = new Long(l);
        tn = new TreeNode(code, ln, ln, buckets[ix]);
        buckets[ix] = tn;
        count++;
        return ln;
    }
    private synchronized Date lookupDate(long l) {
        int code = (int) (l ^ (l >>> 32));
        int ix = (code & 0x7fffffff) % buckets.length;
        TreeNode tn = buckets[ix];
        while (tn != null) {
            if (tn.kind == code) {
                Date dt = (Date) tn.value;
                // Dates match on their millisecond time, not on equals.
                if (dt.getTime() == l)
                    return dt;
            }
            tn = tn.next;
        }
        if (count >= threshold)
            clear();
        Date dt = new Date(l);
        tn = new TreeNode(code, dt, dt, buckets[ix]);
        buckets[ix] = tn;
        count++;
        return dt;
    }
    private synchronized Timestamp lookupTimestamp(long l) {
        int code = (int) (l ^ (l >>> 32));
        int ix = (code & 0x7fffffff) % buckets.length;
        TreeNode tn = buckets[ix];
        while (tn != null) {
            if (tn.kind == code) {
                Timestamp ts = (Timestamp) tn.value;
                if (ts.getTime() == l)
                    return ts;
            }
            tn = tn.next;
        }
        if (count >= threshold)
            clear();
        Timestamp ts = new Timestamp(l);
        tn = new TreeNode(code, ts, ts, buckets[ix]);
        buckets[ix] = tn;
        count++;
        return ts;
    }
    // Keyed by the raw long bits; the node's payload holds the Double.
    private synchronized Double lookupDouble(long l) {
        int code = (int) (l ^ (l >>> 32));
        int ix = (code & 0x7fffffff) % buckets.length;
        TreeNode tn = buckets[ix];
        while (tn != null) {
            if (tn.kind == code) {
                // In this table value holds the Long key and payload holds the Double. Matching on
                // bits keeps 0.0 and -0.0 as separate entries.
                Long kn = (Long) tn.value;
                if (kn.longValue() == l)
                    return (Double) tn.payload;
            }
            tn = tn.next;
        }
        if (count >= threshold)
            clear();
        // The key comes from boxLong, so it is shared with longCache. It takes longCache's lock
        // while doubleCache's lock is held.
        Long kn = boxLong(l);
        Double dn = new Double(Double.longBitsToDouble(l));
        tn = new TreeNode(code, kn, dn, buckets[ix]);
        buckets[ix] = tn;
        count++;
        return dn;
    }

    private synchronized String lookupString(String s) {
        int code = s.hashCode();
        int ix = (code & 0x7fffffff) % buckets.length;
        TreeNode tn = buckets[ix];
        while (tn != null) {
            // Hits are confirmed with equals against the stored interned string.
            if (tn.kind == code && s.equals(tn.payload))
                    return (String) tn.payload;
            tn = tn.next;
        }
        if (count >= threshold)
            clear();
        String ts = s.intern();
        tn = new TreeNode(code, ts.toCharArray(), ts, buckets[ix]);
        buckets[ix] = tn;
        count++;
        return ts;
    }
    private synchronized String lookupChars(char[] buf, int start, int len) {
        // Hashes the slice directly, so no String is built on a hit.
        int code = ValueConverter.hashChars(buf, start, len);
        int ix = (code & 0x7fffffff) % buckets.length;
        TreeNode tn = buckets[ix];
        while (tn != null) {
            if (tn.kind == code) {
                char[] bf = (char[]) tn.value;
                // A hit needs equal length and then every char of buf[start..start+len) to match
                // the stored array.
                if (bf.length == len) {
                    int i = 0;
                    for (;i < len; i++) {
                        char ch = buf[start+i];
                        if (ch != bf[i])
                            break;
                    }
                    if (i == len)
                        return (String) tn.payload;
                }
            }
            tn = tn.next;
        }
        if (count >= threshold)
            clear();
        String ts = new String(buf, start, len).intern();
        char[] bf = new char[len];
        // Copies the slice, so later writes to buf cannot change the stored key.
        System.arraycopy(buf, start, bf, 0, len);
        tn = new TreeNode(code, bf, ts, buckets[ix]);
        buckets[ix] = tn;
        count++;
        return ts;
    }
    private synchronized BigDecimal lookupDecimal(String s)
        throws SQLException {
        // Empty text returns null and is never cached.
        if (s.length() == 0)
            return null;
        int code = s.hashCode();
        int ix = (code & 0x7fffffff) % buckets.length;
        TreeNode tn = buckets[ix];
        while (tn != null) {
            // Matches on the exact text, so "1.0" and "1.00" get separate entries.
            if (tn.kind == code && s.equals(tn.value))
                return (BigDecimal) tn.payload;
            tn = tn.next;
        }
        if (count >= threshold) {
            clear();
        }
        BigDecimal dc = null;
        // Text of up to three chars, e.g. "1.5", uses BigDecimal directly. Longer text such as
        // "12.50" goes through PlainBigDecimal. Malformed text makes BigDecimal throw
        // NumberFormatException.
        if (s.length() <= 3)
            dc = new BigDecimal(s);
        else
            dc = new PlainBigDecimal(s);
        // Stores the source string as the key and the decimal as the payload.
        tn = new TreeNode(code, s, dc, buckets[ix]);
        buckets[ix] = tn;
        count++;
        return dc;
    }
}
