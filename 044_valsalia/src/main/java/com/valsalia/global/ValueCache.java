/*
 * Hands out shared instances of boxed numbers, dates, timestamps, short strings and decimals, so
 * equal values can reuse one object. Integers 0 to 4999 come from an array filled once when the
 * class loads. Every other value is looked up in one of several SyncHashTable tables created at
 * the same time.
 */
package com.valsalia.global;

import java.math.BigDecimal;
import java.sql.Date;
import java.sql.Timestamp;

/**
 * Shared caches of immutable wrapper values, dates, timestamps, decimals
 * and short strings.
 */
public class ValueCache {

    private static Integer[] intCache = new Integer[5000];

    private static SyncHashTable longCache;
    private static SyncHashTable doubleCache;
    private static SyncHashTable objectCache;
    private static SyncHashTable timestampCache;
    private static SyncHashTable dateCache;
    private static SyncHashTable stringCache;
    private static SyncHashTable decimalCache;

    static {
        initCaches();
    }

    private static void initCaches() {
        // Fills the array and creates every table inside one block locked on intCache.
        synchronized(intCache) {
            for (int i=0; i<intCache.length; i++) {
                intCache[i] = new Integer(i);
            }

            longCache = new SyncHashTable(2000, 1F);
            doubleCache = new SyncHashTable(2000, 1F);
            objectCache = new SyncHashTable(500, 1F);
            timestampCache = new SyncHashTable(500, 1F);
            dateCache = new SyncHashTable(500, 1F);
            stringCache = new SyncHashTable(200, 1F);
            decimalCache = new SyncHashTable(500, 1F);
        }
    }

    public static Integer valueOf(int val) {
        // Negative values and values of 5000 or more fall outside the array and are looked up in
        // longCache instead.
        if (val<0 || val>=intCache.length) {
            return longCache.internInteger(val);
        } else {
            return intCache[val];
        }
    }

    public static Long valueOf(long val) {
        return doubleCache.internLong(val);
    }

    public static Date getDate(long val) {
        return objectCache.internDate(val);
    }

    public static Timestamp getTimestamp(long val) {
        return timestampCache.internTimestamp(val);
    }

    public static Double getDouble(long val) {
        return objectCache.internDouble(val);
    }

    // Only strings of up to 12 chars are cached.
    public static String getString(char[] chars, int off, int length) {
        // Strings longer than 12 chars are built fresh on each call and not shared.
        if (length <= 12) {
            return stringCache.internCharRange(chars, off, length);
        } else {
            return new String(chars, off, length);
        }
    }

    public static String intern(String str) {
        // Strings longer than 12 chars are returned as passed in.
        if (str.length() <= 12) {
            return stringCache.internString(str);
        } else {
            return str;
        }
    }

    protected static String getString(char[] chars) {
        if (chars.length <= 12) {
            return stringCache.internCharArray(chars);
        } else {
            return new String(chars);
        }
    }

    /**
     * Every string goes through decimalCache, whatever its length.
     */
    public static BigDecimal toBigDecimal(String val) {
        return decimalCache.internBigDecimal(val);
    }

}
