package com.valsalia.sql;

import com.dorlafen.global.ObjectArrayList;
import com.dorlafen.global.ObjectIntHashMap;

/**
 * A simple key-value store combining keyed lookups with positional access.
 *
 * <p>Values are stored in an {@link ObjectArrayList} indexed by position,
 * while key-to-position mappings are maintained in an {@link ObjectIntHashMap}.
 * This enables retrieval by both integer index and string key.</p>
 *
 * <p>All public methods are synchronized.</p>
 */
public class NamedValueStore {
	private transient ObjectArrayList valueList = null;

	private transient ObjectIntHashMap keyIndex = null;

	/**
	 * clear all stored values and key mappings.
	 */
	public synchronized void clear() {
		valueList.clear();
		keyIndex.clear();
	}

	/**
	 * get a value by positional index.
	 */
	public synchronized Object getValue(int varargs) {
		// Positions are assigned in append order starting at 0.
		return valueList.get(varargs);
	}

	/**
	 * get the number of stored values.
	 */
	public synchronized int size() {
		return valueList.size();
	}

	/**
	 * get the positional index associated with a key string.
	 */
	public synchronized int lookupIndex(String key) {
		return keyIndex.get(key);
	}

	/**
	 * create an empty NamedValueStore.
	 */
	public NamedValueStore() {
		valueList = new ObjectArrayList();
		keyIndex = new ObjectIntHashMap(15);
	}

	/**
	 * put a value, creating the store if it is null
	 */
	protected static NamedValueStore putInto(NamedValueStore store,
			 String name, Object value) {
			// When store is null a new store is created, so callers must keep the returned
			// reference.
			if (store == null)
				store = new NamedValueStore();
			store.put(name, value);
			return store;
		}

	/**
	 * put a value with a key string and auto-assigned position.
	 */
	public synchronized void put(String key, Object value) {
		// The current size becomes the key's position before appending. With two values stored,
		// the key maps to 2. Putting an existing key again repoints it, but the old value stays in
		// the list.
		keyIndex.put(key, valueList.size());
		valueList.append(value);
	}

	/**
	 * associate a key string with an existing positional index.
	 */
	public synchronized void putIndex(String key, int value) {
		// The index is not checked against the list size.
		keyIndex.put(key, value);
	}

	/**
	 * add a value at the next positional index
	 */
	public synchronized void add(Object value) {
		// Values added here have no key and are reachable only by position.
		valueList.append(value);
	}

	/**
	 * release resources during garbage collection.
	 */
	protected void finalize() {
		release();
	}

	/**
	 * release internal resources by nulling out internal references.
	 */
	protected void release() {
		// After release, every other method dereferences a null field and throws
		// NullPointerException.
		keyIndex = null;
		valueList = null;
	}
}
