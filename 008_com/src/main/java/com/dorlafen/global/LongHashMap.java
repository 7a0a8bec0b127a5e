package com.dorlafen.global;

/**
 * Chained hash table keyed by primitive long; keys are compared with ==, so no boxing takes place.
 */
public class LongHashMap
{
    protected transient LongKeyNode[] table;
    
    /**
     * The number of entries in the hashtable.
     */
    protected transient int count;

    public synchronized int getCount() {
        return count;
    }

    /**
     * Rehashes the table when count exceeds this threshold.
     */
    protected int threshold;

    /**
     * The load factor for the hashtable.
     */
    private float loadFactor;

    /**
     * The initial capacity used by the hashtable.
     */
    private transient int initialCapacity;

    /**
     * Constructs a new, empty hashtable with the specified initial
     * capacity and the specified load factor.
     * @param      initialCapacity   the initial number of buckets.
     * @param      loadFactor        a number between 0.0 and 1.0, this new
     *				    hash table is filled before it is resized.
     */
    public LongHashMap(int initialCapacity, float loadFactor)
    {
		if (initialCapacity < 0)
		{
			initialCapacity = 11;	
		}
		else if (initialCapacity == 0)
		{
			initialCapacity = 1;	
		}

        this.initialCapacity = initialCapacity;

	    if (loadFactor <= 0 || Float.isNaN(loadFactor))
		    loadFactor = 0.75f;
	    this.loadFactor = loadFactor;
	    table = new LongKeyNode[initialCapacity];
	    // 11 buckets at 0.75 give a threshold of 8; the ninth new key grows the table to 23 with a
	    // threshold of 17.
	    threshold = (int)(initialCapacity * loadFactor);
    }

    /**
     * <p>Creates a new, empty hashtable with the specified initial
     * capacity and default load factor.</p>
     *
     * @param initialCapacity the initial number of buckets
     */
    public LongHashMap(int initialCapacity) {
		this(initialCapacity, 0.75f);
    }

    /**
     * <p>Creates a new, empty hashtable with a default capacity and a default load factor,
     * which is <code>0.75</code>.</p>
     */
    public LongHashMap() {
		this(11, 0.75f);
    }

    /**
     * Rehashes the contents of the hashtable into a hashtable with a
     * larger capacity. This method is called automatically when the
     * number of keys in the hashtable exceeds this hashtable's capacity
     * and load factor.
     */
    protected void rehash() {
		int oldCapacity = table.length;
		LongKeyNode[] oldTable = table;

		int newCapacity = oldCapacity * 2 + 1;
		LongKeyNode[] tmpTable = new LongKeyNode[newCapacity];

		threshold = (int)(newCapacity * loadFactor);
		// The table must be swapped before the loop because indexFor reads table.length.
		table = tmpTable;

		for (int index = oldCapacity; index-- > 0;) {
			LongKeyNode old = oldTable[index];
			while (old != null) {
				LongKeyNode e = old;
				old = old.next;
	
				int hash = indexFor(e.key);
				e.next = tmpTable[hash];
				tmpTable[hash] = e;
			}
		}
    }

    public Object putByHash(long key, int hash, Object value)
    {
	// The stored key is combineKey(key, hash), so the other ByHash methods must pass the same pair
	// to find it.
	return put(combineKey(key, hash), value);
    }

    /**
     * Maps the specified <code>key</code> to the specified
     * <code>value</code> in this hashtable.
     *
     * @param key the hashtable key
     * @param value the value
     * @return the previous value of the specified key in this hash table,
     *	       or <code>null</code> if it did not have one
     */
    public  synchronized Object put(long key, Object value) 
    {
	int index = indexFor(key);

	for (LongKeyNode node = table[index];
	     node != null; node = node.next) {
	    if (node.key == key) {
		Object old = node.value;
		node.value = value;
		return old;
	    }
	}

	// Growth is checked only for a new key, and before it is linked.
	if (count >= threshold) {
	    // Rehash the table if the threshold is exceeded
	    rehash();

	    // The index must be recomputed because the table length has changed.
	    index = indexFor(key);
	}

	// Creates the new entry.
	LongKeyNode node = new LongKeyNode(key, value, table[index]);
	table[index] = node;
	count++;
	return null;
    } 

    /**
     * Copies all the elements of the specified hashtable to this
     * hashtable.
     * @param t all the elements in this hashtable should be in this table
     */
    public synchronized void putAll(LongHashMap t) {
		int i, len;
		LongKeyNode node;
	
		for(i = 0, len = t.table.length; i < len; i++)
	    {
			for (node = t.table[i]; node != null; node = node.next)
			{
			    // Each entry is put again and rehashed into this table; for an equal key, t's
			    // value replaces the existing one.
			    put(node.key, node.value);
			}
		}
    }

    /**
     * Clears this hashtable so that it contains no keys.<p/>
     */
    public synchronized void clear() {
		if(count > 0)
		{
			int i = table.length;
			while(--i >= 0)
			{
				table[i] = null;
			}
			count = 0;
		}
    }

    public boolean containsKeyByHash(long key, int hash)
    {
	return containsKey(combineKey(key, hash));
    }

    /**
     * Tests if the specified key exists in the hash table. <p/>
     *
     * @param key the hashtable key
     * @return <code>true</code> if the hash table contains the specified key
     */
    public synchronized boolean containsKey(long key) {
		// This works on an empty map because the table always has at least one bucket.
		int index = indexFor(key);
		for (LongKeyNode node = table[index];
			node != null; node = node.next) 
		{
			if (node.key == key) 
			{
				return true;
			}
		}
	return false;
    }

    public Object getByHash(long key, int hash)
    {
	return get(combineKey(key, hash));
    }

    // Packs the low 31 bits of key and hash into one long, keeping both signs
    public long combineKey(long key, int hash)
    {
	// Key bits 0 to 30 move to bits 32 to 62 and hash bits 0 to 30 stay in place. Bit 31 holds the
	// hash sign, and the key sign is kept by negating the result. Key 3 with hash 5 gives
	// 0x0000000300000005, and key 3 with hash -1 gives 0x00000003FFFFFFFF. Key bits from 31 up are
	// dropped, so keys differing only there combine to the same long.
	long modKey = (((key & 0x7fffffff) << 32) | (hash & 0x7fffffff));
	if(hash < 0)
	    modKey |= 0x80000000L;
	if(key < 0)
	    modKey =  -modKey;
	return modKey;
    }

    protected int indexFor(long key)
    {
    	// Clearing the sign bit lets negative keys index too: with 11 buckets, key 25 lands in 3
    	// and key -1 in 7.
    	return (int)((key & 0x7fffffffffffffffL) % table.length);
    }

    /**
     * Returns the value to which the specified key is mapped in this map.
     *
     * @param key a key in the hashtable
     * @return the value to which the key is mapped in this hashtable
     * @see #put(long, Object)
     */
    public synchronized Object get(long key) {
		int index = indexFor(key);
		for (LongKeyNode node = table[index];
			node != null; node = node.next) 
		{
			if (node.key == key) 
			{
				return node.value;
			}
		}
		return null;
    }

    /**
     * Removes the key (and its corresponding value) from this
     * hashtable. This method does nothing if the key is not present
     * in the hashtable.
     * @param key the hashtable key that needs to be removed
     * @return the value to which the key had been mapped in this hashtable,
     * or <code>null</code> if the key did not have a mapping
     */
    public Object removeByHash(long key, int hash)
    {
	return remove(combineKey(key, hash));
    }

    public synchronized Object remove(long key) {
		if(count > 0)
		{
			int index = indexFor(key);
			LongKeyNode node, prev;

			for (node = table[index], prev = null;
			node != null; prev = node, node = node.next) 
			{
				if (node.key == key)
				{
					if (prev != null) 
					{
						prev.next = node.next;
			    	}
					else 
					{
						table[index] = node.next;
					}
					count--;
					Object value = node.value;
					// Clearing the value leaves the detached node with no reference to it.
					node.value = null;
					return value;
				}
			}
		}
		return null;
    }

    /**
     * Returns a new list including all the values of the
     * mappings in this hashtable.
     *
     */
    public synchronized Object[] values() 
    {
		Object[] vec = new Object[count];
		
		if(count > 0)
		{
			int i = 0;
			LongKeyNode node;
		
			if(count > 0)
			{
				for (int index = 0; index < table.length; index++) 
				{
					for (node = table[index];
					node != null; node = node.next) 
					{
						vec[i++] =  node.value;
					}
				}
			}
		}

		return vec;
    }

   /**
     * Returns a new list including all the keys of the
     * mappings in this hashtable.
     *
     */
    public synchronized long[] keys()
    {
		// keys and values list entries in the same bucket order while the map is unchanged.
		long[] vec = new long[count];
		
		if(count > 0)
		{
			int i = 0;
			LongKeyNode node;
		
			for (int index = 0; index < table.length; index++) 
			{
				for (node = table[index];
				node != null; node = node.next) 
				{
					vec[i++] =  node.key;
				}
			}
		}

		return vec;
    }
}
