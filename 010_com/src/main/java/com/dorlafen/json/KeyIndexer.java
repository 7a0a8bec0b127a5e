package com.dorlafen.json;

import com.dorlafen.global.IntObjectList;
import com.dorlafen.global.ObjectIntHashMap;

/**
 * key indexer
 */
public class KeyIndexer {
    private IntObjectList values; // Maps an ID to a key, or to a row whose first element is the key
    private ObjectIntHashMap keyMap; // Maps a key to an ID
    private int maxIndex; // Keep track of maximum ID
    private boolean modified;
    private boolean addMissing;

    public boolean isAddMissing() {
        return addMissing;
    }

    public void setAddMissing(boolean addMissing) {
        this.addMissing = addMissing;
    }

    public int getMaxIndex() {
        return maxIndex;
    }

    public IntObjectList getValues() {
        return values;
    }

    public ObjectIntHashMap getKeyMap() {
        return keyMap;
    }

    /**
     * With asList, the given list becomes the store itself and loadFrom skips copying into it;
     * otherwise a new list is filled. Capacity is twice the entry count, or 16 when there are no
     * entries. maxIndex acts as a floor that loadFrom raises to the largest ID present.
     */
    public KeyIndexer(IntObjectList values, int maxIndex, boolean asList) {
        int cap = values == null ? 16 : values.size() * 2;
        this.values = (asList ? values : new IntObjectList(cap)); // this means reuse the values
        this.keyMap = new ObjectIntHashMap(cap, true); // Maps a key to an ID
        this.maxIndex = maxIndex;
        loadFrom(values);
    }

    /**
     * Copies the given entries into this indexer and indexes their keys,
     * raising the maximum ID where needed.
     */
    public void loadFrom(IntObjectList values) {
        if (values == null || values.size() <= 0)
            return;

        int[] keys = values.keys();
        for (int i = 0; i < keys.length; ++i) {
            Object obj = values.get(keys[i]);
            if (this.values != values)
                this.values.put(keys[i], obj);
            // A row is indexed under its first element; a plain value is indexed under itself.
            if (obj instanceof Object[])
                keyMap.put(((Object[]) obj)[0], keys[i]);
            else {
                keyMap.put(obj, keys[i]);
            }
            if (keys[i] > maxIndex)
                maxIndex = keys[i];
        }
    }

    /**
     * The row's first element is its key. The row is stored under that key's ID, and a new ID is
     * taken if the key is unknown.
     */
    public void storeRow(Object[] row) {
        int rowIndex = indexOfOrAdd((String) row[0], true);
        values.put(rowIndex, row);
    }

    public void register(String key) {
        int rowIndex = indexOfOrAdd(key, true);
        values.put(rowIndex, key);
    }

    /**
     * Returns the ID of the given key. If the key is unknown and autoAdd is set,
     * it gets the next free ID; otherwise Integer.MIN_VALUE is returned.
     */
    public int indexOfOrAdd(String key, boolean autoAdd) {
        int index;
        synchronized (keyMap) {
            index = keyMap.get(key);
            // Integer.MIN_VALUE means not found. New IDs continue from the largest, e.g. maxIndex 7
            // gives 8.
            if (index == Integer.MIN_VALUE && autoAdd) {
                index = ++maxIndex;

                keyMap.put(key, index);
                // Set only when a new ID is handed out; callers clear it through setModified.
                modified = true;
            }
        }

        return index;
    }

    /**
     * Get the value at the given ID.
     */
    public Object valueAt(int keyId) {
        return values.get(keyId);
    }

    public String keyAt(int keyId) {
        Object value = valueAt(keyId);
        // A row yields its first element; any other value must be a String.
        return value instanceof Object[] ? (String) ((Object[]) value)[0] : (String) value;
    }

    /**
     * Returns the ID of the given key, adding unknown keys only when addMissing is set.
     */
    public int indexOf(String key) {
        return indexOfOrAdd(key, this.addMissing);
    }

    public boolean isModified() {
        return modified;
    }

    public void setModified(boolean modified) {
        this.modified = modified;
    }
}
