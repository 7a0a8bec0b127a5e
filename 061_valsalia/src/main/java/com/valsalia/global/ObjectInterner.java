/*
 * Shares one instance per distinct value for integers, longs, dates, timestamps, doubles, short
 * strings and decimals, so repeated values reuse the same object. Each type has its own static
 * pool, a KeyedCache hash table whose chained RowSource entries hold a hash, a key and the shared
 * value. Each lookup hashes the value, walks the bucket chain for an equal key, and otherwise
 * rehashes when full and pushes a new entry onto the bucket head. Lookups are synchronized per
 * pool.
 */
package com.valsalia.global;

import java.math.BigDecimal;
import java.sql.Date;
import java.sql.Timestamp;

public class ObjectInterner extends KeyedCache
{
	/**
	 * Integers 0 to 5000 come from a preallocated array and never touch intPool.
	 */
	private static final int INT_CACHE_MAX = 5000;
	private static Integer intCache[];
	private static ObjectInterner intPool;
	private static ObjectInterner longPool;
	private static ObjectInterner datePool;
	private static ObjectInterner timestampPool;
	private static ObjectInterner doublePool;
	private static ObjectInterner stringPool;
	private static ObjectInterner decimalPool;
	
	static {
		// The array must exist before init runs, because init locks on it.
		intCache=new Integer[INT_CACHE_MAX+1];
		init();
	}



	private ObjectInterner(int initialCapacity)
	{
		super(initialCapacity);
	}

	private static void init()
	{
		synchronized (intCache)
		{
			for (int i = 0; i <= INT_CACHE_MAX; i++)
			{
				intCache[i] = new Integer(i);
			}
			intPool = new ObjectInterner(1000);
			longPool = new ObjectInterner(1000);
			datePool = new ObjectInterner(1000);
			timestampPool = new ObjectInterner(1000);
			doublePool = new ObjectInterner(1000);
			stringPool = new ObjectInterner(1000);
			decimalPool = new ObjectInterner(1000);
		}
	}

	public static Integer valueOfInt(int i)
	{
		return (i >= 0) && (i <= INT_CACHE_MAX) ? intCache[i] : intPool
				.cacheInt(i);
	}

	public static Long valueOfLong(long l)
	{
		return longPool.cacheLong(l);
	}

	public static Date dateOf(long timeMillis)
	{
		return datePool.cacheDate(timeMillis);
	}

	public static Timestamp timestampOf(long timeMillis)
	{
		return timestampPool.cacheTimestamp(timeMillis);
	}

	public static Double doubleOf(long bits)
	{
		return doublePool.cacheDouble(bits);
	}

	public static String stringOf(char[] chars, int offset, int length)
	{
		// Only strings of at most 16 characters are pooled; longer ones are new objects on every
		// call.
		if (length <= 16)
		{
			return stringPool.cacheChars(chars, offset, length);
		}
		return new String(chars, offset, length);
	}

	public static String internString(String s)
	{
		if (s.length() <= 16)
		{
			return stringPool.cacheString(s);
		}
		return s;
	}

	public static BigDecimal decimalOf(String s)
	{
		return decimalPool.cacheDecimal(s);
	}

	private synchronized Integer cacheInt(int i)
	{
		int hash = i;
		// The bucket is the low bits of the hash selected by mask.
		int idx = hash & mask;
		for (RowSource e = table[idx]; e != null; e = e.next)
		{
			if (e.hash == hash)
			{
				Integer value = (Integer) e.key;
				if (value.intValue() == i)
					return value;
			}
		}

		if (count >= threshold)
		{
			rehash();
			// rehash changes mask, so the bucket index is computed again before inserting.
			idx = hash & mask;
		}
		Integer value = new Integer(i);
		RowSource e = new RowSource(hash, value, value, table[idx]);
		table[idx] = e;
		count++;
		return value;
	}

	private synchronized Long cacheLong(long l)
	{
		// Folds the high 32 bits onto the low ones: for (1L << 32) | 5 the hash is 1 ^ 5 = 4.
		int hash = (int) (l ^ l >>> 32);
		int idx = hash & mask;
		for (RowSource e = table[idx]; e != null; e = e.next)
		{
			if (e.hash == hash)
			{
				Long value = (Long) e.key;
				if (value.longValue() == l)
					return value;
			}
		}

		if (count >= threshold)
		{
			rehash();
			idx = hash & mask;
		}
		Long value = new Long(l);
		RowSource e = new RowSource(hash, value, value, table[idx]);
		table[idx] = e;
		count++;
		return value;
	}

	private synchronized Date cacheDate(long d)
	{
		int hash = (int) (d ^ d >>> 32);
		int idx = hash & mask;
		for (RowSource e = table[idx]; e != null; e = e.next)
		{
			if (e.hash == hash)
			{
				Date value = (Date) e.key;
				if (value.getTime() == d)
					return value;
			}
		}

		if (count >= threshold)
		{
			rehash();
			idx = hash & mask;
		}
		Date value = new Date(d);
		RowSource e = new RowSource(hash, value, value, table[idx]);
		table[idx] = e;
		count++;
		return value;
	}

	private synchronized Timestamp cacheTimestamp(long d)
	{
		int hash = (int) (d ^ d >>> 32);
		int idx = hash & mask;
		for (RowSource e = table[idx]; e != null; e = e.next)
		{
			if (e.hash == hash)
			{
				Timestamp value = (Timestamp) e.key;
				if (value.getTime() == d)
					return value;
			}
		}

		if (count >= threshold)
		{
			rehash();
			idx = hash & mask;
		}
		Timestamp value = new Timestamp(d);
		RowSource e = new RowSource(hash, value, value, table[idx]);
		table[idx] = e;
		count++;
		return value;
	}

	private synchronized Double cacheDouble(long l)
	{
		int hash = (int) (l ^ l >>> 32);
		int idx = hash & mask;
		for (RowSource e = table[idx]; e != null; e = e.next)
		{
			// Entries are keyed by the raw bit pattern as a Long, so values with different bits,
			// such as 0.0 and -0.0, get separate Double objects.
			if ((e.hash == hash) && (((Long) e.key).longValue() == l))
			{
				return (Double) e.value;
			}
		}

		if (count >= threshold)
		{
			rehash();
			idx = hash & mask;
		}
		// The key comes from longPool, so this takes that pool's lock while holding this one.
		Long key = valueOfLong(l);
		Double value = new Double(Double.longBitsToDouble(l));
		RowSource e = new RowSource(hash, key, value, table[idx]);
		table[idx] = e;
		count++;
		return value;
	}

	private synchronized String cacheString(String s)
	{
		int hash = s.hashCode();
		int idx = hash & mask;
		for (RowSource e = table[idx]; e != null; e = e.next)
		{
			if ((e.hash == hash) && (s.equals(e.value)))
			{
				return (String) e.value;
			}
		}

		if (count >= threshold)
		{
			rehash();
			idx = hash & mask;
		}
		String value = s.intern();
		// The stored key is a char array while lookups compare the string value, and the string
		// returned is the JVM-interned one.
		RowSource e = new RowSource(hash, value.toCharArray(), value, table[idx]);
		table[idx] = e;
		count++;
		return value;
	}

	private synchronized String cacheChars(char[] keyChars, int offset,
			int length)
	{
		int hash = ValueUtils.hashChars(keyChars, offset, length);
		int idx = hash & mask;
		for (RowSource e = table[idx]; e != null; e = e.next)
		{
			if (e.hash == hash)
			{
				char[] eChars = (char[]) e.key;
				if (eChars.length == length)
				{
					int j;
					// Compares the slice with the stored array char by char; j reaches length only
					// when all match.
					for (j = 0; (j < length)
							&& (keyChars[(offset + j)] == eChars[j]); j++)
					{
					}
					if (j == length)
						return (String) e.value;
				}
			}
		}

		if (count >= threshold)
		{
			rehash();
			idx = hash & mask;
		}
		String key = new String(keyChars, offset, length).intern();
		// The slice is copied, so the caller may reuse its char buffer after the call.
		char[] chars = new char[length];
		System.arraycopy(keyChars, offset, chars, 0, length);
		RowSource e = new RowSource(hash, chars, key, table[idx]);
		table[idx] = e;
		count++;
		return key;
	}

	private synchronized BigDecimal cacheDecimal(final String s)
	{
		final int hash = s.hashCode();
		int idx = hash & mask;
		RowSource e;
		for (e = table[idx]; e != null; e = e.next)
		{
			// Entries are keyed by the source text, so different spellings of a number, such as
			// "1.0" and "1.00", get separate entries.
			if ((e.hash == hash) && (s.equals(e.key)))
			{
				return (BigDecimal) e.value;
			}
		}
		if (count >= threshold)
		{
			rehash();
			idx = hash & mask;
		}
		final BigDecimal key = ValueUtils.toBigDecimal(s);
		e = new RowSource(hash, s, key, table[idx]);
		table[idx] = e;
		count++;
		return key;
	}

}
