package com.dorlafen.global;

/**
 * A list that finds an element by what the element takes itself to equal: indexOf(key) asks each
 * element element.equals(key), so a statement finds itself by its key array and a savepoint by its
 * name.
 */
public class Vector implements java.io.Serializable {
    private final ExprList items = new ExprList();

    public synchronized void addElement(Object o) {
        items.add(o);
    }

    public synchronized Object elementAt(int i) {
        return items.get(i);
    }

    public synchronized Object get(int i) {
        return items.get(i);
    }

    public synchronized int size() {
        return items.size();
    }

    public synchronized void clear() {
        items.clear();
    }

    public synchronized void removeElementAt(int i) {
        items.remove(i);
    }

    public synchronized int indexOf(Object key) {
        for (int i = 0; i < items.size(); i++) {
            Object e = items.get(i);
            if (e == null ? key == null : e.equals(key)) {
                return i;
            }
        }
        return -1;
    }

    /** Removes the element equal to key; its former position, or -1. */
    public synchronized int removeElement(Object key) {
        int i = indexOf(key);
        if (i >= 0) {
            items.remove(i);
        }
        return i;
    }
}
