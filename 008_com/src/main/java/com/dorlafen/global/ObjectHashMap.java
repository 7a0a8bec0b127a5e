package com.dorlafen.global;

/**
 * Chained hash table whose nodes hold the hash in kind, the key in value, the mapped value in
 * payload and a usage count in scratch. Keys match through ValueConverter.valueEquals under
 * ignoreCase, which is set only in the constructor.
 */
public class ObjectHashMap implements Cursor, ValueFilter
{
	private static int[] upperCaseTable = new int[256];

	static
	{
		// Upper-case forms of chars 0 to 255 are computed once; other chars fall back to
		// Character.toUpperCase in hash.
		for (char c = 0; c<256; c++)
			upperCaseTable[c] = Character.toUpperCase(c);
	}

	public static final int hash(Object k, boolean caseInsensitive)
	{
		// A CompoundName hashes as whatever its joinAll() returns.
		if (k instanceof CompoundName)
			k = ((CompoundName)k).joinAll();

		if (k instanceof String)
		{
			// The case-sensitive and case-insensitive hashes differ, so one map must not mix them;
			// hashKey always passes the map's own flag.
			if (!caseInsensitive)
				return k.hashCode();

			String str = (String)k;
			int hashCode = 0;
			int i;
			int len = str.length();
			// Only samples characters spread over the string, about five of them
			int step = 1 + len/5;
			// Sampling starts at index 1, so the first character never counts and a one-character
			// string hashes to 0. For length 12 the step is 3, and indexes 1, 4, 7 and 10 are
			// sampled. Upper-casing each sample gives keys that differ only in case the same hash.
			for (i = 1; i<len; i += step)
			{
				char c = str.charAt(i);
				hashCode = 31*hashCode + (c < 256 ?upperCaseTable[c] : Character.toUpperCase(c));
			}
			return hashCode;
		}
		else if (k instanceof byte[])
		{
			return hashBytes((byte[])k);
		}
		else if (k == null)
		{
			// A null key hashes to 0.
			return 0;
		}
		else if (k instanceof short[])
		{
			return hashShorts((short[])k);
		}
		else if (k instanceof int[])
		{
			return hashInts((int[])k);
		}
		else if (k instanceof long[])
		{
			return hashLongs((long[])k);
		}
		else
			return k.hashCode();
	}

	private static final int hashBytes(byte[] bytes)
	{
		int hashCode = 0;
		int i;
		for (i = 0; i<bytes.length; i++)
		{
			// Bytes count as unsigned 0 to 255, so {-1} hashes to 255.
			hashCode = 31*hashCode + (bytes[i]&0xff);
		}
		return hashCode;
	}

	private static final int hashShorts(short[] numbers)
	{
		int hashCode = 0;
		int i;
		for (i = 0; i<numbers.length; i++)
		{
			// Shorts enter signed, so {-1} hashes to -1.
			hashCode = 31*hashCode + numbers[i];
		}
		return hashCode;
	}

	private static final int hashInts(int[] numbers)
	{
		int hashCode = 0;
		int i;
		for (i = 0; i<numbers.length; i++)
		{
			hashCode = 31*hashCode + numbers[i];
		}
		return hashCode;
	}

	private static final int hashLongs(long[] numbers)
	{
		long hashCode = 0;
		int i;
		for (i = 0; i<numbers.length; i++)
		{
			// The sum runs in a long, and only its low 32 bits are returned.
			hashCode = 31*hashCode + numbers[i];
		}
		return (int)hashCode;
	}

    /**
     * Each slot heads a singly linked chain joined through next; new nodes go in at the head.
     */
    protected transient TreeNode[] buckets;
    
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
    private boolean ignoreCase;

    public boolean isIgnoreCase() { return ignoreCase;}

    /**
     * Constructs a new, empty hashtable with the specified initial
     * capacity and the specified load factor.
     * @param      initialCapacity   the initial number of buckets.
     * @param      loadFactor        a number between 0.0 and 1.0, this new
     *				    hash table is filled before it is resized.
     * @param      ignoreCase        ignore case in key lookups
     */
    public ObjectHashMap(int initialCapacity, float loadFactor, boolean ignoreCase) 
    {
		// A negative capacity falls back to 11 and zero to 1, so the modulo by buckets.length
		// never divides by zero.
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
	    buckets = new TreeNode[initialCapacity];
	    // With 11 buckets and 0.75 the threshold is 8. With one bucket it is 0, so the first put
	    // already grows the table to 3.
	    threshold = (int)(initialCapacity * loadFactor);
	    this.ignoreCase = ignoreCase;
    }

    /**
     * <p>Creates a new, empty hashtable with the specified initial
     * capacity and default load factor.</p>
     *
     * @param initialCapacity the initial number of buckets
     * @param ignoreCase ignore case in key lookups
     */
    public ObjectHashMap(int initialCapacity, boolean ignoreCase) {
		this(initialCapacity, 0.75f, ignoreCase);
    }

    /**
     * <p>Creates a new, empty hashtable with a default capacity and a default load factor,
     * which is <code>0.75</code>.</p>
     */
    public ObjectHashMap() {
		this(11, 0.75f, false);
    }

    /**
     * <p>Creates a new, empty hashtable with a specified capacity and a default load factor,
     * which is <code>0.75</code>.</p>
     */
    public ObjectHashMap(int capacity) {
		this(capacity, 0.75f, false);
    }

    /**
     * <p>Creates a new, empty hashtable with a specified capacity and load factor.</p>
     */
    public ObjectHashMap(int capacity, float factor)  {
		this(capacity, factor, false);
    }

    /**
     * Rehashes the contents of the hashtable into a hashtable with a
     * larger capacity. This method is called automatically when the
     * number of keys in the hashtable exceeds this hashtable's capacity
     * and load factor.
     */
    private void rehash() {
		int oldCapacity = buckets.length;
		TreeNode[] oldBuckets = buckets;

		// The table grows to 2n+1, for example from 11 to 23, which keeps the length odd.
		int newCapacity = oldCapacity * 2 + 1;
		TreeNode[] tmpBuckets = new TreeNode[newCapacity];

		threshold = (int)(newCapacity * loadFactor);
		buckets = tmpBuckets;

		for (int index = oldCapacity; index-- > 0;) {
			TreeNode old = oldBuckets[index];
			while (old != null) {
				TreeNode e = old;
				old = old.next;
	
				// The hash stored in the node is reused, so keys are never hashed again. Nodes are
				// pushed at the head, so chain order changes.
				int hash = (e.kind & 0x7FFFFFFF) % buckets.length;
				e.next = tmpBuckets[hash];
				tmpBuckets[hash] = e;
			}
		}
    }

    public Object putSelf(Object o)
    {
		return put(o, o);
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
    public synchronized Object put(Object key, Object value) 
    {
		int hash = hashKey(key);
		// Clearing the sign bit keeps the index non-negative for negative hashes.
		int index = (hash & 0x7FFFFFFF) % buckets.length;

		for (TreeNode node = buckets[index];
	     node != null; node = node.next) {
	    // Comparing the stored hash first skips valueEquals for most nodes that only share a
	    // bucket.
	    if (node.kind == hash && ValueConverter.valueEquals(node.value, key, ignoreCase)) {
		Object old = node.payload;
		node.payload = value;
		return old;
	    }
		}

		// Growth is checked only when a new key is added, and before it is linked, so with a
		// threshold of 8 the ninth key triggers it.
		if (count >= threshold) {
	    // Rehash the table if the threshold is exceeded
	    rehash();

	    // The index must be recomputed because buckets.length has changed.
	    index = (hash & 0x7FFFFFFF) % buckets.length;
		}

		// Creates the new entry.
		TreeNode node = new TreeNode(hash, key, value, buckets[index]);
		buckets[index] = node;
		count++;
		return null;
    } 

    /**
     * If the specified <code>key</code> is not already associated with a value,
     * maps the specified <code>key</code> to the given <code>value</code> in this table.
     * Returns the previous value in the hash if already assigned
     * @param key the hashtable key
     * @param value the value
     * @return the previous value of the specified key in this hashtable,
                                   or <tt>null</tt> if it did not have one
     */
     public synchronized Object putIfAbsent(Object key, Object value)
     {
         int hash = hashKey(key);
         int index = (hash & 0x7FFFFFFF) % buckets.length;

         for (TreeNode node = buckets[index];
              node != null; node = node.next) {
                 if (node.kind == hash && ValueConverter.valueEquals(node.value, key, ignoreCase))
                 {
                     // An existing key keeps its payload, and the new value is dropped.
                     return node.payload;
                 }
         }

         if (count >= threshold) {
         // Rehash the table if the threshold is exceeded
         rehash();
         index = (hash & 0x7FFFFFFF) % buckets.length;
         }

         // Creates the new entry.
         TreeNode node = new TreeNode(hash, key, value, buckets[index]);
         buckets[index] = node;
         count++;
         return null;
     }

     /**
      * Time out the key-value pair
      * @param key the hashtable key
      * @param ttl time the object should remain in cache
      * @return cached object, or <code>null</code> if a new timed entry was added
      */
     public Object getOrPutTimed(Object key, int ttl)
     {
         int hash = hashKey(key);
         // Hashing happens before the lock because it reads only the key and the ignoreCase flag.
         synchronized(this)
         {
             int index = (hash & 0x7FFFFFFF) % buckets.length;

             for (TreeNode node = buckets[index];
                  node != null; node = node.next) {
                     if (node.kind == hash && ValueConverter.valueEquals(node.value, key, ignoreCase))
                     {
                         // An existing entry is returned unless its payload is an ExpiryTime whose
                         // close() returns true. In that case the node takes a new ExpiryTime in
                         // place and null is returned.
                         if(!(node.payload instanceof ExpiryTime) || !((ExpiryTime)node.payload).close())
                             return node.payload;
                         node.payload = new ExpiryTime(ttl);
                         return null;
                     }
             }

             if (count >= threshold) {
             // Rehash the table if the threshold is exceeded
             rehash();
             index = (hash & 0x7FFFFFFF) % buckets.length;
             }

             // Creates the new entry.
             TreeNode node = new TreeNode(hash, key, new ExpiryTime(ttl), buckets[index]);
             buckets[index] = node;
             count++;
             return null;
         }
     }
 
    /**
     * Copies all the elements of the specified hashtable to this
     * hashtable.
     * @param t all the elements in this hashtable should be in this table
     */
    public synchronized void putAll(ObjectHashMap t) {
		int i, len;
		TreeNode node;

		// Every entry goes through put, so keys are rehashed under this map's rule. Keys that are
		// equal under that rule collapse into one, and the last one visited wins.
		for(i = 0, len = t.buckets.length; i < len; i++)
	    {
			for (node = t.buckets[i]; node != null; node = node.next)
			{
		    	put(node.value, node.payload);
			}
		}
    }

    /**
     * Copies every key and payload into t, in bucket order.
     */
    public synchronized void forEachEntry(RedBlackTreeMap t)
    {
		int i, len;
		TreeNode node;

		for(i = 0, len = buckets.length; i < len; i++)
	    {
			for (node = buckets[i]; node != null; node = node.next)
			{
		    	t.put(node.value, node.payload);
			}
		}
    }

    /**
     * Clears this hashtable so that it contains no keys.<p/>
     */
    public synchronized void clear() {
		// The bucket array keeps its length and the threshold stays the same; only the chains are
		// dropped.
		if(count > 0)
		{
			int i = buckets.length;
			while(--i >= 0)
			{
				buckets[i] = null;
			}
			count = 0;
		}
    }

    /**
     * Hashes the key passed to it.
     * @param key the hashtable key to be hashed
     * @return the hash code of <code>key</code>
     */
    protected int hashKey(Object key)
    {
		return hash(key, ignoreCase);
    }

    public Object lookup(Object key)
    {
		// Uses the map's own ignoreCase setting.
		return getAndTouch(key, ignoreCase);
    }

    /**
     * Returns the value to which the specified key is mapped in this map.
     *
     * @param key a key in the hashtable
     * @return the value to which the key is mapped in this hashtable
     * @see #put(Object, Object)
     */
    public synchronized Object getAndTouch(Object key, boolean ignoreCase) {
		if (count > 0)
		{
			// hashKey always uses the field. The ignoreCase parameter affects only the equality
			// test and the key replacement below.
			int hash = hashKey(key);
			int index = (hash & 0x7FFFFFFF) % buckets.length;

			for (TreeNode node = buckets[index];
			node != null; node = node.next)
			{
				if (node.kind == hash && ValueConverter.valueEquals(node.value, key, ignoreCase))
				{
					// Each hit counts as a use, and evictPass keeps only entries whose count is
					// high enough.
					node.scratch++;
					// On a case-insensitive hit through a different String, the stored key takes
					// the caller's spelling. The bucket stays valid because the case-insensitive
					// hash ignores case.
					if(ignoreCase && node.value != key && node.value instanceof String)
					{
						node.value = key;
					}
					return node.payload;
				}
			}
		}
		return null;
    }

    /**
     * A full scan by payload that returns the first matching key in bucket order, or null.
     */
    public synchronized Object findKey(Object value) {
		TreeNode node;
		int index;

		if(count > 0)
		{
			for (index = 0; index < buckets.length; index++) {
		    	for (node = buckets[index];
				node != null; node = node.next) {
					if (ValueConverter.valueEquals(node.payload, value, ignoreCase)) {
		    			return node.value;
					}
		    	}
			}
		}
		return null;
    }

    /**
     * Returns <code>true</code> if the other object is an
     * <code>ObjectHashMap</code> holding the same mappings.
     */
    @Override
    public boolean equals(Object key)
    {
		return accepts(key, ignoreCase);
    }

    @Override
    public synchronized int hashCode()
    {
		// Equal maps hold the same number of entries.
		return count;
    }

    @Override
    public boolean accepts(Object other, boolean ignoreCase)
    {
		// Two maps are equal when their counts match and every key of other is found here with an
		// equal payload.
		if(other == this)
		    return true;

		if(!(other instanceof ObjectHashMap))
		    return false;

		ObjectHashMap otherMap = (ObjectHashMap)other;
		
		// The other map is copied under its own lock before this map's lock is taken.
		Object[][] entries = otherMap.toArrays();

		synchronized(this)
		{
		if(entries[0].length != count)
		    return false;
		int index;

		for (index = 0; index < entries[0].length; index++) {
	    	Object key = entries[0][index];
	    	Object payload = entries[1][index];
			{
				if(payload == null)
				{
				    // lookup returns null both for a missing key and for a null payload, so
				    // containsKey tells the two apart. Each lookup here also counts a use on the
				    // matched entry.
				    if(lookup(key) != null || !containsKey(key))
						return false;
				}
				else if (!ValueConverter.valueEquals(payload, lookup(key), ignoreCase))
				    return false;
			}
		}
		return true;
		}
    }

    /**
     * Appends every key whose payload equals value, whereas findKey stops at the first.
     */
    public synchronized void forEachKeyMatching(ObjectArrayList nameList, Object value)
    {
		int index;
		TreeNode node;

		if(count > 0)
		{
			for (index = 0; index < buckets.length; index++) 
			{
			    for (node = buckets[index]; node != null; node = node.next) 
				{
					if (ValueConverter.valueEquals(node.payload, value, ignoreCase)) 
					{
				    	nameList.append(node.value);
					}
			    }
			}
		}
    }

    /**
     * Tests if the specified key exists in the hash table. <p/>
     *
     * @param key the hashtable key
     * @return <code>true</code> if the hash table contains the specified key
     */
    public synchronized boolean containsKey(Object key) {
		// Unlike getAndTouch, this does not count a use.
		if(count > 0)
		{
			int hash = hashKey(key);
			int index = (hash & 0x7FFFFFFF) % buckets.length;

			for (TreeNode node = buckets[index];
				node != null; node = node.next) 
			{
				if (node.kind == hash && ValueConverter.valueEquals(node.value, key, ignoreCase)) 
				{
					return true;
				}
			}
		}
		return false;
    }

    /**
     * Removes the key (and its corresponding value) from this
     * hashtable. This method does nothing if the key is not present
     * in the hashtable.
     * @param key the hashtable key that needs to be removed
     * @return the value to which the key had been mapped in this hashtable,
     * or <code>null</code> if the key did not have a mapping
     */
    public synchronized Object remove(Object key) {
		if(count > 0)
		{
			int hash = hashKey(key);
			int index = (hash & 0x7FFFFFFF) % buckets.length;
			TreeNode node, prev;

			for (node = buckets[index], prev = null;
			node != null; prev = node, node = node.next) 
			{
				if (node.kind == hash && ValueConverter.valueEquals(node.value, key, ignoreCase))
				{
					if (prev != null) 
					{
						prev.next = node.next;
			    	}
					else 
					{
						buckets[index] = node.next;
					}
					count--;
					Object value = node.payload;
					// Clearing the payload leaves the detached node with no reference to the
					// value.
					node.payload = null;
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
		// The array size equals count. values and keys list entries in the same bucket order while
		// the map is unchanged, and toArrays returns both together.
		Object[] vec = new Object[count];
		
		if(count > 0)
		{
			int i = 0;
			TreeNode node;
		
			if(count > 0)
			{
				for (int index = 0; index < buckets.length; index++) 
				{
					for (node = buckets[index];
					node != null; node = node.next) 
					{
						vec[i++] =  node.payload;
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
    public synchronized Object[] keys()
    {
		Object[] vec = new Object[count];
		
		if(count > 0)
		{
			int i = 0;
			TreeNode node;
		
			for (int index = 0; index < buckets.length; index++) 
			{
				for (node = buckets[index];
				node != null; node = node.next) 
				{
					vec[i++] =  node.value;
				}
			}
		}

		return vec;
    }

    public void shrinkTo(int maxEntries)
    {
		// Shrinking starts once count reaches maxEntries and cuts to two thirds of it: 300 becomes
		// 200, and 1 becomes 0, which empties the map.
		if (count < maxEntries)
	    	return;
		
		int stride = 2;
		boolean incr = true;
		maxEntries = maxEntries * 2/3;
		while(count > maxEntries)
		{
	    	// Each pass doubles the usage count an entry needs to survive (2, 4, 8 and so on) and
	    	// flips the scan direction. Survivors have their counts halved, so rarely used entries
	    	// go first.
	    	evictPass(maxEntries, stride, incr);
	    	stride <<= 1;
	    	incr = !incr;
		}
    }

    // Drops rarely used entries and halves the usage count of the kept ones
    private synchronized void evictPass(int nentries, int maxScratch, boolean ascend)
    {
		int start, end, incr;

		if(ascend)
		{
			start = 0;
			end = buckets.length;
			incr = 1;
		}
		else
		{
			start = buckets.length-1;
			end = 0;
			incr = -1;
		}

		// A descending scan includes bucket 0 because the test is index >= end.
		for (int index = start; ascend ? index < end : index >= end; index+= incr)
		{
	    	TreeNode node, prev;

	    	for (node = buckets[index], prev = null; node != null; node = node.next) 
			{
				// An entry survives only when its count exceeds maxScratch; kept nodes are
				// relinked behind the last kept one.
				if(node.scratch > maxScratch)
				{
					node.scratch >>>= 1;
					if(prev == null)
					{
						prev = node;
						buckets[index] = prev;
					}
					else
					{
						prev.next = node;
						prev = node;
					}
				}
				else
				{
					if(prev == null)
						buckets[index] = node.next;
			    	else
						prev.next = node.next;
					count--;
					// The pass stops once count is down to nentries.
					if(count <= nentries)
						return;
				}
		    }
		}
    }


    /**
     * Returns a new list including all the elements of the
     * mappings in this hashtable.
     *
     */
    public synchronized Object[][] toArrays()
    {
	Object ll[] = new Object[count];
	Object ll2[] = new Object[count];

	int i = 0;
	if(count > 0)
	{
			TreeNode node;
	
			for (int index = 0; index < buckets.length; index++) 
			{
					for (node = buckets[index];
					node != null; node = node.next) 
					{
							// ll[i] and ll2[i] hold the key and payload of the same entry.
							ll[i] = node.value;
							ll2[i++] = node.payload;
					}
			}
	}
	
	return new Object[][]{ll, ll2};
    }

    @Override
    public synchronized Object clone() 
    {
		// The copy has the same capacity, so every bucket index stays valid and slots are copied
		// by position without rehashing. The constructor recomputes the threshold from that
		// capacity, just as rehash does.
		ObjectHashMap table = new ObjectHashMap(buckets.length, loadFactor, ignoreCase);
		int i = buckets.length;
	   	while (i-- > 0) 
	   	{
		    table.buckets[i] = buckets[i] != null ? (TreeNode)buckets[i].clone() : null;
		}
		table.count = count;
		return table;
    }

    @Override
    public synchronized Object tryNext() 
    {
		// Same layout as clone, with each chain head replaced by its tryNext() result; count is
		// copied unchanged.
		ObjectHashMap table = new ObjectHashMap(buckets.length, loadFactor, ignoreCase);
		int i = buckets.length;
	   	while (i-- > 0) 
	   	{
		    table.buckets[i] = buckets[i] != null ? (TreeNode)buckets[i].tryNext() : null;
		}
		table.count = count;
		return table;
    }
}
