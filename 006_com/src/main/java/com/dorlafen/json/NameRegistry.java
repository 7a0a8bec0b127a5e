/*
 * Maps JSON key names to integer indices in both directions. table maps an index to a key string
 * or to a row whose first element is the key, and indexMap maps a key back to its index.
 * indexOfKey can give an unknown key the next index above maxIndex, and it marks the registry
 * dirty so its owner knows names were added.
 */
package com.dorlafen.json;

import com.dorlafen.global.IntObjectMap;
import com.dorlafen.global.ObjectIntHashtable;

public class NameRegistry {
	public boolean getAddMissing() {
		return addMissing;
	}
	public void setAddMissing(boolean addMissing) {
		this.addMissing = addMissing;
	}
	public int getMaxIndex() {
		return maxIndex;
	}
	public IntObjectMap getTable() {
		return table;
	}
	public ObjectIntHashtable getIndexMap() {
		return indexMap;
	}

    private IntObjectMap table;
    private ObjectIntHashtable indexMap;
    public NameRegistry(IntObjectMap table,int maxIndex,boolean shared) {
        // Capacity is twice the source count, or 16 with no source. When shared is true, the
        // caller's map becomes the table itself, and loadFrom then only indexes it.
        int init=table==null?16:table.getCount()*2;
        this.table = shared?table:new IntObjectMap(init);
        indexMap = new ObjectIntHashtable(init, true);
        this.maxIndex = maxIndex;
        loadFrom(table);
    }
    public void loadFrom(IntObjectMap source) {
        if(source!=null &&source.getCount()>0) {
            int[] keys=source.keys();
            for(int i=0;i<keys.length;i++) {
            	Object fi=source.get(keys[i]);
                // Skipped when this registry shares the map, because the entries are already
                // there.
                if(table!=source)
                	table.put(keys[i], fi);
                if(fi instanceof Object[]) {
                	indexMap.put(((Object[])fi)[0], keys[i]);
                } else {
                	indexMap.put(fi, keys[i]);
                }
                // Loading keys 3 and 7 with a lower starting maxIndex leaves it at 7, so the next
                // new key gets 8.
                if(keys[i]>maxIndex) {
                	maxIndex=keys[i];
                }
            }
        }
    }
    /**
     * indexOfKey first stores the plain key for a new name, and this line then replaces it with
     * the whole row.
     */
    public void addRow(Object[] row) {
        int idx=indexOfKey((String) row[0],true);
        table.put(idx, (Object)row);
    }
    public void addKey(String key) {
        int idx=indexOfKey(key,true);
        table.put(idx, (Object)key);
    }
    public Object getValueAt(int index) {
        return table.get(index);
    }
    public String getKeyAt(int index) {
        Object o=getValueAt(index);
        if(o instanceof Object[]) {
            return (String) ((Object[])o)[0];
        } else {
            return (String) o;
        }
    }
    public int indexOfKey(String key) {
        return indexOfKey(key,addMissing);
    }

    private int maxIndex;
    private boolean addMissing;
    public int indexOfKey(String key,boolean addMissing) {
        int idx=indexMap.get(key);
        if(idx==Integer.MIN_VALUE&&addMissing) {
            // Integer.MIN_VALUE marks a missing key and is returned as it is when addMissing is
            // false. The first lookup takes no lock, and the repeat lookup inside the lock stops
            // two threads from giving one key two indices.
            synchronized (indexMap) {
                idx=indexMap.get(key);
                if(idx==Integer.MIN_VALUE) {
                    idx=++maxIndex;
                    indexMap.put(key, idx);
                    table.put(idx, (Object)key);
                    dirty=true;
                }
            }
        }
        return idx;
    }
    private boolean dirty;
    public boolean isDirty() {
        return dirty;
    }
    public void setDirty(boolean dirty) {
        this.dirty = dirty;
    }

}
