package com.dorlafen.global;

import java.math.BigDecimal;
import java.sql.Date;
import java.sql.SQLException;
import java.sql.Timestamp;

/**
 * A cache of commonly used object values.
 */
public class ValueCache extends ObjectHashMap {
	/**
	 * Instances are created only from inside this class; each one is a bounded interning table
	 * whose entries share one bucket array.
	 */
	private ValueCache(int size) {
		super(size);
	}
	/* Integer cache */
	private static final int MAX_CACHE_INDEX = 5000;
	
	/**
	 * Holds one shared Integer for every value from 0 to MAX_CACHE_INDEX inclusive, hence the
	 * extra slot.
	 */
	private static Integer[] CACHE = new Integer[MAX_CACHE_INDEX + 1];
	
	static {
		initCache();
	}

	private static void initCache() {
		synchronized(CACHE) {
			for(int i = 0; i <= MAX_CACHE_INDEX; i++) {
				CACHE[i] = new Integer(i);
			}
		}
	}
	
	/**
	 * Values from 0 to 5000 always return the same instance, so valueOf(42) == valueOf(42). Values
	 * outside that range, such as -1 or 5001, get a new Integer on every call.
	 */
	public static Integer valueOf(int i) {
		if((i > MAX_CACHE_INDEX) || (i < 0)) {
			return new Integer(i);
		}
		return CACHE[i];
	}
	/**
	 * Box a long value as a Long.
	 * 
	 * @param value
	 * @return the boxed Long value
	 */
	public static Long boxLong(long value) {
		return new Long(value);
	}
	
	/**
	 * Translate a long value to a Date.
	 * 
	 * @param value
	 * @return the Date value
	 */
	public static Date toDate(long value) {
		return new Date(value);
	}
	/**
	 * Translate a long value to a Timestamp.
	 * 
	 * @param value
	 * @return the Timestamp value
	 */
	public static Timestamp toTimestamp(long value) {
		return new Timestamp(value);
	}	
	/**
	 * Translate a long value to a Double.
	 * 
	 * @param value
	 * @return the Double value
	 */
	public static Double bitsToDouble(long value) {
		return new Double(Double.longBitsToDouble(value));
	}
	/**
	 * Translate a double value to a Double.
	 * 
	 * @param value
	 * @return the Double value
	 */
	public static final Double boxDouble(double value) {
		return new Double(value);
	}
	/**
	 * Translate a subarray of char to a String.
	 * 
	 * @param value
	 * @param offset
	 * @param length
	 * @return the String value
	 */
	public static String newString(char[] value, int offset, int length) {
		return new String(value, offset, length);
	}
	/**
	 * Identity returns the value object as a String.
	 * 
	 * @param value
	 * @return the String value
	 */
	public static String identityString(String value) {
		return value;
	}
	/**
	 * Translate a String value to a BigDecimal.
	 * 
	 * @param value
	 * @return the BigDecimal value
	 */
	public static BigDecimal toDecimal(String value) throws SQLException {
		return Equality.parseDecimal(value);
	}
	/**
	 * Returns the cached Integer for the value, adding it if absent.
	 * 
	 * @param i The int value
	 * @return the cached Integer
	 */
	private synchronized Integer cacheInt(int i) {
		// The sign bit is masked off before the modulo so negative keys still give a valid bucket.
		// For example, -7 becomes 2147483641, which is then reduced by buckets.length.
		int hash = i;
		int index = (hash & 0x7FFFFFFF) % buckets.length;
		for(HashEntry e = buckets[index] ; e != null ; e = e.next) {
			if((e.hash == hash)
			&& (((Integer)e.key).intValue() == i)) {
				return (Integer)e.key;
			}
		}
		// The table is emptied instead of grown, so it never holds more than threshold entries.
		// Instances handed out earlier stay valid but are no longer shared with later calls.
		if(count >= threshold) {
			/* clear the cache */
			clear();
		}
		/* create a new entry */
		Integer r = new Integer(i);
		HashEntry e = new HashEntry(hash, r, r, buckets[index]);
		buckets[index] = e;
		count++;
		return r;
	}
	private synchronized Long cacheLong(long i) {
		// Folds the high and low 32 bits into one int, the same way Long.hashCode does.
		int hash = (int)(i ^ (i >>> 32));
		int index = (hash & 0x7FFFFFFF) % buckets.length;
		for(HashEntry e = buckets[index] ; e != null ; e = e.next) {
			if((e.hash == hash)
			&& (((Long)e.key).longValue() == i)) {
				return (Long)e.key;
			}
		}
		if(count >= threshold) {
			/* clear the cache */
			clear();
		}
		/* create a new entry */
		Long r = new Long(i);
		HashEntry e = new HashEntry(hash, r, r, buckets[index]);
		buckets[index] = e;
		count++;
		return r;
	}
	private synchronized Date cacheDate(long time) {
		int hash = (int)(time ^ (time >>> 32));
		int index = (hash & 0x7FFFFFFF) % buckets.length;
		for(HashEntry e = buckets[index] ; e != null ; e = e.next) {
			if((e.hash == hash)
			&& (((Date)e.key).getTime() == time)) {
				return (Date)e.key;
			}
		}
		if(count >= threshold) {
			/* clear the cache */
			clear();
		}
		/* create a new entry */
		Date r = new Date(time);
		HashEntry e = new HashEntry(hash, r, r, buckets[index]);
		buckets[index] = e;
		count++;
		return r;
	}
	private synchronized Timestamp cacheTimestamp(long time) {
		int hash = (int)(time ^ (time >>> 32));
		int index = (hash & 0x7FFFFFFF) % buckets.length;
		for(HashEntry e = buckets[index] ; e != null ; e = e.next) {
			if((e.hash == hash)
			&& (((Timestamp)e.key).getTime() == time)) {
				return (Timestamp)e.key;
			}
		}
		if(count >= threshold) {
			/* clear the cache */
			clear();
		}
		/* create a new entry */
		Timestamp r = new Timestamp(time);
		HashEntry e = new HashEntry(hash, r, r, buckets[index]);
		buckets[index] = e;
		count++;
		return r;
	}
	/**
	 * Entries are keyed by the raw bit pattern as a Long rather than by the Double. Bit patterns
	 * that differ, such as 0.0 and -0.0, therefore get separate entries.
	 */
	private synchronized Double cacheDouble(long value) {
		int hash = (int)(value ^ (value >>> 32));
		int index = (hash & 0x7FFFFFFF) % buckets.length;
		for(HashEntry e = buckets[index] ; e != null ; e = e.next) {
			if((e.hash == hash)
			&& ((((Long)e.key).longValue() == value))) {
				return (Double)e.value;
			}
		}
		if(count >= threshold) {
			/* clear the cache */
			clear();
		}
		/* create a new entry */
		Long k = boxLong(value);
		Double r = new Double(Double.longBitsToDouble(value));
		HashEntry e = new HashEntry(hash, k, r, buckets[index]);
		buckets[index] = e;
		count++;
		return r;
	}
	/**
	 * The stored key is the String's char array and the value is the interned String. Lookup
	 * compares against the value, not the key.
	 */
	private synchronized String cacheString(String value) {
		int hash = value.hashCode();
		int index = (hash & 0x7FFFFFFF) % buckets.length;
		for(HashEntry e = buckets[index] ; e != null ; e = e.next) {
			if((e.hash == hash)
			&& (value.equals(e.value))) {
				return (String)e.value;
			}
		}
		if(count >= threshold) {
			/* clear the cache */
			clear();
		}
		/* create a new entry */
		value = value.intern();
		HashEntry e = new HashEntry(hash, value.toCharArray(), value, buckets[index]);
		buckets[index] = e;
		count++;
		return value;
	}
	/**
	 * Matches on the hash, then the length, then a char-by-char comparison of the range against
	 * the stored array.
	 */
	private synchronized String cacheChars(char[] value, int offset, int length) {
		int hash = Equality.hashChars(value, offset, length);
		int index = (hash & 0x7FFFFFFF) % buckets.length;
		for(HashEntry e = buckets[index] ; e != null ; e = e.next) {
			if(e.hash == hash) {
				char[] v = (char[])e.key;
				if(v.length == length) {
					int i;
					for(i = 0 ; i < length ; i++) {
						if(value[offset + i] != v[i]) {
							break;
						}
					}
					if(i == length) {
						return (String)e.value;
					}
				}
			}
		}
		if(count >= threshold) {
			/* clear the cache */
			clear();
		}
		/* create a new entry */
		String s = new String(value, offset, length).intern();
		// The key is a private copy of the range, so later writes to the caller's buffer cannot
		// change a cached key.
		char[] value2 = new char[length];
		System.arraycopy(value, offset, value2, 0, length);
		HashEntry e = new HashEntry(hash, value2, s, buckets[index]);
		buckets[index] = e;
		count++;
		return s;
	}
	/**
	 * Keyed by the source text, so "1.0" and "1.00" are separate entries even if they parse to
	 * equal amounts. A parse failure throws before anything is stored.
	 */
	private synchronized BigDecimal cacheDecimal(String s) throws SQLException {
		int hash = s.hashCode();
		int index = (hash & 0x7FFFFFFF) % buckets.length;
		for(HashEntry e = buckets[index] ; e != null ; e = e.next) {
			if((e.hash == hash)
			&& (s.equals(e.key))) {
				return (BigDecimal)e.value;
			}
		}
		if(count >= threshold) {
			/* clear the cache */
			clear();
		}
		/* create a new entry */
		BigDecimal r = Equality.parseDecimal(s);
		HashEntry e = new HashEntry(hash, s, r, buckets[index]);
		buckets[index] = e;
		count++;
		return r;
	}
}
