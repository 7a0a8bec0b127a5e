/*
 * Produces boxed numbers, dates, timestamps, strings and BigDecimals. The static factories
 * allocate a new object on each call, except integerOf, which returns shared Integer instances for
 * 0 through 5000 from an array filled when the class loads. The private synchronized methods keep
 * a per-instance cache in the chained hash table inherited from ObjectHashMap, and all of them
 * share its buckets, count and threshold. On a miss, each cache method inserts a new entry, but
 * first empties the whole table once count has reached threshold.
 */
package com.dorlafen.global;

import java.math.BigDecimal;
import java.sql.Date;
import java.sql.SQLException;
import java.sql.Timestamp;

public class NumberFactory extends ObjectHashMap {
	/**
	 * Private, so instances are created only inside this class; capacity is passed straight to
	 * ObjectHashMap.
	 */
	private NumberFactory(int capacity){
		super(capacity);
	}

	/**
	 * Inclusive upper bound of the shared Integer cache; the array has CACHE_MAX + 1 slots,
	 * covering 0 through 5000.
	 */
	private static final int CACHE_MAX = 5000;
	private static Integer[] smallIntegers = new Integer[CACHE_MAX + 1];
	
	static {
		// Runs once at class load, so smallIntegers is filled before any integerOf call can read
		// it.
		initSmallIntegers();
	}
	
	private static void initSmallIntegers(){
		synchronized (smallIntegers) {
			for(int i =0; i<= CACHE_MAX; i++) {
				smallIntegers[i] = new Integer(i) ;
			}
		}
	}
	
	/**
	 * Two integerOf(7) calls return the same object, but two integerOf(-1) or integerOf(5001)
	 * calls return distinct objects.
	 */
	public static Integer integerOf(int v){
		if(v > CACHE_MAX || v < 0){
			return new Integer(v) ;
		}else {
			return smallIntegers[v] ;//smallIntegers array was filled in init method
		}
	}
	
	public static Long longOf(long v){
		return new Long(v);
	}
	
	public static Date dateOf(long v){
		return new Date(v);		
	}
	
	public static Timestamp timestampOf(long v){
		return new Timestamp(v);
	}
	
	/**
	 * Reinterprets v as IEEE 754 bits rather than converting its numeric value, so
	 * 0x3FF0000000000000L yields 1.0.
	 */
	public static Double doubleOfBits(long v){
		return new Double(Double.longBitsToDouble(v));
	}

	public static final Double doubleOf(double v){
		return new Double(v);
	}

	public static String stringOf(char[] chars, int start, int length){
		return new String(chars,start, length);
	}
	
	/**
	 * Returns the same reference unchanged; no new String is created.
	 */
	public static String asCopy(String s){
		return s ;
	}
	
	/**
	 * Parsing is delegated to ValueConverter, and SQLException is passed on to the caller.
	 */
	public static BigDecimal bigDecimalOf(String s) throws SQLException	{
		return ValueConverter.parseBigDecimal(s);
	}

	private synchronized Integer cachedInteger(int v){
		int hash = v;
		// Clearing the sign bit keeps the index non-negative for negative hashes; with 16 buckets,
		// hash -7 becomes 2147483641, which gives index 9.
		int index = (hash & 0x7FFFFFFF) % buckets.length;
		for(LinkedEntry entry = buckets[index]; entry != null; entry = entry.next ) {
			// The tag is checked first and the value second, so two different numbers with equal
			// hashes do not match.
			if (entry.tag == hash ) {
				Integer integer = (Integer) (entry.key);
				if (integer.intValue() == v)
					return integer;				
			}				
		}
		//not found, create new Integer
		if(count >= threshold)
			clear();
		// Key and value are the same Integer, so a later hit returns the object created on this
		// miss.
		Integer integer = new Integer(v);
		LinkedEntry entry = new LinkedEntry(hash, integer, integer, buckets[index]);
		buckets[index] = entry; //chained buckets, last entry chained first
		count ++;
		return integer;
	}
	
	private synchronized Long cachedLong(long v){
		// Folds the high 32 bits into the low ones, as Long.hashCode does; v = 2^32 + 5 hashes to
		// 5 ^ 1 = 4.
		int hash = (int)(v ^ (v >>> 32) );
		int index = (hash & 0x7FFFFFFF) % buckets.length;
		for(LinkedEntry entry = buckets[index]; entry != null; entry = entry.next ) {
			if (entry.tag == hash ) {
				Long l = (Long) (entry.key);
				if (l.longValue() == v)
					return l;
			}				
		}
		//not found, create new Long 
		if(count >= threshold)
			clear();
		Long l = new Long(v);
		LinkedEntry entry = new LinkedEntry(hash, l, l, buckets[index]);
		buckets[index] = entry; //chained buckets, last entry chained first
		count ++;
		return l;
	}
	
	private synchronized Date cachedDate(long v){
		int hash = (int)(v ^ (v >>> 32) );
		int index = (hash & 0x7FFFFFFF) % buckets.length;
		for(LinkedEntry entry = buckets[index]; entry != null; entry = entry.next ) {
			if (entry.tag == hash ) {
				Date d = (Date) (entry.key);
				// Matches on getTime(), so dates with the same millisecond value share one cached
				// instance.
				if (d.getTime() == v)
					return d;
			}				
		}
		//not found, create new Date
		if(count >= threshold)
			clear();
		Date d = new Date(v);
		LinkedEntry entry = new LinkedEntry(hash, d, d, buckets[index]);
		buckets[index] = entry; //chained buckets, last entry chained first
		count ++;
		return d;
	}
	
	private synchronized Timestamp cachedTimestamp(long v){
		int hash = (int)(v ^ (v >>> 32) );
		int index = (hash & 0x7FFFFFFF) % buckets.length;
		for(LinkedEntry entry = buckets[index]; entry != null; entry = entry.next ) {
			if (entry.tag == hash ) {
				Timestamp t = (Timestamp) (entry.key);
				if (t.getTime() == v)
					return t;
			}				
		}
		//not found, create new Timestamp
		if(count >= threshold)
			clear();
		Timestamp t = new Timestamp(v);
		LinkedEntry entry = new LinkedEntry(hash, t, t, buckets[index]);
		buckets[index] = entry; //chained buckets, last entry chained first
		count ++;
		return t;
	}
	
	private synchronized Double cachedDouble(long v){
		int hash = (int)(v ^ (v >>> 32) );
		int index = (hash & 0x7FFFFFFF) % buckets.length;
		for(LinkedEntry entry = buckets[index]; entry != null; entry = entry.next ) {
			if (entry.tag == hash ) {
				// v is a raw bit pattern: the key is a Long of those bits and the value is the
				// decoded Double, so lookups compare bits, and 0.0 and -0.0 are cached separately.
				Long l = (Long) (entry.key);
				if (l.longValue() == v)
					return (Double)entry.value;
			}				
		}
		//not found, create new Double
		if(count >= threshold)
			clear();
		Long l = longOf(v);
		Double d = new Double(Double.longBitsToDouble(v));
		LinkedEntry entry = new LinkedEntry(hash, l, d, buckets[index]);
		buckets[index] = entry; //chained buckets, last entry chained first
		count ++;
		return d;
	}

	private synchronized String cachedString(String s){
		int hash = s.hashCode();
		int index = (hash & 0x7FFFFFFF) % buckets.length;
		for(LinkedEntry entry = buckets[index]; entry != null; entry = entry.next ) {
			if (entry.tag == hash ) {				
				// A hit compares s against the stored String value, not against the char array
				// key.
				if (s.equals(entry.value))
					return (String)entry.value;
			}				
		}
		//not found, create new String
		if(count >= threshold)
			clear();
		// On a miss, the interned string is stored as the value and its characters as the key.
		String t = s.intern();
		LinkedEntry entry = new LinkedEntry(hash, t.toCharArray() , t, buckets[index]);
		buckets[index] = entry; //chained buckets, last entry chained first
		count ++;
		return t;
	}
	
	private synchronized String cachedChars(char[] chars, int start, int length){
		// Lets a range of a char buffer be looked up without first building a String; a tag match
		// is confirmed by length, then char by char.
		int hash = ValueConverter.hashChars(chars, start, length);
		int index = (hash & 0x7FFFFFFF) % buckets.length;
		for(LinkedEntry entry = buckets[index]; entry != null; entry = entry.next ) {
			if (entry.tag == hash ) {				
				char[] s1 = (char[])entry.key;
				if(s1.length != length) continue;
				int k = 0;
				while(k < length && chars[start + k] == s1[k]) k++;
				if(k == length){
					return (String)entry.value;
				} else continue;
			}				
		}
		//not found, create new String
		if(count >= threshold)
			clear();
		String t = new String(chars, start, length).intern();
		// The key is a private copy of the range, so later writes to the caller's buffer cannot
		// change a cached entry.
		char[] keyChars = new char[length];
		System.arraycopy(chars, start, keyChars, 0, length);
		LinkedEntry entry = new LinkedEntry(hash, keyChars , t, buckets[index]);
		buckets[index] = entry; //chained buckets, last entry chained first
		count ++;
		return t;
	}

	/**
	 * Keyed by the source text, so "1.0" and "1.00" are cached as separate BigDecimals.
	 */
	private synchronized BigDecimal cachedBigDecimal(String s) throws SQLException {
		int hash = s.hashCode();
		int index = (hash & 0x7FFFFFFF) % buckets.length;
		for(LinkedEntry entry = buckets[index]; entry != null; entry = entry.next ) {
			if (entry.tag == hash ) {				
				if (s.equals(entry.key))
					return (BigDecimal)entry.value;
			}				
		}
		//not found, create new BigDecimal
		if(count >= threshold)
			clear();
		BigDecimal bd = ValueConverter.parseBigDecimal(s);
		LinkedEntry entry = new LinkedEntry(hash, s, bd, buckets[index]);
		buckets[index] = entry; //chained buckets, last entry chained first
		count ++;
		return bd;
	}
}
