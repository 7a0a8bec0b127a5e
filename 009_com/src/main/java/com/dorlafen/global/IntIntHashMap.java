package com.dorlafen.global;

/**
 * Chained hash map from int keys to int values. Integer.MIN_VALUE is the "absent" result of put,
 * get and remove, so a stored value of Integer.MIN_VALUE cannot be told apart from a missing key.
 */
public class IntIntHashMap {
	
	public static IntIntHashMap fromIntArray(int[] array) {
		return fromIntRange(array, 0, array == null ? 0 : array.length);
	}
	
	/**
	 * Maps each element to its index. When an element repeats, the last index wins. For length 10
	 * this gives 26 buckets and a threshold of 19.
	 */
	public static IntIntHashMap fromIntRange(int[] array, int start, int length) {
		IntIntHashMap map = new IntIntHashMap(length+16);
		for (int i = start, limit = start + length; i < limit; i++) {
			map.put(array[i], i);
		}
		return map;
	}

	public static IntIntHashMap fromCharArray(char[] array) {
		return fromCharRange(array, 0, array == null ? 0 : array.length);
	}
	
	public static IntIntHashMap fromCharRange(char[] array, int start, int length) {
		IntIntHashMap map = new IntIntHashMap(length+16);
		for (int i = start, limit = start + length; i < limit; i++) {
			map.put(array[i], i);
		}
		return map;
	}
	
	public synchronized int size() {
		return count;
	}

	private transient TreeNode[] table;

	private transient int count;

	private int threshold;

	private float loadFactor;

	private transient int capacity;

	/**
	 * A negative capacity falls back to 11 and zero to 1. With capacity 1 the threshold is 0, so
	 * the first put grows the table to 3.
	 */
	private IntIntHashMap(int initialCapacity, float loadFactor) {
		if (initialCapacity < 0)
				initialCapacity = 11;
		else if (initialCapacity == 0) initialCapacity = 1;
		this.capacity = initialCapacity;

		if (loadFactor <= (float) 0.0 || Float.isNaN(loadFactor)) loadFactor = (float) 0.75;
		this.loadFactor = loadFactor;
		table = new TreeNode[initialCapacity];
		threshold = (int) (initialCapacity * loadFactor);
	}
	
	public IntIntHashMap(int initialCapacity) {
		this(initialCapacity, 0.75f);
	}

	private void rehash() {
		int oldCapacity = table.length;
		TreeNode oldMap[] = table;

		// Grows to 2n+1, e.g. 11 to 23. Entries are relinked at the chain head, so chain order
		// reverses and no entry is reallocated.
		int newCapacity = oldCapacity * 2 + 1;
		TreeNode newMap[] = new TreeNode[newCapacity];

		threshold = (int) (newCapacity * loadFactor);
		table = newMap;

		for (int i = oldCapacity; i-- > 0;) {
			for (TreeNode old = oldMap[i]; old != null;) {
				TreeNode e = old;
				old = old.next;
				int index = (e.key & 0x7FFFFFFF) % newCapacity;
				e.next = newMap[index];
				newMap[index] = e;
			}
		}
	}

	public synchronized int put(int key, int value) {
		// Clearing the sign bit keeps the index non-negative for negative keys.
		int index = (key & 0x7FFFFFFF) % table.length;

		for (TreeNode e = table[index]; e != null; e = e.next) {
			if (e.key == key) {
				int old = e.level;
				e.level = value;
				return old;
			}
		}

		// Checked only for new keys, and before inserting. The index must be recomputed because
		// the table length changed.
		if (count >= threshold) {
			// Rehash the table if the threshold is exceeded
			rehash();
			index = (key & 0x7FFFFFFF) % table.length;
		}

		TreeNode e = 
			new TreeNode(key, value, table[index]);
		table[index] = e;
		count++;
		return Integer.MIN_VALUE;
	}

	/**
	 * Copies all of the mappings from the specified map to this one.
	 *
	 * These mappings replace any mappings that this map had for any of the keys
	 * currently in the specified Map.
	 *
	 * @param t mappings to be stored in this map
	 *
	 * @throws NullPointerException if the specified map is null
	 */
	public synchronized void putAll(IntIntHashMap t) {
		for (int i = 0; i < t.table.length; i++)
			for (TreeNode e = t.table[i]; e != null; e = e.next) {
				put(e.key, e.level);
			}
	}

	/**
	 * Clears this hashtable so that it contains no keys.
	 */
	public synchronized void clear() {
		// The table keeps its current length.
		if (count > 0) {
			for (int index = table.length; --index >= 0;)
				table[index] = null;
			count = 0;
		}
	}

	/**
	 * Tests if the specified key is mapped in this hashtable.
	 *
	 * @param key possible key
	 * @return <code>true</code> if the key has a mapping; <code>false</code> otherwise.
	 */

	public boolean containsKey(int key) {
		// False for a key whose value is Integer.MIN_VALUE.
		return get(key) != Integer.MIN_VALUE;
	}

	public synchronized int get(int key) {
		if (count > 0) {
			int index = (key & 0x7FFFFFFF) % table.length;
			for (TreeNode e = table[index]; e != null; e = e.next) 
				if (e.key == key) {
					return e.level;
				}
		}

		return Integer.MIN_VALUE;
	}

	/**
	 * Linear scan. If several keys share the value, which one is returned depends on bucket
	 * layout.
	 */
	public synchronized int getKeyForValue(int value) {
		if (count > 0) {
			for (int i = 0; i < table.length; i++) 
				for (TreeNode e = table[i]; e != null; e = e.next)
					if (e.level == value) {
						return e.key;
					}
		}
		return Integer.MIN_VALUE;
	}

	public synchronized int keyFor(int value) {
		// A key mapped to itself is answered before the full scan.
		if (get(value) == value) {
			return value;
		}
		for (int i = 0; i < table.length; i++) 
			for (TreeNode e = table[i]; e != null; e = e.next)
				if (e.level == value) {
					return e.key;
				}
		return Integer.MIN_VALUE;
	}

	/**
	 * Removes the key (and its corresponding value) from this hashtable. This
	 * method does nothing if the key is not present in the hashtable.
	 *
	 * @param key the key that needs to be removed
	 * @return the value to which the key had been mapped in this hashtable, or
	 *         <code>Integer.MIN_VALUE</code> if the key did not have a mapping
	 */
	public synchronized int remove(int key) {
		if (count > 0) {
			int index = (key & 0x7FFFFFFF) % table.length;
			TreeNode e = table[index];
			for (TreeNode prev = null; e != null; prev = e, e = e.next) {
				if (e.key == key) {
					if (prev != null) {
						prev.next = e.next;
					} else {
						table[index] = e.next;
					}
					count--;
					return e.level;
				}
			}
		}
		return Integer.MIN_VALUE;
	}

	/**
	 * Returns all keys.
	 */
	synchronized public int[] keys() {
		// Traversal order matches values(), so keys()[i] pairs with values()[i] while the map is
		// unchanged.
		int[] r = new int[count];
		if (count > 0) {
			int i = 0;
			for (int j = 0; j < table.length; j++)
				for (TreeNode e = table[j]; e != null; e = e.next) {
					r[i++] = e.key;
				}
		}
		return r;
	}

	synchronized public int[] values() {
		int[] r = new int[count];
		if (count > 0) {
			int j = 0;
			for (int i = 0; i < table.length; i++)
				for (TreeNode e = table[i]; e != null; e = e.next) {
					r[j++] = e.level;
				}
		}

		return r;
	}

	synchronized public int[][] keysAndValues() {
		int[] r0 = new int[count];
		int[] r1 = new int[count];
		if (count > 0) {
			int j = 0;
			for (int i = 0; i < table.length; i++)
				for (TreeNode e = table[i]; e != null; e = e.next) {
					r0[j] = e.key;
					r1[j++] = e.level;
				}
		}

		return new int[][] { r0, r1};
	}

	synchronized public void replaceValues(int[] a) {
		for (int i = 0; i < table.length; i++)
			for (TreeNode e = table[i]; e != null; e = e.next) {
				// Each value is used as an index into a, so every value must lie in [0, a.length).
				// Values are rewritten in place.
				e.level = a[e.level];
			}
	}

}
