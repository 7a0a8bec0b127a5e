/*
 * Maps int keys to IntList values with separate chaining, and every public method synchronizes on
 * the map. put replaces a key's list and putInt appends one int to it, and both grow the bucket
 * array when a new key would pass the load threshold. count tracks the number of keys, not the
 * number of ints stored in the lists.
 */
package com.valsalia.paradox;

import com.dorlafen.global.IntList;

/**
 * Chained hash map from int keys to IntList lists. Masking off the sign bit keeps bucket
 * indexes non-negative: -1 maps to 0x7FFFFFFF % length.
 */
public class IntHashMap {
	private transient Entry[] table;
	private transient int count;
	private int threshold;
    private float loadFactor;
    private transient int capacity;

    public synchronized int getCount(){return count;}
    
	/**
	 * A negative capacity falls back to 11 and zero to 1, and a non-positive or NaN load factor
	 * falls back to 0.75, so the table is never empty and the threshold is usable.
	 */
	public IntHashMap(int initialCapacity, float loadFactor) {
	    if (initialCapacity < 0){
		initialCapacity = 11;
	    }else if(initialCapacity == 0){
		initialCapacity = 1;
	    }
	    
	    capacity = initialCapacity;
	    
	    if (loadFactor <= 0 || Float.isNaN(loadFactor)){
		loadFactor = 0.75f;
	    }
	    
	    this.loadFactor = loadFactor;
	    table = new Entry[initialCapacity];
	    // With the defaults this is (int)(11 * 0.75) = 8, truncated down.
	    threshold = (int)(initialCapacity * loadFactor);
	}

	public IntHashMap(int initialCapacity) {
		this(initialCapacity, 0.75f);
	}
    
	/**
	 * Grows to twice plus one, so 11 becomes 23 with threshold 17, and relinks every entry at its
	 * new index, reversing order within each chain.
	 */
	private void rehash() {
	    int oldCapacity = table.length;
	    Entry oldMap[] = table;   
	    int newCapacity = oldCapacity * 2 + 1;
	    Entry newMap[] = new Entry[newCapacity];
	    threshold = (int)(newCapacity * loadFactor);
	    table = newMap;
	    for (int i = oldCapacity ; i-- > 0 ;) {
		for (Entry old = oldMap[i] ; old != null ; ) {
		    Entry e = old;
		    old = old.next;
		    
		    int index = (e.key & 0x7FFFFFFF) % newCapacity;
		    e.next = newMap[index];
		    newMap[index] = e;
		}
	    }
	}
    
	public synchronized IntList put(int key, IntList value) {
	    int index = (key & 0x7FFFFFFF) % table.length;
	    for (Entry e = table[index] ; e!=null ; e = e.next) {
	        if (e.key == key) {
	            IntList old = e.value;
	            e.value = value;
	            return old;
			}
		}
	    
	    // Growth is checked only when a new key is about to be added, before insertion, and the
	    // index is recomputed because the table length changed.
	    if (count >= threshold) {
		rehash();
		index = (key & 0x7FFFFFFF) % table.length;
	    }

	    Entry e = new Entry(key, value, table[index]);
	    table[index] = e;
	    count++;
	    return null;
	}

    // Appends value to the list stored under key, creating the entry if absent
    public synchronized void putInt(int key, int value) {
        int index = (key & 0x7FFFFFFF) % table.length;
        for (Entry e = table[index] ; e!=null ; e = e.next) {
            if (e.key == key) {
                // An existing key's list is extended in place, so any holder of that IntList sees
                // the new value.
                e.value.add(value);
                return;
            }
        }
        
        if (count >= threshold) {
            rehash();
            index = (key & 0x7FFFFFFF) % table.length;
        }
        
        Entry e = new Entry(key, value, table[index]);
        table[index] = e;
        count++;
    }
	public synchronized void putAll(IntHashMap m) {
	    // The values stored are the same IntList references held by m.
	    for (int i = 0 ; i < m.table.length ; i++)
		for (Entry old = m.table[i] ; old != null ; old = old.next)
		    put(old.key, old.value);
	}
	
	public synchronized void clear() {
	    if(count>0){
		// Empties every bucket but keeps the current table size and threshold.
		for (int index = table.length; --index >= 0; )
		    table[index] = null;
		count = 0;
	    }
	}

	public synchronized IntList get(int i) {
	    // An empty map returns null at once without hashing.
	    if (count>0){
		int index = (i & 0x7FFFFFFF) % table.length;
		for (Entry e = table[index]; e != null; e = e.next) {
		    if (e.key==i)return e.value;
		}
	    }
		return null;
	}

	public synchronized IntList remove(int key) {
	    int index = (key & 0x7FFFFFFF) % table.length;
	    // prev tracks the preceding entry so a match can be unlinked from mid-chain or from the
	    // bucket head; the table never shrinks.
	    for (Entry e = table[index], prev = null ; e != null ; prev = e, e = e.next) {
		if (e.key == key) {
		    if (prev != null)
			prev.next = e.next;
		    else
			table[index] = e.next;
		    
		    count--;
		    return e.value;
		}
	    }
	    return null;
	}
    public synchronized int[] keys()
    {
        // Keys come out in bucket order, not insertion order, and the array is sized from count.
        int[] keys = new int[count];
        if (count > 0)
        {
            int n=0;
            for (int i = 0 ; i < table.length ; i++)
                for (Entry old = table[i] ; old != null ; old = old.next)
                {    
                    keys[n++]=old.key;
                }
        }
        return keys;
    }

}
