/*
 * Maps long keys to int values with the same chained table and Integer.MIN_VALUE not-found
 * convention as the int-keyed map, with indexOf computing every bucket. Unlike it, both
 * constructors are public, so callers choose the load factor.
 */
package com.dorlafen.global;

public class LongIntMap {
    private transient LongEntry table[];
    private transient int count;

    private int threshold;

    private float loadFactor;
	private transient int capacity;

	public synchronized int size() {
       return count;
    }
	public LongIntMap(int initialCapacity, float loadFactor) {
		super();

		if (initialCapacity < 0)
		   initialCapacity = 11;
		else if (initialCapacity == 0)
		   initialCapacity = 1;
		capacity = initialCapacity;

		if ((loadFactor <= 0.0) || Float.isNaN(loadFactor))
		   loadFactor = 0.75f;
		this.loadFactor = loadFactor;
		table = new LongEntry[initialCapacity];
		// With the default load factor, capacity 10 gives threshold 7, so the eighth new key
		// triggers rehash.
		threshold = (int)(initialCapacity * loadFactor);
	}
	public LongIntMap(int initialCapacity) {
		this(initialCapacity, 0.75f);
	}

	private void rehash() {
		int oldCapacity = table.length;
		LongEntry oldTable[] = table;

		int newCapacity = oldCapacity * 2 + 1;
		LongEntry newTable[] = new LongEntry[newCapacity];

		threshold = (int)(newCapacity * loadFactor);
		// The new table is installed before the loop because indexOf reads table.length; relinking
		// first would bucket entries by the old length.
		table = newTable;

		for(int i = oldCapacity; i-- > 0; ) {
			for(LongEntry old = oldTable[i] ; old != null ; ) {
				LongEntry e = old;
				old = old.next;
				int index = indexOf(e.key);
				e.next = newTable[index];
				newTable[index] = e;
			}
		}
	}
	public synchronized int put(long key, int value) {
		int index = indexOf(key);
		for(LongEntry e = table[index] ; e != null ; e = e.next) {
	       if(e.key == key) {
				int result = e.value;
	            e.value = value;
	            return result;
			}
		}

		if (count >= threshold) {
			rehash();
			index = indexOf(key);
		}

		LongEntry e = new LongEntry(key, value, table[index]);
		table[index] = e;
		count++;
		return Integer.MIN_VALUE;
	}
	public synchronized void putAll(LongIntMap t) {
		for(int i = 0 ; i < t.table.length ; i++) {
			for(LongEntry e = t.table[i] ; e != null ; e = e.next) {
				put(e.key, e.value);
			}
		}
    }	
    public synchronized void clear() {
		if(count > 0) {
			for(int i = table.length ; --i >= 0 ; ) {
				 table[i] = null;
			}
	
			count = 0;
		}
    }
	private int indexOf(long key) {
		// Masking the sign bit keeps the remainder non-negative, and it is below table.length, so
		// the int cast cannot overflow; key -1 becomes Long.MAX_VALUE before the modulo.
		return (int)((key & 0x7FFFFFFFFFFFFFFFL) % table.length);
	}
    public synchronized int get(long key) {
		if (count > 0) {
			int index = indexOf(key);
			for(LongEntry e = table[index] ; e != null ; e = e.next) {
				if(e.key == key) {
					return e.value;
				}
			}
		}
		return Integer.MIN_VALUE;
    }
	public synchronized long keyOf(int value) {
		// The int value is widened and tried as a key first; otherwise the first entry holding the
		// value in bucket order wins, and a miss returns Integer.MIN_VALUE widened to long.
		if(get(value) == value) {
			return value;
		}
		for(int i = 0; i < table.length ; i++) {
			for(LongEntry e = table[i] ; e != null ; e = e.next) {
				if(e.value == value) {
					return e.key;
				}
			}
		}
		return Integer.MIN_VALUE;
	}
    public synchronized int remove(long key) {
		if(count > 0) {
			int index = indexOf(key);
			LongEntry e = table[index];
			LongEntry prev = null;
			while(e != null) {
				if(e.key == key) {
					if(prev != null) {
						prev.next = e.next;
					} else {
						table[index] = e.next;
					}
					count--;
					return e.value;
				}
				prev = e;
				e = e.next;
			}
		}
		return Integer.MIN_VALUE;
    }

    public synchronized long[] keys() {
		// Keys and values walk buckets in the same order, so the two arrays line up for an
		// unchanged map.
		long[] keys = new long[count];
		
		if(count > 0) {
			int n = 0;
			for(int i = 0; i < table.length; i++) {
				for(LongEntry e = table[i] ; e != null ; e = e.next) {
					keys[n++] = e.key;
				}
			}
		}
		return keys;
    }
    public synchronized int[] values() {
		int[] values = new int[count];
		
		if(count > 0) {
			int n = 0;
			for(int i = 0; i < table.length; i++) {
				for(LongEntry e = table[i] ; e != null ; e = e.next) {
					values[n++] = e.value;
				}
			}
		}
		return values;
    }
    public synchronized void setValues(int[] values) {
		for(int i = 0; i < table.length; i++) {
			for(LongEntry e = table[i] ; e != null ; e = e.next) {
				// Each value indexes the lookup array, so the array must be longer than the
				// largest stored value.
				e.value = values[e.value];
			}
		}
    }
}
