/*
 * Stores objects in insertion order together with a name-to-position map, with every access to the
 * pair synchronized on the instance.
 */
package com.valsalia.sql;

public class NamedObjectList {
    private transient com.dorlafen.global.ObjectList list = null;
    /**
     * 名字到列表下标的映射.
     */
    private transient com.dorlafen.global.ColumnMap index = null;

    public synchronized void clear() {
        list.clear();
        index.clear();
    }

    public synchronized Object getItem(int i) {
        return list.get(i);
    }

    public synchronized int size() {
        return list.size();
    }

    public synchronized int indexOfKey(String name) {
        return index.get(name);
    }

    public NamedObjectList() {
        list = new com.dorlafen.global.ObjectList();
        index = new com.dorlafen.global.ColumnMap(15);
    }

    /**
     * 如果原始列表null, 新建列表并将元素放进列表. 否则, 将元素放进列表. 返回列表.
     * 
     */
    protected static NamedObjectList putInto(final NamedObjectList list, final String name, final Object value) {
        NamedObjectList orig_list = list;
        if (orig_list == null) orig_list = new NamedObjectList();
        orig_list.put(name, value);
        return orig_list;
    }

    /**
     * The name maps to the position the object is about to take, so size() before the add is its
     * index.
     */
    public synchronized void put(String name, Object obj) {
        index.put(name, list.size());
        list.add(obj);
    }

    /**
     * putIndex and add each change only one of the two structures, so names and positions can
     * diverge when they are mixed with put.
     */
    public synchronized void putIndex(String name, int idx) {
        index.put(name, idx);
    }

    public synchronized void add(Object obj) {
        list.add(obj);
    }

    protected void finalize() {
        clearFields();
    }

    /**
     * After this every other instance method dereferences null fields, so the list must not be
     * used again.
     */
    protected void clearFields() {
        index = null;
        list = null;
    }
}
