/*
 * Keeps a two-way map between integer indexes and keys. values maps an index to either a key
 * string or an Object[] entry whose first slot is the key, and indexMap maps each key back to its
 * index. Construction copies an existing map and moves nextIndex up to the highest index seen, so
 * getOrCreateIndex hands out new indexes above it. modified records that a key was added since it
 * was last reset.
 */
package com.dorlafen.json;

import com.dorlafen.global.IntKeyHashMap;
import com.dorlafen.global.ObjectIntHashMap;

public class JsonKeyIndex {

	private boolean readOnly;

	private boolean modified;

	private int nextIndex;

	private IntKeyHashMap values;

	private ObjectIntHashMap indexMap;

	public boolean isReadOnly() {
		return this.readOnly;
	}

	public void setReadOnly(boolean readOnly) {
		this.readOnly = readOnly;
	}

	public int getNextIndex() {
		return this.nextIndex;
	}

	public IntKeyHashMap getValues() {
		return this.values;
	}

	public ObjectIntHashMap getIndexMap() {
		return this.indexMap;
	}

	public JsonKeyIndex(IntKeyHashMap source, int nextIndex, boolean shareSource) {
		// Capacity is double the source size, or 16 when there is no source. With shareSource, the
		// source map itself becomes values.
		int capacity = source == null ? 16 : source.size() * 2;
		this.values = shareSource ? source : new IntKeyHashMap(capacity);
		this.indexMap = new ObjectIntHashMap(capacity, true);
		this.nextIndex = nextIndex;
		this.copyFrom(source);
	}

	public void copyFrom(IntKeyHashMap source) {
		if (source != null && source.size() > 0) {
			int[] keys = source.keys();

			for (int i = 0; i < keys.length; ++i) {
				Object value = source.get(keys[i]);
				if (this.values != source) {
					this.values.put(keys[i], value);
				}

				// entries stored as arrays carry their key name in the first slot
				if (value instanceof Object[]) {
					this.indexMap.put((((Object[]) value))[0], keys[i]);
				} else {
					this.indexMap.put(value, keys[i]);
				}

				// With keys 3 and 7 and a starting nextIndex of 0, nextIndex ends at 7, so the
				// next new key gets 8.
				if (keys[i] > this.nextIndex) {
					this.nextIndex = keys[i];
				}
			}
		}

	}

	public void putEntry(Object[] entry) {
		int index = this.getOrCreateIndex((String) entry[0], true);
		this.values.put(index, entry);
	}

	public void addKey(String key) {
		int index = this.getOrCreateIndex(key, true);
		this.values.put(index, key);
	}

	public Object getValue(int index) {
		return this.values.get(index);
	}

	public String getKey(int index) {
		Object value = this.getValue(index);
		return value instanceof Object[] ? (String) (((Object[]) value))[0] : (String) value;
	}

	public int getIndex(String key) {
		// readOnly holds the header's "dynamic" flag (LobStore), under which unknown keys are added.
		return this.getOrCreateIndex(key, this.readOnly);
	}

	public int getOrCreateIndex(String key, boolean create) {
		synchronized (this.indexMap) {
			// An absent key reads as Integer.MIN_VALUE, which is returned unchanged when create is
			// false. Creating only fills indexMap; putEntry and addKey store the value in values
			// afterwards.
			int index = this.indexMap.get(key);
			// The lock covers the lookup, the counter increment and the indexMap.put.
			if (index == Integer.MIN_VALUE && create) {
				index = ++this.nextIndex;
				this.indexMap.put(key, index);
				this.modified = true;
			}

			return index;
		}
	}

	public boolean isModified() {
		return this.modified;
	}

	public void setModified(boolean modified) {
		this.modified = modified;
	}
}
