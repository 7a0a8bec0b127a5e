/*
 * Keeps a two-way mapping between key strings and integer indexes. The values map holds, per
 * index, either the key string or an Object[] whose first element is the key, and keyIndex is the
 * reverse lookup. The constructor seeds both from an existing map, and indexOf hands out new
 * indexes above lastIndex, setting the modified flag.
 */
package com.dorlafen.json;

import com.dorlafen.global.ColumnLookup;
import com.dorlafen.global.IndexedMap;

/**
 * A key table used in processing a json text.
 */
public class KeyTable {

    /**
     * the flag to indicate if a key can be added dynamically or not.
     */
    private boolean allowAdd;
    
    /**
     * the modify flag. Set to true when a new key has been added.
     */
    private boolean modified;
    
    /**
     * the last index of the keys.
     */
    private int lastIndex;
    
    /**
     * the key values list.
     */
    private IndexedMap values;
    
    /**
     * maps a key name to its index.
     */
    private ColumnLookup keyIndex;

    public boolean isAllowAdd() {
        return allowAdd;
    }

    public void setAllowAdd(boolean allowAdd){
        this.allowAdd = allowAdd;
    }

    public int getLastIndex() {
        return lastIndex;
    }

    public IndexedMap getValues() {
        return values;
    }

    public ColumnLookup getKeyIndex() {
        return keyIndex;
    }

    public KeyTable(IndexedMap vlist, int lastIndex, boolean directUse){
        // Capacity is twice the source size, or 16 when there is no source; for example, a map of
        // 5 entries gives 10.
        int size = vlist == null ? 16 : vlist.size() * 2;
        values = directUse ? vlist : new IndexedMap(size);
        keyIndex = new ColumnLookup(size, true);
        this.lastIndex = lastIndex;
        copyFrom(vlist);
    }

    public void copyFrom(IndexedMap vlist){
        if(vlist != null && vlist.size() > 0){
            int[] keys = vlist.keys();
            for(int i=0;i<keys.length;i++){
                Object v = vlist.get(keys[i]);
                // When the table was built with directUse, values is the given map itself, so only
                // the lookup and lastIndex are rebuilt.
                if(values != vlist){
                    values.set(keys[i], v);
                }
                // An Object[] entry is looked up by its first element, matching how getKey reads
                // it back.
                if(v instanceof Object[]){
                    keyIndex.put(((Object[])v)[0], keys[i]);
                } else{
                    keyIndex.put(v, keys[i]);
                }

                if(keys[i] > lastIndex){
                    lastIndex = keys[i];
                }
            }
        }
    }

    public void addEntry(Object[] value){
        // The key is registered or reused before storing, so a duplicate key overwrites the
        // earlier entry at the same index.
        int index = indexOf((String)(value[0]), true);
        values.set(index, value);
    }

    public void addKey(String key){
        int index = indexOf(key, true);
        values.set(index, key);
    }

    public Object getValue(int index){
        return values.get(index);
    }

    public String getKey(int index){
        Object o = getValue(index);
        if( o instanceof Object[]){
            return (String)((Object[])o)[0];
        }

        return (String)o;
    }

    public int getIndex(String key){
        return indexOf(key, allowAdd);
    }

    public int indexOf(String key, boolean add){
        int index = keyIndex.lookup(key);
        // Integer.MIN_VALUE is the not-found result from lookup; when add is false it is returned
        // unchanged to the caller.
        if(index == Integer.MIN_VALUE && add){
            synchronized (keyIndex){
                // Only the increment is inside the lock; the put and the modified flag are set
                // after it is released.
                index = ++lastIndex;
            }

            keyIndex.put(key, index);
            modified = true;
        }

        return index;
    }

    public boolean isModified() {
        return modified;
    }

    public void setModified(boolean modified) {
        this.modified = modified;
    }
}
