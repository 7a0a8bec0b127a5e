/*
 * Maps int keys to int values in a chained hash table, bucketing each key by its value with the
 * sign bit cleared, modulo the table length. Integer.MIN_VALUE doubles as the not-found result, so
 * a stored MIN_VALUE looks absent. fromInts and fromChars map each element to its index, and
 * setValues can later remap those indices through a lookup array.
 */
package com.dorlafen.global;

public class IntIntMap {
    private transient IntEntry table[];
    private transient int count;

    private int threshold;

    private float loadFactor;
	private transient int capacity;

	public static IntIntMap fromInts(int[] ids) {
		// A null array yields count 0, so an empty map is returned.
		return fromIntRange(ids, 0, (ids == null)? 0 : ids.length);
	}
	
	public static IntIntMap fromIntRange(int[] ids, int offset, int count) {
		// Sixteen spare slots keep small maps from resizing: four ids give capacity 20 and
		// threshold 15. A repeated id keeps its last index.
		IntIntMap m = new IntIntMap(count + 16);
		int end = count + offset;
		for(int i = offset ; i < end; i++) {
			m.put(ids[i], i);
		}
		return m;
	}	
	
	public static IntIntMap fromChars(char[] ids) {
		return fromCharRange(ids, 0, (ids == null)? 0 : ids.length);
	}
	
	public static IntIntMap fromCharRange(char[] ids, int offset, int count) {
		IntIntMap m = new IntIntMap(count + 16);
		int end = count + offset;
		for(int i = offset ; i < end; i++) {
			m.put(ids[i], i);
		}
		return m;
	}	

	public synchronized int size() {
       return count;
    }
	
	private IntIntMap(int initialCapacity, float loadFactor) {
		super();

		if (initialCapacity < 0)
		   initialCapacity = 11;
		else if (initialCapacity == 0)
		   initialCapacity = 1;
		capacity = initialCapacity;

		if ((loadFactor <= 0.0) || Float.isNaN(loadFactor))
		   loadFactor = 0.75f;
		this.loadFactor = loadFactor;
		table = new IntEntry[initialCapacity];
		threshold = (int)(initialCapacity * loadFactor);
	}
	
	public IntIntMap(int initialCapacity) {
		this(initialCapacity, 0.75f);
	}

	private void resize() {
		int oldCapacity = table.length;
		IntEntry oldTable[] = table;

		// Growing to 2n+1 keeps the length odd, e.g. 20 becomes 41 with threshold 30; entries are
		// relinked into the new array, not copied.
		int newCapacity = oldCapacity * 2 + 1;
		IntEntry newTable[] = new IntEntry[newCapacity];

		threshold = (int)(newCapacity * loadFactor);
		table = newTable;

		for(int i = oldCapacity; i-- > 0; ) {
			for(IntEntry old = oldTable[i] ; old != null ; ) {
				IntEntry e = old;
				old = old.next;
				int index = (e.key & 0x7FFFFFFF) % newCapacity;
				e.next = newTable[index];
				newTable[index] = e;
			}
		}
	}
	public synchronized int put(int key, int value) {
		// The sign bit is masked so a negative key still gives a valid index, e.g. -1 becomes
		// 0x7FFFFFFF before the modulo.
		int index = (key & 0x7FFFFFFF) % table.length;
		for(IntEntry e = table[index] ; e != null ; e = e.next) {
	       if(e.key == key) {
				int result = e.value;
	            e.value = value;
	            return result;
			}
		}

		// The size check runs only for new keys, and the index is recomputed because resize
		// changed the table length.
		if (count >= threshold) {
			resize();
			index = (key & 0x7FFFFFFF) % table.length;
		}

		IntEntry e = new IntEntry(key, value, table[index]);
		table[index] = e;
		count++;
		return Integer.MIN_VALUE;
	}
	public synchronized void putAll(IntIntMap t) {
		for(int i = 0 ; i < t.table.length ; i++) {
			for(IntEntry e = t.table[i] ; e != null ; e = e.next) {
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
    public boolean containsKey(int key) {
       return get(key) != Integer.MIN_VALUE;
    }
    public synchronized int get(int key) {
		if (count > 0) {
			int index = (key & 0x7FFFFFFF) % table.length;
			for(IntEntry e = table[index] ; e != null ; e = e.next) {
				if(e.key == key) {
					return e.value;
				}
			}
		}
		return Integer.MIN_VALUE;
    }
	/**
	 * Scans every bucket, so the cost grows with table length; when several keys share the value,
	 * the one found first in bucket order wins.
	 */
	public synchronized int keyOf(int value) {
		if(count > 0) {
			for(int i = 0; i < table.length ; i++) {
				for(IntEntry e = table[i] ; e != null ; e = e.next) {
					if(e.value == value) {
						return e.key;
					}
				}
			}
		}
		return Integer.MIN_VALUE;
	}
	public synchronized int findKey(int value) {
		// Tries the key equal to the value first, a single bucket lookup, before falling back to
		// the full scan.
		if(get(value) == value) {
			return value;
		}
		for(int i = 0; i < table.length ; i++) {
			for(IntEntry e = table[i] ; e != null ; e = e.next) {
				if(e.value == value) {
					return e.key;
				}
			}
		}
		return Integer.MIN_VALUE;
	}
    public synchronized int remove(int key) {
		if(count > 0) {
			int index = (key & 0x7FFFFFFF) % table.length;
			IntEntry e = table[index];
			IntEntry prev = null;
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

    public synchronized int[] keys() {
		// Keys, values and entries walk buckets in the same order, so for an unchanged map their
		// arrays line up position by position.
		int[] keys = new int[count];
		
		if(count > 0) {
			int n = 0;
			for(int i = 0; i < table.length; i++) {
				for(IntEntry e = table[i] ; e != null ; e = e.next) {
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
				for(IntEntry e = table[i] ; e != null ; e = e.next) {
					values[n++] = e.value;
				}
			}
		}
		return values;
    }
    public synchronized int[][] entries() {
		int[] keys = new int[count];
		int[] values = new int[count];
		
		if(count > 0) {
			int n = 0;
			for(int i = 0; i < table.length; i++) {
				for(IntEntry e = table[i] ; e != null ; e = e.next) {
					keys[n] = e.key;
					values[n++] = e.value;
				}
			}
		}
		return new int[][] { keys, values };
    }
    public synchronized void setValues(int[] values) {
		for(int i = 0; i < table.length; i++) {
			for(IntEntry e = table[i] ; e != null ; e = e.next) {
				// Each value is read as an index into the lookup array, e.g. value 3 becomes
				// values[3], so the array must be longer than the largest stored value.
				e.value = values[e.value];
			}
		}
    }
}
